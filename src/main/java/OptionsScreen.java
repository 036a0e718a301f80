/*
 * Lets the player switch sound on or off and set the volume in steps of 10. The screen has two
 * rows, Sounds and Volume: UP and DOWN move between them with wrap-around, and RIGHT and LEFT
 * change the highlighted one. soundVolume holds the level actually used, with 0 meaning off, while
 * volume holds the chosen level. Leaving with KEY_NUM1 or -7 saves volume as text in record 1 of
 * "cute_bird" and returns to the main canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Options screen.
 */
final class OptionsScreen extends Canvas {

	/** MIDlet. */
	private GameMIDlet midlet;
	
	/** Images. */
	Image backgroundImage;
	/**
	 * Drawn at y 24 + 30 times the option, so rows 1 and 2 sit at y 54 and 84, beside the labels
	 * at 60 and 90.
	 */
	Image selectorImage;

	/** Selected menu option. */
	private int selectedOption;
	
    /***************************************************************************
     * Constructor.
     **************************************************************************/
    OptionsScreen(final GameMIDlet midlet) {
    	// Landscape is detected the same way as on the game screen: exactly 320 pixels wide.
    	int width = getWidth();
    	if (width == 320) {
    		GameMIDlet.landscape = true;
    	} else {
    		GameMIDlet.landscape = false;    		
    	}
    	this.midlet = midlet;
    	selectedOption = 1;
    	
    	try{
	        // If either image fails to load, the exception is swallowed and the field stays null.
	        this.backgroundImage = Image.createImage(this.getClass().getResourceAsStream("/aa.PNG"));
	        this.selectorImage = Image.createImage(this.getClass().getResourceAsStream("/optionSelector.png"));
    	}catch(Exception e){}
    
		
		this.setFullScreenMode(true);
    }
	
	/**
     * MIDP: Repaint.
     */
    public final void paint(final Graphics g) {
    	
    	
    	// In landscape only the rotate prompt is drawn, and the return skips the options.
    	if(GameMIDlet.landscape) {
    		g.setColor(0, 0, 0);
    		g.fillRect(0, 0, getWidth(), getHeight());
    		Image line1[] = GlyphFont.renderText("Please switch");
    		int length=0;
    		length = length+"Please switch".length()*10;
    		int x=0;
    		for(int i=0;i<line1.length;i++){
    			g.drawImage(line1[i], getWidth()/2-length/2+x, getHeight()/2-20, Graphics.TOP|Graphics.LEFT);
    			x=x+line1[i].getWidth();
    			x++;
    		}	
    		
    		Image line2[] = GlyphFont.renderText("to");
    		length=0;
    		length = length+"to".length()*10;
    		x=0;
    		for(int i=0;i<line2.length;i++){
    			g.drawImage(line2[i], getWidth()/2-length/2+x, getHeight()/2-5, Graphics.TOP|Graphics.LEFT);
    			x=x+line2[i].getWidth();
    			x++;
    		}
    		
    		Image line3[] = GlyphFont.renderText("portrait view.");
    		length=0;
    		length = length+"portrait view.".length()*10;
    		x=0;
    		for(int i=0;i<line3.length;i++){
    			g.drawImage(line3[i], getWidth()/2-length/2+x, getHeight()/2+10, Graphics.TOP|Graphics.LEFT);
    			x=x+line3[i].getWidth();
    			x++;
    		}
    		return;
    	}  
    	g.setColor(0,0,0);
    	g.fillRect(0,0,this.getWidth(), this.getHeight());
    	g.drawImage(backgroundImage,0,0, 0);
    	g.drawImage(selectorImage,0,24+selectedOption*30, 0);
    	
    	
    	
    	Image title[] = GlyphFont.renderText("Options");
    	int x=0;
		for(int i=0;i<title.length;i++){
			g.drawImage(title[i], x+38, 25,Graphics.TOP|Graphics.LEFT);
			x=x+title[i].getWidth();
			x++;
		}		
		
		// Draw sound options.
		Image soundLabel[] = GlyphFont.renderText("Sounds");
    	int xx=0;
		for(int i=0;i<soundLabel.length;i++){
			g.drawImage(soundLabel[i], xx+40, 60,Graphics.TOP|Graphics.LEFT);
			xx=xx+soundLabel[i].getWidth();
			xx++;
		}	
		
		Image soundState[]; 
		// A soundVolume of 0 is shown as "Off"; any other value shows "on".
		if(GameMIDlet.soundVolume == 0) {
			soundState = GlyphFont.renderText("Off");
		}
		else
		soundState = GlyphFont.renderText("on");
    	xx=0;
		for(int i=0;i<soundState.length;i++){
			g.drawImage(soundState[i], xx+55, 73,Graphics.TOP|Graphics.LEFT);
			xx=xx+soundState[i].getWidth();
			xx++;
		}	
		
		Image volumeLabel[] = GlyphFont.renderText("Volume");
    	xx=0;
		for(int i=0;i<volumeLabel.length;i++){
			g.drawImage(volumeLabel[i], xx+40, 90,Graphics.TOP|Graphics.LEFT);
			xx=xx+volumeLabel[i].getWidth();
			xx++;
		}			
		
       	// Draw volume
       	g.setColor(243, 243, 1);
       	// The outline is 70 pixels wide, and the fill below sits one pixel inside it.
       	g.fillRect(25, 103, 70, 5);
       	
       	g.setColor(255, 141, 0);
       	// The fill width is volume * 7 / 10 - 2: 100 gives 68, 10 gives 5, and 0 gives -2, for
       	// which fillRect draws nothing.
       	g.fillRect(26, 104, GameMIDlet.volume * 7 / 10 - 2, 3);
       	
       	
       	Image backLabel[] = GlyphFont.renderText("back");
    	xx=0;
		for(int i=0;i<backLabel.length;i++){
			g.drawImage(backLabel[i], xx+95, 150,Graphics.TOP|Graphics.LEFT);
			xx=xx+backLabel[i].getWidth();
			xx++;
		}			
    }
	
    /**
     * Handle key pressed.
     */
	protected final void keyPressed(final int keyCode) {
		
		getKeyName(keyCode);
		if(keyCode == Canvas.KEY_NUM1 || keyCode == -7) {
			try {
    			// Save volume.
    			String record = new Integer(GameMIDlet.volume).toString();
    			byte[] rec=record.getBytes();
    			RecordStore rs;
    			rs=RecordStore.openRecordStore("cute_bird",true);
    			int id=1;//recordId
    			rs.setRecord(id,rec,0,rec.length);					
    			rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println("rmsExcep:"+e);
			}			
			// Only a sound that is already on takes the new volume, so "Off" stays off.
			if(GameMIDlet.soundVolume != 0) {
				GameMIDlet.soundVolume = GameMIDlet.volume;
			}
			// Return to main screen.
			midlet.setMain_canvas();
		}
		
		int gameAction = getGameAction(keyCode);
		if(gameAction==Canvas.UP){
			if(selectedOption == 1) {
				selectedOption=2;		
			} else {
				selectedOption--;
			}
			repaint();
		}
		else if(gameAction==Canvas.DOWN){
			// Only two rows exist, so DOWN from 2 goes back to 1.
			if(selectedOption==2)
				selectedOption=1;
			else
			selectedOption++;	
			
			repaint();
		}
		// Handle right key.
		if(gameAction==Canvas.RIGHT){
			switch(selectedOption) {
				case 1: 			
					// Turning sound on copies the chosen volume; if volume is 0, soundVolume stays
					// 0 and sound stays off.
					GameMIDlet.soundVolume = GameMIDlet.volume;
					break;
				
				case 2:
					// Raises the volume by 10 while below 100, for example 90 to 100, after which
					// RIGHT does nothing.
					if(GameMIDlet.volume < 100) {
						GameMIDlet.volume = GameMIDlet.volume + 10;
					}
					break;  
					
				default:
			}
			repaint();
			// Returning here skips the LEFT check below.
			return;
		}
		
		// Handle left key.
		if(gameAction==Canvas.LEFT) {

			switch(selectedOption) {
				case 1: 			
					// Turning sound off keeps volume, so turning it on again restores the same
					// level.
					GameMIDlet.soundVolume = 0;
					break;
				
				case 2:
					// Lowers the volume by 10 while it is above 0.
					if(GameMIDlet.volume > 0) {
						GameMIDlet.volume = GameMIDlet.volume - 10;
					}
					break;
			}
			repaint();
		}
	}
    protected final void sizeChanged(int width, int height) {

    	// Turning to a width of 320 calls hideNotify, and any other width calls showNotify, before
    	// repainting.
    	if(width == 320) {
    		GameMIDlet.landscape = true;
    		hideNotify();
    	} else {
    		GameMIDlet.landscape = false;
    		showNotify();
    	}
    	repaint();    	
    }
}

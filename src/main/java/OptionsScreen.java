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
	 * Options screen with two rows: 1 turns sound on or off, and 2 adjusts volume.
	 */
	Image selectorImage;

	/** Selected menu option. */
	private int selectedOption;
	
    /***************************************************************************
     * Constructor.
     **************************************************************************/
    OptionsScreen(final GameMIDlet midlet) {
    	// As in the game screen, a width of exactly 320 means landscape.
    	int width = getWidth();
    	if (width == 320) {
    		GameMIDlet.landscape = true;
    	} else {
    		GameMIDlet.landscape = false;    		
    	}
    	this.midlet = midlet;
    	selectedOption = 1;
    	
    	try{
	        this.backgroundImage = Image.createImage(this.getClass().getResourceAsStream("/aa.PNG"));
	        this.selectorImage = Image.createImage(this.getClass().getResourceAsStream("/optionSelector.png"));
    	}catch(Exception e){}
    
		
		this.setFullScreenMode(true);
    }
	
	/**
     * MIDP: Repaint.
     */
    public final void paint(final Graphics g) {
    	
    	
    	if(GameMIDlet.landscape) {
    		g.setColor(0, 0, 0);
    		g.fillRect(0, 0, getWidth(), getHeight());
    		Image iii[] = GlyphFont.renderText("Please switch");
    		int length=0;
    		length = length+"Please switch".length()*10;
    		int x=0;
    		for(int iiii=0;iiii<iii.length;iiii++){
    			g.drawImage(iii[iiii], getWidth()/2-length/2+x, getHeight()/2-20, Graphics.TOP|Graphics.LEFT);
    			x=x+iii[iiii].getWidth();
    			x++;
    		}	
    		
    		Image ii[] = GlyphFont.renderText("to");
    		length=0;
    		length = length+"to".length()*10;
    		x=0;
    		for(int iiii=0;iiii<ii.length;iiii++){
    			g.drawImage(ii[iiii], getWidth()/2-length/2+x, getHeight()/2-5, Graphics.TOP|Graphics.LEFT);
    			x=x+ii[iiii].getWidth();
    			x++;
    		}
    		
    		Image iiiii[] = GlyphFont.renderText("portrait view.");
    		length=0;
    		length = length+"portrait view.".length()*10;
    		x=0;
    		for(int iiii=0;iiii<iiiii.length;iiii++){
    			g.drawImage(iiiii[iiii], getWidth()/2-length/2+x, getHeight()/2+10, Graphics.TOP|Graphics.LEFT);
    			x=x+iiiii[iiii].getWidth();
    			x++;
    		}
    		return;
    	}  
    	g.setColor(0,0,0);
    	g.fillRect(0,0,this.getWidth(), this.getHeight());
    	g.drawImage(backgroundImage,0,0, 0);
    	// The selector row is y = 24 + 30 * option, giving 54 for sound and 84 for volume.
    	g.drawImage(selectorImage,0,24+selectedOption*30, 0);
    	
    	
    	
    	Image iii[] = GlyphFont.renderText("Options");
    	int x=0;
		for(int i=0;i<iii.length;i++){
			g.drawImage(iii[i], x+38, 25,20);
			x=x+iii[i].getWidth();
			x++;
		}		
		
		// Draw sound options.
		Image iio[] = GlyphFont.renderText("Sounds");
    	int xx=0;
		for(int i=0;i<iio.length;i++){
			g.drawImage(iio[i], xx+40, 60,20);
			xx=xx+iio[i].getWidth();
			xx++;
		}	
		
		Image iksha[]; 
		// The label shows Off only when soundVolume is 0. It does not look at the volume setting.
		if(GameMIDlet.soundVolume == 0) {
			iksha = GlyphFont.renderText("Off");
		}
		else
		iksha = GlyphFont.renderText("on");
    	xx=0;
		for(int i=0;i<iksha.length;i++){
			g.drawImage(iksha[i], xx+55, 73,20);
			xx=xx+iksha[i].getWidth();
			xx++;
		}	
		
		Image io[] = GlyphFont.renderText("Volume");
    	xx=0;
		for(int i=0;i<io.length;i++){
			g.drawImage(io[i], xx+40, 90,20);
			xx=xx+io[i].getWidth();
			xx++;
		}			
		
       	// Draw volume
       	g.setColor(243, 243, 1);
       	g.fillRect(25, 103, 70, 5);
       	
       	g.setColor(255, 141, 0);
       	// The bar fill is volume * 7 / 10 - 2 pixels wide, so 100 gives 68 pixels inside the
       	// 70-pixel frame. At 0 the width is negative and nothing is filled.
       	g.fillRect(26, 104, GameMIDlet.volume * 7 / 10 - 2, 3);
       	
       	
       	Image d[] = GlyphFont.renderText("back");
    	int xxx=0;
		for(int i=0;i<d.length;i++){
			g.drawImage(d[i], xxx+95, 150,20);
			xxx=xxx+d[i].getWidth();
			xxx++;
		}			
    }
	
    /**
     * Handle key pressed.
     */
	protected final void keyPressed(final int keyCode) {
		
		getKeyName(keyCode);
		// The back keys save the volume to record 1, apply it if sound is on, and return to the
		// main screen. The key is still checked as a game action below.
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
			// When sound is off, soundVolume stays 0, so saving does not turn sound on.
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
					// Turning sound on copies the current volume. If the volume is 0, sound stays
					// off.
					GameMIDlet.soundVolume = GameMIDlet.volume;
					break;
				
				case 2:
					// The volume moves in steps of 10, from 0 to 100.
					if(GameMIDlet.volume < 100) {
						GameMIDlet.volume = GameMIDlet.volume + 10;
					}
					break;  
					
				default:
			}
			repaint();
			return;
		}
		
		// Handle left key.
		if(gameAction==Canvas.LEFT) {

			switch(selectedOption) {
				case 1: 			
					GameMIDlet.soundVolume = 0;
					break;
				
				case 2:
					if(GameMIDlet.volume > 0) {
						GameMIDlet.volume = GameMIDlet.volume - 10;
					}
					break;
			}
			repaint();
		}
	}
    protected final void sizeChanged(int width, int height) {

    	// Same landscape rule as the constructor. The screen is repainted to show or hide the
    	// rotate prompt.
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

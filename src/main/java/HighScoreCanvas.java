/*
 * Shows an online high-score table. A background thread posts the player's name and best score to
 * a score server and parses the reply into names, scores and the player's rank. Four flags shared
 * between that thread and the UI decide what paint draws: showStart while connecting, error for a
 * yes/no retry prompt, showScores for the first ten rows, and loading while control returns
 * through midlet.setMain_canvas. Key and touch handlers either restart the fetch through
 * startFetch or leave. On a 320-pixel-wide screen, paint draws only a prompt to rotate the device.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HighScoreCanvas extends Canvas implements Runnable {

    private GameMIDlet  midlet;
    Image bg,
            back_button;
    private Image retryText;
    private Image connText;
    private Image yes;
    private Image no;
    private boolean loading;
    /**
     * startFetch sets showStart; run switches to showScores on success or to error on failure.
     * paint checks them in the order showStart, error, showScores, so only one panel is drawn.
     */
    private boolean error ,showStart,showScores;
    /**
     * parseScores fills 30 of the 50 slots, and paint shows only the first 10.
     */
    private String[] scores ;
    private String[] names;
    /**
     * Stays "NA" until a reply has been parsed.
     */
    private String playerRank  ;

    /**
     * The width test runs first, so the first paint already knows whether to show the rotation
     * prompt. A missing image is ignored and leaves its field null.
     */
    HighScoreCanvas(GameMIDlet m) {
        if(getWidth()== 320){GameMIDlet.wideScreen = true;} else {GameMIDlet.wideScreen = false;}
	try{    
                bg=Image.createImage(getClass().getResourceAsStream("/aa.PNG"));
		back_button=Image.createImage(getClass().getResourceAsStream("/back_button.png"));
                retryText = Image.createImage(getClass().getResourceAsStream("/retryText.png"));
                connText = Image.createImage(getClass().getResourceAsStream("/connText.png"));
                yes=Image.createImage(getClass().getResourceAsStream("/yes.png"));
		no = Image.createImage(getClass().getResourceAsStream("/no.png"));
            }
            catch(Exception e){}
	midlet = m;
        loading = false;
        error =false;
        showStart = true;
        showScores =false;
        names = new String[50];
        scores =new String[50];
        playerRank = "NA";
        this.setFullScreenMode(true);
        // The fetch starts at once, so the canvas opens in the connecting state.
        startFetch();
    }

    //main paint method
    public final void paint(Graphics g) {
        // Each line is centred on an estimated 10 px per character. For example, on a 320x240
        // screen "Please switch" (13 chars) counts as 130 px, so it starts at x = 160 - 65 = 95
        // and y = 120 - 20 = 100.
        if(GameMIDlet.wideScreen){
            g.setColor(0,0,0);
            g.fillRect(0,0,getWidth(),getHeight());
            int tempx1 = 0;
            Image[] msgImgs = GlyphFont.renderText("Please switch");
            String text = "Please switch";
            int textWidth = 10 * text.length();
            for (int j = 0; j < msgImgs.length; j++) {
                    g.drawImage(msgImgs[j], getWidth() / 2 - (textWidth / 2) + tempx1, getHeight() / 2 - 20, Graphics.LEFT | Graphics.TOP);
                    tempx1 += msgImgs[j].getWidth();
                    tempx1++; //1px padding after each char
            }
            tempx1 = 0;
            msgImgs = GlyphFont.renderText("to");
            text = "to";
            int textWidth2 = 10 * text.length();
            for (int j = 0; j < msgImgs.length; j++) {
                    g.drawImage(msgImgs[j], getWidth() / 2 - (textWidth2 / 2) + tempx1, getHeight() / 2 - 5, Graphics.LEFT | Graphics.TOP);
                    tempx1 += msgImgs[j].getWidth();
                    tempx1++; //1px padding after each char
            }
            tempx1 = 0;
            msgImgs = GlyphFont.renderText("portrait view.");
            text = "portrait view.";
            int textWidth3 = 10 * text.length();
            for (int j = 0; j < msgImgs.length; j++) {
                    g.drawImage(msgImgs[j], getWidth() / 2 - (textWidth3 / 2) + tempx1, getHeight() / 2 + 10, Graphics.LEFT | Graphics.TOP);
                    tempx1 += msgImgs[j].getWidth();
                    tempx1++; //1px padding after each char
            }
        } else{    
            g.drawImage(bg, 0,0, Graphics.LEFT|Graphics.TOP);
            int tempx1 = 0;
            Image[] msgImgs = GlyphFont.renderText("Global hi-scores");
            for (int j = 0; j < msgImgs.length; j++) {
                    g.drawImage(msgImgs[j], tempx1+5, 5, Graphics.LEFT|Graphics.TOP);
                    tempx1 += msgImgs[j].getWidth();
                    tempx1++; //1px padding after each char
            }
            if(showStart){
                g.drawImage(connText,  40, 70, Graphics.LEFT|Graphics.TOP);
		g.drawImage(back_button,  2, 140, Graphics.LEFT|Graphics.TOP);
            }else if(error){
                g.drawImage(retryText, 5, 35, Graphics.LEFT | Graphics.TOP);
                g.drawImage(yes, 0,145, Graphics.LEFT|Graphics.TOP);
		g.drawImage(no,  115, 150, Graphics.LEFT|Graphics.TOP);
            } else if (showScores){
		g.drawImage(back_button,  2, 140, Graphics.LEFT|Graphics.TOP);
                // Rows are 12 px apart starting at y = 23, so row 3 sits at y = 23 + 2*12 = 47.
                // Each row has its number at x 0, the name at x 12 and the score at x 80. Names
                // and scores are drawn without the 1 px padding.
                for (int i=0;i<10;i++){
                    msgImgs = GlyphFont.renderText((i+1)+".");
                    tempx1 = 0;
                    for (int j = 0; j < msgImgs.length; j++) {
                            g.drawImage(msgImgs[j], tempx1, 23+(i*12), Graphics.LEFT | Graphics.TOP);
                            tempx1 += msgImgs[j].getWidth();
                            tempx1++; //1px padding after each char
                    }
                    msgImgs = GlyphFont.renderText(names[i]);
                    tempx1 = 0;
                    for (int j = 0; j < msgImgs.length; j++) {
                        g.drawImage(msgImgs[j], tempx1+12, 23+(i*12), Graphics.LEFT | Graphics.TOP);
                        tempx1 += msgImgs[j].getWidth();
                    }
                    msgImgs = GlyphFont.renderText(scores[i]);
                    tempx1 = 0;
                    for (int j = 0; j < msgImgs.length; j++) {
                        g.drawImage(msgImgs[j], tempx1+80, 23+(i*12), Graphics.LEFT | Graphics.TOP);
                        tempx1 += msgImgs[j].getWidth();
                    }   
                }
                // The rank line is hidden while leaving, when the loading text shows instead.
                if (!loading){
                    msgImgs = GlyphFont.renderText("Your rank: "+playerRank);
                    tempx1 = 0;
                    for (int j = 0; j < msgImgs.length; j++) {
                            g.drawImage(msgImgs[j], tempx1+14+5, 140+5, Graphics.LEFT | Graphics.TOP);
                            tempx1 += msgImgs[j].getWidth();
                    }
                }
            }
                
            //display loading text
            if(loading){
            	// The loading text is drawn last, over whichever panel is showing.
            	tempx1 = 0;
            	msgImgs = GlyphFont.renderText("Please wait...");
		for (int j = 0; j < msgImgs.length; j++) {
			g.drawImage(msgImgs[j], tempx1+60, 305, Graphics.LEFT | Graphics.TOP);
			tempx1 += msgImgs[j].getWidth();
			tempx1++; //1px padding after each char
		}
                
            }
            
        }
    }

    protected final void keyPressed(int keyCode) {
        // confirm keys: retry after an error, otherwise leave the score screen
        if (keyCode == Canvas.KEY_NUM5 || keyCode == -5 
                                || keyCode == -6
                                || keyCode == -10) {
            // Without an error, loading is set and serviceRepaints forces "Please wait..." to
            // paint before the screen switch. With an error, the same keys start a new fetch
            // instead.
            if(!error){
                loading  = true;
                repaint();
                serviceRepaints();
                midlet.setMain_canvas();
            }else{
		startFetch();
	    }
        } else if (keyCode == -7 || keyCode == Canvas.KEY_NUM1){
            // declining the retry prompt leaves the score screen
            if(error){
                loading = true;
                repaint();
                serviceRepaints();
                midlet.setMain_canvas();
            }
        }
    }
	
	
	
	
	/**
	 * Repeats the constructor's 320-width test when the size changes, calling hideNotify or
	 * showNotify directly before repainting.
	 */
	protected final void sizeChanged(int w, int h){
            if(w== 320){GameMIDlet.wideScreen = true;hideNotify();} else {GameMIDlet.wideScreen = false;showNotify();}
            repaint();
        }
	
        public final void pointerPressed(int x,int y){
            if(showStart || showScores)
            {
                // The back area is the bottom-left corner: x up to 65 and y from 290.
                if(x<=65  && y>=290){
                            loading  = true;
                            repaint();
                            serviceRepaints();
                            midlet.setMain_canvas();
                }
            }
            else
            {
                if(error)
                { 
                    // In the error state, x up to 60 answers yes and x from 210 answers no.
                    // Touches in between, or above y 290, do nothing.
                    if ((x<=60) && (y>=290))
                        {
                            // Touches reuse the key handler: KEY_NUM5 answers yes and -7 answers no.
                            keyPressed(Canvas.KEY_NUM5);
                        }
                    else if((x>=210) && (y>=290))
                        {
                            keyPressed(-7);
                        }
                }
            }
        }

    /**
     * Resets the flags to the connecting state and paints it synchronously before the thread
     * starts, so a retry clears the error prompt first. Each call starts a new thread running run.
     */
    private void startFetch() {
	error =false;
	showScores =false;
	showStart =true;
        repaint();
        serviceRepaints();
	Thread uploadThread = new Thread(this);
	uploadThread.start();	
    }
	
    /**
     * Runs on the thread started by startFetch. It posts the form, reads the whole reply, parses
     * it, and then sets the flags that paint reads.
     */
    public final void run() {
      
	String url = "http://www.scoreboard.example/score_CB_240.php";
	HttpConnection conn = null;
	OutputStream os = null;
	InputStream is = null;
	try{
            //create httpconn
            conn = (HttpConnection)Connector.open(url);
            //set the http header
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent","Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            conn.setRequestProperty("Accept_Language","en-US");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
            StringBuffer b = new StringBuffer(); 
         
            os = conn.openOutputStream();
            //sending player name default="CuteBird"
            if(GameMIDlet.playerName.equals("")){
                GameMIDlet.playerName="CuteBird";
            }
         
         
            // For example, name "Cute Bird" with score 120 gives the body
            // fname=Cute+Bird&score=120.
            os.write(("fname="+formEncode(GameMIDlet.playerName)+"&score="+GameMIDlet.highScore).getBytes());
            
            // read response
            is = conn.openDataInputStream();
            // Reads until end of stream one byte at a time. Each byte becomes one char, so a
            // multi-byte UTF-8 sequence in the reply arrives as separate chars.
            int ch; 
            while ((ch=is.read())!=-1) { 
                b.append( (char)ch); 
            } 
	    // A malformed reply throws from here and takes the same error path as a network failure.
	    parseScores(new String(b));
		
        }catch (Exception e){
            System.out.println("error in conn:"+e);
            error =true;
	    showScores=false;
	    showStart =false;
            repaint();
        }finally{
            // The streams and the connection are closed after each fetch, failed or not.
            try{
                if(conn!=null) conn.close();
                if(is!=null) is.close();
                if(os!=null) os.close();
            }catch(Exception e){
            }
        }
        // The success flags are set only after the finally block, so the table appears only after
        // a full parse.
        repaint();
	if(!error){
		showScores = true;
		showStart = false;
		error = false;
		repaint();
	}
	
    }

		/**
		 * Encodes the UTF-8 bytes of value for a form body. Letters, digits and - _ . * pass
		 * unchanged, space becomes '+', and every other byte becomes %XX in uppercase hex. For
		 * example, "a b!" gives "a+b%21", and 'é' (bytes C3 A9) gives "%C3%A9".
		 */
		private static String formEncode(String value) throws java.io.UnsupportedEncodingException {
			byte[] bytes = value.getBytes("UTF-8");
			String hex = "0123456789ABCDEF";
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Masking turns negative bytes into 128 to 255, so the nibble split below stays
				// inside the hex table; byte -61 becomes 195, that is 0xC3.
				int c = bytes[i] & 0xFF;
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| c == '-' || c == '_' || c == '.' || c == '*') {
					out.append((char) c);
				} else if (c == ' ') {
					out.append('+');
				} else {
					out.append('%');
					// c >> 4 is the high nibble and c & 0x0F the low one; for 0x21 that gives '2'
					// then '1'.
					out.append(hex.charAt(c >> 4));
					out.append(hex.charAt(c & 0x0F));
				}
			}
			return out.toString();
		}

		/**
		 * Expects a '|'-terminated list of 30 name|score pairs followed by the rank, such as
		 * "ann|90|bob|75|...|12|". pointer always sits just past the last '|' read. If a field is
		 * missing, indexOf returns -1 and substring throws, which run reports as an error.
		 */
		private void parseScores(String incoming){
			int pointer=0;
			// Fills 30 of the 50 slots, and paint reads only the first 10.
			int last = 30;
			for(int i=0; i<last; i++){				 
                            //make record for name
                                    names[i] = incoming.substring(pointer,incoming.indexOf("|",pointer));
                                    //update pointer
                                    pointer = incoming.indexOf("|",pointer)+1;
                            //make record for score
                                    scores[i] = incoming.substring(pointer,incoming.indexOf("|",pointer));
                                    //update pointer
                                    pointer = incoming.indexOf("|",pointer)+1;
			}
			//and finally record for rank
			playerRank = incoming.substring(pointer,incoming.indexOf("|",pointer));
		}

}

/*
 * Runs the play screen of a MIDP game. A background thread steps the engine and repaints at a
 * fixed frame period, while key and pointer handlers drive a three-item pause menu, level restart
 * and leaving to an ad or main screen. Frames are drawn into a static 128x160 off-screen image
 * whose Graphics the engine also receives; paint copies that image to the display and adds labels
 * on top. The engine's paused flag acts as a run flag: the main loop proceeds only while it is
 * true, and setting it false stalls the loop until startGame or restartLevel sets it back. Codes
 * 303 and 306 select the death sound and the looping music in the play, pause, resume and stop
 * methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that is also the Runnable for its own game thread; clearing running in showAdScreen ends
 * that thread's loop.
 */
final class GameScreen extends Canvas implements Runnable {
	
	/**
	 * Created by playSound(303) and released and nulled by stopSound(303); resumeSound(303) starts
	 * it.
	 */
	Player deathSound;
	
	/**
	 * Looping music, created again by every playSound(306); its position is kept in musicPosition
	 * between players.
	 */
	Player musicPlayer;
	Image pauseMenuImage;
	Image pauseImage;
	Image selectorImage;
	
	/** Game game over or not. */
	boolean gameOver;
	
	/** Game menu open or not. */
	private boolean menuOpen;
	
	/** Input locked. */
	private boolean inputLocked;
	
	/** Loading or not. */
	private boolean loading;
	
	/** Double buffering. */
	static Graphics backBuffer;

	
	/** Double buffering image. */
	public static Image screenImage;
	
	/** Keep the main loop running. */
	boolean running;
	
	/** The MIDlet, kept to be able to switch screens. */
	static GameMIDlet midlet;
	
	/** Game engine. */
	static GameEngine engine;
	
	/** Game loop thread. */
	private Thread gameThread;
	
	/** Passed to the engine on start. */
	private boolean startedFromMenu;
	
	/** Music position. */
	long musicPosition;
	
	/** Selected menu option. */
	private int menuSelection;

    /***************************************************************************
     * Constructor.
     **************************************************************************/
    GameScreen(final GameMIDlet midlet, final boolean startedFromMenu) {
    	// A width of exactly 320 counts as landscape and any other width as portrait; in landscape
    	// paint shows only a prompt to rotate.
    	int width = getWidth();
    	if (width == 320) {
    		GameMIDlet.landscape = true;
    	} else {
    		GameMIDlet.landscape = false;    		
    	}    	
        try {
        	inputLocked = false;
        	loading = false;
        	gameOver = false;
        	this.startedFromMenu = startedFromMenu;
        	menuSelection = 1;
        	musicPosition = 0;
        	// The off-screen buffer is fixed at 128x160 whatever the real display size, and paint
        	// copies it at the top-left corner.
        	screenImage = Image.createImage(128, 160);
        	pauseMenuImage = Image.createImage("/pauseMenu.png");
        	pauseImage = Image.createImage("/pause.png");
        	selectorImage = Image.createImage(this.getClass().getResourceAsStream("/selector.png"));
        	backBuffer = screenImage.getGraphics();
	    	// The engine is created before the thread starts because run calls into it at once.
	    	engine = new GameEngine(midlet);
	        running = true;
            GameScreen.midlet = midlet;
            this.setFullScreenMode(true);
            this.gameThread = new Thread(this);
            // The thread is started last so run sees every field set; if any earlier step throws,
            // the exception is swallowed and no thread starts.
            this.gameThread.start(); // <- this will call run()
        } catch (Exception ex) {
        }
    }
	
    /***************************************************************************
     * MIDP: Repaint.
     **************************************************************************/
    public final void paint(final Graphics g) {
    	setFullScreenMode(true);
    	if(GameMIDlet.landscape) {
    		g.setColor(0, 0, 0);
    		g.fillRect(0, 0, getWidth(), getHeight());
    		Image line1[] = GlyphFont.renderText("Please switch");
    		int length=0;
    		// Centring assumes 10 pixels per character, while glyphs actually advance by their
    		// image width plus 1; "Please switch" has 13 characters, so it is centred as if 130
    		// pixels wide.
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
    	}    	
    	else {
    	try {
    		// While the flag is false the menu or game over picture is drawn into the buffer;
    		// while it is true the game is playing and the else branch adds the pause icon.
    		if(!GameEngine.paused) {
	    		if(menuOpen) {
	    			GameScreen.backBuffer.drawImage(pauseMenuImage, 60 - pauseMenuImage.getWidth()/2, 
	    					80 - pauseMenuImage.getHeight()/2, 0);
	    			// The selector row is 41 + 15 times the selection, so options 1 to 3 sit at y
	    			// 56, 71 and 86.
	    			GameScreen.backBuffer.drawImage(selectorImage, 25, 41 + menuSelection * 15, 0);
	    		} else if(gameOver) {

	    			// paint runs every frame, so this image is loaded again on each repaint while
	    			// game over shows.
	    			Image gameOverImage = Animation.loadImage("/gameover.png");
	    			backBuffer.drawImage(gameOverImage, 0, 0, 0);
	    			// Print score.
	    		
	    			Image scoreText[] = GlyphFont.renderText("Your score:"+GameEngine.distance);
    	    		int x=0;
    	    		for(int i=0;i<scoreText.length;i++){
    	    			Animation.drawImage(backBuffer, scoreText[i], x+5, 10);
    	    			x=x+scoreText[i].getWidth();
    	    			x++;
    	    		}	

    				// A score of 2000 or more unlocks the next level, unless it is open already. It
    				// is stored as text in record 2 of "cute_bird".
    				if(GameEngine.distance >= 2000 && GameEngine.levelNumber+1 > GameMIDlet.maxUnlocked) {
    					try {
    	    				// Save unlocked level.
    	        			String record = new Integer(GameEngine.levelNumber+1).toString();
    	        			byte[] rec=record.getBytes();
    	        			RecordStore rs;
    	        			rs=RecordStore.openRecordStore("cute_bird",true);
    	        			int id=2;//recordId
    	        			// setRecord only replaces an existing record; any record store
    	        			// exception is caught below, and the in-memory unlock after the catch
    	        			// still happens.
    	        			rs.setRecord(id,rec,0,rec.length);        			
    	        			rs.closeRecordStore();					
    					} catch (Exception e) {
    						System.out.println("rmsExcep:"+e);
    					}
    					// Raising maxUnlocked also makes the condition above false on later
    					// repaints, so the record is written only once per game over.
    					GameMIDlet.maxUnlocked = GameEngine.levelNumber+1;
    				}
    				
    				// Set final high score.
    				if(GameEngine.distance > GameMIDlet.highScore) {
       					try {
   	    				// Save high score.
    	        			String record = new Integer(GameEngine.distance).toString();
    	        			byte[] rec=record.getBytes();
    	        			RecordStore rs;
    	        			rs=RecordStore.openRecordStore("cute_bird",true);
    	        			int id=3;//recordId
    	        			rs.setRecord(id,rec,0,rec.length);
    	        			rs.closeRecordStore();
    	        			
    	        			
    	        			//record data to player name
    	        			byte[] recName=GameMIDlet.playerName.getBytes();
    	        			RecordStore rsName;
    	        			rsName=RecordStore.openRecordStore("cute_bird",true);
    	        			int idName=4;//recordId
    	        			// The player's name is kept in record 4, next to the score in record
    	        			// 3.
    	        			rsName.setRecord(idName,recName,0,recName.length);
    	        			rsName.closeRecordStore();
    						} catch (Exception e) {
    							System.out.println("rmsExcep:"+e);
    						}
    					GameMIDlet.highScoreName = GameMIDlet.playerName;
    					// Once highScore equals distance the strict comparison above fails, so the
    					// repeated game over repaints do not write the records again.
    					GameMIDlet.highScore = GameEngine.distance;
    				}
    				
    				// Print hight score.
	    			Image highScoreText[] = GlyphFont.renderText("Highest:"+GameMIDlet.highScoreName+","+GameMIDlet.highScore);
    	    		// The high score row is drawn at y 25, below the score row at y 10.
    	    		int xx=0;
    	    		for(int i=0;i<highScoreText.length;i++){
    	    			Animation.drawImage(backBuffer, highScoreText[i], xx+5, 25);
    	    			xx=xx+highScoreText[i].getWidth();
    	    			xx++;
    	    		}

	    		}    			
    		
    			// Draw everything to screen.
    			g.drawImage(screenImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        		
    		
        		// Draw loading screen if loading...
        		if(loading) {
        			// Drawn straight onto the display, not into the buffer; the return skips the
        			// "select" label.
        			Image label[] = GlyphFont.renderText("Please wait...");

        			int x=0;
        			for(int i=0;i<label.length;i++){
        				g.drawImage(label[i], x+10, 140,0);
        				x=x+label[i].getWidth();
        				x++;
        			}	
        			return;
        		}
	        	
	        	// Draw "select" label if on menu.
	        	else if(menuOpen) {
	    			// While the menu is open the label sits at the bottom-left, outside the area
	    			// the menu image covers.
	    			Image label[] = GlyphFont.renderText("select");
	    			int x=0;
	    			for(int i=0;i<label.length;i++){
	    				g.drawImage(label[i], x+2, 150,Graphics.TOP|Graphics.LEFT);
	    				x=x+label[i].getWidth();
	    				x++;
	    			}	
	        	}
	        	
    		} else {
    			// Draw everything to screen.
    			g.drawImage(screenImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    			// During play the pause icon is drawn at y 150 over the copied frame.
    			g.drawImage(pauseImage, 0, 150, 0);
    		}
    	} catch (Exception e) {
    		System.out.println("---");
    	}
    	}
    }
    
    /***************************************************************************
     * MIDP: Runnable.run().
     **************************************************************************/
    public final void run() { 
    	try { // to capture any errors    		
    		try {
        		/* Display splash screen while setting up things. */
        		final int SPLASH_STAGE=3;
        		// The splash shows the map number, then stays for 500 ms plus the 1000 ms sleep
        		// below, before the engine starts.
        		showLoadingScreen(SPLASH_STAGE, GameMIDlet.selectedMap, 500);        		
	    		try {
	    			// With the 500 ms wait inside showLoadingScreen, the splash shows for about
	    			// 1.5 seconds before the engine starts.
	    			Thread.sleep(1000);
				} catch (Exception e) {}	    		
	    		// The engine gets backBuffer so it draws into the same image that paint copies to
	    		// the display.
	    		GameScreen.engine.startGame(this, startedFromMenu, backBuffer);
                GameScreen.engine.setupLevel();
                GameEngine.paused = true; // <- lets the main loop continue
    		} catch (Exception ex) {}
    	} catch (Exception e) {
    		System.out.println("MyCanvas: Error 22309:" + e);
    	}
    	
    	// Main loop.
    	int FRAME_RATE = 1000 / GameEngine.getScrollSpeed();
        // FRAME_RATE is a period in milliseconds, not a rate: a scroll speed of 25 gives 40 ms per
        // frame. It is read once with integer division, and the loop ends after its current pass
        // once running is false.
        while(running) {
        	try {
	            long start = System.currentTimeMillis();
	            // The world is stepped before the wait, so after the menu opens one more update
	            // may run before the loop stalls.
	            GameScreen.engine.updateWorld();
	            // wait until the engine flag is set
	        	try {
	        		// The loop waits here while the menu or game over is showing. The start of a run,
	        		// startGame and restartLevel set GameEngine.paused to true to release it.
	        		while(!GameEngine.paused) {
	        			// Polls every millisecond until startGame or restartLevel sets the flag
	        			// back to true.
	        			Thread.sleep(1);
	        		}
	        	} catch (Exception e) {}
        		repaint();
        		serviceRepaints();
                // Elapsed time includes any wait in the pause loop, so the first frame after a
                // pause usually gets the 5 ms minimum sleep.
                long elapsed = (System.currentTimeMillis() - start);
                long sleep = FRAME_RATE - elapsed;
                // For example, with a 40 ms period a 30 ms frame sleeps 10 ms, while a 45 ms frame
                // sleeps 5 ms rather than not at all.
                if (sleep <= 0) {
                    sleep = 5;
                }
                try {
                    Thread.sleep(sleep);
                } catch (Exception e) {
                	System.out.println("thread sleep error");
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    } // end run()
 
    /**
     * Blocks until the queued paint has run, since serviceRepaints waits for it.
     */
    public final void refreshScreen() {
    	repaint();
    	serviceRepaints();
    }
    
    /**
     * Does exactly what refreshScreen does.
     */
    public final void redrawScreen() {
    	repaint();
    	serviceRepaints();
    }    
    
    /***************************************************************************
     * Handle key pressed.
     **************************************************************************/
    protected final void keyPressed(final int keyCode) {
    	// Keys are ignored while the engine reports busy, and after showAdScreen has locked input.
    	if (!GameEngine.busy && !inputLocked) 
    	{
    		try {
    			// Stays -1 when getGameAction rejects the key code, so such keys match neither UP
    			// nor DOWN.
    			int gameAction = -1;
    			try {
    				gameAction = getGameAction(keyCode);
    			} catch (Exception e) {

    			}
    			
    			if(menuOpen) {
    				if(gameAction == Canvas.DOWN) {
    					// The selection wraps within 1 to 3 in both directions: DOWN from 3 gives
    					// 1, and UP from 1 gives 3.
    					if(menuSelection == 3) {
    						menuSelection = 1;
    					} else {
    						menuSelection++;
    					}
    	    		}
    	    		else if(gameAction == Canvas.UP) {
    	    			if(menuSelection == 1) {
    	    				menuSelection = 3;
    	    			} else {
    	    				menuSelection--;
    	    			}
    	    		} else
    	    		if(keyCode == -5 || keyCode == -6 || keyCode == -10) {
    	    			// Any of the codes -5, -6 or -10 confirms the highlighted option.
    	    			switch(menuSelection) {
    	    				case 1: 
    	    					/*
    	    					 * Start game or continue.
    	    					 */
    	    					startGame();
    	    					break;
    	    					
    	    				case 2:
    	    					/*
    	    					 * Restart level.
    	    					 */
    	    					restartLevel();
    	    					 break; 
    	    					
    	    				case 3: 
    	    					/*
    	    					 * Show ad if necessary.
    	    					 */
    	    					showAdScreen();
    	    					break;
    	    			}
    	    		}
    	    		
    	    		// Show selected option.
    	    		repaint();
    	    		// Returning here keeps menu keys from reaching the play handling below.
    	    		return;
    			}
    			
        		// The same three codes open the menu during play or leave the screen at game over.
        		if(keyCode == -5 ||
        		   keyCode == -6 ||
        		   keyCode == -10) {
        			if(GameEngine.paused) {
        				// Clearing the flag stalls the main loop in its wait, and the menu is
        				// drawn instead.
        				GameEngine.paused = false;
        				menuOpen = true;
        				repaint();
        				                  
        				/*
        				 * Stop music.
        				 */
                		try {
                    		// Each sound is paused before it is stopped so that pauseSound can
                    		// record musicPosition, which startGame later resumes from.
                    		pauseSound(303);
                			stopSound(303);
                    		pauseSound(306);
                			stopSound(306);
                		} catch (Exception e1) {}
                		
        			} else if(gameOver) {
        				showAdScreen();
        			} 
        		}
        		
        		else
        		if(keyCode == Canvas.KEY_NUM1 || keyCode == -7) {
        			// KEY_NUM1 and -7 only act at game over; during play they do nothing.
        			if(gameOver) {
        				restartLevel();
        			}
        		}
        		
        		else {
        			// Every other key, including any key at game over, is passed to the engine as
        			// a "hit".
        			GameEngine.onMessage("hit");
        		}  
    		} catch(Exception e) {}
    	} 
    }
    
	/***************************************************************************
	 * Handle repeat key.
	 **************************************************************************/
	protected final void keyRepeated(int keyCode) {
	}

	/***************************************************************************
	 * Handle key release.
	 **************************************************************************/
	protected final void keyReleased(int keyCode) {
	}	

	/***************************************************************************
	 * Show loading screen.
	 **************************************************************************/
	private void showLoadingScreen(int stage, int mapNumber, int delay) {
		// Everything is drawn into the back buffer, and repaint then copies it to the display.
		try {
			backBuffer.setColor(255, 255, 255);
			// Fills using the display size; drawing beyond the 128x160 buffer is clipped.
			backBuffer.fillRect(0,0,this.getWidth(), this.getHeight());
			String mapText = String.valueOf(mapNumber);
			
			// Loads the resource named "/splash", which has no file extension.
			Image splash = Image.createImage(this.getClass().getResourceAsStream("/splash"));
			
			// Centred in the buffer: a splash 100 pixels wide is drawn at x = 64 - 50 = 14.
			backBuffer.drawImage(splash, screenImage.getWidth()/2-splash.getWidth()/2, 
					screenImage.getHeight()/2-splash.getHeight()/2, Graphics.TOP|Graphics.LEFT); 
			backBuffer.setColor(255, 255, 255);
			Image label[] = GlyphFont.renderText("Map : "+mapText);
			int x=0;
			for(int i=0;i<label.length;i++){
				// The map label starts at x 50 and y 25 over the splash.
				backBuffer.drawImage(label[i], x+50, 25,Graphics.TOP|Graphics.LEFT);
				x=x+label[i].getWidth();
				x++;
			}	
			

			// repaint only queues a paint; the sleep gives it time to show. Any exception,
			// including one from the sleep, is printed and ignored.
			repaint();
			Thread.sleep(delay);
		} 
		catch (Exception E) {
			System.out.println("here"+E);
			}
		}   
	
    /***************************************************************************
     * MIDP: Hide notification.
     **************************************************************************/
    public final void hideNotify() {
		// When the canvas is hidden during play, the -10 code opens the pause menu and stops the
		// music; if the menu is already open, nothing happens.
		if(GameEngine.paused) {
			keyPressed(-10);
		}
    }

    protected final void sizeChanged(int width, int height) {

    	// Turning to a width of 320 pauses play through hideNotify, just as hiding the canvas
    	// does.
    	if(width == 320) {
    		GameMIDlet.landscape = true;
    		hideNotify();
    	} else {
    		GameMIDlet.landscape = false;
    		showNotify();
    	}
    	repaint();
    }
	
	/***************************************************************************
	 * Play music track.
	 **************************************************************************/
	public final void playSound(final int index) {
		// A volume of 0 means sound is off, so no player is created.
		if(GameMIDlet.soundVolume == 0) {
			return;
		}
        try {
        	switch(index) {
        	
        		case 303: 
        			// Each call builds a new Player; stopSound(303) closes it.
        			deathSound = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/dead.mid"), "audio/midi");
        			deathSound.realize();
        			
        			VolumeControl vc3 = (VolumeControl)deathSound.getControl("VolumeControl");
        			if (vc3 != null) {
        				vc3.setLevel(GameMIDlet.soundVolume);
        			}
        			// Only prefetched here; resumeSound(303) starts it.
        			deathSound.prefetch();
        			break;
        			
        		case 306: 
        			musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/music.mid"), "audio/midi"); 
        			// A loop count of -1 repeats the track until stopped.
        			musicPlayer.setLoopCount(-1);
        			musicPlayer.realize();
        			
        			VolumeControl vc = (VolumeControl)musicPlayer.getControl("VolumeControl");
        			if (vc != null) {
        				vc.setLevel(GameMIDlet.soundVolume);
        			}
        			musicPlayer.prefetch();
        			// Seeks to the saved position so a new player continues where the last one
        			// paused; after restartLevel this is 0.
        			musicPlayer.setMediaTime(musicPosition);
        			break;
        	}
		} catch(Exception e) {
			System.out.println("errorLoadingsound:" +e);
		}
	}

	/***************************************************************************
	 * Stop music track.
	 **************************************************************************/
	public final void stopSound(final int index) {
		if(GameMIDlet.soundVolume == 0) {
			return;
		} 
		
        try {
        	switch(index) {
        	
        		case 303:
        			if(deathSound != null) {
        				// After closing, the field is nulled so playSound must create a new
        				// player; pause and resume for this code then hit the null, and the
        				// exception is swallowed.
        				deathSound.close();
    					deathSound = null;
    					System.gc();
        			}
    				break;
        			
        		case 306:
        			if(musicPlayer != null) {
        				musicPlayer.close();
        				musicPlayer = null;
        				System.gc();
        			}
    				break;
        	}
		} catch(Exception e) { }
	}

	/***************************************************************************
	 * Resume music track.
	 **************************************************************************/
	public final void resumeSound(final int index) {
		if(GameMIDlet.soundVolume == 0) {
			return;
		}
		
        try {        	
        	switch(index) {
        	
        		case 303: 
        			deathSound.start();
        			break;
        			
        		case 306: 
        			// Seeks again before starting so playback begins at the saved position.
        			musicPlayer.setMediaTime(musicPosition);
        			musicPlayer.start();
					break;
        	}

		} catch(Exception e) { }
	}
	
	/***************************************************************************
	 * Pause music track.
	 **************************************************************************/
	public final void pauseSound(final int index) {
		
		if(GameMIDlet.soundVolume == 0) {
			return;
		}
		
        try {
        	switch(index) {
        	
        		case 303: 
        			if(deathSound.getState() == Player.STARTED) {
        				deathSound.stop();
        			}
        			break;
        			
        		case 306: 
        			if(musicPlayer.getState() == Player.STARTED) {
        				// The position in microseconds is saved only while the player is started,
        				// so pausing a stopped player keeps the earlier value.
        				musicPosition = musicPlayer.getMediaTime();    				
        				musicPlayer.stop();
        			}
					break;
        	}
		} catch(Exception e) { }
	}
    
    /***************************************************************************
     * Pointer pressed.
     **************************************************************************/
	public final void pointerPressed(final int x, final int y) {
    	// Coordinates are display pixels, not buffer pixels. The menu boxes are 35 pixels tall for
    	// x 70 to 155, from y 105, 140 and 175; a y of exactly 140 or 175 matches the earlier box.
    	if (!GameEngine.busy && !inputLocked) 
    	{
    		// if on pause menu
    		if(menuOpen) {
    			/*
    			 * Check if selected option.
    			 */
    			if(x >= 70 && x <= 155 && y >= 105 && y <= 140) {
    				/*
    				 * Start game or continue.
    				 */
					startGame();
    			} else
    			if(x >= 70 && x <= 155 && y >= 140 && y <= 175) {
    				/*
    				 * Restart level.
    				 */
					restartLevel();
    			} else		
    			if(x >= 70 && x <= 155 && y >= 175 && y <= 210) {
    				/*
    				 * Show add if necessary.
    				 */
					showAdScreen();
    			}

    		} 
	    	else if(x <= 60 && y >= 280 && gameOver) {
				// A tap in the bottom-left at game over leaves the screen. That test runs first,
				// so it wins over the pause test below for x up to 60.
				showAdScreen();
	    	} else if(x <= 70 && y >= 280 && GameEngine.paused) {
	    		// A tap in the bottom-left during play opens the menu through the key path with
	    		// code -5.
	    		keyPressed(-5);
	    	} else if(x >= 210 && y >= 280 && gameOver) {
	    		// A tap in the bottom-right at game over restarts the level.
	    		restartLevel();
	    	} else {
    			// Any other tap, menu aside, is a "hit".
    			GameEngine.onMessage("hit");
    		}
    	}
    }
    
    /***************************************************************************
     * Pointer released.
     **************************************************************************/
	public final void pointerReleased(final int x, final int y) {
    }
	
    /***************************************************************************
     * Pointer dragged.
     **************************************************************************/
	public final void pointerDragged(final int x, final int y) {
    }
    
    /***************************************************************************
     * Start game.
     **************************************************************************/
    private void startGame() {
		// Closing the menu and setting the flag releases the main loop from its wait.
		menuOpen = false;
		GameEngine.paused = true; // <- lets the main loop continue
   		// A fresh music player is built and then started at musicPosition.
   		playSound(306);
   		resumeSound(306);
    }

    /***************************************************************************
     * Restart level.
     **************************************************************************/
    private void restartLevel() {
		// The forced paint shows "Please wait..." before loading is cleared again below.
		loading = true;
		repaint();
		serviceRepaints();
		// Resetting the position makes the next startGame play the music from the beginning.
		musicPosition = 0;
		gameOver = false;
		menuOpen = false;
		// Loading is cleared before the splash so the "Please wait..." label is not drawn over it.
		loading = false;
		
		final int SPLASH_STAGE = 3;
		// Runs on the calling thread, including the 500 ms wait.
		showLoadingScreen(SPLASH_STAGE, GameMIDlet.selectedMap, 500);
		serviceRepaints();
		
		// The level is reset only after the splash is shown, and the 1 second sleep keeps the
		// splash up.
		GameEngine.restartLevel();
	    try {Thread.sleep(1000);} catch (Exception e) {}	    	

		menuOpen = false;
		GameEngine.paused = true; // <- lets the main loop continue
    }
    
    /***************************************************************************
     * Show ad screen.
     **************************************************************************/
    private void showAdScreen() {

		// Input stays locked for the rest of this screen's life.
		inputLocked = true;
		loading = true;
		repaint();
		serviceRepaints();
		
		/*
		 * Stop music.
		 */
   		pauseSound(306);
    	stopSound(306);  
		
		// Ends the main loop after its current pass, so the thread finishes.
		running = false;
		
		// With "noAd" the game returns to the main canvas. Otherwise a new AdCanvas is shown.
		if(GameMIDlet.adLink.equals("noAd")) {
			// Hands the display back to the MIDlet's main screen.
			midlet.setMain_canvas();
		} else {
			// The new AdCanvas gets this screen and the engine, and is made the current display.
			midlet.adScreen = new AdCanvas(midlet, this, engine);
	        midlet.display.setCurrent(midlet.adScreen);
	    } 
    }
    
}

/*
 * Runs a level through static state shared with Animation, Level, SpeedResetTask and Stage.
 * startGame creates the stage; setupLevel then resets flags, builds the bird's five-face
 * animation, loads the map and backgrounds and picks per-map scroll speeds. Each updateWorld call
 * is one tick: gravity, scrolling, a level advance every second tick, moving sprites, sending the
 * first collision each sprite finds to an Animation handler, painting, and ending the level when
 * the bird leaves the screen or runs out of lives. onMessage("hit") makes the bird jump,
 * onCyclesDone settles states after their cycles, and restartLevel returns a level to its start.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameEngine implements Runnable {
    /**
     * Flips on every updateWorld call, so level.advance runs only on every second tick.
     */
    private static boolean tickToggle = false;
    static Image shieldImage;
    static GameScreen screen;
    static Stage stage;
    Graphics graphics;
    static Level level;
    static Image backgroundUpper;
    static Image backgroundLower;
    static Sprite player;
    /**
     * Set by setupLevel; onMessage ignores input while it is false.
     */
    static boolean playing;
    /**
     * While true, the bird gains fall speed each tick; onDoubleSpeed clears it for the boost and
     * SpeedResetTask sets it again.
     */
    static boolean boostReady;
    static boolean paused;
    static boolean busy;
    private static boolean toggleFlag;
    /**
     * Set by a shield pickup and cleared when onBirdCollide spends it on a hit; while it is set,
     * updateWorld draws shieldImage over the bird.
     */
    static boolean shieldActive;
    /**
     * Set by onBombPickup; while true, sprites of collision type 129 stay pinned to the bird, and
     * onBirdCollide clears it to absorb a hit.
     */
    static boolean magnetActive;
    /**
     * Horizontal offsets of the two background layers, advanced each tick and wrapped back to 0 in
     * paintWorld.
     */
    private static int upperScrollX;
    private static int lowerScrollX;
    private static int levelOffset;
    private static int lowerBackgroundY;
    static int scrollSpeedX;
    /**
     * Added to lowerScrollX each tick, so it moves the lower background horizontally; with 2
     * against scrollSpeedX 1, the lower layer moves twice as fast.
     */
    static int scrollSpeedY;
    /**
     * Multiplier for spawn velocities and distance: 1 normally and 2 during a boost.
     */
    static int speedFactor;
    static int levelNumber;
    /**
     * Cap on the bird's downward velocity, set to 3 by setupLevel.
     */
    private static int maxFallSpeed;
    static int lives;
    private static int backgroundIndex;
    private static Point pacer;

    /**
     * Score shown by paintWorld; it grows by speedFactor each tick and is cleared on setup and
     * restart.
     */
    static int distance = 0;

    GameEngine() {
    }

    GameEngine(GameMIDlet parent) {
    }

    /**
     * Creates the stage bound to parent and keeps g for all later painting. It must run before
     * setupLevel, which adds the bird to that stage. Any exception yields false.
     */
    final boolean startGame(GameScreen parent, boolean startedFromMenu, Graphics g) {
        try {
            this.graphics = g;
            screen = parent;
            stage = new Stage(parent, startedFromMenu);
            if (stage == null) {
                return false;
            }
            // Read back through getScrollSpeed.
            stage.scrollSpeed = 30;
            stage.stopMusic();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Prepares the level chosen in GameMIDlet.selectedMap. The inner catches let a failed bird or
     * map.dat step be reported while setup continues; any other exception ends setup quietly and
     * skips the remaining steps.
     */
    final void setupLevel() {
        try {
            shieldActive = false;
            playing = true;
            boostReady = true;
            paused = false;
            toggleFlag = false;
            magnetActive = false;
            upperScrollX = 0;
            lowerScrollX = 0;
            speedFactor = 1;
            levelNumber = GameMIDlet.selectedMap;
            maxFallSpeed = 3;
            lives = 3;
            backgroundIndex = 1;
            pacer = new Point(50, 0);
            distance = 0;
            try {
                // Adds five faces, numbered 0 to 4 in this order: bird.png as a two-row column at
                // 200, its first cell alone, a two-column row at 100, bird_dead.png, and
                // bird_on_missile.png.
                Animation playerAnim = new Animation(5);
                playerAnim.addFrame(Animation.splitFrames(Image.createImage("/bird.png"), 0, 0, 1, 2, 21, 14), 200);
                playerAnim.addFrame(Animation.splitFrames(Image.createImage("/bird.png"), 0, 0, 1, 1, 21, 14), 0);
                playerAnim.addFrame(Animation.splitFrames(Image.createImage("/bird.png"), 0, 0, 2, 1, 21, 14), 100);
                playerAnim.addFrame(Animation.splitFrames(Image.createImage("/bird_dead.png"), 0, 0, 1, 1, 22, 14), 0);
                playerAnim.addFrame(Animation.splitFrames(Image.createImage("/bird_on_missile.png"), 0, 0, 1, 1, 46, 13), 0);
                Rect playerBounds = new Rect(0, -200, stage.width, stage.height + 200);
                // Collision type 99 is the value that updateWorld's dispatch and onCyclesDone test
                // to recognise the bird.
                player = new Sprite(playerAnim, 1, 0, playerBounds, 0, 99);
                player.setPosition(20, 100);
                player.setVelocity(0, 0);
                stage.addSprite(player);
            } catch (Exception e) {
                System.out.println("errror:Player:"+e);
            }
            shieldImage = Animation.loadImage("/shield.png");
            level = new Level(stage);
            try {
                // Reads a single character only to check that map.dat can be opened; a failure
                // shows the error screen.
                InputStream is = getClass().getResourceAsStream("map.dat");
                InputStreamReader mapReader = new InputStreamReader(is);
                mapReader.read();
                mapReader.close();
            } catch (Exception e) {
                System.out.println("cannot read map.dat");
                stage.showError( "can not read map.dat");
            }
            // The map file is chosen by number: level 2 loads "map2.dat".
            if (!level.loadMap("map" + levelNumber + ".dat")) {
                stage.showError("can not read mapX.dat");
            }
            // Levels above 4 reuse backgrounds by subtracting 4 once, so level 6 uses bg2_u.png
            // and bg2_d.png.
            backgroundIndex = levelNumber;
            if (backgroundIndex > 4) {
                backgroundIndex = levelNumber - 4;
            }
            backgroundUpper = Animation.loadImage("/bg" + backgroundIndex + "_u.png");
            backgroundLower = Animation.loadImage("/bg" + backgroundIndex + "_d.png");
            screen.playSound(306);
            screen.resumeSound(306);
            // Only maps 1 to 4 set values here. Other numbers keep scrollSpeedX, scrollSpeedY,
            // levelOffset and lowerBackgroundY from before, while speedFactor stays at the 1 set
            // above.
            switch (levelNumber) {
                case 1:
                    speedFactor = 1;
                    scrollSpeedX = 1;
                    scrollSpeedY = 2;
                    levelOffset = 0;
                    // y at which paintWorld draws the lower background layer for this map.
                    lowerBackgroundY = 150;
                    break;
                case 2:
                    speedFactor = 1;
                    scrollSpeedX = 0;
                    scrollSpeedY = 2;
                    levelOffset = 0;
                    lowerBackgroundY = 86;
                    break;
                case 3:
                    speedFactor = 1;
                    scrollSpeedX = 0;
                    scrollSpeedY = 2;
                    levelOffset = 0;
                    lowerBackgroundY = 30;
                    break;
                case 4:
                    speedFactor = 1;
                    scrollSpeedX = 1;
                    scrollSpeedY = 2;
                    levelOffset = 0;
                    lowerBackgroundY = 137;
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints one frame from back to front: both background layers, the lives icons, the distance
     * text, then every sprite in stage order.
     */
    final void paintWorld() {
        int bgWidth = backgroundUpper.getWidth();
        int stageWidth = stage.width;
        // When the offset reaches the image width, it restarts at 0. When less than a stage width
        // of the image remains, a second copy is drawn right after the first; for example, bgWidth
        // 200, stage width 128 and offset 100 draw copies at -100 and 100.
        if (upperScrollX >= bgWidth) {
            upperScrollX = 0;
            Animation.drawImage(this.graphics, backgroundUpper, upperScrollX, 0);
        } else if (bgWidth - upperScrollX < stageWidth) {
            Animation.drawImage(this.graphics, backgroundUpper, -upperScrollX, 0);
            Animation.drawImage(this.graphics, backgroundUpper, bgWidth - upperScrollX, 0);
        } else {
            Animation.drawImage(this.graphics, backgroundUpper, -upperScrollX, 0);
        }
        if (lowerScrollX >= bgWidth) {
            lowerScrollX = 0;
            Animation.drawImage(this.graphics, backgroundLower, lowerScrollX, lowerBackgroundY);
        } else if (bgWidth - lowerScrollX < stageWidth) {
            Animation.drawImage(this.graphics, backgroundLower, -lowerScrollX, lowerBackgroundY);
            Animation.drawImage(this.graphics, backgroundLower, bgWidth - lowerScrollX, lowerBackgroundY);
        } else {
            Animation.drawImage(this.graphics, backgroundLower, -lowerScrollX, lowerBackgroundY);
        }
        // One icon per life, from x 112 leftward in 8-pixel steps: three lives give 112, 104 and
        // 96.
        for (int i = 0; i <= lives - 1; i++) {
            Animation.drawImage(this.graphics, Level.frames130[0], 112 - (i << 3), 5);
        }

        // Digits of distance are drawn left to right from x 90 at y 140, each one advancing by its
        // own width plus a one-pixel gap.
        Image[] distanceText = GlyphFont.renderText(String.valueOf(distance));
        int textX = 0;
        for (int i = 0; i < distanceText.length; i++) {
            Animation.drawImage(this.graphics, distanceText[i], 90 + textX, 140);
            textX += distanceText[i].getWidth();
            textX += 1;
        }

        stage.paintSprites(this.graphics);
    }

    /**
     * Painting comes after all moves, so the drawn frame shows this tick's positions; the shield
     * is drawn last so it lies over the sprites.
     */
    final void updateWorld() {
        // Velocity grows by one per tick up to maxFallSpeed, except while a boost is running.
        if (boostReady && player.getVelocity().y < maxFallSpeed) {
            player.velocity.y++;
        }
        upperScrollX += scrollSpeedX;
        lowerScrollX += scrollSpeedY;
        if (tickToggle) {
            level.advance(2, speedFactor, stage.height);
            tickToggle = false;
        } else {
            tickToggle = true;
        }

        distance += speedFactor;

        for (int i = 0; i < stage.sprites.size(); i++) {
            Sprite sprite = (Sprite) stage.sprites.elementAt(i);
            // Magnet-held sprites are removed once magnetActive is off; otherwise they are placed
            // 15 left of and 7 above the bird's corner before moving like any other sprite.
            if (sprite.collisionType == 129) {
                if (!magnetActive) {
                    // i-- keeps the loop on the element that slid into this index.
                    stage.sprites.removeElementAt(i);
                    i--;
                    continue;
                }

                sprite.setPosition(player.position.left - 15, player.position.top - 7);
            }
            // Saved so that a handler returning true can put the sprite back.
            Rect oldRect = new Rect(sprite.position);
            int result = sprite.move();
            // A move result of 1002 takes the sprite off the stage.
            if (result == 1002) {
                stage.sprites.removeElementAt(i);
                i--;
            } else {
                int j;
                boolean flag;
                // Finds the first other sprite this one collides with; only that pair is handled
                // this tick, and j equals the size when there is none.
                for (j = 0; j < stage.sprites.size() && (sprite == stage.sprites.elementAt(j) || !sprite.collidesWith((Sprite) stage.sprites.elementAt(j))); j++) {
                }
                if (j == stage.sprites.size()) {
                    flag = false;
                } else {
                    Sprite current = sprite;
                    Sprite other = (Sprite) stage.sprites.elementAt(j);
                    // dispatch on the pair of collision types; 99 is the bird
                    if (other.collisionType == 99 && current.collisionType == 121 || other.collisionType == 121 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onBirdCollide(other, current);
                        } else {
                            flag = Animation.onBirdCollide(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 122 || other.collisionType == 122 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onBirdCollide(other, current);
                        } else {
                            flag = Animation.onBirdCollide(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 123 || other.collisionType == 123 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onBirdCollide(other, current);
                        } else {
                            flag = Animation.onBirdCollide(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 124 || other.collisionType == 124 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onBirdCollide(other, current);
                        } else {
                            flag = Animation.onBirdCollide(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 125 || other.collisionType == 125 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onBirdCollide(other, current);
                        } else {
                            flag = Animation.onBirdCollide(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 126 || other.collisionType == 126 && current.collisionType == 99) {
                        // Collision type 126 comes from spawn type 128, and type 128 below comes
                        // from spawn type 126.
                        if (other.collisionType == 99) {
                            flag = Animation.onShieldPickup(current);
                        } else {
                            flag = Animation.onShieldPickup(other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 127 || other.collisionType == 127 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onDoubleSpeed(other, current);
                        } else {
                            flag = Animation.onDoubleSpeed(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 128 || other.collisionType == 128 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onBombPickup(current);
                        } else {
                            flag = Animation.onBombPickup(other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 130 || other.collisionType == 130 && current.collisionType == 99) {
                        if (other.collisionType == 99) {
                            flag = Animation.onExtraLife(current);
                        } else {
                            flag = Animation.onExtraLife(other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 110 || other.collisionType == 110 && current.collisionType == 99) {
                        // Type 110 hurts the bird the same way the enemy types do.
                        if (other.collisionType == 99) {
                            flag = Animation.onBirdCollide(other, current);
                        } else {
                            flag = Animation.onBirdCollide(current, other);
                        }
                    } else if (other.collisionType == 99 && current.collisionType == 131 || other.collisionType == 131 && current.collisionType == 99) {
                        // type 131 does nothing on contact
                        flag = false;
                    } else {
                        flag = false;
                    }
                }

                // Only a true handler result restores the position saved before move.
                if (flag) {
                    sprite.setPosition(oldRect);
                }
            }
        }
        paintWorld();
        level.update(stage.width, stage.height);
        // Leaving the screen ends the level: a top of -10 or less, or of stage.height - 2 (158 on
        // the 160-high stage) or more.
        if (player.getPosition().top <= -10) {
            Level.finishLevel();
        } else if (player.getPosition().top >= stage.height - 2) {
            Level.finishLevel();
        }
        // Also ends the level when lives reach zero through a path other than onBirdCollide.
        if (lives <= 0) {
            Level.finishLevel();
        }
        if (shieldActive) {
            // Drawn 4 pixels left of and 8 above the bird's corner.
            Animation.drawImage(this.graphics, shieldImage, player.position.left - 4, player.position.top - 8);
        }
    }

    /**
     * On "hit" while playing, the bird gets an upward velocity of 7 unless it is in state 3 or 4.
     * State 0 is set first except in state 2, so a jump during state 2 keeps that state. Any
     * exception is swallowed.
     */
    static void onMessage(String msg) {
        try {
            if (msg.equals("hit") && playing) {
                if (player.getState() != 3 && player.getState() != 4) {
                    if (player.getState() != 2) {
                        player.setState(0, false, 1);
                    }
                    player.setVelocity(0, -7);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stage's scrollSpeed, which startGame sets to 30.
     */
    public static int getScrollSpeed() {
        return stage.scrollSpeed;
    }

    /**
     * Called when a sprite has played its state's cycles. The bird in state 0 or 2 sets player to
     * state 1, and states 10 and 11 go to 1. Any other sprite or state swaps state with
     * previousState and restarts the animation cycle.
     */
    public static void onCyclesDone(Sprite sprite) {
        if (sprite.collisionType == 99) {
            if (sprite.getState() == 2) {
                player.setState(1, false, -1); return;
            }
            if (sprite.getState() == 0) {
                player.setState(1, false, -1); return;
            }
            if (sprite.getState() == 10 || sprite.getState() == 11) {
                sprite.setState(1, false, -1); return;
            }
            int prevState = sprite.state;
            sprite.state = sprite.previousState;
            sprite.previousState = prevState;
            sprite.frameIndex = 0;
            sprite.cycleCount = 0;
            sprite.maxCycles = sprite.previousMaxCycles;
        } else {
            int prevState = sprite.state;
            sprite.state = sprite.previousState;
            sprite.previousState = prevState;
            sprite.frameIndex = 0;
            sprite.cycleCount = 0;
            sprite.maxCycles = sprite.previousMaxCycles;
        }
    }

    public final void run() {
    }

    /**
     * Returns play to its start without reloading images. Every sprite whose collision type
     * differs from the bird's is removed, and lives, distance, flags, background offsets and the
     * level's scroll and map position are reset before the map file is read again.
     */
    public static void restartLevel() {
        player.setState(1, false, -1);
        lives = 3;
        player.setPosition(20, 100);
        distance = 0;
        for (int i = 0; i < stage.sprites.size(); i++) {
            Sprite sprite = (Sprite)stage.sprites.elementAt(i);
            if (sprite.collisionType != player.collisionType) {
                stage.sprites.removeElementAt(i);
                i--;
            }
        }
        shieldActive = false;
        paused = false;
        magnetActive = false;
        upperScrollX = 0;
        lowerScrollX = 0;
        player.setVelocity(0, 0);
        level.scrollX = 0;
        level.scrollY = 0;
        level.tileIndex = 0;
        level.mapOffset = 0;
        if(!level.loadMap("map"+levelNumber+".dat")) {
            stage.showError("can not read mapX.dat");
        }
        // Restarts the level music, as setupLevel does.
        screen.playSound(306);
        screen.resumeSound(306);
    }
}

/*
 * Keeps, for each face, an array of images with a duration and the first image's size. Static
 * helpers cut sprite sheets, load images, spawn level sprites into GameEngine.stage and react to
 * collisions. The collision handlers are called from GameEngine.updateWorld and change
 * GameEngine's shared static state: lives, shieldActive, magnetActive, boostReady and the speed
 * values. A handler's boolean result tells updateWorld whether to put the sprite back where it was
 * before its move. Spawning reads GameEngine.level and GameEngine.stage, so GameEngine.setupLevel
 * must have run first.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
    /**
     * Number of faces added so far; addFrame uses it as the next slot, so it is less than the
     * arrays' length while fewer faces than the constructor's size have been added.
     */
    int frameCount;
    /**
     * One image array per face, indexed in parallel with durations, widths and heights.
     */
    Image[][] frames;
    /**
     * Total time for a face's whole image array, which getFrameDuration splits evenly across its
     * images.
     */
    int[] durations;
    /**
     * Width of each face's first image, read when the face is added.
     */
    int[] widths;
    /**
     * Height of each face's first image, read when the face is added.
     */
    int[] heights;

    /**
     * Leaves every array null, so addFrame on such an instance fails at frames.length; only the
     * sized constructor prepares storage.
     */
    public Animation() {
    }

    /**
     * Each call either uses up one tick of the level's spawn cooldown or spawns one sprite, never
     * both. Values with no branch spawn nothing. The type is also the new sprite's collision type,
     * except 126 and 128, which swap.
     */
    public static void spawnEntity(int type, int x, int y) {
        // A positive cooldown swallows the call: with a cooldown of 2, the first two calls only
        // count it down to 0 and the third spawns.
        if (GameEngine.level.spawnCooldown > 0) {
            GameEngine.level.spawnCooldown--;
        } else {
            if (type == 121) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames121, 200);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite enemy = new Sprite(anim, 0, 0, bounds, 3, 121);
                enemy.setPosition(x, y);
                // Unary minus binds before the shift, so speedFactor 1 gives -4 and a boosted
                // speedFactor of 2 gives -8, moving leftward.
                enemy.setVelocity(-GameEngine.speedFactor << 2, 0);
                GameEngine.stage.addSprite(enemy);
            } else if (type == 122) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames122, 200);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite enemy = new Sprite(anim, 0, 0, bounds, 3, 122);
                enemy.setPosition(x, y);
                enemy.setVelocity(-GameEngine.speedFactor << 2, 0);
                GameEngine.stage.addSprite(enemy);
            } else if (type == 123) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames123, 200);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite enemy = new Sprite(anim, 0, 0, bounds, 3, 123);
                enemy.setPosition(x, y);
                enemy.setVelocity(-GameEngine.speedFactor << 2, 0);
                GameEngine.stage.addSprite(enemy);
            } else if (type == 124) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames124, 200);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite enemy = new Sprite(anim, 0, 0, bounds, 3, 124);
                enemy.setPosition(x, y);
                enemy.setVelocity(-GameEngine.speedFactor << 2, 0);
                GameEngine.stage.addSprite(enemy);
            } else if (type == 125) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames125, 200);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite enemy = new Sprite(anim, 0, 0, bounds, 3, 125);
                enemy.setPosition(x, y);
                // Half the speed of types 121 to 124: -2 at speedFactor 1.
                enemy.setVelocity(-GameEngine.speedFactor << 1, 0);
                GameEngine.stage.addSprite(enemy);
            } else if (type == 130) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames130, 0);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite pickup = new Sprite(anim, 0, 0, bounds, 3, 130);
                pickup.setPosition(x, y);
                // A fixed -3 that ignores speedFactor at spawn time; onDoubleSpeed still doubles
                // it for sprites already on stage.
                pickup.setVelocity(-3, 0);
                GameEngine.stage.addSprite(pickup);
            } else if (type == 126) {
                // spawn type 126 creates a sprite of collision type 128
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames126, 180);
                Rect bounds = new Rect(0, -100, 150, 180);
                Sprite obstacle = new Sprite(anim, 0, 0, bounds, 3, 128);
                obstacle.setPosition(x, y);
                obstacle.setVelocity(-3, 0);
                GameEngine.stage.addSprite(obstacle);
            } else if (type == 127) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames127, 0);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite obstacle = new Sprite(anim, 0, 0, bounds, 3, 127);
                obstacle.setPosition(x, y);
                obstacle.setVelocity(-3, 0);
                GameEngine.stage.addSprite(obstacle);
            } else if (type == 110) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames110, 0);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite collectible = new Sprite(anim, 0, 0, bounds, 3, 110);
                collectible.setPosition(x, y);
                // speedFactor * 5 gives -5 at normal speed and -10 while boosted.
                collectible.setVelocity(-GameEngine.speedFactor * 5, 0);
                GameEngine.stage.addSprite(collectible);
            } else if (type == 128) {
                // spawn type 128 creates a sprite of collision type 126
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames128, 0);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite obstacle = new Sprite(anim, 0, 0, bounds, 3, 126);
                obstacle.setPosition(x, y);
                obstacle.setVelocity(-3, 0);
                GameEngine.stage.addSprite(obstacle);
            } else if (type == 131) {
                Animation anim = new Animation(1);
                anim.addFrame(Level.frames131, 0);
                Rect bounds = new Rect(0, 0, 150, 180);
                Sprite pickup = new Sprite(anim, 0, 0, bounds, 3, 131);
                pickup.setPosition(x, y);
                pickup.setVelocity(-2, 0);
                GameEngine.stage.addSprite(pickup);
            }

        }
    }
    /**
     * Sizes all four parallel arrays for the expected number of faces; frameCount starts at 0, so
     * addFrame fills them from index 0. The bird uses 5 and adds exactly five faces, so nothing
     * grows.
     */
    public Animation(int size) {
        this.durations = new int[size];
        this.widths = new int[size];
        this.heights = new int[size];
        this.frames = new Image[size][];
    }

    /**
     * Appends a face at index frameCount. When the arrays are full, each is lengthened: the int
     * arrays through Sprite.growArray and frames by copying into an array one slot longer. The
     * image array must hold at least one image, because width and height come from frame[0]. An
     * empty array throws there after frameCount and the face's duration are already set.
     */
    public void addFrame(Image[] frame, int duration) {
        int index = frameCount++;
        if (index >= frames.length) {
            durations = Sprite.growArray(durations, 1);
            widths = Sprite.growArray(widths, 1);
            heights = Sprite.growArray(heights, 1);
            Image[][] tmp = new Image[frames.length+1][];
            System.arraycopy(frames, 0, tmp, 0, frames.length);
            frames = tmp;
        }
        durations[index] = duration;
        widths[index] = frame[0].getWidth();
        heights[index] = frame[0].getHeight();
        frames[index] = frame;
    }

    /**
     * Number of images in one face, not the number of faces, which frameCount holds.
     */
    public int getFrameCount(int face) {
        return frames[face].length;
    }

    public int getDuration(int face) {
            return durations[face];
    }

    /**
     * Time per image is the face's duration divided evenly: 200 over two images gives 100 each.
     * Integer division truncates, and a duration of 0 gives 0.
     */
    public int getFrameDuration(int face) {
            return durations[face] / frames[face].length;
    }

    /**
     * Draws one image of a face with its top-left corner at (x, y); a null slot draws nothing.
     */
    public void drawFrame(Graphics g, int face, int index, int x, int y) {
        if (frames[face][index] != null) {
            g.drawImage(frames[face][index], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Copies the w by h region starting at (xOffset, yOffset) into an ARGB buffer with scan length
     * w, then builds a new image from it with alpha kept.
     */
    public static Image cropImage(Image img, int xOffset, int yOffset, int w, int h) {
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, xOffset, yOffset, w, h);
        if ((xOffset+w > img.getWidth()) || (yOffset+h > img.getHeight())) {
            System.out.println("Warning: attempting extract using (" + xOffset + "," + yOffset + "," + w + "," + h + ") when image is " + "(" + img.getWidth() + "," + img.getHeight() + ")");
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Cuts a grid of equal cells in row-major order. With xStart 0, cols 2, rows 1 and w 21, the
     * cells start at x 0 and 21; with cols 1, rows 2 and h 14, they start at y 0 and 14.
     */
    public static Image[] splitFrames(Image img, int xStart, int yStart, int cols, int rows, int w, int h) {
        Image[] frames = new Image[cols * rows];
        int index = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int frameX = xStart + col * w;
                int frameY = yStart + row * h;
                frames[index++] = cropImage(img, frameX, frameY, w, h);
            }
        }
        return frames;
    }

    /**
     * Prints the exception and returns null when the resource cannot be loaded, so callers get
     * null rather than a thrown error.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Error 44843:"+e);
        }
        return null;
    }

    /**
     * Always returns false, so updateWorld never moves the sprite back. A hit is ignored while the
     * bird is in state 4 or 2, or when the obstacle is already marked active 51. Otherwise an
     * active shield is spent first, then magnetActive, and either one marks the obstacle 51 so it
     * cannot hit again. With neither, the bird gets setState(2, false, 10), one life is lost, and
     * at zero the level ends. Because state 2 blocks later hits, the same contact seen again from
     * the other sprite costs nothing.
     */
    public static boolean onBirdCollide(Sprite bird, Sprite obstacle) {
        if (bird.getState() == 4) return false;
        if (bird.getState() == 2) return false;
        if (obstacle.active == 51) return false;
        if (GameEngine.shieldActive) {
            GameEngine.shieldActive = false;
            obstacle.active = 51;
        } else if (GameEngine.magnetActive) {
            GameEngine.magnetActive = false;
            obstacle.active = 51;
        } else {
            bird.setState(2, false, 10);
            GameEngine.lives--;
            if (GameEngine.lives <= 0) {
                Level.finishLevel();
            }
        }
        return false;
    }

    /**
     * Sets shieldActive, which onBirdCollide spends on the next hit and which updateWorld shows by
     * drawing shieldImage over the bird. The pickup leaves the stage.
     */
    public static boolean onShieldPickup(Sprite pickup) {
        GameEngine.shieldActive = true;
        GameEngine.stage.removeSprite(pickup);
        return false;
    }

    /**
     * Sets magnetActive and retags the pickup as collision type 129 instead of removing it.
     * updateWorld then pins it beside the bird each tick and drops it once onBirdCollide clears
     * magnetActive to absorb a hit. Type 129 matches no dispatch branch, so it cannot trigger this
     * handler again.
     */
    public static boolean onBombPickup(Sprite pickup) {
        GameEngine.magnetActive = true;
        pickup.collisionType = 129;
        return false;
    }

    /**
     * Doubles speedFactor, both scroll speeds and the horizontal velocity of every sprite except
     * the bird; for example, speedFactor goes from 1 to 2 and scrollSpeedY from 2 to 4. Clearing
     * boostReady stops updateWorld's gravity, and the bird stays at zero velocity in state 4,
     * which both onMessage and onBirdCollide ignore. A SpeedResetTask on its own Timer runs 4000
     * ms later to halve the speeds and set boostReady again.
     */
    public static boolean onDoubleSpeed(Sprite player, Sprite pickup) {
        player.setState(4, false, -1);
        GameEngine.stage.removeSprite(pickup);
        GameEngine.speedFactor <<= 1;
        GameEngine.scrollSpeedX <<= 1;
        GameEngine.scrollSpeedY <<= 1;
        for (int i = 0; i < GameEngine.stage.sprites.size(); i++) {
            Sprite sprite = (Sprite)GameEngine.stage.sprites.elementAt(i);
            if (sprite.collisionType != 99) {
                sprite.setVelocity(sprite.velocity.x << 1, sprite.velocity.y);
            }
        }
        player.setVelocity(0, 0);
        GameEngine.boostReady = false;
        SpeedResetTask reset = new SpeedResetTask();
        reset.timer = new Timer();
        reset.timer.schedule(reset, 4000L);
        return false;
    }

    /**
     * Adds a life with no upper limit; paintWorld draws one icon per life, each 8 pixels further
     * left.
     */
    public static boolean onExtraLife(Sprite pickup) {
        GameEngine.lives++;
        GameEngine.stage.removeSprite(pickup);
        return false;
    }
}

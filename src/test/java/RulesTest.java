/*
 * Checks game rules on one run of map 1 that every test shares: the @BeforeClass hook starts it
 * and clears GameEngine.paused, and each test then sets engine state directly and calls
 * updateWorld itself. touch puts a single spawned sprite beside the bird and runs one tick, so the
 * collision handling of that spawn type shows in lives, flags and the sprite list. The remaining
 * tests build sprites, animations and glyphs by hand to check movement modes, collision margins,
 * frame splitting and glyph sharing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a run rests on: the engine's collision dispatch, Sprite, Animation, GlyphFont and Level,
 * in a run on map 1 whose main loop is held at its wait, so the test takes its ticks.
 */
public class RulesTest {
    @BeforeClass
    public static void holdARun() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        GameMIDlet midlet = Host.start();
        GameMIDlet.soundVolume = 0;
        RunTest.play(midlet, 1);
        // Waits 200 ms after clearing the flag, before any test runs.
        GameEngine.paused = false;
        Thread.sleep(200);
    }

    /** Puts a sprite of the spawn type on the bird, then runs one tick; returns the sprite. */
    static Sprite touch(int spawnType) {
        // setSize(1) drops every sprite after the first, so the new one is lastElement and no
        // earlier spawn takes part in the tick.
        GameEngine.stage.sprites.setSize(1);
        // The bird, the cooldown and the scroll are reset so each touch starts from the same
        // state.
        GameEngine.player.setState(1, true, -1);
        GameEngine.player.setPosition(20, 100);
        GameEngine.player.setVelocity(0, 0);
        GameEngine.level.spawnCooldown = 0;
        GameEngine.level.scrollX = 0;
        // Spawned at x 24, four pixels right of the bird at the same height, so the two overlap.
        Animation.spawnEntity(spawnType, 24, 100);
        Sprite sprite = (Sprite) GameEngine.stage.sprites.lastElement();
        GameScreen.engine.updateWorld();
        return sprite;
    }

    @Test
    public void collisionsDispatchOnTheSpriteType() throws Exception {
        GameEngine.lives = 3;
        GameEngine.shieldActive = false;
        GameEngine.magnetActive = false;
        // Type 121 without a shield costs a life and sets the bird's state to 2.
        touch(121);
        assertEquals(2, GameEngine.lives);
        assertEquals(2, GameEngine.player.getState());

        GameEngine.shieldActive = true;
        // With the shield on, obstacle 110 uses up the shield instead of a life and its active
        // field becomes 51; 125 likewise uses up the magnet, keeping lives at 2.
        Sprite obstacle = touch(110);
        assertFalse(GameEngine.shieldActive);
        assertEquals(51, obstacle.active);
        GameEngine.magnetActive = true;
        touch(125);
        assertFalse(GameEngine.magnetActive);
        assertEquals(2, GameEngine.lives);

        // 128 turns the shield on and 130 adds a life, and each sprite is removed; 131 changes
        // nothing and stays.
        Sprite shield = touch(128);
        assertTrue(GameEngine.shieldActive);
        assertFalse(GameEngine.stage.sprites.contains(shield));

        Sprite life = touch(130);
        assertEquals(3, GameEngine.lives);
        assertFalse(GameEngine.stage.sprites.contains(life));

        Sprite nothing = touch(131);
        assertEquals(3, GameEngine.lives);
        assertTrue(GameEngine.stage.sprites.contains(nothing));

        // 126 turns the magnet on and makes the sprite's collisionType 129; one more tick places
        // it 15 left of and 7 above the bird, plus its own x velocity, and once the magnet is off
        // the next tick removes it.
        Sprite magnet = touch(126);
        assertTrue(GameEngine.magnetActive);
        assertEquals(129, magnet.collisionType);
        GameScreen.engine.updateWorld();
        // held beside the bird, then moved by its own velocity
        assertEquals(GameEngine.player.position.left - 15 + magnet.velocity.x, magnet.position.left);
        assertEquals(GameEngine.player.position.top - 7, magnet.position.top);
        GameEngine.magnetActive = false;
        GameScreen.engine.updateWorld();
        assertFalse(GameEngine.stage.sprites.contains(magnet));
    }

    @Test
    public void doubleSpeedDoublesTheWorldUntilItsReset() throws Exception {
        GameEngine.speedFactor = 1;
        GameEngine.scrollSpeedX = 1;
        GameEngine.scrollSpeedY = 2;
        // 127 doubles speedFactor and both scroll speeds, sets state 4 and clears boostReady; a
        // 121 spawned meanwhile gets x velocity -8.
        touch(127);
        assertEquals(2, GameEngine.speedFactor);
        assertEquals(2, GameEngine.scrollSpeedX);
        assertEquals(4, GameEngine.scrollSpeedY);
        assertEquals(4, GameEngine.player.getState());
        assertFalse(GameEngine.boostReady);
        Animation.spawnEntity(121, 100, 50);
        assertEquals(-8, ((Sprite) GameEngine.stage.sprites.lastElement()).velocity.x);

        // The boost ends by itself; waitFor polls up to 1000 times at 10 ms, so it must end within
        // about 10 s.
        Host.waitFor(() -> GameEngine.boostReady);
        assertEquals(1, GameEngine.speedFactor);
        assertEquals(1, GameEngine.scrollSpeedX);
        assertEquals(2, GameEngine.scrollSpeedY);
        assertTrue(GameEngine.boostReady);
        assertEquals(2, GameEngine.player.getState());
    }

    /**
     * Builds a sprite of one 20 by 20 frame with bounds 0 to 100 on both axes, in the given move
     * mode and type.
     */
    static Sprite sprite(int moveMode, int type, int x, int y, int dx, int dy) {
        Animation animation = new Animation(1);
        animation.addFrame(new Image[] {Image.createImage(20, 20)}, 0);
        Sprite sprite = new Sprite(animation, 0, 0, new Rect(0, 0, 100, 100), moveMode, type);
        sprite.setPosition(x, y);
        sprite.setVelocity(dx, dy);
        return sprite;
    }

    @Test
    public void moveWrapsBouncesRemovesOrClampsByMode() {
        // Mode 1 at x 90 with dx 15 passes the right bound, returns 1001 and wraps to -20, one
        // frame width left of the bounds.
        Sprite wraps = sprite(1, 0, 90, 50, 15, 0);
        assertEquals(1001, wraps.move());
        assertEquals(-20, wraps.position.left);

        // Mode 2 bounces: 75 + 10 would pass 100 - 20 = 80, so the sprite stops at 80 and dx turns
        // to -10.
        Sprite bounces = sprite(2, 0, 75, 50, 10, 0);
        bounces.move();
        assertEquals(80, bounces.position.left);
        assertEquals(-10, bounces.velocity.x);

        // Mode 3 returns 1001 at x 5 but 1002 at x -30; mode 4 returns 1002 at x -30, and at y 95
        // with dy 10 it returns 1001 and wraps to top -20.
        assertEquals(1001, sprite(3, 0, 10, 10, -5, 0).move());
        assertEquals(1002, sprite(3, 0, 10, 10, -40, 0).move());
        assertEquals(1002, sprite(4, 0, -30, 10, 0, 0).move());
        Sprite wrapsUpDown = sprite(4, 0, 10, 95, 0, 10);
        assertEquals(1001, wrapsUpDown.move());
        assertEquals(-20, wrapsUpDown.position.top);

        // Mode 0 stops at 80 and zeroes both velocity parts, dy 3 too.
        Sprite clamps = sprite(0, 0, 75, 50, 10, 3);
        clamps.move();
        assertEquals(80, clamps.position.left);
        assertEquals(0, clamps.velocity.x);
        assertEquals(0, clamps.velocity.y);
    }

    @Test
    public void collidesWithKeepsTypeMargins() {
        // Bird type 99 touches a 121 at (10, 12) but not at x 11 or y 13; a 130 touches a 99 at
        // (18, 20) but not at x 19.
        Sprite bird = sprite(0, 99, 0, 0, 0, 0);
        assertTrue(bird.collidesWith(sprite(0, 121, 10, 12, 0, 0)));
        assertFalse(bird.collidesWith(sprite(0, 121, 11, 0, 0, 0)));
        assertFalse(bird.collidesWith(sprite(0, 121, 0, 13, 0, 0)));
        Sprite life = sprite(0, 130, 0, 0, 0, 0);
        assertTrue(life.collidesWith(sprite(0, 99, 18, 20, 0, 0)));
        assertFalse(life.collidesWith(sprite(0, 99, 19, 0, 0, 0)));
    }

    @Test
    public void animationGrowsAndSplitsRowByRow() {
        int[] rgb = {1, 1, 2, 2, 3, 3, 4, 4};
        // Row 0 holds 1 1 2 2 and row 1 holds 3 3 4 4, so the four 2 by 1 frames come out row by
        // row and each frame's x 1 holds its number.
        Image[] frames = Animation.splitFrames(Image.createRGBImage(rgb, 4, 2, false), 0, 0, 2, 2, 2, 1);
        assertEquals(4, frames.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, Host.pixel(frames[i], 1, 0));
        }
        Animation animation = new Animation(1);
        animation.addFrame(frames, 200);
        animation.addFrame(new Image[] {frames[0], frames[1]}, 100);
        animation.addFrame(new Image[] {Image.createImage(5, 7)}, 0);
        // The second addFrame spreads 100 over two images, so getFrameDuration(1) is 50, and
        // heights[2] keeps the 7 px height of the last image.
        assertEquals(3, animation.frameCount);
        assertEquals(50, animation.getFrameDuration(1));
        assertEquals(7, animation.heights[2]);
    }

    @Test
    public void glyphFontSharesCaseAndFallsBack() {
        // A and a share one image, space and # share another, and the colon gets its own.
        Image[] glyphs = GlyphFont.renderText("Aa #:");
        assertEquals(5, glyphs.length);
        assertSame(glyphs[0], glyphs[1]);
        assertSame(glyphs[2], glyphs[3]);
        assertNotSame(glyphs[0], glyphs[2]);
        assertNotSame(glyphs[3], glyphs[4]);
    }

    @Test
    public void levelRefusesAMissingMap() {
        // getResourceAsStream gives null for a missing resource, the read then throws, and
        // loadMap's catch returns false.
        assertFalse(GameEngine.level.loadMap("map9.dat"));
    }
}

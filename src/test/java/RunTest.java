/*
 * Drives real runs of the game through GameScreen and GameEngine and checks what they leave
 * behind: static engine fields, pixels of GameScreen.screenImage, stored records and which screen
 * is current. Before each test, startMapOne starts the host, mutes sound, opens map 1 and starts a
 * daemon thread that flaps for the bird while the test sets flying. Every test reads and writes
 * the same static GameEngine fields, so the order of steps within a test matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * A run of the game through GameScreen and GameEngine as the program joins them: the run itself,
 * the pause menu and game over.
 */
public class RunTest {
    /**
     * Expected 0xRRGGBB pixel colours: LIFE for the life icons, GAME_OVER for the game-over panel
     * background.
     */
    static final int LIFE = 0xFFB4C8, GAME_OVER = 0x320000;
    GameMIDlet midlet;
    GameScreen screen;
    /** While set, the bird flaps whenever it falls below y 90, as a player keeps it flying. */
    volatile boolean flying;

    @Before
    public void startMapOne() throws Exception {
        // Sends every HTTP request the game makes through a proxy at local port 1, so the runs
        // never reach the score or ad servers.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        midlet = Host.start();
        GameMIDlet.soundVolume = 0;
        screen = play(midlet, 1);
        // Polls every 10 ms and presses '2' only while flying is set, GameEngine.paused is set,
        // the bird's top is below y 90 and it is falling (velocity.y > 0); the thread ends once a
        // MenuCanvas is current again.
        Thread player = new Thread(() -> {
            while (!(Host.current(midlet) instanceof MenuCanvas)) {
                if (flying && GameEngine.paused && GameEngine.player.position.top > 90 && GameEngine.player.velocity.y > 0) {
                    screen.keyPressed('2');
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        player.setDaemon(true);
        player.start();
    }

    /** Opens the map from the map select and waits until the run moves. */
    static GameScreen play(GameMIDlet midlet, int map) throws Exception {
        // One SELECT, then map - 1 DOWN presses, then SELECT: map 1 gives {SELECT, SELECT} and map
        // 2 gives {SELECT, DOWN, SELECT}.
        int[] keys = new int[map + 1];
        keys[0] = Host.SELECT;
        for (int i = 1; i < map; i++) {
            keys[i] = Host.DOWN;
        }
        keys[map] = Host.SELECT;
        Host.press((Canvas) Host.current(midlet), keys);
        Host.waitFor(() -> Host.current(midlet) instanceof GameScreen);
        // The run counts as moving once GameEngine.paused is set and distance is above 0.
        Host.waitFor(() -> GameEngine.paused && GameEngine.distance > 0);
        return (GameScreen) Host.current(midlet);
    }

    /** Ends the run by taking the bird's lives, and waits until the game-over panel is shown. */
    static void loseAllLives(GameScreen screen) throws Exception {
        GameEngine.lives = 0;
        Host.waitFor(() -> screen.gameOver && !GameEngine.paused);
        // Leaves extra time before callers read the panel's pixels and records.
        Thread.sleep(300);
    }

    @Test
    public void aRunMovesSpawnsAndScores() throws Exception {
        assertEquals(1, GameEngine.levelNumber);
        int y = GameEngine.player.position.top;
        // Lets the bird fall more than 10 px, so the flap below can be seen turning its velocity
        // negative.
        Host.waitFor(() -> GameEngine.player.position.top > y + 10);
        screen.keyPressed('2');
        assertTrue(GameEngine.player.velocity.y < 0);
        flying = true;
        Host.waitFor(() -> GameEngine.stage.sprites.size() > 1);
        Sprite spawned = (Sprite) GameEngine.stage.sprites.elementAt(1);
        assertEquals(121, spawned.collisionType);
        assertTrue(spawned.position.left > 100);
        int distance = GameEngine.distance;
        // Waits for more than 10 further units of distance, so the buffer read next holds a frame
        // drawn during the run.
        Host.waitFor(() -> GameEngine.distance > distance + 10);
        Image buffer = GameScreen.screenImage;
        assertEquals(LIFE, Host.pixel(buffer, 113, 6));
        assertEquals(LIFE, Host.pixel(buffer, 97, 6));
        assertEquals(MenuTest.FONT, Host.pixel(buffer, 90, 141));

        // the bird falls out of the stage: the run ends
        flying = false;
        Host.waitFor(() -> screen.gameOver);
        assertEquals(3, GameEngine.player.getState());
    }

    @Test
    public void pauseMenuGoesOnRestartsAndLeaves() throws Exception {
        flying = true;
        // SELECT clears GameEngine.paused; distance must then stay unchanged across the 200 ms
        // sleep.
        screen.keyPressed(Host.SELECT);
        assertFalse(GameEngine.paused);
        Thread.sleep(100);
        int distance = GameEngine.distance;
        Thread.sleep(200);
        assertEquals(distance, GameEngine.distance);
        // UP from the first entry wraps to 3, and DOWN from 3 wraps back to 1, the entry that goes
        // on with the run.
        screen.keyPressed(Host.UP);
        assertEquals(3, Host.field(screen, "menuSelection"));
        screen.keyPressed(Host.DOWN);
        assertEquals(1, Host.field(screen, "menuSelection"));
        screen.keyPressed(Host.SELECT);
        Host.waitFor(() -> GameEngine.distance > distance);
        assertFalse(GameEngine.distance < distance);

        // Restart is expected to reset lives from 2 to 3 and drop distance below the value saved
        // earlier.
        GameEngine.lives = 2;
        screen.keyPressed(Host.LEFT_SOFT);
        screen.keyPressed(Host.DOWN);
        screen.keyPressed(Host.SELECT);
        assertTrue(GameEngine.paused);
        assertEquals(3, GameEngine.lives);
        assertTrue(GameEngine.distance < distance);

        // SELECT, DOWN, SELECT picks the pause menu's leave entry and returns to the MenuCanvas.
        screen.keyPressed(Host.SELECT);
        screen.keyPressed(Host.DOWN);
        screen.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
    }

    @Test
    public void gameOverSavesUnlockAndHighScoreThenRestarts() throws Exception {
        GameMIDlet.playerName = "Tester";
        GameEngine.distance = 2500;
        loseAllLives(screen);
        int score = GameEngine.distance;
        assertTrue(score >= 2500);
        Image panel = GameScreen.screenImage;
        assertEquals(GAME_OVER, Host.pixel(panel, 100, 100));
        assertEquals(MenuTest.FONT, Host.pixel(panel, 6, 11));
        assertEquals(MenuTest.FONT, Host.pixel(panel, 6, 26));
        // Record 2 holds the highest unlocked map, record 3 the best score and record 4 the player
        // name.
        assertEquals("2", Host.record(2));
        assertEquals(String.valueOf(score), Host.record(3));
        assertEquals("Tester", Host.record(4));
        assertEquals(2, GameMIDlet.maxUnlocked);

        // RIGHT_SOFT on the game-over panel restarts at once, with full lives and distance near 0.
        screen.keyPressed(Host.RIGHT_SOFT);
        assertFalse(screen.gameOver);
        assertEquals(3, GameEngine.lives);
        assertTrue(GameEngine.distance < 100);
        Host.waitFor(() -> GameEngine.distance > 0);

        // The second run ends lower than the first, so record 3 must keep the earlier best score.
        loseAllLives(screen);
        assertTrue(GameEngine.distance < score);
        assertEquals(String.valueOf(score), Host.record(3));
        screen.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
        MenuCanvas menu = (MenuCanvas) Host.current(midlet);
        Image grid = Host.press(menu, Host.SELECT);
        assertEquals(MenuTest.FONT, Host.pixel(grid, 95, 24));
        assertEquals(MenuTest.LOCKED, Host.pixel(grid, 20, 73));
        Host.press(menu, '5');
        screen = play(midlet, 2);
        assertEquals(2, GameEngine.levelNumber);
        GameEngine.distance = 2500;
        loseAllLives(screen);
        // Scoring 2500 on map 2 raises the unlock record to 3.
        assertEquals("3", Host.record(2));

        // with map 3 open, a 2000 run on map 1 leaves it open
        screen.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
        screen = play(midlet, 1);
        // The same score on map 1 must not lower record 2 or maxUnlocked from 3.
        GameEngine.distance = 2500;
        loseAllLives(screen);
        assertEquals("3", Host.record(2));
        assertEquals(3, GameMIDlet.maxUnlocked);
        screen.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
        grid = Host.press((MenuCanvas) Host.current(midlet), Host.SELECT);
        assertEquals(MenuTest.FONT, Host.pixel(grid, 20, 74));
        assertEquals(MenuTest.LOCKED, Host.pixel(grid, 95, 73));
    }
}

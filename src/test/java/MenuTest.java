/*
 * Drives the menu screens as a user would: each test starts the game on a new phone, presses keys
 * or taps on the event thread through Host, and checks colours of the painted result or which
 * screen the display switches to. The colour constants name the fills that the selector, font,
 * menu, help, about and locked map cells paint. The options test also reads the saved record and
 * restarts the game to check the volume is kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu, the map select and the options, through the game as the host starts it.
 */
public class MenuTest {
    static {
        // no server: requests go to a closed port on this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The static block sets this before any test starts the game, so score and ad requests
        // fail fast.
        System.setProperty("http.proxyPort", "1");
    }

    static final int SELECTOR = 0xFF0000, FONT = 0xFFFFFF, MENU = 0x005A3C, HELP = 0x00506E, ABOUT = 0x5A5A00, LOCKED = 0x3C3C3C;

    @Test
    public void startShowsTheMainMenu() throws Exception {
        GameMIDlet midlet = Host.start();
        Image menu = Host.press((Canvas) Host.current(midlet));
        assertEquals(MENU, Host.pixel(menu, 100, 30));
        assertEquals(SELECTOR, Host.pixel(menu, 26, 61));
        assertEquals(FONT, Host.pixel(menu, 3, 151));
        assertNotNull(GlyphFont.renderText("a")[0]);
    }

    @Test
    public void menuMovesWrapsAndOpensItsEntries() throws Exception {
        GameMIDlet midlet = Host.start();
        MenuCanvas menu = (MenuCanvas) Host.current(midlet);
        // UP from the top entry at y 61 moves the selector to y 111, and DOWN brings it back to y
        // 61, so the list wraps both ways.
        assertEquals(SELECTOR, Host.pixel(Host.press(menu, Host.UP), 26, 111));
        assertEquals(SELECTOR, Host.pixel(Host.press(menu, Host.DOWN), 26, 61));
        // Each press call sends all its keys in one step and paints once, so only the screen they
        // end on is sampled.
        assertEquals(HELP, Host.pixel(Host.press(menu, Host.DOWN, Host.DOWN, Host.DOWN, Host.SELECT), 100, 30));
        assertEquals(ABOUT, Host.pixel(Host.press(menu, Host.SELECT, Host.DOWN, '5'), 100, 30));
        // a touch where the quit entry lies under the about screen
        Host.tap(menu, 100, 230);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(MENU, Host.pixel(Host.press(menu, '5'), 100, 30));

        // UP, UP, SELECT opens the options; key 1 there leads back to a menu.
        Host.press(menu, Host.UP, Host.UP, Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof OptionsScreen);
        Host.press((OptionsScreen) Host.current(midlet), Canvas.KEY_NUM1);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);

        Host.press((MenuCanvas) Host.current(midlet), Host.DOWN, Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof HighScoreCanvas);
        // no server here: the retry panel, whose "no" returns
        HighScoreCanvas scores = (HighScoreCanvas) Host.current(midlet);
        // Field error turns true once the score request has failed on the closed port; key 1 on
        // that panel returns to the menu.
        Host.waitFor(() -> Host.field(scores, "error").equals(Boolean.TRUE));
        Host.press(scores, Canvas.KEY_NUM1);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);

        Host.press((MenuCanvas) Host.current(midlet), Host.UP, Host.SELECT);
        // The selected entry now quits: once the MIDlet is destroyed the host's current MIDlet is
        // no longer this one.
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void mapSelectLocksMapsAboveTheUnlockedOne() throws Exception {
        GameMIDlet midlet = Host.start();
        MenuCanvas menu = (MenuCanvas) Host.current(midlet);
        Image grid = Host.press(menu, Host.SELECT);
        // A new phone's record 2 holds 1, so map 1's cell is in the font colour and the cells at
        // (95, 23) and (20, 73) are LOCKED.
        assertEquals(FONT, Host.pixel(grid, 20, 24));
        assertEquals(LOCKED, Host.pixel(grid, 95, 23));
        assertEquals(LOCKED, Host.pixel(grid, 20, 73));

        // Selecting the locked map to the right keeps the same canvas and paints text at (1, 101)
        // instead of starting a run.
        assertEquals(FONT, Host.pixel(Host.press(menu, Host.RIGHT, Host.SELECT), 1, 101));
        assertTrue(Host.current(midlet) == menu);

        assertEquals(MENU, Host.pixel(Host.press(menu, '5'), 100, 30));
        Host.press(menu, Host.UP, Host.SELECT, Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof GameScreen);
        assertEquals(1, GameMIDlet.selectedMap);
        // The level is set after the screen switch, so the test waits for it rather than checking
        // at once.
        Host.waitFor(() -> GameEngine.level != null && GameEngine.levelNumber == 1);
    }

    @Test
    public void optionsSetSoundAndSaveTheVolume() throws Exception {
        GameMIDlet midlet = Host.start();
        OptionsScreen options = new OptionsScreen(midlet);
        midlet.display.setCurrent(options);
        // LEFT and RIGHT on the first row switch soundVolume between 0 and 50.
        Host.press(options, Host.LEFT);
        assertEquals(0, GameMIDlet.soundVolume);
        Host.press(options, Host.RIGHT);
        assertEquals(50, GameMIDlet.soundVolume);

        // The volume moves in steps of 10 and stops at 100; at 100 the orange fill reaches x 93,
        // at 70 it ends between x 71 and 73.
        Image bar = Host.press(options, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT);
        assertEquals(100, GameMIDlet.volume);
        assertEquals(0xFF8D00, Host.pixel(bar, 26 + 67, 105));
        bar = Host.press(options, Host.LEFT, Host.LEFT, Host.LEFT);
        assertEquals(0xFF8D00, Host.pixel(bar, 26 + 45, 105));
        assertEquals(0xF3F301, Host.pixel(bar, 26 + 47, 105));
        // RIGHT_SOFT saves: record 1 then holds "70" and soundVolume follows the volume.
        Host.press(options, Host.RIGHT_SOFT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
        assertEquals("70", Host.record(1));
        assertEquals(70, GameMIDlet.soundVolume);

        // restart keeps the same home folder, so startApp reads 70 from record 1 into both volume
        // fields.
        midlet.quitApp();
        Host.restart();
        assertEquals(70, GameMIDlet.volume);
        assertEquals(70, GameMIDlet.soundVolume);
    }
}

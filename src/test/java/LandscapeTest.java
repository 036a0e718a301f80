/*
 * Starts the game on a 320 by 240 resizable device, where GameMIDlet.landscape must be set, and
 * checks that the main menu, the ad screen, the options, the score table and a game screen each
 * paint the prompt to turn the phone in place of their own content. Each screen is made current,
 * painted through Host.press with no keys, and sampled at three pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * On a 320-wide screen every screen shows the prompt to turn the phone.
 */
public class LandscapeTest {
    @Test
    public void everyScreenShowsOnlyThePrompt() throws Exception {
        // Port 1 on this machine refuses connections, so the ad fetch and any score request
        // started here fail at once.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        GameMIDlet midlet = Host.start("--resizableDevice", "320", "240");
        assertTrue(GameMIDlet.landscape);
        MenuCanvas menu = (MenuCanvas) Host.current(midlet);
        Host.press(menu, Host.SELECT);
        // a touch on the prompt where the quit entry lies in portrait
        Host.tap(menu, 100, 230);
        // The SELECT and the tap on the prompt must leave this MIDlet running, not quit it.
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        showsPrompt(midlet, menu, 76, 91);
        showsPrompt(midlet, new AdCanvas(midlet, null, null), 76, 91);
        showsPrompt(midlet, new OptionsScreen(midlet), 96, 101);
        showsPrompt(midlet, new HighScoreCanvas(midlet), 96, 101);
        GameMIDlet.selectedMap = 1;
        showsPrompt(midlet, new GameScreen(midlet, true), 96, 101);
    }

    /** x, y: the first glyph of "Please switch". */
    private static void showsPrompt(GameMIDlet midlet, Canvas screen, int x, int y) throws Exception {
        midlet.display.setCurrent(screen);
        // Waits until the host shows the screen and a layout flag is still set, so the paint below
        // uses the rotated layout.
        Host.waitFor(() -> Host.current(midlet) == screen && (GameMIDlet.landscape || GameMIDlet.wideScreen));
        Image prompt = Host.press(screen);
        // The corner (5, 5) and the middle (160, 60) must be black after masking, and only the
        // glyph point in the font colour.
        assertEquals(0, Host.pixel(prompt, 5, 5));
        assertEquals(0, Host.pixel(prompt, 160, 60));
        assertEquals(MenuTest.FONT, Host.pixel(prompt, x, y));
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        System.setProperty("http.proxyPort", "1");
    }

    static final int SELECTOR = 0xFF0000, FONT = 0xFFFFFF, MENU = 0x005A3C, HELP = 0x00506E, ABOUT = 0x5A5A00, LOCKED = 0x3C3C3C;

    @Test
    public void startShowsTheMainMenu() throws Exception {
        GameMIDlet midlet = Host.start();
        Image menu = Host.paint((Canvas) Host.current(midlet));
        assertEquals(MENU, Host.pixel(menu, 100, 30));
        assertEquals(SELECTOR, Host.pixel(menu, 26, 61));
        assertEquals(FONT, Host.pixel(menu, 3, 151));
        assertNotNull(GlyphFont.renderText("a")[0]);
    }

    @Test
    public void menuMovesWrapsAndOpensItsEntries() throws Exception {
        GameMIDlet midlet = Host.start();
        MenuCanvas menu = (MenuCanvas) Host.current(midlet);
        menu.keyPressed(Host.UP);
        assertEquals(SELECTOR, Host.pixel(Host.paint(menu), 26, 111));
        menu.keyPressed(Host.DOWN);
        assertEquals(SELECTOR, Host.pixel(Host.paint(menu), 26, 61));
        for (int i = 0; i < 3; i++) {
            menu.keyPressed(Host.DOWN);
        }
        menu.keyPressed(Host.SELECT);
        assertEquals(HELP, Host.pixel(Host.paint(menu), 100, 30));
        menu.keyPressed(Host.SELECT);
        menu.keyPressed(Host.DOWN);
        menu.keyPressed('5');
        assertEquals(ABOUT, Host.pixel(Host.paint(menu), 100, 30));
        menu.keyPressed('5');
        assertEquals(MENU, Host.pixel(Host.paint(menu), 100, 30));

        menu.keyPressed(Host.UP);
        menu.keyPressed(Host.UP);
        menu.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof OptionsScreen);
        ((OptionsScreen) Host.current(midlet)).keyPressed(Canvas.KEY_NUM1);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);

        menu = (MenuCanvas) Host.current(midlet);
        menu.keyPressed(Host.DOWN);
        menu.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof HighScoreCanvas);
        // no server here: the retry panel, whose "no" returns
        HighScoreCanvas scores = (HighScoreCanvas) Host.current(midlet);
        Host.waitFor(() -> Host.field(scores, "error").equals(Boolean.TRUE));
        scores.keyPressed(Canvas.KEY_NUM1);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);

        ((MenuCanvas) Host.current(midlet)).keyPressed(Host.UP);
        ((MenuCanvas) Host.current(midlet)).keyPressed(Host.SELECT);
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void mapSelectLocksMapsAboveTheUnlockedOne() throws Exception {
        GameMIDlet midlet = Host.start();
        MenuCanvas menu = (MenuCanvas) Host.current(midlet);
        menu.keyPressed(Host.SELECT);
        Image grid = Host.paint(menu);
        assertEquals(FONT, Host.pixel(grid, 20, 24));
        assertEquals(LOCKED, Host.pixel(grid, 95, 23));
        assertEquals(LOCKED, Host.pixel(grid, 20, 73));

        menu.keyPressed(Host.RIGHT);
        menu.keyPressed(Host.SELECT);
        assertEquals(FONT, Host.pixel(Host.paint(menu), 1, 101));
        assertTrue(Host.current(midlet) == menu);

        menu.keyPressed('5');
        assertEquals(MENU, Host.pixel(Host.paint(menu), 100, 30));
        menu.keyPressed(Host.UP);
        menu.keyPressed(Host.SELECT);
        menu.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof GameScreen);
        assertEquals(1, GameMIDlet.selectedMap);
        Host.waitFor(() -> GameEngine.level != null && GameEngine.levelNumber == 1);
    }

    @Test
    public void optionsSetSoundAndSaveTheVolume() throws Exception {
        GameMIDlet midlet = Host.start();
        OptionsScreen options = new OptionsScreen(midlet);
        midlet.display.setCurrent(options);
        options.keyPressed(Host.LEFT);
        assertEquals(0, GameMIDlet.soundVolume);
        options.keyPressed(Host.RIGHT);
        assertEquals(50, GameMIDlet.soundVolume);

        options.keyPressed(Host.DOWN);
        for (int i = 0; i < 7; i++) {
            options.keyPressed(Host.RIGHT);
        }
        assertEquals(100, GameMIDlet.volume);
        assertEquals(0xFF8D00, Host.pixel(Host.paint(options), 26 + 67, 105));
        for (int i = 0; i < 3; i++) {
            options.keyPressed(Host.LEFT);
        }
        Image bar = Host.paint(options);
        assertEquals(0xFF8D00, Host.pixel(bar, 26 + 45, 105));
        assertEquals(0xF3F301, Host.pixel(bar, 26 + 47, 105));
        options.keyPressed(Host.RIGHT_SOFT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
        assertEquals("70", Host.record(1));
        assertEquals(70, GameMIDlet.soundVolume);

        midlet.quitApp();
        Host.restart();
        assertEquals(70, GameMIDlet.volume);
        assertEquals(70, GameMIDlet.soundVolume);
    }
}

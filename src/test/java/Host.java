import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator's headless host, as a phone would, with its record
 * stores in a home folder of its own.
 */
class Host {
    /**
     * Key codes as keyPressed receives them; digit keys are passed as their characters, such as
     * '5'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game on a new phone: empty record stores. */
    static GameMIDlet start(String... options) throws Exception {
        // A new temporary home gives empty record stores. restart leaves it as it is, so the
        // stores carry over.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        return restart(options);
    }

    /** Starts the game again on the same phone, as a new process would. */
    static GameMIDlet restart(String... options) throws Exception {
        // These statics outlive a MIDlet in this JVM; resetting them keeps an earlier test's ad
        // out of this run.
        GameMIDlet.adLink = "noAd";
        GameMIDlet.adImage = null;
        // Four fixed flags, then the options, then the MIDlet class last. Three options make 8
        // entries.
        String[] args = new String[options.length + 5];
        args[0] = "--rms";
        args[1] = "file";
        args[2] = "--appclassloader";
        args[3] = "system";
        System.arraycopy(options, 0, args, 4, options.length);
        args[args.length - 1] = "GameMIDlet";
        Headless.main(args);
        final GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // Returns only once startApp has shown the main menu.
        waitFor(() -> midlet.display != null && midlet.display.getCurrent() instanceof MenuCanvas);
        return midlet;
    }

    static Displayable current(GameMIDlet midlet) {
        return midlet.display.getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls up to 1000 times, 10 ms apart (about 10 s), and checks once more after the last
        // sleep.
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        if (!condition.holds()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Presses the keys on the screen and paints the screen they lead to, as one step on the phone's
     * event thread, the way the host serialises key events and paints; waits until it has run.
     */
    static Image press(Canvas screen, int... keys) throws Exception {
        return serially(screen, () -> {
            // keyPressed is protected, hence reflection. getDeclaredMethod finds it only where the
            // screen's own class declares it.
            Method keyPressed = screen.getClass().getDeclaredMethod("keyPressed", int.class);
            keyPressed.setAccessible(true);
            for (int key : keys) {
                keyPressed.invoke(screen, key);
            }
        });
    }

    /** As press, for a touch of the screen at x, y. */
    static Image tap(MenuCanvas screen, int x, int y) throws Exception {
        return serially(screen, () -> screen.pointerPressed(x, y));
    }

    interface Step {
        void run() throws Exception;
    }

    private static Image serially(Canvas screen, Step step) throws Exception {
        Image[] painted = new Image[1];
        Throwable[] failed = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // Queued on the display's event thread, so the step doesn't interleave with other events.
        // Failures are caught there and rethrown below, since they wouldn't reach the test
        // otherwise.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                step.run();
                painted[0] = paint(screen);
            } catch (Throwable e) {
                failed[0] = e;
            }
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
        return painted[0];
    }

    /** What the screen's paint draws, on a screen of its size. */
    static Image paint(Canvas screen) throws Exception {
        // Paints into an off-screen image of the canvas size, not onto the display.
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        Method paint = screen.getClass().getMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(screen, image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static String record(int id) throws Exception {
        // Not created here: this throws if the game hasn't opened the store yet.
        RecordStore rs = RecordStore.openRecordStore("cute_bird", false);
        String value = new String(rs.getRecord(id));
        rs.closeRecordStore();
        return value;
    }

    /** Reads a private field, for state that the screens only paint. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet the phone starts. It holds the settings the screens share and switches between them.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    static boolean landscape;
    static boolean wideScreen;
    static int volume;
    static int soundVolume;
    static int selectedMap;
    static int maxUnlocked;
    static int highScore;
    static String highScoreName;
    static String playerName = "";
    static String adLink = "noAd";
    static Image adImage;

    Display display;
    AdCanvas adScreen;

    /**
     * Runs once per start: a later call after pauseApp keeps the current screen.
     */
    protected void startApp() {
        // Returning here also skips the record store read and the ad thread on a resume.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        new GlyphFont();
        // Records of "cute_bird", stored as text: 1 volume, 2 highest unlocked map, 3 high score,
        // 4 its name.
        try {
            RecordStore rs = RecordStore.openRecordStore("cute_bird", true);
            // Written only into an empty store, in the order of the layout above, so record IDs 1
            // to 4 match it.
            if (rs.getNumRecords() == 0) {
                String[] defaults = {"50", "1", "0", ""};
                for (int i = 0; i < defaults.length; i++) {
                    byte[] rec = defaults[i].getBytes();
                    rs.addRecord(rec, 0, rec.length);
                }
            }
            // A record that isn't a number throws; the rest of the reads are skipped and the
            // fields keep their earlier values.
            volume = Integer.parseInt(readRecord(rs, 1));
            maxUnlocked = Integer.parseInt(readRecord(rs, 2));
            highScore = Integer.parseInt(readRecord(rs, 3));
            highScoreName = readRecord(rs, 4);
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("rmsExcep:" + e);
        }
        // soundVolume starts from the saved volume on every start.
        soundVolume = volume;
        // The ad is fetched in the background, so it is ready when a run ends.
        new Thread(this).start();
        setMain_canvas();
    }

    private static String readRecord(RecordStore rs, int id) throws Exception {
        // Decodes with the default encoding, as getBytes did when the record was written.
        byte[] rec = new byte[rs.getRecordSize(id)];
        rs.getRecord(id, rec, 0);
        return new String(rec);
    }

    public void run() {
        AdCanvas.fetchAd();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Shows a new main menu.
     */
    void setMain_canvas() {
        display.setCurrent(new MenuCanvas(this));
    }

    /**
     * An unknown screen name leaves the current screen as it is.
     */
    void next(String screen) {
        if (screen.equals("start")) {
            display.setCurrent(new GameScreen(this, true));
        } else if (screen.equals("score")) {
            display.setCurrent(new HighScoreCanvas(this));
        } else if (screen.equals("options")) {
            display.setCurrent(new OptionsScreen(this));
        }
    }

    void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    void ErrorQuit(String msg) {
        System.out.println(msg);
        quitApp();
    }

    /**
     * Opens the ad's link, then goes back to the main menu.
     */
    void Go() {
        // A refused request is only logged; the menu comes back either way.
        try {
            platformRequest(adLink);
        } catch (Exception e) {
            System.out.println("platformRequest:" + e);
        }
        setMain_canvas();
    }
}

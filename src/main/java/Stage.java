/*
 * Holds the sprite list for the 128 by 160 play area; GameEngine and the Animation handlers add to
 * it, remove from it and walk it each tick, and paintSprites draws each sprite at its position in
 * list order. Its run method plays looping MIDI music at GameMIDlet.volume, and stopMusic ends
 * that music. showError paints a message and quits through the midlet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class Stage implements Runnable {
    private GameScreen canvas;
    private Player musicPlayer;
    private GameEngine engine;
    int scrollSpeed;
    int width;
    int height;
    /**
     * Vector of Sprite objects; later entries are painted over earlier ones, so the bird, added
     * first by setupLevel, lies under later sprites.
     */
    Vector sprites;

    /**
     * The size is fixed at 128 by 160 whatever the parent's size, and startedFromMenu is not used.
     */
    Stage(GameScreen parent, boolean startedFromMenu) {
        try {
            this.canvas = parent;
            this.width = 128;
            this.height = 160;
            this.engine = new GameEngine();
            this.sprites = new Vector();
        }
        catch ( Exception e) {}
    }

    /**
     * Stops the music, paints the message at mid height on a white back buffer with anchor 20
     * (Graphics.TOP | Graphics.LEFT), repaints, then hands the message to ErrorQuit.
     */
    final void showError(String errorMsg) {
        stopMusic();
        GameScreen screen = canvas;
        GameScreen.backBuffer.setColor(255, 255, 255);
        GameScreen.backBuffer.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        GameScreen.backBuffer.setColor(0, 0, 0);
        GameScreen.backBuffer.drawString(errorMsg, 0, screen.getHeight() / 2, 20);
        screen.repaint();
        GameScreen.midlet.ErrorQuit(errorMsg);
    }

    final void addSprite(Sprite s) {
        if (s != null) {
            sprites.addElement(s);
        }
    }

    final void paintSprites(Graphics g) {
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite)sprites.elementAt(i);
            s.draw(g, s.getPosition().left, s.getPosition().top);
        }
    }
    public final void removeSprite(Sprite s) {
        sprites.removeElement(s);
    }

    public final void run() {
        try {
            String audioFile = "music.mid";
            // setLoopCount(-1) repeats the music indefinitely. The volume is applied only when the
            // player offers a VolumeControl, and any failure is just printed.
            musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/" + audioFile), "audio/midi");
            musicPlayer.setLoopCount(-1);
            musicPlayer.realize();
            VolumeControl volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(GameMIDlet.volume);
            }
            musicPlayer.start();
        }
        catch (Exception e) {
            System.out.println("exception in music"+e);
        }
    }

    /**
     * Does nothing when the volume is 0. Any exception, including one raised when musicPlayer was
     * never created, ends the call quietly.
     */
    final void stopMusic() {
        if (GameMIDlet.volume != 0) {
            try {
                musicPlayer.stop();
                musicPlayer.close();
            }
            catch (Exception e) {
                return;
            }
        }
    }
}

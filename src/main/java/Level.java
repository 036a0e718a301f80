import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A map is text: each line is one column of the map, COLUMN_WIDTH px of scrolling apart, and each
 * character of a line is one row of the stage from the top, a tenth of its height; '.' is empty
 * and the other characters are spawn types, in the order of CODES and TYPES.
 */
final class Level {
    /**
     * CODES and TYPES run in parallel: the character at index i spawns TYPES[i], so 'L', at index
     * 10, spawns 131. Keep both the same length.
     */
    private static final String CODES = "0123456789L";
    private static final int[] TYPES = {110, 121, 122, 123, 124, 125, 126, 127, 128, 130, 131};
    private static final int COLUMN_WIDTH = 16;
    private static final int ROWS = 10;
    // Ticks that spawnEntity skips after each spawn.
    private static final int SPAWN_SPACING = 2;

    static Image[] frames110;
    static Image[] frames121;
    static Image[] frames122;
    static Image[] frames123;
    static Image[] frames124;
    static Image[] frames125;
    static Image[] frames126;
    static Image[] frames127;
    static Image[] frames128;
    static Image[] frames130;
    static Image[] frames131;

    /**
     * Empty until loadMap succeeds; nextRow then finds no row, so nothing spawns.
     */
    private byte[] map = new byte[0];
    /** Pixels scrolled into the current column. */
    int scrollX;
    /** The next row of the current column to spawn. */
    int scrollY;
    /** The current column. */
    int tileIndex;
    /** Where the current column starts in the map. */
    int mapOffset;
    int spawnCooldown;

    Level(Stage stage) {
        frames110 = loadFrames(110);
        frames121 = loadFrames(121);
        frames122 = loadFrames(122);
        frames123 = loadFrames(123);
        frames124 = loadFrames(124);
        frames125 = loadFrames(125);
        frames126 = loadFrames(126);
        frames127 = loadFrames(127);
        frames128 = loadFrames(128);
        frames130 = loadFrames(130);
        frames131 = loadFrames(131);
    }

    private static Image[] loadFrames(int type) {
        return new Image[] {Animation.loadImage("/spawn" + type + ".png")};
    }

    /**
     * Returns false when the map can't be read.
     */
    boolean loadMap(String name) {
        try {
            InputStream is = getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                // Dropping '\r' lets CRLF files split on '\n' alone, with no '\r' inside a column.
                if (ch != '\r') {
                    out.write(ch);
                }
            }
            is.close();
            map = out.toByteArray();
            // An empty file counts as unreadable. A missing resource gives a null stream, whose
            // read throws and lands here.
            return map.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scrolls step pixels at the given speed and moves to the next column once the current one is
     * passed and spawned; after the last column the map starts again.
     */
    void advance(int step, int speedFactor, int stageHeight) {
        scrollX += step * speedFactor;
        // The column changes only once it is both scrolled past and fully spawned; until then
        // scrollX keeps growing. For example, step 3 at speed 2 adds 6, and a finished column at
        // 18 moves on with scrollX 2.
        if (scrollX >= COLUMN_WIDTH && nextRow() < 0) {
            scrollX -= COLUMN_WIDTH;
            scrollY = 0;
            tileIndex++;
            mapOffset = lineEnd() + 1;
            // After a last line that ends in '\n', the offset equals the map length and wraps to
            // the first column.
            if (mapOffset >= map.length) {
                mapOffset = 0;
                tileIndex = 0;
            }
        }
    }

    /**
     * Spawns the next entry of the current column at the right edge of the stage, unless the
     * spawn cooldown takes this call.
     */
    void update(int stageWidth, int stageHeight) {
        int row = nextRow();
        if (row < 0) {
            return;
        }
        // spawnEntity runs on every call. Only a call made at cooldown 0 moves past the row and
        // restarts the cooldown, so a skipped call spawns the same row again later.
        boolean ready = spawnCooldown == 0;
        // Row 3 on a 200-high stage spawns at y 60. nextRow only returns rows whose character is
        // in CODES.
        Animation.spawnEntity(TYPES[CODES.indexOf(map[mapOffset + row])], stageWidth, row * stageHeight / ROWS);
        if (ready) {
            scrollY = row + 1;
            spawnCooldown = SPAWN_SPACING;
        }
    }

    /**
     * The row of the next entry in the current column from scrollY, or -1 when there is none.
     */
    private int nextRow() {
        // Bounded by the line end, so a row never reads into the next column.
        for (int row = scrollY; mapOffset + row < lineEnd(); row++) {
            if (CODES.indexOf(map[mapOffset + row]) >= 0) {
                return row;
            }
        }
        return -1;
    }

    private int lineEnd() {
        int end = mapOffset;
        while (end < map.length && map[end] != '\n') {
            end++;
        }
        return end;
    }

    /**
     * Ends the run: the bird's dead face, the death sound instead of the music, and the game-over
     * panel, with the main loop held at its wait.
     */
    static void finishLevel() {
        GameScreen screen = GameEngine.screen;
        // A second call in the same run neither replays the sound nor resets the bird.
        if (screen.gameOver) {
            return;
        }
        GameEngine.player.setState(3, false, -1);
        screen.pauseSound(306);
        screen.stopSound(306);
        screen.playSound(303);
        screen.resumeSound(303);
        screen.gameOver = true;
        GameEngine.paused = false;
        screen.repaint();
    }
}

import java.util.Timer;
import java.util.TimerTask;

// undoes the speed boost started by Animation.onDoubleSpeed
final class SpeedResetTask extends TimerTask {
    /** The Timer that runs this task, cancelled after it so its thread ends. */
    Timer timer;

    /**
     * Runs on the Timer thread 4000 ms after a boost. Halving reverses the doubling, for example
     * speedFactor 2 back to 1.
     */
    public final void run() {
        GameEngine.player.setState(1, false, -1);
        GameEngine.speedFactor /= 2;
        GameEngine.scrollSpeedX /= 2;
        GameEngine.scrollSpeedY /= 2;
        GameEngine.boostReady = true;
        GameEngine.player.setState(2, false, 10);
        timer.cancel();
    }
}

/**
 * A point or a pair of deltas.
 */
final class Point {
    /**
     * Both start at 0 with the empty constructor.
     */
    int x;
    int y;

    Point() {
    }

    Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

/**
 * A rectangle kept as its four edges.
 */
final class Rect {
    int left;
    int top;
    int right;
    int bottom;

    Rect() {
    }

    Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * A copy of the four edges; later changes to r don't reach it.
     */
    Rect(Rect r) {
        this(r.left, r.top, r.right, r.bottom);
    }
}

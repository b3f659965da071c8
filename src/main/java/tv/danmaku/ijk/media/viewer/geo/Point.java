package tv.danmaku.ijk.media.viewer.geo;

/**
 * A point in pixel space; y grows downwards.
 */
public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Point clone() {
        return new Point(x, y);
    }

    /**
     * Subtracts in place and returns this point, so call it on a clone to keep the original.
     */
    public Point subtract(Point other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    public Point add(Point other) {
        x += other.x;
        y += other.y;
        return this;
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }
}

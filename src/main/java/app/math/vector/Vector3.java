/*
 * Mutable single-precision 3D vector with public x, y and z fields. In-place methods such as add,
 * scale and normalize change this vector, and cross is the only method that returns a new Vector3.
 * Divide and normalize skip the update when the divisor or length is zero, so a zero vector passes
 * through unchanged.
 */
package app.math.vector;

final public class Vector3 {
    /**
     * Shared instances with public mutable fields: an in-place method called on one changes it for
     * every user, so copy with new Vector3(X_AXIS) before mutating.
     */
    public static final Vector3 ZERO = new Vector3(0, 0, 0);
    public static final Vector3 X_AXIS = new Vector3(1, 0, 0);
    public static final Vector3 Y_AXIS = new Vector3(0, 1, 0);
    public static final Vector3 Z_AXIS = new Vector3(0, 0, 1);

    public float x;
    public float y;
    public float z;

    /**
     * Leaves all components at Java's default of 0.
     */
    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        setComponents(x, y, z);
    }

    public Vector3(Vector3 vector3) {
        copyFrom(vector3);
    }

    /**
     * Reads indices 0 to 2 only; a shorter array throws ArrayIndexOutOfBoundsException and extra
     * elements are ignored.
     */
    public Vector3(float[] components) {
        setComponents(components[0], components[1], components[2]);
    }

    public final void add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    public final void add(Vector3 vector3) {
        this.x += vector3.x;
        this.y += vector3.y;
        this.z += vector3.z;
    }

    public final void subtract(Vector3 vector3) {
        this.x -= vector3.x;
        this.y -= vector3.y;
        this.z -= vector3.z;
    }

    /**
     * A zero divisor leaves the vector as it was instead of producing infinities or NaN.
     */
    public final void divide(float divisor) {
        if (divisor != 0) {
            this.x /= divisor;
            this.y /= divisor;
            this.z /= divisor;
        }
    }

    public final void scale(float factor) {
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
    }

    /**
     * Component-wise product, not a dot or cross product: (1,2,3) times (2,2,2) gives (2,4,6).
     */
    public final void multiply(Vector3 vector3) {
        this.x *= vector3.x;
        this.y *= vector3.y;
        this.z *= vector3.z;
    }

    /**
     * Computes this -= v * factor. For example, (1,1,1) with v=(1,0,0) and factor=2 gives (-1,1,1).
     */
    public final void subtractScaled(Vector3 vector3, float factor) {
        this.x -= vector3.x * factor;
        this.y -= vector3.y * factor;
        this.z -= vector3.z * factor;
    }

    /**
     * Returns the length before scaling, e.g. (3,0,4) becomes (0.6,0,0.8) and 5 is returned; a
     * zero vector stays zero and returns 0.
     */
    public final float normalize() {
        float length = length();
        if (length != 0) {
            this.x /= length;
            this.y /= length;
            this.z /= length;
        }
        return length;
    }

    public final void setComponents(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copyFrom(Vector3 vector3) {
        this.x = vector3.x;
        this.y = vector3.y;
        this.z = vector3.z;
    }

    /**
     * Skips the square root, so it suits distance comparisons; from (0,0,0) to (1,2,2) it gives 9.
     */
    public final float distanceSquared(Vector3 vector3) {
        float dx = this.x - vector3.x;
        float dy = this.y - vector3.y;
        float dz = this.z - vector3.z;
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    /**
     * Leaves both operands unchanged; X_AXIS.cross(Y_AXIS) gives (0,0,1), and swapping the
     * operands flips the sign.
     */
    public final Vector3 cross(Vector3 vector3) {
        return new Vector3((this.y * vector3.z) - (this.z * vector3.y), (this.z * vector3.x) - (this.x * vector3.z), (this.x * vector3.y) - (this.y * vector3.x));
    }

    public final float dot(Vector3 vector3) {
        return (this.x * vector3.x) + (this.y * vector3.y) + (this.z * vector3.z);
    }

    /**
     * Takes the root in double through Math.sqrt and narrows the result back to float.
     */
    public final float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public final float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y) + (this.z * this.z);
    }

    /**
     * Strictly greater than zero, so perpendicular vectors, whose dot product is 0, give false.
     */
    public final boolean isPositiveDot(Vector3 vector3) {
        return dot(vector3) > 0;
    }

    public final void setZero() {
        setComponents(0, 0, 0);
    }
}

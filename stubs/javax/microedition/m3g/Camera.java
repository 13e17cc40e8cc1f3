/*
 * Records projection type and four parameters after JSR-184's argument checks; no projection
 * matrix is built or returned.
 */
package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Camera): keeps the scene graph, draws nothing.
public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int type = GENERIC;
    private final float[] params = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0f || fovy >= 180f || aspectRatio <= 0f || near <= 0f || far <= 0f) {
            throw new IllegalArgumentException();
        }
        set(PERSPECTIVE, fovy, aspectRatio, near, far);
    }

    public void setParallel(float height, float aspectRatio, float near, float far) {
        if (height <= 0f || aspectRatio <= 0f) {
            throw new IllegalArgumentException();
        }
        set(PARALLEL, height, aspectRatio, near, far);
    }

    private void set(int type, float a, float b, float c, float d) {
        this.type = type;
        params[0] = a;
        params[1] = b;
        params[2] = c;
        params[3] = d;
    }
}

/*
 * Stores blending and depth flags; setBlending also accepts 67, which has no constant here.
 */
package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.CompositingMode): keeps the scene graph, draws nothing.
public class CompositingMode extends Object3D {

    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private boolean depthTest = true;
    private boolean depthWrite = true;

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException();
        }
        blending = mode;
    }

    public void setDepthTestEnable(boolean enable) { depthTest = enable; }

    public void setDepthWriteEnable(boolean enable) { depthWrite = enable; }

}

package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Material): keeps the scene graph, draws nothing.
public class Material extends Object3D {

    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    // Ambient, diffuse, emissive, specular, with the spec's defaults.
    private final int[] colors = { 0x00333333, 0xFFCCCCCC, 0, 0 };

    // target is one or more of AMBIENT, DIFFUSE, EMISSIVE, SPECULAR or-ed together.
    public void setColor(int target, int ARGB) {
        if (target == 0 || (target & ~(AMBIENT | DIFFUSE | EMISSIVE | SPECULAR)) != 0) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < 4; i++) {
            if ((target & (AMBIENT << i)) != 0) {
                colors[i] = ARGB;
            }
        }
    }
}

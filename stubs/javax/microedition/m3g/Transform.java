/*
 * Offers only identity, copying, translation and rotation; the JSR-184 Transform also has
 * postScale, postMultiply, get and set of the raw matrix, invert, transpose and transform of
 * vectors, which this stub lacks.
 */
package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Transform): keeps the scene graph, draws nothing.
// A 4x4 matrix in row-major order; post* multiplies on the right, as the spec says.
public class Transform {

    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1f : 0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        post(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    // Counter-clockwise by angle degrees about the axis.
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            if (angle != 0f) {
                throw new IllegalArgumentException();
            }
            return;
        }
        float x = ax / len, y = ay / len, z = az / len;
        double a = Math.toRadians(angle);
        float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1f - c;
        post(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1 });
    }

    private void post(float[] b) {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
            }
        }
    }
}

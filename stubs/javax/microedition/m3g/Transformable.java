/*
 * The JSR-184 Transformable also provides getScale, scale, preRotate, setTransform, getTransform
 * and getCompositeTransform; this stub has none of them, so a scale set here cannot be read back.
 */
package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Transformable): keeps the scene graph, draws nothing.
// Translation, orientation (q, a unit quaternion x, y, z, w) and scale are kept apart.
public abstract class Transformable extends Object3D {

    private final float[] translation = new float[3];
    private final float[] scale = { 1f, 1f, 1f };
    private final float[] q = { 0f, 0f, 0f, 1f };

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        if (angle != 0f && ax == 0f && ay == 0f && az == 0f) {
            throw new IllegalArgumentException();
        }
        q[0] = q[1] = q[2] = 0f;
        q[3] = 1f;
        postRotate(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            if (angle != 0f) {
                throw new IllegalArgumentException();
            }
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float k = (float) Math.sin(half) / len;
        float x = ax * k, y = ay * k, z = az * k, w = (float) Math.cos(half);
        float qx = q[0], qy = q[1], qz = q[2], qw = q[3];
        q[0] = qw * x + qx * w + qy * z - qz * y;
        q[1] = qw * y - qx * z + qy * w + qz * x;
        q[2] = qw * z + qx * y - qy * x + qz * w;
        q[3] = qw * w - qx * x - qy * y - qz * z;
        float n = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        for (int i = 0; i < 4; i++) {
            q[i] /= n;
        }
    }

    // Angle in degrees, then the unit axis (all zero when there is no rotation).
    public void getOrientation(float[] angleAxis) {
        if (angleAxis.length < 4) {
            throw new IllegalArgumentException();
        }
        float w = Math.max(-1f, Math.min(1f, q[3]));
        float k = (float) Math.sqrt(1f - w * w);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(w));
        for (int i = 0; i < 3; i++) {
            angleAxis[i + 1] = k < 1e-6f ? 0f : q[i] / k;
        }
    }
}

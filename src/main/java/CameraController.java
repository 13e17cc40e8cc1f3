import javax.microedition.m3g.Camera;

/** Places a camera from an eye and a target point (16.16), glides it and shakes it. */
public final class CameraController {
    public Camera camera;
    // eye x, y, z then target x, y, z: where the glide starts, where it ends, where it is, and the shake
    private final int[] from = new int[6];
    private final int[] to = new int[6];
    private final int[] view = new int[6];
    private final int[] offset = new int[6];
    private long eyeTime;
    private long targetTime;
    private long elapsed;
    private int mode;

    public final void setView(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ) {
        moveTo(eyeX, eyeY, eyeZ, targetX, targetY, targetZ, 0L, 0L);
    }

    /** Glides from where the camera is to the new eye and target over eyeTime and targetTime ms. */
    public final void moveTo(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ, long eyeTime, long targetTime) {
        // A new glide starts from where the camera is now, even partway through the last glide.
        System.arraycopy(view, 0, from, 0, 6);
        to[0] = eyeX;
        to[1] = eyeY;
        to[2] = eyeZ;
        to[3] = targetX;
        to[4] = targetY;
        to[5] = targetZ;
        // With times of 0, update takes the first branch at once, so the camera jumps and never
        // divides by zero.
        this.eyeTime = mode == 0 ? eyeTime : 0L;
        this.targetTime = mode == 0 ? targetTime : 0L;
        elapsed = 0L;
        // The new start point is applied at once.
        update(0L);
    }

    public final void update(long delta) {
        elapsed += delta;
        for(int i = 0; i < 6; ++i) {
            long time = i < 3 ? eyeTime : targetTime;
            // The product is taken in long so 16.16 distances times ms cannot overflow: 0 to
            // 655360 (10.0) at 250 of 1000 ms gives 163840 (2.5).
            view[i] = elapsed >= time ? to[i] : from[i] + (int)((to[i] - from[i]) * elapsed / time);
        }

        apply();
    }

    /** 0 glides as moveTo is told; any other mode jumps straight to where moveTo points. */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setOffset(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ) {
        offset[0] = eyeX;
        offset[1] = eyeY;
        offset[2] = eyeZ;
        offset[3] = targetX;
        offset[4] = targetY;
        offset[5] = targetZ;
        apply();
    }

    public final void reset() {
        setOffset(0, 0, 0, 0, 0, 0);
    }

    // Looks from the eye at the target: the camera looks down its -z axis, so turn that onto target - eye.
    private void apply() {
        if(camera == null) {
            return;
        }

        // The shake is added on top of the glided view and is not glided itself.
        float ex = (view[0] + offset[0]) / 65536F;
        float ey = (view[1] + offset[1]) / 65536F;
        float ez = (view[2] + offset[2]) / 65536F;
        // b runs from the target to the eye, the camera's +z, so turning +z onto b points -z at
        // the target.
        float bx = ex - (view[3] + offset[3]) / 65536F;
        float by = ey - (view[4] + offset[4]) / 65536F;
        float bz = ez - (view[5] + offset[5]) / 65536F;
        camera.setTranslation(ex, ey, ez);
        // Yaw about y from b's x and z, then pitch about the turned x axis; looking down lowers
        // the view.
        camera.setOrientation(atan2(bx, bz), 0F, 1F, 0F);
        camera.postRotate(-atan2(by, (float)Math.sqrt(bx * bx + bz * bz)), 1F, 0F, 0F);
    }

    /** The angle of (x, y) in degrees, -180..180 (CLDC has no Math.atan2); within 0.1 degree. */
    public static final float atan2(float y, float x) {
        float ax = Math.abs(x);
        float ay = Math.abs(y);
        // The angle of (0, 0) is taken as 0.
        if(ax + ay == 0F) {
            return 0F;
        }

        // The smaller over the larger keeps t in 0..1, where the curve gives 0..45 degrees; t = 1
        // gives exactly 45.
        float t = ax > ay ? ay / ax : ax / ay;
        float a = 45F * t + t * (1F - t) * (14.02F + 3.79F * t);
        if(ay > ax) {
            a = 90F - a;
        }
        if(x < 0F) {
            a = 180F - a;
        }
        return y < 0F ? -a : a;
    }
}

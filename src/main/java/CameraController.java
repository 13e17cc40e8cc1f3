import javax.microedition.m3g.Camera;

/** Places a camera from an eye and a target point (16.16), glides it and shakes it. (skeleton) */
public final class CameraController {
    public Camera camera;

    public final void setView(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ) {
    }

    public final void moveTo(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ, long eyeTime, long targetTime) {
    }

    public final void update(long delta) {
    }

    public final void setMode(int mode) {
    }

    public final void setOffset(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ) {
    }

    public final void reset() {
    }
}

package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

// Stand-in for JSR-184 (javax.microedition.m3g.Graphics3D): keeps the scene graph, draws nothing.
// It keeps the bound target, viewport and camera and checks calls as the spec says.
public class Graphics3D {

    private static Graphics3D instance;

    private Object target;
    private final int[] viewport = new int[4];
    private Camera camera;
    private final Transform cameraTransform = new Transform();

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        bindTarget(target, true, 0);
    }

    // A Graphics, or a mutable RGB / RGBA Image2D.
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) {
            throw new IllegalStateException();
        }
        if (target == null) {
            throw new NullPointerException();
        }
        if (!(target instanceof Graphics || target instanceof Image2D && ((Image2D) target).isMutable()
                && ((Image2D) target).getFormat() >= Image2D.RGB)) {
            throw new IllegalArgumentException();
        }
        // Unlike JSR-184, which sets the viewport to cover the whole target on binding, this stub
        // keeps the last setViewport values, which are zeros at first.
        this.target = target;
    }

    public void releaseTarget() { target = null; }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    // A null transform is the identity.
    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform == null) {
            cameraTransform.setIdentity();
        } else {
            cameraTransform.set(transform);
        }
    }

    // Clears the viewport of a bound Graphics to the background's colour (black without one).
    public void clear(Background background) {
        bound();
        if (target instanceof Graphics && (background == null || background.isColorClearEnabled())) {
            Graphics g = (Graphics) target;
            int color = g.getColor();
            g.setColor(background == null ? 0 : background.getColor());
            g.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);
            g.setColor(color);
        }
    }

    // The world's active camera must be in the world.
    public void render(World world) {
        bound();
        for (Node n = world.getActiveCamera(); n != world; n = n.getParent()) {
            if (n == null) {
                throw new IllegalStateException();
            }
        }
        clear(world.getBackground());
    }

    public void render(Node node, Transform transform) {
        bound();
        if (!(node instanceof Sprite3D || node instanceof Group)) {
            throw node == null ? new NullPointerException() : new IllegalArgumentException();
        }
        if (camera == null) {
            throw new IllegalStateException();
        }
    }

    private void bound() {
        if (target == null) {
            throw new IllegalStateException();
        }
    }
}

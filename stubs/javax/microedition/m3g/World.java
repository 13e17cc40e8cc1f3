package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.World): keeps the scene graph, draws nothing.
public class World extends Group {

    private Camera activeCamera;
    private Background background;

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException();
        }
        activeCamera = camera;
    }

    public Camera getActiveCamera() { return activeCamera; }

    public void setBackground(Background background) { this.background = background; }

    public Background getBackground() { return background; }
}

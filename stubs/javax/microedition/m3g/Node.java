package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Node): keeps the scene graph, draws nothing.
public abstract class Node extends Transformable {

    Node parent;
    private boolean rendering = true;

    public Node getParent() { return parent; }

    public void setRenderingEnable(boolean enable) { rendering = enable; }

    public boolean isRenderingEnabled() { return rendering; }

}

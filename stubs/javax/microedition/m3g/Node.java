package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Node): keeps the scene graph, draws nothing.
public abstract class Node extends Transformable {

    Node parent;
    private boolean rendering = true;
    private boolean picking = true;
    private float alpha = 1f;

    public Node getParent() { return parent; }

    public void setRenderingEnable(boolean enable) { rendering = enable; }

    public boolean isRenderingEnabled() { return rendering; }

    public void setPickingEnable(boolean enable) { picking = enable; }

    public boolean isPickingEnabled() { return picking; }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0f || alphaFactor > 1f) {
            throw new IllegalArgumentException();
        }
        alpha = alphaFactor;
    }

    public float getAlphaFactor() { return alpha; }
}

package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Appearance): keeps the scene graph, draws nothing.
public class Appearance extends Object3D {

    private CompositingMode compositingMode;
    private Material material;

    public void setCompositingMode(CompositingMode compositingMode) { this.compositingMode = compositingMode; }

    public void setMaterial(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
}

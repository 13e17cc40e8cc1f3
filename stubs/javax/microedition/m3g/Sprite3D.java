package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Sprite3D): keeps the scene graph, draws nothing.
public class Sprite3D extends Node {

    private final boolean scaled;
    private Image2D image;
    private Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        setImage(image);
        this.appearance = appearance;
    }

    public void setImage(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

}

/*
 * Stores what is set; only colour and the colour-clear flag can be read back.
 */
package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Background): keeps the scene graph, draws nothing.
public class Background extends Object3D {

    private int color;
    private boolean colorClear = true;
    private boolean depthClear = true;
    private Image2D image;

    public void setColor(int ARGB) { color = ARGB; }

    public int getColor() { return color; }

    public void setColorClearEnable(boolean enable) { colorClear = enable; }

    public boolean isColorClearEnabled() { return colorClear; }

    public void setDepthClearEnable(boolean enable) { depthClear = enable; }

    public void setImage(Image2D image) {
        if (image != null && image.getFormat() != Image2D.RGB && image.getFormat() != Image2D.RGBA) {
            throw new IllegalArgumentException();
        }
        this.image = image;
    }

}

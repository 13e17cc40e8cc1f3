package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Stand-in for JSR-184 (javax.microedition.m3g.Loader): keeps the scene graph, draws nothing.
// A PNG resource gives one RGBA Image2D; any other resource (a placeholder .m3g) gives one World
// holding one Group.
public class Loader {

    private static final byte[] PNG = { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 };

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = out.toByteArray();
        boolean png = data.length >= PNG.length;
        for (int i = 0; png && i < PNG.length; i++) {
            png = data[i] == PNG[i];
        }
        if (png) {
            // Any other data gives a fixed World; JSR-184 parses M3G, else throws IOException.
            return new Object3D[] { new Image2D(Image2D.RGBA, Image.createImage(new ByteArrayInputStream(data))) };
        }
        World world = new World();
        world.addChild(new Group());
        return new Object3D[] { world };
    }
}

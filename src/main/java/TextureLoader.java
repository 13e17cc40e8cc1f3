import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// The boxers' model table of modelanims.3da: a name and a body-width and height scale per model.
public final class TextureLoader {
    private String[] names;
    private int[][] scales;

    public final void load(InputStream in) {
        DataInputStream data = new DataInputStream(in);
        try {
            // The count is a short; both tables are sized from it.
            names = new String[data.readShort()];
            scales = new int[names.length][2];
            for(int i = 0; i < names.length; ++i) {
                names[i] = data.readUTF();
                scales[i][0] = data.readInt();
                scales[i][1] = data.readInt();
            }
            data.close();
        } catch(IOException e) {
        }
    }

    public final int findModel(String name) {
        for(int i = 0; i < names.length; ++i) {
            // The first matching name wins; -1 when none matches.
            if(names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Axis 0 is the body width, 1 the height (16.16).
    public final int getScale(int id, int axis) {
        // The id must be a found model, not -1, or indexing throws.
        return scales[id][axis];
    }
}

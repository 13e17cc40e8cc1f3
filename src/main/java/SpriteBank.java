/*
 * Holds the sprite sheets' frame and animation tables and loads each sprite id's image on demand,
 * so that ids naming the same resource share one Image. The binary load(InputStream) must run
 * first. It sizes every per-id array and makes one AnimatedSprite per id, and loadSprites then
 * fills anims into those arrays. Images come in through load(rl, id) and leave through release or
 * clear. Frame draws and size queries act only on ids whose image is present. show, update,
 * draw(g, id, x, y) and reset pass the per-id AnimatedSprite to AnimatedSprite's static methods.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteBank {
    // Per sprite id: its image's resource id, its frames (x, y, width, height, anchor x, anchor y in the image)
    // and its animation ((frame, ms) pairs).
    private short[] imageIds;
    private short[][] frames;
    short[][] anims;
    private Image[] images;
    private boolean[] kept;
    // the bank's own running animation of each sprite id
    private AnimatedSprite[] running;

    // animdata.mks: table size, sprite count, then per sprite: id, image id, frame count, 6 shorts per frame
    public final void load(InputStream in) {
        // An IOException stops the reading where it is: what was read stays, and close is skipped.
        try {
            DataInputStream data = new DataInputStream(in);
            // size is the id range, not the sprite count; an id that is never listed below keeps
            // null frames and image id 0.
            int size = data.readShort();
            imageIds = new short[size];
            frames = new short[size][];
            anims = new short[size][];
            images = new Image[size];
            kept = new boolean[size];
            running = new AnimatedSprite[size];
            for(int i = 0; i < size; ++i) {
                // Each id in range gets its sprite here, before any id is read, so running has no
                // empty slots once this loop ends.
                running[i] = createSprite();
                running[i].id = i;
            }

            for(int n = data.readShort(); n > 0; --n) {
                int id = data.readShort();
                imageIds[id] = data.readShort();
                // The count read first is in frames, and times 6 it gives the shorts: 3 frames
                // read 18 shorts.
                frames[id] = readShorts(data, data.readShort() * 6);
            }

            data.close();
        } catch(IOException e) {
        }
    }

    // animdata.mky: animation count, then per animation: sprite id, frame count, (frame, ms) per frame
    public final void loadSprites(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            for(int n = data.readShort(); n > 0; --n) {
                int id = data.readShort();
                // anims is sized by load(InputStream), so this must run after it.
                anims[id] = readShorts(data, data.readShort() * 2);
            }

            data.close();
        } catch(IOException e) {
        }
    }

    private static short[] readShorts(DataInputStream data, int n) throws IOException {
        short[] values = new short[n];
        for(int i = 0; i < n; ++i) {
            values[i] = data.readShort();
        }

        return values;
    }

    public final void load(ResourceLoader rl, int id) {
        load(rl, id, false);
    }

    // Sprites cut from one image share it; kept sprites survive clear().
    public final void load(ResourceLoader rl, int id, boolean keep) {
        // The loop stops as soon as images[id] is set; when i reaches id itself the copy is still
        // null and changes nothing.
        for(int i = 0; i < images.length && images[id] == null; ++i) {
            if(imageIds[i] == imageIds[id]) {
                images[id] = images[i];
            }
        }

        // The image is decoded only when no loaded id shares its resource.
        if(images[id] == null) {
            images[id] = rl.loadImage(imageIds[id]);
        }

        // Because of |=, a later load without keep does not unpin a kept id.
        kept[id] |= keep;
    }

    public final void release(int id) {
        // Only this id's reference is dropped; other ids that share the image keep theirs.
        images[id] = null;
        kept[id] = false;
    }

    public final void clear() {
        for(int i = 0; i < images.length; ++i) {
            if(!kept[i]) {
                images[i] = null;
            }
        }
    }

    public final void draw(Graphics g, int id, int frame, int x, int y) {
        if(images[id] != null) {
            short[] f = frames[id];
            // Six shorts per frame, so frame 2 reads f[12] to f[17].
            int o = frame * 6;
            // Subtracting the anchor puts that image point at (x, y): anchor (10, 20) drawn at
            // (50, 60) places the region's top-left at (40, 40).
            g.drawRegion(images[id], f[o], f[o + 1], f[o + 2], f[o + 3], Sprite.TRANS_NONE,
                    x - f[o + 4], y - f[o + 5], Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void draw(Graphics g, int id, int x, int y) {
        AnimatedSprite.draw(running[id], g, x, y);
    }

    public final void show(int id, boolean restart, boolean loop) {
        AnimatedSprite.play(running[id], id, restart, loop);
    }

    public final void update(long ms) {
        for(int i = 0; i < running.length; ++i) {
            AnimatedSprite.update(running[i], ms);
        }
    }

    public final void reset() {
        for(int i = 0; i < running.length; ++i) {
            // Stops and rewinds every running animation; frames, anims and images stay as they
            // are.
            running[i].playing = false;
            running[i].time = 0;
        }
    }

    public final int spriteWidth(int id, int frame) {
        // Gives 0 for an id whose image is not loaded, even though its frames are known.
        return images[id] == null ? 0 : frames[id][frame * 6 + 2];
    }

    public final int spriteHeight(int id, int frame) {
        return images[id] == null ? 0 : frames[id][frame * 6 + 3];
    }

    public final AnimatedSprite createSprite() {
        return new AnimatedSprite(this);
    }
}

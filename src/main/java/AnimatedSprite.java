/*
 * Plays frame animations from the bank's anims table, where each entry is a flat list of frame and
 * duration pairs. play picks the animation, update moves its clock on and either wraps it or stops
 * it at the end, and draw looks up the frame for the current time and hands it to the bank. A
 * missing entry has no length and draws frame 0.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {
    final SpriteBank bank;
    int id;
    int time;
    boolean loop;
    boolean playing;

    AnimatedSprite(SpriteBank bank) {
        this.bank = bank;
    }

    // Starts sprite id's animation; a one-shot (loop false) stops on its last frame.
    public static final void play(AnimatedSprite s, int id, boolean restart, boolean loop) {
        // Replaying the running id without restart keeps its position.
        if(restart || s.id != id) {
            s.time = 0;
        }

        s.id = id;
        s.loop = loop;
        s.playing = true;
    }

    public static final boolean isPlaying(AnimatedSprite s) {
        return s.playing;
    }

    public static final void update(AnimatedSprite s, long ms) {
        if(s.playing) {
            int length = 0;
            short[] anim = s.bank.anims[s.id];
            // Durations sit at the odd indexes, so {3, 100, 5, 50} lasts 150 ms.
            for(int i = 1; anim != null && i < anim.length; i += 2) {
                length += anim[i];
            }

            s.time += ms;
            if(s.time >= length) {
                // A zero-length or missing animation stops here instead of taking time % 0.
                if(s.loop && length > 0) {
                    s.time %= length;
                } else {
                    s.time = length;
                    s.playing = false;
                }
            }
        }
    }

    public static final void draw(AnimatedSprite s, Graphics g, int x, int y) {
        short[] anim = s.bank.anims[s.id];
        int frame = 0;
        if(anim != null) {
            int t = s.time;
            int i = 0;
            // The loop never passes the last pair, so a one-shot held at time == length shows its
            // last frame. With {3, 100, 5, 50} and t = 120: 120 >= 100 gives t = 20, i = 2, and
            // the loop ends, so the frame is 5.
            while(i < anim.length - 2 && t >= anim[i + 1]) {
                t -= anim[i + 1];
                i += 2;
            }

            frame = anim[i];
        }

        s.bank.draw(g, s.id, frame, x, y);
    }
}

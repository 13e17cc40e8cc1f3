/*
 * Only createPlayer(InputStream, String) exists; the MIDP Manager also offers
 * createPlayer(String), playTone and the getSupported queries.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

// Stand-in for the MIDP 2.0 / JSR-135 javax.microedition.media.Manager. MicroEmulator's Manager returns
// null for "audio/amr", while SoundPlayer expects a player or a MediaException. This one gives a silent
// player for AMR sounds: its duration comes from the AMR frames, its media time runs with the wall clock,
// and it keeps the spec's states, loops, listener events and a VolumeControl. It must come before
// MicroEmulator's jar on the class path.
public final class Manager {

    // Bytes per AMR frame, header included, by the frame header's mode bits (RFC 4867); each frame is 20 ms.
    private static final int[] FRAME_SIZE = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
    private static final Timer timer = new Timer(true);

    private Manager() {
    }

    // type is "audio/amr", or null to take it from the data.
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // On a null stream the MIDP Manager throws IllegalArgumentException; this stub throws
        // MediaException instead.
        if (stream == null) {
            throw new MediaException("no stream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            stream.close();
        }
        byte[] data = out.toByteArray();
        if (type != null && !type.equals("audio/amr") || data.length < 6 || !new String(data, 0, 6).equals("#!AMR\n")) {
            throw new MediaException("unsupported content: " + type);
        }
        int frames = 0;
        for (int i = 6; i < data.length; frames++) {
            i += FRAME_SIZE[(data[i] >> 3) & 15];
            if (i > data.length) {
                break;
            }
        }
        return new SilentPlayer(frames * 20000L);
    }

    private static final class SilentPlayer implements Player, VolumeControl {

        private final long duration;
        private final Vector listeners = new Vector();
        private int state = UNREALIZED;
        private long time;
        private long startedAt;
        private int loopCount = 1;
        private int loopsLeft = 1;
        private TimerTask endTask;
        private int level = 100;
        private boolean muted;

        SilentPlayer(long duration) {
            this.duration = duration;
        }

        public synchronized void realize() {
            check(false);
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        // Resumes where it stopped, or from the start once the end was reached.
        public synchronized void start() {
            prefetch();
            if (state != STARTED) {
                if (time >= duration) {
                    time = 0;
                }
                state = STARTED;
                startedAt = System.currentTimeMillis();
                schedule();
                post(PlayerListener.STARTED, new Long(time));
            }
        }

        public synchronized void stop() {
            check(false);
            if (state == STARTED) {
                time = getMediaTime();
                state = PREFETCHED;
                cancel();
                post(PlayerListener.STOPPED, new Long(time));
            }
        }

        public synchronized void deallocate() {
            stop();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                cancel();
                state = CLOSED;
                post(PlayerListener.CLOSED, null);
                listeners.removeAllElements();
            }
        }

        public synchronized long setMediaTime(long now) {
            check(true);
            time = Math.max(0, Math.min(now, duration));
            if (state == STARTED) {
                startedAt = System.currentTimeMillis();
                schedule();
            }
            return time;
        }

        public synchronized long getMediaTime() {
            check(false);
            return state == STARTED ? Math.min(duration, time + (System.currentTimeMillis() - startedAt) * 1000) : time;
        }

        public int getState() { return state; }

        public synchronized long getDuration() {
            check(false);
            return duration;
        }

        public synchronized String getContentType() {
            check(false);
            return "audio/amr";
        }

        // -1 loops for ever.
        public synchronized void setLoopCount(int count) {
            check(false);
            if (state == STARTED) {
                throw new IllegalStateException();
            }
            if (count == 0) {
                throw new IllegalArgumentException();
            }
            loopCount = loopsLeft = count;
        }

        public synchronized void addPlayerListener(PlayerListener listener) {
            check(false);
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public synchronized void removePlayerListener(PlayerListener listener) {
            check(false);
            listeners.removeElement(listener);
        }

        public synchronized Control[] getControls() {
            check(true);
            return new Control[] { this };
        }

        public synchronized Control getControl(String controlType) {
            check(true);
            if (controlType == null) {
                throw new IllegalArgumentException();
            }
            return controlType.equals("VolumeControl") || controlType.equals("javax.microedition.media.control.VolumeControl")
                    ? this : null;
        }

        /**
         * The MIDP VolumeControl posts VOLUME_CHANGED to the player's listeners when the level or
         * mute state changes; neither setLevel nor setMute here posts any event.
         */
        public synchronized int setLevel(int level) {
            return this.level = Math.max(0, Math.min(100, level));
        }

        public synchronized int getLevel() { return level; }

        public synchronized void setMute(boolean mute) { muted = mute; }

        public synchronized boolean isMuted() { return muted; }

        private void check(boolean realized) {
            if (state == CLOSED || realized && state == UNREALIZED) {
                throw new IllegalStateException();
            }
        }

        private void cancel() {
            if (endTask != null) {
                endTask.cancel();
                endTask = null;
            }
        }

        private void schedule() {
            cancel();
            TimerTask task = new TimerTask() {
                public void run() {
                    end(this);
                }
            };
            endTask = task;
            timer.schedule(task, (duration - time) / 1000);
        }

        // The media ran out: loop back (posting END_OF_MEDIA then STARTED) or stop at the end.
        private synchronized void end(TimerTask task) {
            if (task != endTask) {
                return;
            }
            endTask = null;
            time = 0;
            startedAt = System.currentTimeMillis();
            if (loopCount > 0 && --loopsLeft == 0) {
                loopsLeft = loopCount;
                time = duration;
                state = PREFETCHED;
            }
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
            if (state == STARTED && endTask == null) {
                schedule();
                post(PlayerListener.STARTED, new Long(0));
            }
        }

        private void post(String event, Object data) {
            Object[] copy = new Object[listeners.size()];
            listeners.copyInto(copy);
            for (int i = 0; i < copy.length; i++) {
                ((PlayerListener) copy[i]).playerUpdate(this, event, data);
            }
        }
    }
}

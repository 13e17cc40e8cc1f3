import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.microemu.*;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

/** The game headless in this JVM: MicroEmulator's device from run/device.xml, run/boxing.jad, an in-memory record store. */
public final class TestGame implements MicroEmulator, EmulatorContext {
    /**
     * One instance serves as both the MicroEmulator host and the MIDlet's EmulatorContext for
     * every test.
     */
    private static final TestGame host = new TestGame();
    private static final Hashtable<String, String> props = new Hashtable<>();
    private static RecordStoreManager store;
    /**
     * Written from whichever thread calls notifyDestroyed and polled by the test thread through
     * ended().
     */
    private static volatile int destroyed;
    /**
     * Holds the value destroyed had at launch, so ended() is true only after this MIDlet's own
     * notifyDestroyed.
     */
    private static int launched;
    public static BoxingMIDlet midlet;

    private final DisplayComponent component = new NoUiDisplayComponent();
    private final InputMethod input = new J2SEInputMethod();
    private final DeviceDisplay display = new J2SEDeviceDisplay(this);
    private final FontManager fonts = new J2SEFontManager();

    static {
        try {
            // Resolves run/device.xml against the working directory.
            ClassLoader dir = new URLClassLoader(new URL[] { new File(".").toURI().toURL() }, TestGame.class.getClassLoader());
            DeviceFactory.setDevice(DeviceImpl.create(host, dir, "run/device.xml", J2SEDevice.class));
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
        MIDletBridge.setMicroEmulator(host);
    }

    /** Starts with no saved data: run/boxing.jad's properties and the phone's locale ("en", as MicroEmulator
     *  reports it; name "microedition.locale"), then name/value pairs over them. */
    public static GameScreen start(String... nameValues) throws Exception {
        stop();
        props.clear();
        for(String line : Files.readAllLines(Paths.get("run/boxing.jad"))) {
            // Every line of the jad needs a colon; a line without one, blank lines included, makes
            // substring throw.
            int colon = line.indexOf(':');
            props.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        props.put("microedition.locale", "en");
        // Names and values alternate, so an odd count throws on the missing value.
        for(int i = 0; i < nameValues.length; i += 2) {
            props.put(nameValues[i], nameValues[i + 1]);
        }
        // Also set as a system property, so System.getProperty returns the same locale as
        // getAppProperty.
        System.setProperty("microedition.locale", props.get("microedition.locale"));
        // A fresh, empty store on every start; restart deliberately reuses it.
        store = new MemoryRecordStoreManager();
        store.init(host);
        return launch();
    }

    /** Quits (the game stops itself and tells the host), then starts a new MIDlet on the same record store. */
    public static GameScreen restart() throws Exception {
        stop();
        return launch();
    }

    /** Ends the game unless it has ended itself: paused, the host destroys it; else it quits. */
    public static void stop() {
        if(midlet != null && destroyed == launched) {
            if(screen().paused) {
                midlet.destroyApp(true);
            }
            screen().stopRunning();
            waitFor(TestGame::ended, 5000);
        }
        midlet = null;
    }

    private static GameScreen launch() throws Exception {
        // startApp runs with a MIDlet context bound to this thread, and the context is unbound
        // afterwards.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        launched = destroyed;
        midlet = new BoxingMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        MIDletBridge.setThreadMIDletContext(null);
        // Returns only once the game loop is running.
        waitFor(() -> !screen().isStopped(), 5000);
        return screen();
    }

    /** True once the running MIDlet has told the host it is destroyed. */
    public static boolean ended() {
        return destroyed != launched;
    }

    public static GameScreen screen() {
        return GameScreen.getInstance();
    }

    /** MIDP key codes: '5' = 53, -6/-7 soft keys, -8 clear, key(Canvas.FIRE) for a game action. */
    public static void press(int keyCode) {
        // Key events are delivered under the screen's lock.
        synchronized(screen()) {
            screen().keyPressed(keyCode);
        }
    }

    public static void release(int keyCode) {
        synchronized(screen()) {
            screen().keyReleased(keyCode);
        }
    }

    /** Press and release, with a frame between and after. */
    public static void tap(int keyCode) {
        press(keyCode);
        pause(120);
        release(keyCode);
        pause(120);
    }

    public static int key(int gameAction) {
        return screen().getKeyCode(gameAction);
    }

    /** Waits until the condition holds (the game loop and MicroEmulator's painting run meanwhile); fails after ms. */
    public static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while(!condition.getAsBoolean()) {
            if(System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            // Polls every 10 ms.
            pause(10);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch(InterruptedException e) {
        }
    }

    public RecordStoreManager getRecordStoreManager() { return store; }
    public Launcher getLauncher() { return null; }
    public String getAppProperty(String name) { return props.get(name); }
    public InputStream getResourceAsStream(String name) { return TestGame.class.getResourceAsStream(name); }
    /**
     * Each call makes ended() true until the next launch.
     */
    public void notifyDestroyed(MIDletContext c) { destroyed++; }
    public void destroyMIDletContext(MIDletContext c) { }
    /**
     * Grants every permission.
     */
    public int checkPermission(String p) { return 1; }
    /**
     * Platform requests always report false.
     */
    public boolean platformRequest(String url) { return false; }
    public DisplayComponent getDisplayComponent() { return component; }
    public InputMethod getDeviceInputMethod() { return input; }
    public DeviceDisplay getDeviceDisplay() { return display; }
    public FontManager getDeviceFontManager() { return fonts; }
}

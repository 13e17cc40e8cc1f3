import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

public final class GameScreen extends GameCanvas implements Runnable {

    private static final int MAX_TEXT_LINES = 248;
    private static final int TEXT_BUFFER = 85;
    private static final int MAX_TEXT_LENGTH = 21080;

    private static final int[] localeStringIds = { 1096, 1097, 1098, 1099, 1100 };
    public static final int localeCount = localeStringIds.length;

    public static int keyMask = 0;
    public static int lastSoftKey = 0;

    private int[] keyBuffer;
    private int keyCount;
    public int leftSoftKey;
    public int rightSoftKey;

    private Thread gameThread;
    private BoxingMIDlet midlet;
    private boolean running;
    public BaseScreen currentScene;
    private int screenId = -1;
    public boolean paused;
    public int titleState;
    public static Random random;
    public static boolean needsRedraw;

    private Fighter firstFighter = null;
    private Fighter secondFighter = null;
    private World stageWorld = null;

    private long frameTimeAccum;
    private int tickCounter;
    private char[] textData;
    private int[] textOffsets;
    public int lineCount;
    public int cachedTextId;
    public char[][] textLines;
    public static boolean cheatsEnabled = false;

    public BitmapFont font;
    public BitmapFont timerFont;
    public BitmapFont titleFont;
    public BitmapFont labelFont;
    public static ResourceLoader resources = null;
    public static SpriteBank uiSprites = null;
    public static DataLoader assetLoader = null;
    public static TextureLoader modelLoader = null;
    public static SoundPlayer soundPlayer = null;
    public CareerSave gameSettings;
    public MoreGamesManager moreGamesManager;
    private boolean useDefaultLocale;
    private World fadeWorld = null;
    private Image2D fadeImage = null;
    private CompositingMode fadeCompositing = null;
    public MatchManager matchManager = new MatchManager();
    private boolean painting;
    private static boolean gcRequested;
    private CameraController cameraController;
    private boolean fightersDrawn;
    private boolean errorState = false;

    private static GameScreen instance = null;

    public static boolean hasCustomUrl = false;
    public static String customUrl = null;
    public static boolean replaceUrl = false;

    public static int cheatInput = 0;

    public static boolean godMode = false;
    public static boolean knockOutCheat = false;

    private static int[] fighterPos = new int[2];
    private static int[] toOpponent = new int[2];
    private static int[] fighterFacing = new int[2];

    private boolean inIntro = false;
    private long introTime = 0L;
    private boolean introSoundPlayed = false;

    private byte[] currentFadeColor = new byte[3];
    private byte[] targetFadeColor = new byte[3];

    private short[] fadeStep = new short[3];
    private int fadeMode;
    public boolean fading;
    private boolean fadeFinished;
    private boolean fadeReverse;
    public boolean overrideBusy;

    public static final void createInstance(BoxingMIDlet m) {
        instance = new GameScreen(m);
    }

    public static final GameScreen getInstance() {
        return instance;
    }

    private GameScreen(BoxingMIDlet m) {
        super(false);
        setFullScreenMode(true);
        midlet = m;
        running = false;
        frameTimeAccum = 0L;
        tickCounter = 0;
        keyBuffer = new int[16];
        keyCount = 0;
        cachedTextId = -1;
        gcRequested = false;
        resources = new ResourceLoader("/");
        uiSprites = new SpriteBank();
        assetLoader = new DataLoader();
        modelLoader = new TextureLoader();
        soundPlayer = new SoundPlayer();
        gameSettings = new CareerSave();
        moreGamesManager = new MoreGamesManager();
        random = new Random();
        needsRedraw = true;
        useDefaultLocale = true;
        textLines = new char[MAX_TEXT_LINES][TEXT_BUFFER];
    }

    public final synchronized void startGame() {
        errorState = false;
        uiSprites.load(resources.openStream(1094));
        uiSprites.loadSprites(resources.openStream(1095));
        assetLoader.load(resources.openStream(1012));
        modelLoader.load(resources.openStream(1101));
        gameSettings.load();
        int moreGamesMode = 0;
        String moreGamesUrl = null;
        try {
            String impl;
            if((impl = midlet.getAppProperty("MoreGames_Impl").toLowerCase().trim())
                    != null && !impl.equals("off")) {
                String mode;
                if ((mode = impl.toLowerCase()).equals("static")
                        || mode.equals("wap")
                        || mode.equals("wapstatic")) {
                    try {
                        if((moreGamesUrl = midlet.getAppProperty("MoreGames_WAP_URI")) != null) {
                            moreGamesUrl = moreGamesUrl.trim();
                        }
                    } catch(Exception e) {
                        moreGamesUrl = null;
                    }
                    if (mode.equals("wap")) {
                        if(moreGamesUrl != null && moreGamesUrl.length() != 0) {
                            moreGamesMode = 1;
                        } else {
                            moreGamesMode = 2;
                        }
                    } else if(mode.equals("wapstatic")) {
                        if(moreGamesUrl != null && moreGamesUrl.length() != 0) {
                            moreGamesMode = 1;
                        } else {
                            moreGamesMode = 2;
                        }
                    } else if(mode.equals("static")) {
                        moreGamesMode = 2;
                    }
                    hasCustomUrl = false;
                    customUrl = null;
                    replaceUrl = false;
                    if(moreGamesMode == 2 && moreGamesUrl != null && moreGamesUrl.length() != 0) {
                        hasCustomUrl = true;
                        customUrl = moreGamesUrl;
                    }
                }
            }
        } catch(Exception e) {
            if(moreGamesMode == 1) {
                moreGamesMode = 2;
            } else {
                moreGamesMode = 0;
            }
        }
        String version = null;
        try {
            version = midlet.getAppProperty("MIDlet-Version");
        } catch(Exception e){
        }
        font = BitmapFont.load(resources, 1102, 1);
        font.fallback = BitmapFont.load(resources, 1104, 1);
        timerFont = BitmapFont.load(resources, 1103, 1);
        titleFont = BitmapFont.load(resources, 1107, 1);
        labelFont = BitmapFont.load(resources, 1105, 0, true);
        labelFont.fallback = BitmapFont.load(resources, 1106, 1);
        int localeResource;
        if((localeResource = detectLocale()) == -1) {
            loadText(resources.openStream(localeStringIds[1]));
            useDefaultLocale = true;
        } else {
            loadText(resources.openStream(localeResource));
        }
        try {
            cheatsEnabled = "on".equals(midlet.getAppProperty("Cheats-Enabled").toLowerCase());
            System.out.println("[CHEATS] " + cheatsEnabled);
        } catch(Exception e) {
        }
        moreGamesManager.configure(moreGamesMode, moreGamesUrl, version, useDefaultLocale);
        initFadeLayer();
        uiSprites.load(resources, 44, true);
        uiSprites.load(resources, 37, true);
        uiSprites.load(resources, 38, true);
        uiSprites.load(resources, 1, true);
        uiSprites.load(resources, 35, true);
        uiSprites.load(resources, 34, true);
        uiSprites.load(resources, 36, true);
        uiSprites.load(resources, 25, true);
        uiSprites.load(resources, 26, true);
        soundPlayer.playSound(1001, resources, 1, 1, 2);
        soundPlayer.playSound(1051, resources, 1, 1, 1);
        soundPlayer.playSound(1086, resources, 1, 1, 2);
        soundPlayer.playSound(1045, resources, 1, 1, 2);
        soundPlayer.setEnabled(gameSettings.soundEnabled);
        uiSprites.load(resources, 13);
        soundPlayer.playSound(1029, resources, 1, -1, 99);
        inIntro = true;
        introSoundPlayed = false;
        introTime = 0L;
        uiSprites.show(13, true, false);
        cameraController = new CameraController();
        cameraController.camera = new Camera();
        paused = false;
    }

    public final void stopGame() {
        running = false;
        if(currentScene != null) {
            boolean waiting = !currentScene.ready;
            while(waiting) {
                try {
                    this.wait(20L);
                    waiting = !currentScene.ready;
                } catch(Exception e) {
                    waiting = false;
                }
            }

            currentScene.exit();
        }

        uiSprites.clear();
        uiSprites.release(26);
        uiSprites.release(25);
        uiSprites.release(36);
        uiSprites.release(34);
        uiSprites.release(35);
        uiSprites.release(1);
        uiSprites.release(38);
        uiSprites.release(37);
        uiSprites.release(44);
        soundPlayer.clearSlots();
        gameSettings.save();
    }

    public final void showNotify() {
        if(paused) {
            resumeGame();
            startThread();
        }
    }

    public final void hideNotify() {
        pauseGame();
    }

    public final void startThread() {
        if(gameThread == null || !gameThread.isAlive()) {
            gameThread = new Thread(this);
            gameThread.setPriority(Thread.NORM_PRIORITY);
            gameThread.start();
            gameThread.setPriority(Thread.NORM_PRIORITY);
        }
    }

    public final synchronized void run() {
        long lastTime = System.currentTimeMillis();
        long delta = 0L;
        running = true;
        while(running && !paused) {
            try {
                Thread.yield();
                Thread.sleep(10L);
            } catch(Exception e) {
            }
            if(!painting) {
                // released keys first, then pressed ones
                for(int i = keyCount - 1; i >= 0; --i) {
                    if(keyBuffer[i] < 0) {
                        keyMask &= ~(-keyBuffer[i]);
                        if(-keyBuffer[i] == 131072 || -keyBuffer[i] == 262144 || -keyBuffer[i] == 524288) {
                            lastSoftKey = 0;
                        }
                    }
                }

                for(int i = keyCount - 1; i >= 0; --i) {
                    if(keyBuffer[i] > 0) {
                        keyMask |= keyBuffer[i];
                        if(keyBuffer[i] == 131072) {
                            lastSoftKey = leftSoftKey;
                        } else if(keyBuffer[i] == 262144) {
                            lastSoftKey = rightSoftKey;
                        } else if(keyBuffer[i] == 524288) {
                            lastSoftKey = 8;
                        }
                    }
                }

                if(errorState) {
                    if(keyMask != 0 || lastSoftKey != 0) {
                        stopRunning();
                    }
                } else if(inIntro) {
                    updateIntro(delta);
                } else {
                    updateGame(delta);
                    repaint();
                }

                int releasedBits = 0;
                for(int bit = 1; bit <= 18; ++bit) {
                    for(int i = 0; i < keyCount; ++i) {
                        if(keyBuffer[i] < 0) {
                            releasedBits |= -keyBuffer[i];
                        } else if(releasedBits == 1 << bit && keyBuffer[i] > 0) {
                            releasedBits &= ~(keyBuffer[i]);
                        }

                        keyBuffer[i] = 0;
                    }
                }
                clearKeyBits(releasedBits);
                keyCount = 0;
                if(gcRequested) {
                    System.gc();
                    gcRequested = false;
                }
                try {
                    this.wait(40L);
                } catch(InterruptedException e) {
                }

                delta = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
                continue;
            }
            try {
                this.wait(5L);
            } catch(InterruptedException e) {
            }
            break;
        }

        if(!running) {
            midlet.destroyApp(true);
        }
    }

    public final boolean openUrl(String url) {
        try {
            midlet.platformRequest(url);
            stopRunning();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    public final void stopRunning() {
        soundPlayer.stopAll();
        running = false;
    }

    public final void showError(String text) {
        wrapText(text.toCharArray(), 0, text.length(), font, this.getWidth() - 2);
        errorState = true;
    }

    public final void pauseGame() {
        clearSoftKeys();
        clearKeyState();
        soundPlayer.pauseAll();
        if(currentScene != null) {
            currentScene.pause();
        }

        paused = true;
    }

    public final void resumeGame() {
        if(currentScene != null && currentScene.ready && !moreGamesManager.active
                && !inIntro && (screenId != 0 || currentScene.state != 0)
                && (screenId != 0 || currentScene.state != 16)) {
            showMoreGames();
        }

        needsRedraw = true;
        soundPlayer.resumeAll();
        clearSoftKeys();
        clearKeyState();
        keyCount = 0;
        paused = false;
    }

    public final boolean isStopped() {
        if(!running) {
            return true;
        }

        return false;
    }

    public final boolean isBusy() {
        if(overrideBusy) {
            return true;
        }

        if(matchManager != null) {
            return matchManager.isBusy();
        }

        return false;
    }

    public final void vibrate() {
        if(gameSettings.vibrationEnabled) {
            try {
                Display.getDisplay(midlet).vibrate(500);
                return;
            } catch(Exception e) {
                return;
            }
        }
    }

    private final void updateGame(long delta) {
        if(delta > 100L) {
            delta = 100L;
        }

        frameTimeAccum += delta;
        if(frameTimeAccum > 1000L) {
            frameTimeAccum = 0L;
            tickCounter = 0;
        }

        if(currentScene != null) {
            if(!currentScene.ready) {
                return;
            }

            if(moreGamesManager.active) {
                moreGamesManager.handleKey(keyMask, lastSoftKey);
                moreGamesManager.update(delta);
                return;
            }

            currentScene.handleKey(keyMask, lastSoftKey);
            currentScene.update(delta);
        }
    }

    public final synchronized void paint(Graphics g) {
        painting = true;
        if(errorState) {
            g.setColor(0);
            font.drawString(g, "Error", 1, 1, Graphics.LEFT | Graphics.TOP);
            drawTextLines(g, font, -1, 1, 10, Graphics.LEFT | Graphics.TOP);
            painting = false;
            return;
        }
        if(inIntro) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            drawIntro(g);
        } else if(currentScene != null && running) {
            if (!currentScene.ready) {
                this.drawLoadingScreen(g);
            } else {
                currentScene.render(g);
            }
        }

        ++tickCounter;
        if(fading) {
            fadeImage.set(0, 0, 1, 1, currentFadeColor);
            fadeCompositing.setBlending(fadeMode);
            this.renderFadeLayer(g);
            if(currentFadeColor[0] == targetFadeColor[0]
                    && currentFadeColor[1] == targetFadeColor[1]
                    && currentFadeColor[2] == targetFadeColor[2]) {
                if(fadeReverse) {
                    fading = false;
                    fadeReverse = false;
                } else {
                    fadeFinished = true;
                }

                painting = false;
                this.notifyAll();
                return;
            }

            int direction = 1;
            if(fadeReverse) {
                direction = -1;
            }

            for(int i = 0; i < 3; ++i) {
                int step = direction * fadeStep[i];
                int target = targetFadeColor[i] & 255;
                int current = currentFadeColor[i] & 255;
                if(step > 0 && (target - current) < step || (step < 0 && (current - target) < -step)) {
                    currentFadeColor[i] = targetFadeColor[i];
                } else {
                    currentFadeColor[i] = (byte)(current + step & 255);
                }
            }
        }

        if(moreGamesManager.active && currentScene.ready) {
            moreGamesManager.render(g);
        }

        needsRedraw = false;
        painting = false;
        this.notifyAll();
    }

    public final void drawLoadingScreen(Graphics g) {
        if(screenId == 1 && !fightersDrawn && currentScene != null) {
            uiSprites.draw(g, 1, 0, 0, 0);
            Fighter fighter = matchManager.fighterOf(currentScene);
            Fighter opponent = matchManager.opponentOf(currentScene);
            Node fighterNode = null;
            Node opponentNode = null;
            if(fighter != null) {
                fighterNode = fighter.node;
            }

            if(opponent != null) {
                opponentNode = opponent.node;
            }

            if(fighter != null && opponent != null && fighterNode != null && opponentNode != null
                    && fighterNode.isRenderingEnabled() && opponentNode.isRenderingEnabled()
                    && fighter.visible && opponent.visible) {
                Graphics3D g3d = Graphics3D.getInstance();
                g3d.bindTarget(g);
                g3d.setViewport(0, 0, this.getWidth(), this.getHeight());
                cameraController.camera.setPerspective(60F, (float) this.getWidth() / this.getHeight(), 6F,
                        85F);
                cameraController.setView(262144, 327680, 655360, 262144, 327680, 0);
                fighter.setPose(0, true, false);
                fighter.reset();
                opponent.setPose(0, true, false);
                opponent.reset();
                fighterNode.setOrientation(90F, 0F, 1F, 0F);
                fighterNode.setTranslation(-0.5F, 0F, 0F);
                fighterNode.setRenderingEnable(true);
                firstFighter.render(g3d, cameraController.camera);
                cameraController.setView(-262144, 327680, 655360, -262144, 327680, 0);
                opponentNode.setOrientation(-90F, 0F, 1F, 0F);
                opponentNode.setTranslation(0.5F, 0F, 0F);
                opponentNode.setRenderingEnable(true);
                secondFighter.render(g3d, cameraController.camera);
                g3d.releaseTarget();
                fightersDrawn = true;
            }

            int centerX = this.getWidth() >> 1;
            String firstLine = matchManager.playerCard.getFirstName() + " " + matchManager.playerCard.getLastName();
            String secondLine = matchManager.opponentCard.getFirstName() + " " + matchManager.opponentCard.getLastName();
            this.drawText(g, 125, font, centerX, 7, Graphics.HCENTER | Graphics.TOP);
            labelFont.drawString(g, firstLine, centerX, 23, Graphics.HCENTER | Graphics.TOP);
            this.drawText(g, 126, font, centerX, 38, Graphics.HCENTER | Graphics.TOP);
            labelFont.drawString(g, secondLine, centerX, 47, Graphics.HCENTER | Graphics.TOP);
        }

        int textY = this.getHeight() * 3 >> 2;
        int barX = (this.getWidth() >> 1) - 40;
        int barY = textY + 15;
        g.setColor(0);
        if(screenId != 1) {
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        } else {
            g.fillRect(barX, barY, 80, 8);
        }

        int progress = currentScene.loadProgress;
        int filled = 80 * progress / 100;
        g.setColor(0xFFFFFF);
        g.fillRect(barX, barY, filled, 8);
        g.drawRect(barX - 2, barY - 2, 83, 11);
        this.drawText(g, 24, font, this.getWidth() >> 1, textY, Graphics.HCENTER | Graphics.VCENTER);
        String percent = progress + this.getText(39);
        font.drawString(g, percent, this.getWidth() >> 1, textY + 19, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0);
        g.setClip(barX, barY, filled, 8);
        timerFont.drawString(g, percent, this.getWidth() >> 1, textY + 19, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    public final void drawSoftKeys(Graphics g) {
        int rightIcon = this.softKeyIcon(rightSoftKey);
        int leftIcon = this.softKeyIcon(leftSoftKey);
        int barHeight = uiSprites.spriteHeight(44, 0);
        int textY = this.getHeight() - (barHeight >> 1);
        if(screenId != 0 && screenId != 6) {
            g.setColor(0);
            g.fillRect(0, this.getHeight() - barHeight, this.getWidth(), barHeight);
            if(leftIcon >= 0) {
                uiSprites.draw(g, 37, 0, 0, this.getHeight());
                this.drawText(g, leftIcon, font, 26, textY, Graphics.HCENTER | Graphics.VCENTER);
            }

            if(rightIcon >= 0) {
                uiSprites.draw(g, 38, 0, this.getWidth() - 16, this.getHeight());
                this.drawText(g, rightIcon, font, this.getWidth() - 26, textY, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            uiSprites.draw(g, 44, 0, 0, this.getHeight());
            if(leftIcon >= 0) {
                uiSprites.draw(g, 37, 0, 0, this.getHeight());
                this.drawText(g, leftIcon, font, 10, textY, Graphics.LEFT | Graphics.VCENTER);
            }

            if(rightIcon >= 0) {
                uiSprites.draw(g, 38, 0, this.getWidth() - 16, this.getHeight());
                this.drawText(g, rightIcon, font, this.getWidth() - 10, textY, Graphics.RIGHT | Graphics.VCENTER);
                return;
            }
        }
    }

    public final void renderFadeLayer(Graphics g) {
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g);
        g3d.setViewport(0, 0, this.getWidth(), this.getHeight());
        g3d.render(fadeWorld);
        g3d.releaseTarget();
    }

    public final synchronized void keyPressed(int key) {
        if(cheatsEnabled) {
            this.handleCheatKey(key);
        }

        if(keyCount >= keyBuffer.length) {
            return;
        }

        switch(key) {
            case -8: {
                keyBuffer[keyCount++] = 524288;
                return;
            }
            case -7: {
                keyBuffer[keyCount++] = 262144;
                return;
            }
            case -6: {
                if(keyCount == 0) {
                    keyBuffer[keyCount++] = 131072;
                }

                try {
                    Thread.sleep(80L);
                    return;
                } catch(Exception e) {
                    return;
                }
            }
            case Canvas.KEY_POUND: {
                keyBuffer[keyCount++] = 1024;
                return;
            }
            case Canvas.KEY_STAR: {
                keyBuffer[keyCount++] = 2048;
                return;
            }
            case Canvas.KEY_NUM0: {
                keyBuffer[keyCount++] = 1;
                return;
            }
            case Canvas.KEY_NUM1: {
                keyBuffer[keyCount++] = 2;
                return;
            }
            case Canvas.KEY_NUM2: {
                keyBuffer[keyCount++] = 4;
                return;
            }
            case Canvas.KEY_NUM3: {
                keyBuffer[keyCount++] = 8;
                return;
            }
            case Canvas.KEY_NUM4: {
                keyBuffer[keyCount++] = 16;
                return;
            }
            case Canvas.KEY_NUM5: {
                keyBuffer[keyCount++] = 32;
                return;
            }
            case Canvas.KEY_NUM6: {
                keyBuffer[keyCount++] = 64;
                return;
            }
            case Canvas.KEY_NUM7: {
                keyBuffer[keyCount++] = 128;
                return;
            }
            case Canvas.KEY_NUM8: {
                keyBuffer[keyCount++] = 256;
                return;
            }
            case Canvas.KEY_NUM9: {
                keyBuffer[keyCount++] = 512;
                return;
            }
            case 66: {
                keyBuffer[keyCount++] = 256;
                return;
            }
            case 70: {
                keyBuffer[keyCount++] = 16;
                return;
            }
            case 71: {
                keyBuffer[keyCount++] = 32;
                return;
            }
            case 72: {
                keyBuffer[keyCount++] = 64;
                return;
            }
            case 74: {
                keyBuffer[keyCount++] = 1024;
                return;
            }
            case 77: {
                keyBuffer[keyCount++] = 1;
                return;
            }
            case 78: {
                keyBuffer[keyCount++] = 512;
                return;
            }
            case 82: {
                keyBuffer[keyCount++] = 2;
                return;
            }
            case 84: {
                keyBuffer[keyCount++] = 4;
                return;
            }
            case 85: {
                keyBuffer[keyCount++] = 2048;
                return;
            }
            case 86: {
                keyBuffer[keyCount++] = 128;
                return;
            }
            case 89: {
                keyBuffer[keyCount++] = 8;
                return;
            }
            case 98: {
                keyBuffer[keyCount++] = 256;
                return;
            }
            case 102: {
                keyBuffer[keyCount++] = 16;
                return;
            }
            case 103: {
                keyBuffer[keyCount++] = 32;
                return;
            }
            case 104: {
                keyBuffer[keyCount++] = 64;
                return;
            }
            case 106: {
                keyBuffer[keyCount++] = 1024;
                return;
            }
            case 109: {
                keyBuffer[keyCount++] = 1;
                return;
            }
            case 110: {
                keyBuffer[keyCount++] = 512;
                return;
            }
            case 114: {
                keyBuffer[keyCount++] = 2;
                return;
            }
            case 116: {
                keyBuffer[keyCount++] = 4;
                return;
            }
            case 117: {
                keyBuffer[keyCount++] = 2048;
                return;
            }
            case 118: {
                keyBuffer[keyCount++] = 128;
                return;
            }
            case 121: {
                keyBuffer[keyCount++] = 8;
                return;
            }
            default: {
                switch(getGameAction(key)) {
                    case Canvas.UP: {
                        keyBuffer[keyCount++] = 8192;
                        return;
                    }
                    case Canvas.LEFT: {
                        keyBuffer[keyCount++] = 32768;
                        return;
                    }
                    case Canvas.RIGHT: {
                        keyBuffer[keyCount++] = 65536;
                        break;
                    }
                    case Canvas.DOWN: {
                        keyBuffer[keyCount++] = 16384;
                        return;
                    }
                    case Canvas.FIRE: {
                        keyBuffer[keyCount++] = 4096;
                        return;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void handleCheatKey(int key) {
        if(screenId == 0) {
            return;
        }

        // collects the last four digits typed
        if(key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            cheatInput *= 10;
            cheatInput -= Canvas.KEY_NUM0 - key;
        }

        if(cheatInput > 9999) {
            cheatInput %= 10000;
        }

        if(cheatInput == 1984) {
            if(currentScene instanceof FightScene) {
                FightScene fight = (FightScene)currentScene;
                fight.roundTime = 0L;
                ++fight.roundsWon;
                System.out.println("[WIN] ");
            }
            cheatInput = 0;
        }

        if(cheatInput == 1379) {
            if(currentScene instanceof FightScene) {
                FightScene fight = (FightScene)currentScene;
                fight.opponent.outcome = 3;
                System.out.println("[WIN MATCH, OPPONENT DISQUALIFIED] ");
            }
            cheatInput = 0;
        }

        if(cheatInput == 1973) {
            if(currentScene instanceof FightScene) {
                FightScene fight = (FightScene)currentScene;
                fight.player.outcome = 3;
                System.out.println("[LOSE MATCH, DISQUALIFIED] ");
            }
            cheatInput = 0;
        }

        if(cheatInput == 1177) {
            if(currentScene instanceof FightScene) {
                knockOutCheat = true;
                System.out.println("[KNOCK OUT OPPONENT]");
            }
            cheatInput = 0;
        }

        if(cheatInput == 1199) {
            if(currentScene instanceof FightScene) {
                FightScene fight = (FightScene)currentScene;
                Fighter opponent = fight.opponent;
                fight.knockedDown = opponent;
                opponent.knockDown();
                System.out.println("[KNOCK DOWN OPPONENT]");
            }
            cheatInput = 0;
        }

        if(cheatInput == 3399) {
            if(currentScene instanceof FightScene) {
                FightScene fight = (FightScene)currentScene;
                Fighter player = fight.player;
                fight.knockedDown = player;
                player.knockDown();
                System.out.println("[KNOCKED DOWN  BY OPPONENT]");
            }
            cheatInput = 0;
        }

        if(cheatInput == 1907) {
            godMode = !godMode;
            cheatInput = 0;
            System.out.println("[GOD] " + godMode);
        }

    }

    public final synchronized void keyReleased(int key) {
        if(keyCount >= keyBuffer.length) {
            return;
        }

        switch(key) {
            case -8: {
                keyBuffer[keyCount++] = -524288;
                return;
            }
            case -7: {
                keyBuffer[keyCount++] = -262144;
                return;
            }
            case -6: {
                keyBuffer[keyCount++] = -131072;
                return;
            }
            case Canvas.KEY_POUND: {
                keyBuffer[keyCount++] = -1024;
                return;
            }
            case Canvas.KEY_STAR: {
                keyBuffer[keyCount++] = -2048;
                return;
            }
            case Canvas.KEY_NUM0: {
                keyBuffer[keyCount++] = -1;
                return;
            }
            case Canvas.KEY_NUM1: {
                keyBuffer[keyCount++] = -2;
                return;
            }
            case Canvas.KEY_NUM2: {
                keyBuffer[keyCount++] = -4;
                return;
            }
            case Canvas.KEY_NUM3: {
                keyBuffer[keyCount++] = -8;
                return;
            }
            case Canvas.KEY_NUM4: {
                keyBuffer[keyCount++] = -16;
                return;
            }
            case Canvas.KEY_NUM5: {
                keyBuffer[keyCount++] = -32;
                return;
            }
            case Canvas.KEY_NUM6: {
                keyBuffer[keyCount++] = -64;
                return;
            }
            case Canvas.KEY_NUM7: {
                keyBuffer[keyCount++] = -128;
                return;
            }
            case Canvas.KEY_NUM8: {
                keyBuffer[keyCount++] = -256;
                return;
            }
            case Canvas.KEY_NUM9: {
                keyBuffer[keyCount++] = -512;
                return;
            }
            case 66: {
                keyBuffer[keyCount++] = -256;
                return;
            }
            case 70: {
                keyBuffer[keyCount++] = -16;
                return;
            }
            case 71: {
                keyBuffer[keyCount++] = -32;
                return;
            }
            case 72: {
                keyBuffer[keyCount++] = -64;
                return;
            }
            case 74: {
                keyBuffer[keyCount++] = -1024;
                return;
            }
            case 77: {
                keyBuffer[keyCount++] = -1;
                return;
            }
            case 78: {
                keyBuffer[keyCount++] = -512;
                return;
            }
            case 82: {
                keyBuffer[keyCount++] = -2;
                return;
            }
            case 84: {
                keyBuffer[keyCount++] = -4;
                return;
            }
            case 85: {
                keyBuffer[keyCount++] = -2048;
                return;
            }
            case 86: {
                keyBuffer[keyCount++] = -128;
                return;
            }
            case 89: {
                keyBuffer[keyCount++] = -8;
                return;
            }
            case 98: {
                keyBuffer[keyCount++] = -256;
                return;
            }
            case 102: {
                keyBuffer[keyCount++] = -16;
                return;
            }
            case 103: {
                keyBuffer[keyCount++] = -32;
                return;
            }
            case 104: {
                keyBuffer[keyCount++] = -64;
                return;
            }
            case 106: {
                keyBuffer[keyCount++] = -1024;
                return;
            }
            case 109: {
                keyBuffer[keyCount++] = -1;
                return;
            }
            case 110: {
                keyBuffer[keyCount++] = -512;
                return;
            }
            case 114: {
                keyBuffer[keyCount++] = -2;
                return;
            }
            case 116: {
                keyBuffer[keyCount++] = -4;
                return;
            }
            case 117: {
                keyBuffer[keyCount++] = -2048;
                return;
            }
            case 118: {
                keyBuffer[keyCount++] = -128;
                return;
            }
            case 121: {
                keyBuffer[keyCount++] = -8;
                return;
            }
            default: {
                switch(getGameAction(key)) {
                    case Canvas.UP: {
                        keyBuffer[keyCount++] = -8192;
                        return;
                    }
                    case Canvas.LEFT: {
                        keyBuffer[keyCount++] = -32768;
                        return;
                    }
                    case Canvas.RIGHT: {
                        keyBuffer[keyCount++] = -65536;
                        break;
                    }
                    case Canvas.DOWN: {
                        keyBuffer[keyCount++] = -16384;
                        return;
                    }
                    case Canvas.FIRE: {
                        keyBuffer[keyCount++] = -4096;
                        return;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void clearKeyBits(int mask) {
        keyMask &= ~mask;
    }

    public final void clearKeyState() {
        keyMask = 0;
    }

    public final void clearSoftKeys() {
        lastSoftKey = 0;
    }

    public final void setSoftKeys(int left, int right) {
        if(left != leftSoftKey) {
            leftSoftKey = left;
        }

        if(right != rightSoftKey) {
            rightSoftKey = right;
        }
    }

    private int softKeyIcon(int flag) {
        switch(flag) {
            case 1: {
                return 60;
            }
            case 2: {
                return 61;
            }
            case 4: {
                return 62;
            }
            case 8: {
                return 63;
            }
            case 16: {
                return 64;
            }
            case 32: {
                return 65;
            }
            case 64: {
                return 66;
            }
            case 128: {
                return 67;
            }
            case 256: {
                return 68;
            }
            case 512: {
                return 69;
            }
            case 1024: {
                return 70;
            }
            default: {
                return -1;
            }
        }
    }

    public final void setLocale(int locale) {
        if(locale < 0 || locale >= localeCount) {
            return;
        }

        cachedTextId = -1;
        gameSettings.language = locale;
        gameSettings.save();
        loadText(resources.openStream(localeStringIds[locale]));
    }

    private int detectLocale() {
        int resource = -1;
        String locale = null;
        try {
            if((locale = midlet.getAppProperty("Force-Locale").toLowerCase()) != null && locale.length() > 0) {
                useDefaultLocale = false;
            }
        } catch(Exception e) {
        }

        if(gameSettings.language >= 0 && gameSettings.language < localeCount) {
            resource = localeStringIds[gameSettings.language];
        } else {
            if(locale == null || locale.length() == 0) {
                locale = System.getProperty("microedition.locale");
                if(locale != null) {
                    locale = locale.toLowerCase();
                }
            }

            if(locale != null && locale.length() != 0) {
                if(locale.startsWith("de")) {
                    gameSettings.language = 0;
                    resource = localeStringIds[0];
                } else if(locale.startsWith("en")) {
                    gameSettings.language = 1;
                    resource = localeStringIds[1];
                } else if(locale.startsWith("es")) {
                    gameSettings.language = 2;
                    resource = localeStringIds[2];
                } else if(locale.startsWith("fr")) {
                    gameSettings.language = 3;
                    resource = localeStringIds[3];
                } else if(locale.startsWith("it")) {
                    gameSettings.language = 4;
                    resource = localeStringIds[4];
                }
            }
        }

        return resource;
    }

    private void loadText(InputStream in) {
        try {
            in.read();
            in.read();
            int count = in.read() | in.read() << 8;
            int dataLength = in.read() | in.read() << 8;
            textOffsets = new int[count << 1];
            for(int i = 0; i < count << 1; i += 2) {
                int offsetLow = in.read();
                int offsetHigh = in.read();
                textOffsets[i] = offsetLow | offsetHigh << 8;
                int lengthLow = in.read();
                int lengthHigh = in.read();
                textOffsets[i + 1] = lengthLow | lengthHigh << 8;
            }

            textData = new char[dataLength];
            for(int i = 0; i < textData.length; ++i) {
                textData[i] = (char)in.read();
            }

            in.close();
        } catch(IOException e) {
        }
    }

    public final String getText(int textId) {
        int offset = this.getTextOffset(textId);
        int length = this.getTextLength(textId);
        return new String(textData, offset, length);
    }

    private int getTextOffset(int textId) {
        return textOffsets[textId << 1];
    }

    private int getTextLength(int textId) {
        return textOffsets[(textId << 1) + 1];
    }

    public final void drawText(Graphics g, int textId, BitmapFont f, int x, int y, int anchor) {
        f.drawChars(g, textData, this.getTextOffset(textId), this.getTextLength(textId), x, y, anchor);
    }

    public final void drawTextLines(Graphics g, BitmapFont f, int vspace, int x, int y, int anchor) {
        if(lineCount <= 0) {
            return;
        }

        if(vspace < f.lineHeight) {
            int half;
            if((half = f.lineHeight >> 1) > 0) {
                vspace = half * 3;
            } else {
                vspace = f.lineHeight + 1;
            }
        }

        int lineY = y;
        if((anchor & Graphics.BOTTOM) != 0) {
            lineY -= f.lineHeight + vspace * (lineCount - 1);
            anchor = anchor & ~Graphics.BOTTOM | Graphics.TOP;
        } else if((anchor & Graphics.VCENTER) != 0) {
            lineY -= f.lineHeight + vspace * (lineCount - 1) >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }

        for(int i = 0; i < lineCount; ++i) {
            f.drawChars(g, textLines[i], 0, TEXT_BUFFER, x, lineY, anchor);
            lineY += vspace;
        }
    }

    public final void drawCachedText(Graphics g, int textId, BitmapFont f, int width, int vspace, int x, int y, int anchor) {
        if(cachedTextId != textId) {
            layoutText(textId, f, width);
        }

        drawTextLines(g, f, vspace, x, y, anchor);
    }

    public final void copyLinesTo(char[][] lines) {
        for(int i = 0; i < MAX_TEXT_LINES; ++i) {
            for(int j = 0; j < TEXT_BUFFER; ++j) {
                lines[i][j] = textLines[i][j];
            }
        }
    }

    public final void setLines(char[][] lines, int count) {
        for(int i = 0; i < MAX_TEXT_LINES; ++i) {
            for(int j = 0; j < TEXT_BUFFER; ++j) {
                textLines[i][j] = lines[i][j];
            }
        }

        cachedTextId = -1;
        lineCount = count;
    }

    public final int layoutText(int textId, BitmapFont f, int maxWidth) {
        int lines;
        if((lines = this.wrapText(textData, this.getTextOffset(textId), this.getTextLength(textId), f,
                maxWidth)) > 0) {
            cachedTextId = textId;
        }

        return lines;
    }

    public final String replaceWebsite(char[] data, int offset, int length) {
        String text = new String(data, offset, length);
        String site = "www.mobilegames.example";
        if(gameSettings.language == 3) {
            site = new String("www.mobilegames-fr.example");
        }
        String result = null;
        if(customUrl != null) {
            try {
                int index;
                if((index = text.indexOf(site)) == -1) {
                    result = site;
                } else {
                    String before = text.substring(0, index);
                    String after = text.substring(index + site.length(), text.length());
                    result = before + customUrl + after;
                }
            }
            catch(Exception e) {
                System.out.println("e:" + e);
            }
        }

        return result;
    }

    public final int wrapText(char[] data, int offset, int length, BitmapFont f, int maxWidth) {
        if(replaceUrl) {
            String replaced = this.replaceWebsite(data, offset, length);
            offset = 0;
            length = replaced.length();
            data = replaced.toCharArray();
        }

        int more = 0;
        int line = 0;
        int start = offset;
        int wordWidth = 0;
        int end = 0;

        if(length > MAX_TEXT_LENGTH){
            length = MAX_TEXT_LENGTH;
        }

        do {
            if(line >= MAX_TEXT_LINES) {
                lineCount = MAX_TEXT_LINES;
                return lineCount;
            }

            // find the last break ('|', blank or end of text) that still fits
            int width;
            for(int i = start; i < offset + length && (width = f.widthOf(data, start, i - start + 1)) <= maxWidth; ++i) {
                try {
                    if(data[i] == '|' || data[i] == ' ' || i == offset + length - 1) {
                        wordWidth = width;
                        end = i;
                        if(i == offset + length - 1) {
                            wordWidth += f.charWidth(data[i]);
                            end++;
                        }

                        if(data[i] == '|') {
                            break;
                        }
                    }
                } catch(Exception e) {
                }
            }

            if(wordWidth == 0 && (end == offset + length + 1 || data[end] != '|')) {
                try {
                    end = offset + length;
                    more = 0;
                } catch(Exception e) {
                }
            } else {
                more = 1;
            }

            int column = 0;
            int source = start;
            while(source < end && column < TEXT_BUFFER - 1) {
                textLines[line][column++] = data[source++];
            }
            textLines[line++][column] = '\0';
            start = end + 1;
            wordWidth = 0;
            end = start;
        } while(more != 0);

        lineCount = line;
        return lineCount;
    }

    public final void drawMenu(Graphics g, char style, int width, int titleId, int[] choices, int selected, int messageId) {
        String[] labels = null;
        if(choices != null) {
            labels = new String[choices.length];
            for(int i = 0; i < choices.length; ++i) {
                labels[i] = this.getText(choices[i]);
            }

            this.drawDialog(g, style, width, titleId, labels, selected, messageId);
        }
        else {
            this.drawDialog(g, style, width, titleId, labels, selected, messageId);
        }
    }

    public final void drawDialog(Graphics g, char type, int width, int title, String[] choices, int selected, int messageId) {
        boolean hasChoices = true;
        if(selected < 0) {
            hasChoices = false;
        } else if(choices.length <= 0 || selected < 0 || selected >= choices.length) {
            return;
        }

        if(type != '\0' && type != '\u0001' && type != '\u0002' && type != '\u0003') {
            return;
        }

        int centerX = this.getWidth() >> 1;
        int centerY = this.getHeight() >> 1;
        if((type == '\0' || type == '\u0002') && messageId != -1) {
            this.layoutText(messageId, font, width - 10);
        }

        int lines = type != '\0' && type != '\u0002' ? 0 : lineCount;
        int height = 28 + 10 * (lines - 1) + font.lineHeight;
        if(hasChoices) {
            height += (lines == 0 ? 7 : 10) + 11 * (choices.length - 1) + font.lineHeight;
        }

        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        this.drawPanel(g, type, left, top, width, height, title);
        if(type == '\0' || type == '\u0002') {
            this.drawTextLines(g, font, 11, centerX, top + 3 + 12 + 5, Graphics.HCENTER | Graphics.TOP);
        }

        if(hasChoices) {
            int longest = 0;
            for(int i = 0; i < choices.length; ++i) {
                if(choices[i].length() > choices[longest].length()) {
                    longest = i;
                }
            }

            int barWidth;
            if((barWidth = 10 + font.stringWidth(choices[longest])) > width - 6 - 10) {
                barWidth = width - 6 - 10;
            }

            int choiceY = top + 3 + 12 + 5 + 10 * (lines - 1) + font.lineHeight + (lines == 0 ? 7 : 10) + font.lineHeight;
            g.setColor(8169128);
            g.fillRect(centerX - (barWidth >> 1), choiceY - font.lineHeight - 1 + selected * 11, barWidth, font.lineHeight + 2);
            for(int i = 0; i < choices.length; ++i) {
                font.drawString(g, choices[i], centerX, choiceY + i * 11, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    public final void drawPanel(Graphics g, char type, int x, int y, int width, int height, int title) {
        int leftCornerWidth = uiSprites.spriteWidth(35, 0);
        int altLeftCornerWidth = uiSprites.spriteWidth(34, 0);
        int rightCornerWidth = uiSprites.spriteWidth(36, 0);
        int centerX = x + (width >> 1);
        g.setColor(4291232);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(7253203);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(4291232);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x + 3, y + 3 + 12, width - 6, height - 12 - 6);
        uiSprites.draw(g, 1, 0, 0, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        int cornerWidth;
        if(type != '\0' && type != '\u0001') {
            uiSprites.draw(g, 34, 0, x + 3, y + 3);
            cornerWidth = altLeftCornerWidth;
        }
        else {
            uiSprites.draw(g, 35, 0, x + 3, y + 3);
            cornerWidth = leftCornerWidth;
        }

        uiSprites.draw(g, 36, 0, x + width - 3 - rightCornerWidth, y + 3);
        g.setColor(1665436);
        g.drawLine(x + 3 + cornerWidth, y + 3, x + width - 3 - rightCornerWidth, y + 3);
        g.setColor(3307679);
        g.drawLine(x + 3 + cornerWidth, y + 3 + 1, x + width - 3 - rightCornerWidth, y + 3 + 1);
        g.setColor(4884386);
        g.drawLine(x + 3 + cornerWidth, y + 3 + 2, x + width - 3 - rightCornerWidth, y + 3 + 2);
        g.setColor(6526885);
        g.drawLine(x + 3 + cornerWidth, y + 3 + 3, x + width - 3 - rightCornerWidth, y + 3 + 3);
        g.setColor(8169128);
        g.fillRect(x + 3 + cornerWidth, y + 3 + 4, width - 6 - cornerWidth - rightCornerWidth, 8);
        if(title >= 0) {
            this.drawText(g, title, font, centerX, y + 3 + 6, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void drawBar(Graphics g, int x, int y, int width, int style) {
        if(style != 0 && style != 1) {
            return;
        }

        int capWidth = uiSprites.spriteWidth(25, 0);
        int barHeight = style == 0 ? uiSprites.spriteHeight(25, 0) : uiSprites.spriteHeight(26, 0);
        int barWidth;
        if((barWidth = width - capWidth) < 0) {
            barWidth = 0;
        }

        g.setColor(7375500);
        g.drawRect(x, y, barWidth, barHeight - 1);
        g.setColor(8169128);
        g.fillRect(x + 1, y + 1, barWidth - 1, barHeight - 2);
        int cap = style == 0 ? 25 : 26;
        uiSprites.draw(g, cap, 0, x + barWidth, y);
    }

    public static final synchronized Fighter getFirstFighter() {
        if(instance.firstFighter == null) {
            if(instance.secondFighter == null) {
                instance.firstFighter = new Fighter(-1, null);
            }
            else{
                instance.firstFighter = new Fighter(-1, instance.secondFighter.node);
            }

            instance.firstFighter.run();
        }

        return instance.firstFighter;
    }

    public static final synchronized Fighter getSecondFighter() {
        if(instance.secondFighter == null) {
            if(instance.firstFighter == null) {
                instance.secondFighter = new Fighter(-1, null);
            }
            else{
                instance.secondFighter = new Fighter(-1, instance.firstFighter.node);
            }

            instance.secondFighter.run();
        }

        return instance.secondFighter;
    }

    public static final synchronized World getStage() {
        if(instance.stageWorld == null) {
            World stage = (World) resources.loadModels(1000)[0];
            if(stage != null) {
                World extra = (World) resources.loadModels(1069)[0];
                Node child;
                if(extra != null && (child = extra.getChild(0)) != null) {
                    extra.removeChild(child);
                    stage.addChild(child);
                }

                Background background = new Background();
                background.setColor(0);
                background.setColorClearEnable(false);
                stage.setBackground(background);
                instance.stageWorld = stage;
            }
        }

        return instance.stageWorld;
    }

    public final void fadeTo(int targetColor, int steps, int mode) {
        if(fading && targetColor == ColorUtil.toInt(targetFadeColor)) {
            return;
        }

        fadeMode = mode;

        if(fadeMode == CompositingMode.ALPHA_ADD) {
            currentFadeColor[0] = 0;
            currentFadeColor[1] = 0;
            currentFadeColor[2] = 0;
        }
        else {
            currentFadeColor[0] = -1;
            currentFadeColor[1] = -1;
            currentFadeColor[2] = -1;
        }

        ColorUtil.fromInt(targetFadeColor, targetColor);
        if(steps > 0) {
            for(int i = 0; i < 3; ++i) {
                int delta = ((targetFadeColor[i] & 255) - (currentFadeColor[i] & 255)) / steps;
                if(delta > 127) {
                    delta = 127;
                }

                if(delta < -127) {
                    delta = -127;
                }

                fadeStep[i] = (short)delta;
            }
        } else {
            currentFadeColor[0] = targetFadeColor[0];
            currentFadeColor[1] = targetFadeColor[1];
            currentFadeColor[2] = targetFadeColor[2];
            fadeStep[0] = 0;
            fadeStep[1] = 0;
            fadeStep[2] = 0;
        }

        fadeReverse = false;
        fadeFinished = false;
        fading = true;
    }

    public final void fadeFrom(int startColor, int steps, int mode) {
        fadeMode = mode;
        ColorUtil.fromInt(currentFadeColor, startColor);
        if(fadeMode == CompositingMode.ALPHA_ADD) {
            targetFadeColor[0] = 0;
            targetFadeColor[1] = 0;
            targetFadeColor[2] = 0;
        } else {
            targetFadeColor[0] = -1;
            targetFadeColor[1] = -1;
            targetFadeColor[2] = -1;
        }

        if(steps > 0) {
            for(int i = 0; i < 3; ++i) {
                int delta = ((targetFadeColor[i] & 255) - (currentFadeColor[i] & 255)) / steps;
                if(delta > 127) {
                    delta = 127;
                }

                if(delta < -127) {
                    delta = -127;
                }

                fadeStep[i] = (short)delta;
            }

        } else {
            currentFadeColor[0] = targetFadeColor[0];
            currentFadeColor[1] = targetFadeColor[1];
            currentFadeColor[2] = targetFadeColor[2];
            fadeStep[0] = 0;
            fadeStep[1] = 0;
            fadeStep[2] = 0;
        }

        fadeFinished = false;
        fadeReverse = true;
        fading = true;
    }

    public final void reverseFade() {
        if(fading) {
            if(fadeMode == CompositingMode.ALPHA_ADD) {
                targetFadeColor[0] = 0;
                targetFadeColor[1] = 0;
                targetFadeColor[2] = 0;
            } else {
                targetFadeColor[0] = -1;
                targetFadeColor[1] = -1;
                targetFadeColor[2] = -1;
            }

            fadeFinished = false;
            fadeReverse = true;
        }
    }

    private void initFadeLayer() {
        Appearance appearance = new Appearance();
        fadeCompositing = new CompositingMode();
        fadeCompositing.setDepthTestEnable(false);
        fadeCompositing.setDepthWriteEnable(false);
        appearance.setCompositingMode(fadeCompositing);
        fadeImage = new Image2D(Image2D.RGB, 1, 1);
        Sprite3D sprite = new Sprite3D(true, fadeImage, appearance);
        sprite.setScale(100F, 100F, 1F);

        fadeWorld = new World();
        Camera camera = new Camera();
        fadeWorld.addChild(camera);
        fadeWorld.setActiveCamera(camera);

        Background background = new Background();
        fadeWorld.setBackground(background);
        fadeWorld.addChild(sprite);

        camera.setParallel(90F, 1F, -1F, 1F);
        background.setDepthClearEnable(false);
        background.setColorClearEnable(false);

    }

    private void drawIntro(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        uiSprites.draw(g, 13, this.getWidth() >> 1, this.getHeight() >> 1);
        long level = 255L * (700L - introTime) / 700L;
        if(level > 0xFF) {
            level = 0xFF;
        } else if(level < 0) {
            level = 0;
        }

        byte[] color = {(byte)level, (byte)level, (byte)level};
        fadeImage.set(0, 0, 1, 1, color);
        fadeCompositing.setBlending(CompositingMode.ALPHA_ADD);
        this.renderFadeLayer(g);
    }

    public final void updateIntro(long delta) {
        // a key press skips to the end of the intro
        if(keyMask != 0 && introTime < 5000L && introTime >= 3000L) {
            introTime = 5000L;
        }

        uiSprites.update(delta);
        introTime += delta;
        if(!introSoundPlayed && introTime >= 200L) {
            soundPlayer.startSlot(1029);
            introSoundPlayed = true;
        }

        if(introTime >= 5000L) {
            clearKeyState();
            clearSoftKeys();
            synchronized(this) {
                inIntro = false;
                uiSprites.release(13);
                soundPlayer.pauseSound(1029);
                GameScreen.collectGarbage(false);
            }

            if(gameSettings.language < 0) {
                this.setScreen(0, 17);
            } else {
                this.setScreen(0, 0);
            }

            clearKeyState();
            clearSoftKeys();
            return;
        }

        this.repaint();
    }

    public static final Background createBackground(World w, boolean depthClear, boolean colorClear) {
        Background background = null;
        if(w != null) {
            background = new Background();
            background.setDepthClearEnable(depthClear);
            background.setColorClearEnable(colorClear);
            w.setBackground(background);
        }

        return background;
    }

    public static final Sprite3D createSprite(World w, Image2D img, boolean depthWrite,
            boolean depthTest, int blending) {
        Sprite3D s = null;
        if(w != null) {
            CompositingMode mode = new CompositingMode();
            Appearance appearance = new Appearance();
            mode.setBlending(blending);
            mode.setDepthWriteEnable(depthWrite);
            mode.setDepthTestEnable(depthTest);
            appearance.setCompositingMode(mode);
            s = new Sprite3D(true, img, appearance);
            w.addChild(s);
        }

        return s;
    }

    public static final void updateCamera(boolean instant, Fighter a, Fighter b,
            CameraController camera) {
        int distance = 57344;
        a.readPosition(fighterPos);
        a.readToOpponent(toOpponent);
        int lead = 32768;
        if(a.isBlocking()) {
            lead = 16384;
        } else if(b.isBlocking()) {
            lead = 49152;
        }

        int targetX = fighterPos[0] + ColorUtil.fixedMul(lead, toOpponent[0]);
        int targetY = 425984;
        int targetZ = fighterPos[1] + ColorUtil.fixedMul(lead, toOpponent[1]);
        a.readFacing(fighterFacing);
        int length = ColorUtil.fixedSqrt(ColorUtil.fixedMul(toOpponent[0], toOpponent[0]) + ColorUtil.fixedMul(toOpponent[1], toOpponent[1]));
        int minLength = a.radius() + b.radius();
        if(length < minLength) {
            int scale = (int)(((long) minLength << 16) / length);
            toOpponent[0] = ColorUtil.fixedMul(toOpponent[0], scale);
            toOpponent[1] = ColorUtil.fixedMul(toOpponent[1], scale);
        }

        int eyeX = targetX - ColorUtil.fixedMul(distance, toOpponent[1] +
                ColorUtil.fixedMul(a.radius(), fighterFacing[1]) +
                ColorUtil.fixedMul(b.radius(), fighterFacing[1]));
        int eyeY = 471040;
        int eyeZ = targetZ + ColorUtil.fixedMul(distance, toOpponent[0] +
                ColorUtil.fixedMul(a.radius(), fighterFacing[0]) +
                ColorUtil.fixedMul(b.radius(), fighterFacing[0]));
        if(instant) {
            camera.setView(eyeX, eyeY, eyeZ, targetX, targetY, targetZ);
            return;
        }

        camera.moveTo(eyeX, eyeY, eyeZ, targetX, targetY, targetZ, 150L, 150L);
    }

    public final void showMoreGames() {
        if(!fading) {
            moreGamesManager.show(screenId);
            moreGamesManager.hide();
        }
    }

    public final void setScreen(int screenType, int startState) {
        if(currentScene != null) {
            currentScene.exit();

            if(firstFighter != null) {
                firstFighter.sprite = null;
            }

            if(secondFighter != null) {
                secondFighter.sprite = null;
            }

            uiSprites.clear();
        }

        currentScene = null;
        soundPlayer.stopAll();
        GameScreen.collectGarbage(true);
        switch(screenType) {
            case 0: {
                currentScene = new TitleScene();
                currentScene.load(startState);
                break;
            }
            case 1: {
                currentScene = new FightScene();
                currentScene.load(startState);
                break;
            }
            case 6: {
                currentScene = new GameScreen2();
                currentScene.load(startState);
                break;
            }
            case 7: {
                currentScene = new ArcadeScene(uiSprites);
                currentScene.load(startState);
                break;
            }
            default: {
                break;
            }
        }

        screenId = screenType;
        if(screenId == 1) {
            fightersDrawn = false;
        }

        this.repaint();
    }

    public static final String formatTime(long timeMillis) {
        if(timeMillis <= 0) {
            return "0:00";
        }

        long minutes = 0;
        long seconds = timeMillis / 1000L;
        if(seconds >= 60) {
            minutes = seconds / 60L;
            seconds %= 60;
        }

        String minutesText = String.valueOf(minutes);
        String secondsText = String.valueOf(seconds);
        return seconds < 10L ? minutesText + ":0" + secondsText : minutesText + ":" + secondsText;
    }

    public static final void collectGarbage(boolean force) {
        if(force) {
            System.gc();
            gcRequested = false;
        } else {
            gcRequested = true;
        }

    }

    public final boolean isFadeFinished() {
        if(!fading || !fadeFinished) {
            return false;
        }

        return true;
    }
}

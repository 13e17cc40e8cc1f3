import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu, drawn over the frozen scene. show(screen) opens it with the items of that screen;
 * hide() then hides the scene's soft keys and held keys behind it. Items are their label text ids.
 */
public final class MoreGamesManager {
    public boolean active;
    int[] items;
    int selected;
    private int mode;
    private String url;
    private String version;
    private boolean offerLanguage;
    private int screen;
    private boolean showingText;
    private int sceneLeft;
    private int sceneRight;
    private char[][] savedLines;
    private int savedTextId;

    public final void configure(int mode, String url, String version, boolean defaultLocale) {
        this.mode = mode;
        this.url = url;
        this.version = version;
        offerLanguage = defaultLocale;
    }

    public final void show(int screenId) {
        CareerSave s = GameScreen.getInstance().gameSettings;
        build(screenId, s.soundEnabled, s.vibrationEnabled);
        sceneLeft = GameScreen.getInstance().leftSoftKey;
        sceneRight = GameScreen.getInstance().rightSoftKey;
        screen = screenId;
        selected = 0;
        showingText = false;
        active = true;
    }

    final void build(int screenId, boolean sound, boolean vibration) {
        int[] list = new int[11];
        int n = 0;
        list[n++] = 1;
        if(screenId == 0) {
            list[n++] = 2;
            list[n++] = 3;
            list[n++] = 4;
            if(offerLanguage) {
                list[n++] = 5;
            }
            list[n++] = 6;
        }
        list[n++] = sound ? 7 : 8;
        list[n++] = vibration ? 9 : 10;
        if(mode != 0) {
            list[n++] = 14;
        }
        if(screenId == 6) {
            list[n++] = 16;
        } else if(screenId == 7) {
            list[n++] = 17;
        } else if(screenId == 1) {
            list[n++] = 18;
        }
        if(screenId == 0 || screenId == 6) {
            list[n++] = 15;
        }
        items = new int[n];
        System.arraycopy(list, 0, items, 0, n);
    }

    public final void hide() {
        if(active) {
            softKeys(4, 8);
        }
    }

    // sets the soft keys and drops the keys pressed so far, so one press acts once
    private static void softKeys(int left, int right) {
        GameScreen gs = GameScreen.getInstance();
        gs.setSoftKeys(left, right);
        gs.clearKeyState();
        gs.clearSoftKeys();
    }

    public final void handleKey(int keys, int softKey) {
        GameScreen gs = GameScreen.getInstance();
        if(showingText) {
            if(softKey != 0 || (keys & 0x1020) != 0) {
                // back to the list, with the scene's text lines as they were
                showingText = false;
                for(int i = 0; i < savedLines.length; ++i) {
                    System.arraycopy(savedLines[i], 0, gs.textLines[i], 0, savedLines[i].length);
                }
                gs.lineCount = savedLines.length;
                gs.cachedTextId = savedTextId;
                savedLines = null;
                softKeys(4, 8);
            }
            return;
        }
        if((keys & 0x2004) != 0) {
            selected = (selected + items.length - 1) % items.length;
            gs.clearKeyBits(0x2004);
        } else if((keys & 0x4100) != 0) {
            selected = (selected + 1) % items.length;
            gs.clearKeyBits(0x4100);
        } else if(softKey == 8) {
            active = false;
            softKeys(sceneLeft, sceneRight);
        } else if(softKey == 4 || (keys & 0x1020) != 0) {
            choose(items[selected]);
        }
    }

    private void choose(int item) {
        GameScreen gs = GameScreen.getInstance();
        CareerSave s = gs.gameSettings;
        switch(item) {
            case 7:
            case 8:
                s.soundEnabled = !s.soundEnabled;
                GameScreen.soundPlayer.setEnabled(s.soundEnabled);
                items[selected] = s.soundEnabled ? 7 : 8;
                s.save();
                softKeys(4, 8);
                return;
            case 9:
            case 10:
                s.vibrationEnabled = !s.vibrationEnabled;
                items[selected] = s.vibrationEnabled ? 9 : 10;
                s.save();
                softKeys(4, 8);
                return;
            case 14:
                if(mode == 1) {
                    gs.openUrl(url);
                    return;
                }
                // the scene may have laid out its text once; keep its lines for when the text closes
                savedTextId = gs.cachedTextId;
                savedLines = new char[gs.lineCount][];
                for(int i = 0; i < savedLines.length; ++i) {
                    savedLines[i] = new char[gs.textLines[i].length];
                    System.arraycopy(gs.textLines[i], 0, savedLines[i], 0, savedLines[i].length);
                }
                showingText = true;
                softKeys(-1, 8);
                return;
        }
        active = false;
        softKeys(sceneLeft, sceneRight);
        BaseScreen scene = gs.currentScene;
        switch(item) {
            case 2:
                scene.changeState(7);
                break;
            case 3:
                gs.setScreen(6, -1);
                break;
            case 4:
                gs.setScreen(7, -1);
                break;
            case 5:
                scene.changeState(17);
                break;
            case 6:
                scene.changeState(16);
                break;
            case 15:
                scene.changeState(screen == 6 ? 9 : 12);
                break;
            case 16:
                scene.changeState(31);
                break;
            case 17:
                scene.changeState(20);
                break;
            case 18:
                scene.changeState(FightScene.LEAVE);
                break;
        }
    }

    // the menu waits on keys alone: nothing in it runs on time
    public final void update(long delta) {
    }

    public final void render(Graphics g) {
        GameScreen gs = GameScreen.getInstance();
        if(showingText) {
            // laid out on every frame, since the scene below may lay out its own text in between
            GameScreen.replaceUrl = GameScreen.hasCustomUrl;
            gs.drawDialog(g, '\0', 220, 14, null, -1, 26);
            GameScreen.replaceUrl = false;
        } else {
            gs.drawMenu(g, '\u0001', 150, 0, items, selected, -1);
            if(version != null) {
                gs.font.drawString(g, version, gs.getWidth() - 2, 2, Graphics.RIGHT | Graphics.TOP);
            }
        }
        gs.drawSoftKeys(g);
    }
}

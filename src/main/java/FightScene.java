import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * Screen 1: the match GameScreen.matchManager holds. States: 0 round intro, 1 fighting, 2 the referee's count,
 * 3 end of round and rest, 4 the result, 5 leaving, 20 "leave this fight?" (opened from the menu).
 */
public final class FightScene extends BaseScreen {
    public static final long ROUND_TIME = 45000L;
    public static final int LEAVE = 20;
    // the referee's count 1..10 (there is no recording of six), ten being "out"
    private static final int[] REF_SOUNDS = { 1062, 1068, 1067, 1060, 1059, -1, 1064, 1058, 1061, 1063 };
    // keys thrown at once: key bit, attack type (1 and 3 hooks, 7 and 9 uppercuts)
    private static final int[] PUNCHES = { 2, 7, 128, 9, 8, 6, 512, 8 };

    public long roundTime;
    public int roundsWon;
    public Fighter player;
    public Fighter opponent;
    public Fighter knockedDown;

    public int round = 1;
    public int count;
    public int result;
    public int how;
    private String[] lines;
    private MatchManager match;
    private World world;
    private Camera camera = new Camera();
    private CameraController cameraRig = new CameraController();
    private Image[] countImages = new Image[10];
    private Image2D[] impacts = new Image2D[4];
    private Sprite3D impact;
    private int impactTime;
    private int[] pos = new int[2];
    // per round, player then opponent: knockdowns, landed() at the round's start; health last frame
    private int[] downs = new int[2];
    private int[] landedBefore = new int[2];
    private int[] health = new int[2];
    private int roundsLost;
    private int wonBefore;
    private boolean holding;
    private long holdTime;
    private int resumeState;

    public final void loadResources() {
        GameScreen gs = GameScreen.getInstance();
        match = gs.matchManager;
        loadProgress = 5;
        player = match.fighterOf(this);
        loadProgress = 30;
        gs.repaint();
        opponent = match.opponentOf(this);
        loadProgress = 50;
        gs.repaint();
        if(gs.isStopped()) {
            loaded = true;
            return;
        }

        World stage = GameScreen.getStage();
        GameScreen.uiSprites.load(GameScreen.resources, 23);
        for(int i = 0; i < 10; ++i) {
            countImages[i] = GameScreen.resources.loadImage(1016 + i);
            if(REF_SOUNDS[i] > 0) {
                GameScreen.soundPlayer.playSound(REF_SOUNDS[i], GameScreen.resources, 1, 1, 3);
            }
        }

        for(int i = 0; i < 4; ++i) {
            impacts[i] = (Image2D) GameScreen.resources.loadModels(1054 + i)[0];
        }

        loadProgress = 80;
        gs.repaint();
        if(gs.isStopped()) {
            loaded = true;
            return;
        }

        player.autoControl = false;
        opponent.autoControl = false;
        cameraRig.camera = camera;
        camera.setTranslation(0F, 10F, 20F);
        stage.addChild(camera);
        stage.setActiveCamera(camera);
        GameScreen.createBackground(stage, true, true);
        place(stage, player);
        place(stage, opponent);
        player.opponent = opponent;
        opponent.opponent = player;
        impact = GameScreen.createSprite(stage, impacts[0], false, true, 65);
        impact.setRenderingEnable(false);
        player.resetStats();
        opponent.resetStats();
        world = stage;
        loaded = true;
        loadProgress = 100;
        GameScreen.collectGarbage(false);
    }

    // into the ring, in its own corner
    private static void place(World stage, Fighter f) {
        f.release();
        f.resetRound();
        stage.addChild(f.node);
    }

    public final void exit() {
        if(world != null) {
            world.removeChild(camera);
            world.removeChild(impact);
        }

        if(player != null) {
            player.release();
        }

        if(opponent != null) {
            opponent.release();
        }

        world = null;
        GameScreen.collectGarbage(false);
    }

    public final void pause() {
    }

    /** Who comes out ahead: 1 the first, -1 the second, 0 even. A knockdown costs ten landed punches. */
    public static final int judge(int a, int downsA, int b, int downsB) {
        int d = a - 10 * downsA - b + 10 * downsB;
        return d > 0 ? 1 : d < 0 ? -1 : 0;
    }

    public final void update(long delta) {
        if(state == LEAVE || world == null) {
            return;
        }

        stateTime += delta;
        GameScreen gs = GameScreen.getInstance();
        if(state == 5) {
            if(gs.isFadeFinished() || stateTime > 1500L) {
                gs.reverseFade();
                gs.setScreen(match.type == 0 ? 0 : 6, 7);
            }
            return;
        }

        boolean knockOut = GameScreen.knockOutCheat;
        GameScreen.knockOutCheat = false;
        if(how == 0) {
            if(knockOut) {
                opponent.knockDown();
                decide(1, 110);
            } else if(player.outcome == 3 || opponent.outcome == 3) {
                decide(player.outcome == 3 ? -1 : 1, 117);
            }
        }

        if(GameScreen.godMode) {
            player.health = 100;
        }

        if(impactTime > 0) {
            impactTime -= delta;
            impact.setRenderingEnable(impactTime > 0);
            if(impactTime > 0) {
                impact.setImage(impacts[Math.max(0, 3 - impactTime / 40)]);
            }
        }

        switch(state) {
            case 0:
                step(delta, false);
                if(stateTime > 2000L) {
                    changeState(1);
                }
                break;
            case 1:
                charge(delta);
                step(delta, true);
                roundTime -= delta;
                hit(player, 0);
                hit(opponent, 1);
                if(GameScreen.godMode && knockedDown == null && player.isKnockedDown()) {
                    player.recover();
                }

                if(knockedDown == null) {
                    knockedDown = player.isKnockedDown() ? player : opponent.isKnockedDown() ? opponent : null;
                }

                if(knockedDown != null) {
                    changeState(2);
                } else if(roundTime <= 0L) {
                    roundTime = 0L;
                    changeState(3);
                }
                break;
            case 2:
                step(delta, knockedDown == opponent);
                if(!knockedDown.isKnockedDown()) {
                    knockedDown = null;
                    changeState(1);
                } else if(stateTime >= (count + 1) * 1000L) {
                    if(REF_SOUNDS[count] > 0) {
                        GameScreen.soundPlayer.startSlot(REF_SOUNDS[count]);
                    }

                    if(++count == 10) {
                        decide(knockedDown == player ? -1 : 1, 110);
                    }
                }
                break;
            case 3:
                step(delta, false);
                if(stateTime > 5000L) {
                    if(round >= match.rounds) {
                        decide(judge(roundsWon, 0, roundsLost, 0), 111);
                    } else {
                        ++round;
                        changeState(0);
                    }
                }
                break;
            case 4:
                step(delta, false);
                if(stateTime > 8000L) {
                    changeState(5);
                }
                break;
        }
    }

    // both boxers move on; the opponent fights only when asked to
    private void step(long delta, boolean ai) {
        move(player, delta, false);
        move(opponent, delta, ai);
        GameScreen.updateCamera(false, player, opponent, cameraRig);
        cameraRig.update(delta);
    }

    // once the fight is decided, the one down stays down
    private void move(Fighter f, long delta, boolean ai) {
        f.prepareFrame();
        if(ai) {
            f.updateAi(delta);
        }

        if(how == 0 || !f.isKnockedDown()) {
            f.update(delta);
        }
    }

    // a hold of 5 / fire charges a power punch that goes off once charged
    private void charge(long delta) {
        if(!holding) {
            return;
        }

        holdTime += delta;
        int action = player.action;
        if(holdTime > 600L && !player.isCharged() && player.energy > 0) {
            if(action == 1 || action == 3) {
                player.setAction(40);
            } else if(action == 0 || action == 2) {
                player.setAction(42);
            }
        }

        if(player.isActionFinished()) {
            holding = false;
            player.attack((byte) (player.action == 43 ? 7 : 9), player.getDirection(), false);
        }
    }

    // a punch that hurts: its flash, and a shake of the phone when the player takes it
    private void hit(Fighter f, int i) {
        if(f.health < health[i]) {
            f.readPosition(pos);
            impact.setTranslation(pos[0] / 65536F, 6F, pos[1] / 65536F);
            impact.setScale(3F, 3F, 1F);
            impact.setRenderingEnable(true);
            impactTime = 160;
            if(f == player) {
                GameScreen.getInstance().vibrate();
            }
        }

        health[i] = f.health;
    }

    private void decide(int result, int how) {
        this.result = result;
        this.how = how;
        int news = match.finish(result, how == 110, player);
        GameScreen gs = GameScreen.getInstance();
        CareerSave s = gs.gameSettings;
        String[] text = new String[5];
        int n = 0;
        if(result != 0) {
            text[n++] = gs.getText(how);
        }

        if(match.type != 0 && result > 0) {
            text[n++] = gs.getText(138) + " " + gs.getText(38) + match.prize;
            if((news & 2) != 0) {
                text[n++] = gs.getText(143);
            }

            if((news & 1) != 0 && s.professional) {
                text[n++] = gs.getText(142) + " " + s.rank;
            }

            text[n++] = gs.getText(144);
        }

        lines = new String[n];
        System.arraycopy(text, 0, lines, 0, n);
        GameScreen.soundPlayer.startSlot(1086);
        changeState(4);
    }

    public final void handleKey(int keys, int softKey) {
        GameScreen gs = GameScreen.getInstance();
        if(gs.paused || world == null) {
            return;
        }

        if(softKey == 64) {
            gs.clearSoftKeys();
            gs.showMoreGames();
        } else if(state == 1) {
            playerKeys(gs, keys);
        } else if(state == 2 && knockedDown == player && (keys & 0x1020) != 0) {
            player.struggle();
            gs.clearKeyBits(0x1020);
        } else if(state == 3 && stateTime > 2000L && (keys & 0x1020) != 0) {
            stateTime = 5000L;
        } else if(state == 4 && stateTime > 1500L && ((keys & 0x1020) != 0 || softKey != 0)) {
            changeState(5);
        } else if(state == LEAVE && softKey == 16) {
            result = -1;
            match.finish(-1, false, player);
            changeState(5);
        } else if(state == LEAVE && softKey == 32) {
            state = resumeState;
            gs.setSoftKeys(-1, 64);
            gs.clearKeyState();
            gs.clearSoftKeys();
        }
    }

    // the keys as the tutorial teaches them
    private void playerKeys(GameScreen gs, int keys) {
        Fighter p = player;
        int action = p.action;
        if(p.isKnockedDown() || action == 53 || action == 59 || action == 60) {
            return;
        }

        if(holding) {
            if((keys & 0x1020) == 0) {
                holding = false;
                if(p.isCharged()) {
                    int type = p.isHighAttack() ? (action == 43 ? 7 : 9) : (action == 42 ? 6 : 8);
                    p.attack((byte) type, p.getDirection(), true);
                }
            }
        } else if(action >= 0 && action <= 3) {
            if((keys & 0x1020) != 0) {
                p.attack((byte) (action == 1 || action == 3 ? 1 : 0), p.getDirection(), true);
                holding = true;
                holdTime = 0L;
            }

            for(int i = 0; i < PUNCHES.length; i += 2) {
                if((keys & PUNCHES[i]) != 0) {
                    p.attack((byte) PUNCHES[i + 1], p.getDirection(), true);
                    gs.clearKeyBits(PUNCHES[i]);
                }
            }

            if((keys & 0x800) != 0) {
                p.setAction(62);
                gs.clearKeyBits(0x800);
            }

            if((keys & 0x400) != 0) {
                p.attack((byte) (opponent.checkForward() ? 13 : 12), p.getDirection(), true);
                gs.clearKeyBits(0x400);
            }

            if((keys & 1) != 0) {
                p.defend();
                gs.clearKeyBits(1);
            }

            if((keys & 0x8010) != 0) {
                p.holdLeft();
            }

            if((keys & 0x10040) != 0) {
                p.holdRight();
            }
        }

        if((keys & 0x2004) != 0) {
            if(!p.checkForward()) {
                p.moveForward();
            } else if(p.action == 0 || p.action == 2) {
                p.setAction(59);
            }
            gs.clearKeyBits(0x2004);
        } else if((keys & 0x4100) != 0) {
            if(!p.checkBackward()) {
                p.moveBackward();
            } else if(p.action == 1 || p.action == 3) {
                p.setAction(59);
            }
            gs.clearKeyBits(0x4100);
        }

        if((keys & 0x10040) == 0) {
            p.rightHeld = false;
        }

        if((keys & 0x8010) == 0) {
            p.leftHeld = false;
        }
    }

    public final void changeState(int next) {
        GameScreen gs = GameScreen.getInstance();
        holding = false;
        switch(next) {
            case 0:
                roundTime = ROUND_TIME;
                knockedDown = null;
                wonBefore = roundsWon;
                downs[0] = 0;
                downs[1] = 0;
                landedBefore[0] = player.landed();
                landedBefore[1] = opponent.landed();
                health[0] = player.health;
                health[1] = opponent.health;
                GameScreen.updateCamera(true, player, opponent, cameraRig);
                break;
            case 1:
                if(state == 0) {
                    GameScreen.soundPlayer.startSlot(1001);
                }
                break;
            case 2:
                count = 0;
                GameScreen.soundPlayer.startSlot(1086);
                // three knockdowns in a round end the fight
                int who = knockedDown == player ? 0 : 1;
                if(++downs[who] >= 3) {
                    decide(-1 + 2 * who, 110);
                    return;
                }
                break;
            case 3:
                GameScreen.soundPlayer.startSlot(1001);
                // a round won by a cheat is not judged again
                if(roundsWon == wonBefore) {
                    int r = judge(player.landed() - landedBefore[0], downs[0], opponent.landed() - landedBefore[1],
                            downs[1]);
                    if(r > 0) {
                        ++roundsWon;
                    } else if(r < 0) {
                        ++roundsLost;
                    }
                }

                // back to the corners for the rest
                player.resetRound();
                opponent.resetRound();
                break;
            case 5:
                gs.fadeTo(0, 8, 66);
                break;
            case LEAVE:
                if(how != 0 || state == 5) {
                    changeState(5);
                    return;
                }

                resumeState = state;
                state = LEAVE;
                // only a career fight is recorded, so only there does leaving count as a loss
                gs.layoutText(match.type == 0 ? 159 : 27, gs.font, 116);
                gs.setSoftKeys(16, 32);
                gs.clearKeyState();
                gs.clearSoftKeys();
                return;
        }

        gs.setSoftKeys(-1, 64);
        state = next;
        stateTime = 0L;
        gs.clearKeyState();
        gs.clearSoftKeys();
    }

    public final void render(Graphics g) {
        GameScreen gs = GameScreen.getInstance();
        int w = gs.getWidth();
        int h = gs.getHeight();
        int top = GameScreen.uiSprites.spriteHeight(23, 0);
        int view = h - top - GameScreen.uiSprites.spriteHeight(44, 0);
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g, true, 0);
        g3d.setViewport(0, top, w, view);
        camera.setPerspective(65F, (float) w / view, 4F, 85F);
        g3d.render(world);
        g3d.releaseTarget();
        GameScreen.uiSprites.draw(g, 23, 0, 0, 0);
        bars(g, gs, player, match.playerCard, 4, Graphics.LEFT);
        bars(g, gs, opponent, match.opponentCard, w - 4, Graphics.RIGHT);
        gs.font.drawString(g, GameScreen.formatTime(roundTime), w >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        gs.font.drawString(g, round + "/" + match.rounds, w >> 1, 13, Graphics.HCENTER | Graphics.TOP);
        int x = w >> 1;
        int y = h >> 1;
        switch(state) {
            case 0:
                if(stateTime < 1200L) {
                    gs.titleFont.drawString(g, gs.getText(28) + " " + round, x, y, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    gs.drawText(g, 40, gs.titleFont, x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 2:
                gs.drawText(g, 41, gs.titleFont, x, top + 20, Graphics.HCENTER | Graphics.TOP);
                if(count > 0) {
                    g.drawImage(countImages[count - 1], x, y, Graphics.HCENTER | Graphics.VCENTER);
                }

                if(knockedDown == player) {
                    gs.drawText(g, 42, gs.font, x, y + 40, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 3:
                gs.drawPanel(g, '\u0001', x - 90, y - 40, 180, 70, stateTime < 2000L ? 120 : 121);
                gs.drawText(g, 146, gs.font, x, y - 15, Graphics.HCENTER | Graphics.TOP);
                gs.drawText(g, 145, gs.font, x, y + 5, Graphics.HCENTER | Graphics.TOP);
                for(int i = 0; i < 2; ++i) {
                    Fighter f = i == 0 ? player : opponent;
                    int fx = i == 0 ? x - 80 : x + 80;
                    int anchor = (i == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.TOP;
                    gs.font.drawString(g, 100 - pct(f.health, 100) + gs.getText(39), fx, y - 15, anchor);
                    gs.font.drawString(g, pct(f.energy, f.maxEnergy) + gs.getText(39), fx, y + 5, anchor);
                }
                break;
            case 4:
            case 5:
                if(lines == null) {
                    break;
                }

                int ph = 34 + 12 * lines.length;
                gs.drawPanel(g, '\u0001', x - 100, y - (ph >> 1), 200, ph, result > 0 ? 72 : result < 0 ? 88 : 119);
                for(int i = 0; i < lines.length; ++i) {
                    gs.font.drawString(g, lines[i], x, y - (ph >> 1) + 24 + 12 * i, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case LEAVE:
                gs.drawDialog(g, '\0', 120, -1, null, -1, -1);
                break;
        }

        gs.drawSoftKeys(g);
    }

    // a boxer's name over his damage and energy bars, from the left or the right edge
    private static void bars(Graphics g, GameScreen gs, Fighter f, Card card, int x, int anchor) {
        gs.font.drawString(g, card.getLastName(), x, 2, anchor | Graphics.TOP);
        int left = anchor == Graphics.LEFT ? x : x - 100;
        g.setColor(0x401010);
        g.fillRect(left, 14, 100, 4);
        g.fillRect(left, 19, 100, 3);
        g.setColor(0xD02020);
        int v = pct(f.health, 100);
        g.fillRect(anchor == Graphics.LEFT ? x : x - v, 14, v, 4);
        g.setColor(0xE0C020);
        v = pct(f.energy, f.maxEnergy);
        g.fillRect(anchor == Graphics.LEFT ? x : x - v, 19, v, 3);
    }

    private static int pct(int v, int max) {
        return Math.max(0, Math.min(100, 100 * v / Math.max(1, max)));
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

// 教学：二十项练习，之后自由对练
public final class ArcadeScene extends BaseScreen {

    private Fighter playerActor;

    private Fighter opponentActor;

    private Background background;

    private Camera camera = new Camera();

    private World world;

    private CameraController cameraRig = new CameraController();

    private int shakeTimer;

    private int markerTimer;

    private Image2D[] markerImages = new Image2D[4];

    private Sprite3D markerSprite;

    private int frameCount;

    private boolean holding;

    private long holdTime;

    private int pendingState;

    private int nextScreen;

    private int nextParam;

    private boolean inDrills;

    private int drillStage;

    private int drill;

    private int lastDrill;

    private boolean inStep;

    private int stepCount;

    private boolean inBlockedPunch;

    private int blockedPunchCount;

    private boolean inGroundState;

    private int groundCount;

    private boolean inCheer;

    private int cheerCount;

    private boolean inTaunt;

    private int tauntCount;

    private long drillElapsed;

    private int[] drillHints;

    public ArcadeScene(SpriteBank spriteBank) {
        drillStage = -1;
        cameraRig.camera = camera;
        // 每一轮对应的提示文本编号
        drillHints = new int[20];
        drillHints[0] = 77;
        drillHints[1] = 78;
        drillHints[2] = 79;
        drillHints[3] = 80;
        drillHints[5] = 81;
        drillHints[4] = 82;
        drillHints[6] = 83;
        drillHints[7] = 84;
        drillHints[8] = 85;
        drillHints[9] = 86;
        drillHints[10] = 87;
        drillHints[11] = 89;
        drillHints[12] = 90;
        drillHints[13] = 91;
        drillHints[14] = 92;
        drillHints[15] = 93;
        drillHints[16] = 94;
        drillHints[17] = 95;
        drillHints[19] = 96;
        drillHints[18] = 97;
    }

    public final void loadResources() {
        loadProgress = 1;
        playerActor = GameScreen.getFirstFighter();
        loadProgress = 5;
        playerActor.owner = this;
        Card playerCard = GameScreen.assetLoader.getPlayerCard();
        GameScreen.getInstance().gameSettings.applyTo(playerCard);
        playerActor.initialize();
        playerActor.load(10, playerCard);
        playerActor.makePlayer();
        playerActor.buildModel();
        loadProgress = 10;
        opponentActor = GameScreen.getSecondFighter();
        opponentActor.owner = this;
        Card opponentCard = GameScreen.assetLoader.getCard(GameScreen.assetLoader.getCount() - 1);
        loadProgress = 12;
        opponentActor.initialize();
        opponentActor.load(GameScreen.modelLoader.findModel("Career Guy"), opponentCard);
        opponentActor.makeOpponent();
        opponentActor.buildModel();
        loadProgress = 15;
        if (GameScreen.getInstance().isStopped()) {
            this.loaded = true;
        } else {
            world = GameScreen.getStage();
            loadProgress = 20;
            if (GameScreen.getInstance().isStopped()) {
                this.loaded = true;
            } else {
                GameScreen.uiSprites.load(GameScreen.resources, 24);
                loadProgress = 30;
                markerImages[0] = (Image2D) GameScreen.resources.loadModels(1054)[0];
                markerImages[1] = (Image2D) GameScreen.resources.loadModels(1055)[0];
                loadProgress = 40;
                markerImages[2] = (Image2D) GameScreen.resources.loadModels(1056)[0];
                markerImages[3] = (Image2D) GameScreen.resources.loadModels(1057)[0];
                loadProgress = 50;
                if (GameScreen.getInstance().isStopped()) {
                    this.loaded = true;
                } else {
                    playerActor.opponent = opponentActor;
                    playerActor.autoControl = false;
                    loadProgress = 55;
                    opponentActor.opponent = playerActor;
                    opponentActor.autoControl = false;
                    loadProgress = 60;
                    Node playerNode = playerActor.node;
                    loadProgress = 65;
                    Node opponentNode = opponentActor.node;
                    loadProgress = 70;
                    camera.setTranslation(0.0F, 10.0F, 20.0F);
                    world.addChild(camera);
                    world.setActiveCamera(camera);
                    GameScreen.createBackground(world, true, true);
                    loadProgress = 75;
                    if (GameScreen.getInstance().isStopped()) {
                        this.loaded = true;
                    } else {
                        playerActor.setAngle(5898240);
                        playerActor.setPosition(-327680, 0);
                        loadProgress = 77;
                        playerNode.setRenderingEnable(true);
                        world.addChild(playerNode);
                        loadProgress = 80;
                        opponentActor.setAngle(-5898240);
                        opponentActor.setPosition(327680, 0);
                        opponentNode.setRenderingEnable(true);
                        world.addChild(opponentNode);
                        loadProgress = 85;
                        if (GameScreen.getInstance().isStopped()) {
                            this.loaded = true;
                        } else {
                            markerSprite = GameScreen.createSprite(world, markerImages[0], false, true, 65);
                            this.loaded = true;
                            loadProgress = 90;
                            changeState(0);
                            this.ready = true;
                            loadProgress = 100;
                            GameScreen.collectGarbage(false);
                        }
                    }
                }
            }
        }
    }

    public final void pause() {
    }

    public final void exit() {
        if (playerActor != null) {
            playerActor.release();
        }
        if (opponentActor != null) {
            opponentActor.release();
        }
        world = null;
        playerActor = null;
        opponentActor = null;
        camera = null;
        background = null;
        markerImages[0] = null;
        markerImages[1] = null;
        markerImages[2] = null;
        markerImages[3] = null;
        markerSprite = null;
        GameScreen.collectGarbage(false);
    }

    public final void triggerShake() {
        shakeTimer = 500;
        GameScreen.getInstance().vibrate();
    }

    public final void showMarker(int x, int y, int z) {
        int offsetX = GameScreen.random.nextInt(32768) - 16384;
        int offsetY = GameScreen.random.nextInt(32768) - 16384;
        if (markerSprite != null) {
            markerSprite.setTranslation((x + offsetX) / 65536.0F, (y + offsetY) / 65536.0F, z / 65536.0F);
            markerSprite.setScale(3.0F, 3.0F, 1.0F);
            markerSprite.setRenderingEnable(true);
        }
        if (markerTimer <= 0) {
            if (markerSprite != null) {
                markerSprite.setImage(markerImages[0]);
            }
            markerTimer = 160;
        }
    }

    public final void update(long elapsed) {
        stateTime += elapsed;
        if (shakeTimer > 0) {
            int shakeOffset = GameScreen.random.nextInt(65536) - 32768;
            if (shakeTimer <= 0) {
                shakeOffset = 0;
            }
            cameraRig.setOffset(0, 0, 0, 0, shakeOffset, 0);
            shakeTimer = (int) (shakeTimer - elapsed);
        } else {
            cameraRig.reset();
            shakeTimer = 0;
        }

        if (markerTimer >= 0) {
            if (elapsed > 40L) {
                markerTimer -= 40;
            } else {
                markerTimer = (int) (markerTimer - elapsed);
            }

            if (markerTimer < 0) {
                markerTimer = -1;
                if (markerSprite != null) {
                    markerSprite.setRenderingEnable(false);
                }
            } else if (markerTimer < 40) {
                if (markerSprite != null) {
                    markerSprite.setImage(markerImages[3]);
                }
            } else if (markerTimer < 80) {
                if (markerSprite != null) {
                    markerSprite.setImage(markerImages[2]);
                }
            } else if (markerTimer < 120 && markerSprite != null) {
                markerSprite.setImage(markerImages[1]);
            }
        }

        if (GameScreen.getInstance().isFadeFinished()) {
            GameScreen.getInstance().reverseFade();
            changeState(pendingState);
        }

        switch (state) {
            case 4:
                // 按住攻击键蓄力
                if (holding) {
                    holdTime += elapsed;
                    if (holdTime > 600L && !playerActor.isCharged() && playerActor.energy > 0) {
                        if (playerActor.action != 1 && playerActor.action != 3) {
                            if (playerActor.action == 0 || playerActor.action == 2) {
                                playerActor.setAction(42);
                            }
                        } else {
                            playerActor.setAction(40);
                        }
                    }

                    if (playerActor.isActionFinished()) {
                        holding = false;
                        if (playerActor.action == 43) {
                            playerActor.attack((byte) 7, playerActor.getDirection(), false);
                        } else {
                            playerActor.attack((byte) 9, playerActor.getDirection(), false);
                        }
                    }
                }

                if (playerActor != null) {
                    playerActor.prepareFrame();
                    playerActor.update(elapsed);
                }

                if (opponentActor != null) {
                    opponentActor.prepareFrame();
                    if (inDrills) {
                        opponentActor.updateTutorial(drill, elapsed);
                    } else {
                        opponentActor.updateAi(elapsed);
                    }
                    opponentActor.update(elapsed);
                }

                if (inDrills) {
                    if (drill == 6) {
                        drillElapsed += elapsed;
                    }

                    if (inStep) {
                        if (playerActor.action != 2 && playerActor.action != 3) {
                            inStep = false;
                        }
                    } else if (playerActor.action == 2 || playerActor.action == 3) {
                        inStep = true;
                        ++stepCount;
                    }

                    if (inBlockedPunch) {
                        if (playerActor.action != 60) {
                            inBlockedPunch = false;
                        }
                    } else if (playerActor.action == 60) {
                        inBlockedPunch = true;
                        ++blockedPunchCount;
                    }

                    if (inGroundState) {
                        if (!playerActor.isKnockedDown()) {
                            inGroundState = false;
                        }
                    } else if (playerActor.isKnockedDown()) {
                        inGroundState = true;
                        ++groundCount;
                    }

                    if (inCheer) {
                        if (playerActor.action != 29) {
                            inCheer = false;
                        }
                    } else if (playerActor.action == 29) {
                        inCheer = true;
                        ++cheerCount;
                    }

                    if (inTaunt) {
                        if (playerActor.action != 62) {
                            inTaunt = false;
                        }
                    } else if (playerActor.action == 62) {
                        inTaunt = true;
                        ++tauntCount;
                    }

                    if (canAdvanceDrill()) {
                        advanceDrill();
                    }
                } else if (drillElapsed > 0L) {
                    if (drillElapsed > 800L) {
                        drillElapsed = 800L;
                    }

                    drillElapsed -= elapsed;
                }

                GameScreen.updateCamera(false, playerActor, opponentActor, cameraRig);
                cameraRig.update(elapsed);
                break;
            default:
                break;
        }

    }

    // 画面渲染处理
    public final void render(Graphics graphics) {
        if (state == 0) {
            GameScreen.uiSprites.draw(graphics, 1, 0, 0, 0);
            GameScreen.getInstance().drawText(graphics, 11, GameScreen.getInstance().titleFont, GameScreen.getInstance().getWidth() >> 1, 25, 33);
            GameScreen.getInstance().drawCachedText(graphics, 13, GameScreen.getInstance().font, 132, 10, GameScreen.getInstance().getWidth() >> 1, 55, 17);
        } else {
            Graphics3D g3d = Graphics3D.getInstance();
            int topHeight;
            if ((topHeight = GameScreen.uiSprites.spriteHeight(23, 0)) < 0) {
                topHeight = 0;
            }
            int bottomHeight = GameScreen.uiSprites.spriteHeight(44, 0);
            int width = GameScreen.getInstance().getWidth();
            int height = GameScreen.getInstance().getHeight() - topHeight - bottomHeight;
            g3d.bindTarget(graphics, true, 0);
            g3d.setViewport(0, topHeight - 1, width, height + 1);
            if (background != null) {
                background.setColor(0);
                background.setColorClearEnable(false);
            }

            camera.setPerspective(65.0F, (float) width / height, 4.0F, 85.0F);
            int[] screenPosition = new int[2];
            playerActor.updateScreenPosition(screenPosition);
            opponentActor.updateScreenPosition(screenPosition);
            g3d.render(world);
            g3d.releaseTarget();
            drawHud(graphics);
        }

        GameScreen.getInstance().drawSoftKeys(graphics);
        ++frameCount;
    }

    public final void handleKey(int keys, int keyCode) {
        if (GameScreen.getInstance().paused) {
            return;
        }
        int reopenMenu = 0;
        if (keyCode == 64) {
            reopenMenu = 1;
            GameScreen.getInstance().clearSoftKeys();
        } else if (state == 0) {
            if ((keys & 0x1000) <= 0 && (keys & 0x20) <= 0 && keyCode != 2) {
                if (keyCode == 8) {
                    GameScreen.getInstance().showMoreGames();
                }
            } else {
                changeState(4);
                drillStage = 5;
                startDrills(0, 19);
            }
        } else if (state == 4 && playerActor != null && !playerActor.isKnockedDown()
                && playerActor.action != 53 && playerActor.action != 59 && playerActor.action != 60) {
            if (holding) {
                if ((keys & 0x1020) == 0) {
                    holding = false;
                    if (playerActor.isCharged()) {
                        if (playerActor.isHighAttack()) {
                            if (playerActor.action == 43) {
                                playerActor.attack((byte) 7, playerActor.getDirection(), true);
                            } else {
                                playerActor.attack((byte) 9, playerActor.getDirection(), true);
                            }
                        } else if (playerActor.action == 42) {
                            playerActor.attack((byte) 6, playerActor.getDirection(), true);
                        } else {
                            playerActor.attack((byte) 8, playerActor.getDirection(), true);
                        }
                    }
                }
            } else if (playerActor.action == 1 || playerActor.action == 3 || playerActor.action == 0 || playerActor.action == 2) {
                if ((keys & 0x1020) != 0) {
                    if (playerActor.action != 1 && playerActor.action != 3) {
                        if (playerActor.action == 0 || playerActor.action == 2) {
                            playerActor.attack((byte) 0, playerActor.getDirection(), true);
                        }
                    } else {
                        playerActor.attack((byte) 1, playerActor.getDirection(), true);
                    }
                    holding = true;
                    holdTime = 0L;
                }

                if ((keys & 2) != 0) {
                    playerActor.attack((byte) 7, playerActor.getDirection(), true);
                    GameScreen.getInstance().clearKeyBits(2);
                }

                if ((keys & 0x80) != 0) {
                    playerActor.attack((byte) 9, playerActor.getDirection(), true);
                    GameScreen.getInstance().clearKeyBits(128);
                }

                if ((keys & 8) != 0) {
                    playerActor.attack((byte) 6, playerActor.getDirection(), true);
                    GameScreen.getInstance().clearKeyBits(8);
                }

                if ((keys & 0x200) != 0) {
                    playerActor.attack((byte) 8, playerActor.getDirection(), true);
                    GameScreen.getInstance().clearKeyBits(512);
                }

                if ((keys & 0x800) != 0) {
                    playerActor.setAction(62);
                    GameScreen.getInstance().clearKeyBits(2048);
                }

                // 点击攻击按钮
                if ((keys & 0x400) != 0) {
                    if (opponentActor.checkForward()) {
                        playerActor.attack((byte) 13, playerActor.getDirection(), true);
                    } else {
                        playerActor.attack((byte) 12, playerActor.getDirection(), true);
                    }
                    GameScreen.getInstance().clearKeyBits(1024);
                }

                if ((keys & 1) != 0) {
                    playerActor.defend();
                    GameScreen.getInstance().clearKeyBits(1);
                }

                if ((keys & 0x8010) != 0) {
                    playerActor.holdLeft();
                }

                if ((keys & 0x10040) != 0) {
                    playerActor.holdRight();
                }
            }

            if ((keys & 0x2004) != 0) {
                if (playerActor.checkForward()) {
                    if (playerActor.action == 0 || playerActor.action == 2) {
                        playerActor.setAction(59);
                    }
                } else {
                    playerActor.moveForward();
                }
                GameScreen.getInstance().clearKeyBits(8196);
            } else if ((keys & 0x4100) > 0) {
                if (playerActor.checkBackward()) {
                    if (playerActor.action == 1 || playerActor.action == 3) {
                        playerActor.setAction(59);
                    }
                } else {
                    // 后退
                    playerActor.moveBackward();
                }
                GameScreen.getInstance().clearKeyBits(16640);
            }

            if (playerActor != null && (keys & 0x10040) == 0) {
                playerActor.rightHeld = false;
            }

            if (playerActor != null && (keys & 0x8010) == 0) {
                playerActor.leftHeld = false;
            }
        }

        if (reopenMenu != 0) {
            GameScreen.getInstance().showMoreGames();
        }
    }

    public final void changeState(int state) {
        if (this.state == 4) {
            holding = false;
            holdTime = 0L;
        }

        switch (state) {
            case 0:
                GameScreen.getInstance().setSoftKeys(2, 64);
                GameScreen.getInstance().layoutText(13, GameScreen.getInstance().font, 132);
                break;
            case 4:
                holding = false;
                holdTime = 0L;
                GameScreen.getInstance().setSoftKeys(-1, 64);
                playerActor.resetRound();
                opponentActor.resetRound();
                playerActor.prepareFrame();
                opponentActor.prepareFrame();
                playerActor.resetStats();
                opponentActor.resetStats();
                if (!inDrills) {
                    GameScreen.getInstance().layoutText(98, GameScreen.getInstance().font, GameScreen.getInstance().getWidth());
                }

                holding = false;
                holdTime = 0L;
                break;
            case 20:
                this.state = state;
                stateTime = 0L;
                nextParam = 7;
                nextScreen = 0;
                this.changeState(23);
                return;
            case 23:
                if (nextParam != -1) {
                    GameScreen.getInstance().setScreen(nextScreen, nextParam);
                    return;
                }
                GameScreen.getInstance().setScreen(nextScreen, -1);
                return;
            default:
                break;
        }

        this.state = state;
        stateTime = 0L;
        GameScreen.getInstance().clearKeyState();
        GameScreen.getInstance().clearSoftKeys();
        GameScreen.collectGarbage(false);
    }

    private void drawHud(Graphics graphics) {
        int topHeight = GameScreen.uiSprites.spriteHeight(24, 0);
        int bottomHeight = GameScreen.uiSprites.spriteHeight(38, 0);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.getInstance().getWidth(), topHeight);
        graphics.fillRect(0, GameScreen.getInstance().getHeight() - bottomHeight, GameScreen.getInstance().getWidth(), bottomHeight);
        if (!GameScreen.getInstance().paused) {
            if (inDrills && drillStage >= 0 && drillStage == 5) {
                if (drill == 6) {
                    int slide = MathUtil.scale(MathUtil.clamp(0, 800, (int) drillElapsed), 58);
                    GameScreen.uiSprites.draw(graphics, 24, 0, 68 - slide, 0);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameScreen.getInstance().getWidth() - slide, topHeight);
                    drawBorder(graphics, 0, 0, GameScreen.getInstance().getWidth() - slide, topHeight);
                    GameScreen.getInstance().drawText(graphics, 12, GameScreen.getInstance().font, GameScreen.getInstance().getWidth() - slide + 58 - 1, 8, 24);
                    GameScreen.getInstance().font.drawString(graphics, Integer.toString(stepCount), GameScreen.getInstance().getWidth() - slide + 58 - 1, 19, 24);
                } else {
                    drawBorder(graphics, 0, 0, GameScreen.getInstance().getWidth(), topHeight);
                }

                int textX = GameScreen.getInstance().getWidth() - 10;
                if (drill == 6) {
                    textX = GameScreen.getInstance().getWidth() - 5 - 63;
                }

                GameScreen.getInstance().drawCachedText(graphics, drillHints[drill], GameScreen.getInstance().font, textX, GameScreen.getInstance().font.lineHeight + 1, 5, 5, 20);
                return;
            }

            if (drillElapsed > 0L) {
                int slide = MathUtil.scale(MathUtil.clamp(0, 800, (int) drillElapsed), 58);
                GameScreen.uiSprites.draw(graphics, 24, 0, 68 - slide, 0);
                GameScreen.getInstance().drawPanel(graphics, '\u0002', 0, 0, GameScreen.getInstance().getWidth() - slide, topHeight, -1);
                return;
            }

            drawBorder(graphics, 0, 0, GameScreen.getInstance().getWidth(), topHeight);
            int textX = GameScreen.getInstance().getWidth() - 10;
            GameScreen.getInstance().drawCachedText(graphics, 99, GameScreen.getInstance().font, textX, GameScreen.getInstance().font.lineHeight + 1, 5, 5, 20);
        }

    }

    private boolean canAdvanceDrill() {
        switch (drill) {
            case 0:
                if (playerActor.getCount(0, 0) > 0 && !playerActor.isBusy()) {
                    return true;
                }
                return false;
            case 1:
                if (playerActor.hitCount > 3) {
                    return true;
                }
                return false;
            case 2:
                if (playerActor.getCount(3, 0) > 0 && !playerActor.isBusy()) {
                    return true;
                }
                return false;
            case 3:
                if (playerActor.hitCount > 3) {
                    return true;
                }
                return false;
            case 4:
            case 5:
                if (stepCount > 0 && !inStep) {
                    return true;
                }
                return false;
            case 6:
                if (stepCount >= 10 && !inStep) {
                    return true;
                }
                return false;
            case 7:
                if (playerActor.getCount(1, 0) > 0 && !playerActor.isBusy()) {
                    return true;
                }
                return false;
            case 8:
                if (playerActor.getCount(2, 0) > 0 && !playerActor.isBusy()) {
                    return true;
                }
                return false;
            case 9:
                if (playerActor.getCount(4, 0) > 0 && !playerActor.isBusy()) {
                    return true;
                }
                return false;
            case 10:
                if (playerActor.getCount(5, 0) > 0 && !playerActor.isBusy()) {
                    return true;
                }
                return false;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (blockedPunchCount > 0 && !inBlockedPunch) {
                    return true;
                }
                return false;
            case 17:
                if (groundCount > 0 && !inGroundState) {
                    return true;
                }
                return false;
            case 18:
                if (tauntCount > 0) {
                    return true;
                }
                return false;
            case 19:
                if (cheerCount > 0 && !inCheer) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    private void startDrills(int drill, int lastDrill) {
        this.inDrills = true;
        this.drill = drill;
        this.lastDrill = lastDrill;
        this.inStep = false;
        this.stepCount = 0;
        this.inBlockedPunch = false;
        this.blockedPunchCount = 0;
        this.inGroundState = false;
        this.groundCount = 0;
        this.inCheer = false;
        this.cheerCount = 0;
        this.inTaunt = false;
        this.tauntCount = 0;
        this.drillElapsed = 0L;
        playerActor.resetStats();
        opponentActor.resetStats();
        if (drill == 6) {
            GameScreen.getInstance().layoutText(this.drillHints[drill], GameScreen.getInstance().font, GameScreen.getInstance().getWidth() - 5 - 63);
            return;
        }
        GameScreen.getInstance().layoutText(this.drillHints[drill], GameScreen.getInstance().font, GameScreen.getInstance().getWidth() - 10);
    }

    // 轮次处理
    private void advanceDrill() {
        if (++drill > lastDrill) {
            GameScreen.getInstance().layoutText(99, GameScreen.getInstance().font, GameScreen.getInstance().getWidth() - 10);
            this.drillStage = -1;
            this.inDrills = false;
        } else {
            inStep = false;
            stepCount = 0;
            inBlockedPunch = false;
            blockedPunchCount = 0;
            inGroundState = false;
            groundCount = 0;
            inCheer = false;
            cheerCount = 0;
            inTaunt = false;
            tauntCount = 0;
            playerActor.recover();
            playerActor.resetStats();
            opponentActor.resetStats();
            drillElapsed = 0L;
            if (drill == 6) {
                GameScreen.getInstance().layoutText(drillHints[drill], GameScreen.getInstance().font, GameScreen.getInstance().getWidth() - 5 - 63);
            } else {
                GameScreen.getInstance().layoutText(drillHints[drill], GameScreen.getInstance().font, GameScreen.getInstance().getWidth() - 10);
            }

        }
    }

    private void drawBorder(Graphics g, int x, int y, int width, int height) {
        g.setColor(10420226);
        g.drawRect(x, y, width, height);
        g.setColor(16716800);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(10420226);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;

public final class TitleScene extends BaseScreen {
  private int[] statLabels;            // stat label text ids
  private Card[] boxers;               // boxers' cards (the career boxer last)
  private Fighter leftFighter;         // left 3D fighter
  private Fighter rightFighter;        // right 3D fighter
  private boolean leftChosen;          // left boxer picked: it turns aside and stands still
  private boolean rightChosen;         // right boxer picked: it turns aside and stands still
  private boolean matchStarting;       // the match starts a second after the right pick
  private int[] modelIds;              // boxers' 3D model IDs
  private int cooldown;                // cooldown timer (ms)
  private int delayFrames;             // frames before a newly picked boxer is loaded
  private int leftAngle;               // left Y rotation angle (fixed-point)
  private int rightAngle;              // right Y rotation angle (fixed-point)
  private int quitCursor;              // quit confirm cursor: 0 quit, 1 back
  private int savedState;              // state before the quit confirm
  private int leftIndex;               // selected left boxer index
  private int rightIndex;              // selected right boxer index
  private int savedSlot;               // settings value written back at match start
  private Background background;       // 3D background
  private Camera camera;               // 3D camera
  private CameraController cameraRig;  // places the camera
  private boolean leftPressed;         // left arrow pressed visual
  private boolean rightPressed;        // right arrow pressed visual
  private int pendingState;            // state entered when the fade finishes
  private int nextScreen;              // screen that state 15 opens
  private int nextParam;               // its parameter
  private static final int[] LANGUAGE_NAMES;  // language menu text ids
  public static final int LANGUAGE_COUNT;
  private int menuCursor;              // menu cursor position

  /** Creates a new title scene. */
  public TitleScene() {
    this.statLabels = new int[5];
    this.boxers = null;
    this.leftFighter = null;
    this.rightFighter = null;
    this.leftChosen = false;
    this.rightChosen = false;
    this.matchStarting = false;
    this.modelIds = null;
    this.cooldown = 0;
    this.delayFrames = 0;
    this.leftAngle = 1769472;
    this.rightAngle = -1769472;
    this.quitCursor = 0;
    this.savedState = 0;
    this.leftIndex = 0;
    this.rightIndex = 0;
    this.savedSlot = 0;
    this.background = null;
    this.camera = null;
    this.cameraRig = null;
    this.leftPressed = false;
    this.rightPressed = false;
    this.pendingState = -1;
    this.nextScreen = -1;
    this.nextParam = -1;
    this.menuCursor = 0;

    this.state = 0;

    if (GameScreen.getInstance().titleState != -1) {
      this.state = GameScreen.getInstance().titleState;
    }

    this.statLabels[0] = 19;
    this.statLabels[1] = 20;
    this.statLabels[2] = 21;
    this.statLabels[3] = 22;
    this.statLabels[4] = 23;
    this.leftIndex = GameScreen.getInstance().gameSettings.selectedFighter;
    this.rightIndex = GameScreen.getInstance().gameSettings.selectedOpponent;
    this.savedSlot = GameScreen.getInstance().gameSettings.selectedGlove;
  }

  public final void loadResources() {
    this.loadProgress = 0;
    GameScreen.getInstance().repaint();

    GameScreen.uiSprites.load(GameScreen.resources, 16);
    GameScreen.uiSprites.load(GameScreen.resources, 18);
    GameScreen.uiSprites.load(GameScreen.resources, 15);
    GameScreen.uiSprites.load(GameScreen.resources, 17);
    GameScreen.uiSprites.load(GameScreen.resources, 43);
    GameScreen.uiSprites.load(GameScreen.resources, 45);


    this.camera = new Camera();
    this.background = new Background();
    this.background.setColorClearEnable(true);
    this.loadProgress = 10;

    if (GameScreen.getInstance().isStopped()) {
      this.loaded = true;
      return;
    }

    GameScreen.getInstance().repaint();

    int count = 0;
    for (int i = 0; i < GameScreen.assetLoader.getCount(); i++) {
      Card c = GameScreen.assetLoader.getCard(i);
      if (GameScreen.modelLoader.findModel(c.getLastName()) >= 0) {
        count++;
      }
    }

    this.loadProgress = 20;
    GameScreen.getInstance().repaint();

    if (GameScreen.getInstance().gameSettings.careerStarted) {
      count++;
    }

    this.boxers = new Card[count];
    this.modelIds = new int[count];
    this.loadProgress = 35;

    if (GameScreen.getInstance().isStopped()) {
      this.loaded = true;
      return;
    }

    GameScreen.getInstance().repaint();

    int idx = 0;
    for (int i = 0; i < GameScreen.assetLoader.getCount(); i++) {
      Card c = GameScreen.assetLoader.getCard(i);
      int id;
      if ((id = GameScreen.modelLoader.findModel(c.getLastName())) >= 0) {
        this.boxers[idx] = c;
        this.modelIds[idx] = id;
        idx++;
      }
    }

    this.loadProgress = 55;

    if (GameScreen.getInstance().isStopped()) {
      this.loaded = true;
      return;
    }

    GameScreen.getInstance().repaint();

    if (GameScreen.getInstance().gameSettings.careerStarted) {
      this.modelIds[count - 1] = GameScreen.modelLoader.findModel("Career Guy");
      this.boxers[count - 1] = GameScreen.getInstance().gameSettings.buildProfile();
    }

    if (!GameScreen.getInstance().gameSettings.inCareer && GameScreen.getInstance().gameSettings.selectedFighter >= 0 && GameScreen.getInstance().gameSettings.selectedOpponent >= 0) {
      GameScreen.getFirstFighter().owner = this;
      GameScreen.getFirstFighter().load(this.modelIds[GameScreen.getInstance().gameSettings.selectedFighter], this.boxers[GameScreen.getInstance().gameSettings.selectedFighter]);
      this.loadProgress = 65;

      if (GameScreen.getInstance().isStopped()) {
        this.loaded = true;
        return;
      }

      GameScreen.getInstance().repaint();

      GameScreen.getSecondFighter().owner = this;
      GameScreen.getSecondFighter().load(this.modelIds[GameScreen.getInstance().gameSettings.selectedOpponent], this.boxers[GameScreen.getInstance().gameSettings.selectedOpponent]);
    }

    this.loadProgress = 80;

    if (GameScreen.getInstance().isStopped()) {
      this.loaded = true;
      return;
    }

    this.cameraRig = new CameraController();
    this.cameraRig.camera = this.camera;
    this.loadProgress = 100;

    this.ready = true;
    this.released = false;
    GameScreen.collectGarbage(false);
  }

  public final void pause() {
  }

  public final void exit() {
    this.ready = false;

    this.modelIds = null;
    this.boxers = null;
    this.background = null;
    this.camera = null;
    this.cameraRig = null;
    this.leftFighter = null;
    this.rightFighter = null;

    this.released = true;
    GameScreen.collectGarbage(false);
  }

  public final void update(long delta) {
    if (!this.ready) {
      return;
    }

    if (this.delayFrames < 1) {
      if (this.leftIndex >= 0 && (this.state == 7 || this.state == 9) && this.leftFighter == null) {
        GameScreen.getFirstFighter().owner = this;
        GameScreen.getFirstFighter().load(this.modelIds[this.leftIndex], this.boxers[this.leftIndex]);
        this.leftFighter = GameScreen.getFirstFighter();
        this.leftFighter.setActive(true);
        this.leftFighter.playAnimation(1);
      }

      if (this.rightIndex >= 0 && (this.state == 7 || this.state == 9) && this.rightFighter == null) {
        GameScreen.getSecondFighter().owner = this;
        GameScreen.getSecondFighter().load(this.modelIds[this.rightIndex], this.boxers[this.rightIndex]);
        this.rightFighter = GameScreen.getSecondFighter();
        this.rightFighter.setActive(true);
        this.rightFighter.playAnimation(1);
      }
    } else {
      this.delayFrames--;
    }

    this.stateTime += delta;

    GameScreen.uiSprites.update(delta);

    if (GameScreen.getInstance().isFadeFinished()) {
      GameScreen.getInstance().reverseFade();
      changeState(this.pendingState);
    }

    int s = this.state;
    if (s == 7 || s == 9) {
      int action = 0;

      if (this.leftChosen && s != 7) {
        action = 2;
        if (this.leftAngle < 4915200) {
          this.leftAngle = this.leftAngle + ColorUtil.fixedMul((int) (delta << 16), 13107);
        }

        if (this.leftAngle > 4915200) {
          this.leftAngle = 4915200;
        }
      } else if (s == 7) {
        action = 1;
        if (this.leftAngle > 1769472) {
          this.leftAngle = this.leftAngle - ColorUtil.fixedMul((int) (delta << 16), 13107);
        }

        if (this.leftAngle < 1769472) {
          this.leftAngle = 1769472;
        }
      }

      updateFighter(delta, this.leftIndex, this.leftFighter, (char) action);
      action = 0;

      if (this.rightChosen) {
        action = 2;
        if (this.rightAngle > -4915200) {
          this.rightAngle = this.rightAngle - ColorUtil.fixedMul((int) (delta << 16), 13107);
        }

        if (this.rightAngle < -4915200) {
          this.rightAngle = -4915200;
        }
      } else {
        if (s == 9) {
          action = 1;
        }

        if (this.rightAngle < -1769472) {
          this.rightAngle = this.rightAngle + ColorUtil.fixedMul((int) (delta << 16), 13107);
        }

        if (this.rightAngle > -1769472) {
          this.rightAngle = -1769472;
        }
      }

      updateFighter(delta, this.rightIndex, this.rightFighter, (char) action);

      if (s == 9 && this.matchStarting && this.stateTime > 1000L) {
        if (!GameScreen.getInstance().fading) {
          GameScreen.getInstance().overrideBusy = false;
          GameScreen.getInstance().matchManager = null;
          GameScreen.getInstance().matchManager = new MatchManager(0, this.modelIds[this.leftIndex], this.leftFighter, this.boxers[this.leftIndex], this.modelIds[this.rightIndex], this.rightFighter, this.boxers[this.rightIndex], 0, 0, 0, false, 0, 0, 6);
          GameScreen.getInstance().gameSettings.selectedGlove = this.savedSlot;
          GameScreen.getInstance().gameSettings.selectedFighter = this.leftIndex;
          GameScreen.getInstance().gameSettings.selectedOpponent = this.rightIndex;
          GameScreen.getInstance().gameSettings.save();
          this.nextParam = -1;
          this.nextScreen = 1;
          this.pendingState = 15;
          GameScreen.getInstance().fadeTo(0, 8, 66);
          GameScreen.getInstance().titleState = 7;
        }
      }
    }
  }

  private void paintMenu(Graphics g) {
    GameScreen.uiSprites.draw(g, 1, 0, 0, 0);
    GameScreen.getInstance().drawText(g, 158, GameScreen.getInstance().labelFont, 24, 17, 20);
    int cy = 70;
    GameScreen.getInstance().drawBar(g, 26, cy + 16 * this.menuCursor - 2, 100, 0);

    for (int i = 0; i < LANGUAGE_COUNT; i++) {
      GameScreen.getInstance().drawText(g, LANGUAGE_NAMES[i], GameScreen.getInstance().labelFont, 15 << 1, cy + 16 * i, 20);
    }
  }

  private void paintTitle(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
    GameScreen.uiSprites.draw(g, 43, 0, 0, 0);

    if (this.state == 16) {
      int[] off = new int[1];
      off[0] = 70;
      GameScreen.getInstance().drawMenu(g, '\u0002', 132, 140, off, -1, -1);
    } else if (this.stateTime % 1000L < 450L) {
      int xOff = 0;
      int language = GameScreen.getInstance().gameSettings.language;

      if (language == 0) {
        xOff = 86;
      } else if (language == 1 || language == 2 || language == 4) {
        xOff = 92;
      } else if (language == 3) {
        xOff = 72;
      } else {
        xOff = GameScreen.getInstance().getWidth() >> 2;
      }

      GameScreen.getInstance().drawText(g, 139, GameScreen.getInstance().labelFont, xOff + 40, 226, 20);
    }
  }

  private void paintPick(Graphics g) {
    if (g == null) return;
    int s = this.state;
    GameScreen.uiSprites.draw(g, 1, 0, 0, 0);
    GameScreen.uiSprites.draw(g, 1, 0, 0, 0);

    Graphics3D g3d = Graphics3D.getInstance();
    g3d.bindTarget(g);
    g3d.setViewport(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
    this.background.setImage(null);
    this.background.setColorClearEnable(false);
    this.background.setDepthClearEnable(true);
    this.cameraRig.setView(262144, 262144, 655360, 262144, 249856, 0);
    this.background.setColorClearEnable(false);
    this.camera.setPerspective(65.0F, (float) GameScreen.getInstance().getWidth() / GameScreen.getInstance().getHeight(), 6.0F, 85.0F);
    g3d.clear(this.background);

    if (this.leftIndex >= 0 && this.leftFighter != null) {
      Node model = this.leftFighter.node;
      if (model != null) {
        model.setOrientation(this.leftAngle / 65536.0F, 0.0F, 1.0F, 0.0F);
        model.setTranslation(0.0F, 0.0F, 0.0F);
      }
      this.leftFighter.render(g3d, this.camera);
    }

    this.cameraRig.setView(-262144, 262144, 655360, -262144, 249856, 0);

    if (this.rightIndex >= 0 && this.rightFighter != null) {
      Node model = this.rightFighter.node;
      if (model != null) {
        model.setOrientation(this.rightAngle / 65536.0F, 0.0F, 1.0F, 0.0F);
        model.setTranslation(0.0F, 0.0F, 0.0F);
      }
      this.rightFighter.render(g3d, this.camera);
    }

    g3d.releaseTarget();
    GameScreen.uiSprites.draw(g, 45, 0, GameScreen.getInstance().getWidth() >> 1, GameScreen.getInstance().getHeight() >> 2);

    int statY = 0;
    int nameY = 0;


    if (this.leftIndex >= 0) {
      if (s == 7) {
        g.setColor(8169128);
        g.fillRect(6, 128, 94, 84);
        g.setColor(7375500);
        g.fillRect(7, 129, 92, 82);
      } else {
        g.setColor(1984614);
        g.fillRect(6, 128, 94, 84);
      }

      g.setColor(-16777216);
      g.fillRect(8, 130, 90, 80);
      g.setColor(-6094336);
      g.fillRect(8, 130, 90, 20);
      g.setColor(-11992064);
      g.fillRect(9, 131, 88, 18);
      GameScreen.getInstance().font.drawString(g, this.boxers[this.leftIndex].getFirstName(), 10, 132, 20);
      nameY = 134 + GameScreen.getInstance().font.lineHeight;
      GameScreen.getInstance().font.drawString(g, this.boxers[this.leftIndex].getLastName(), 10, nameY, 20);

      statY = 152;


      GameScreen.getInstance().drawText(g, 19, GameScreen.getInstance().font, 10, statY, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.leftIndex].power), 96, statY, 24);
      GameScreen.getInstance().drawText(g, 20, GameScreen.getInstance().font, 10, statY + 8, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.leftIndex].speed), 96, statY + 8, 24);
      GameScreen.getInstance().drawText(g, 21, GameScreen.getInstance().font, 10, statY + 16, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.leftIndex].defense), 96, statY + 16, 24);
      GameScreen.getInstance().drawText(g, 22, GameScreen.getInstance().font, 10, statY + 24, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.leftIndex].chin), 96, statY + 24, 24);
      GameScreen.getInstance().drawText(g, 23, GameScreen.getInstance().font, 10, statY + 32, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.leftIndex].stamina), 96, statY + 32, 24);

      if (this.leftFighter == null) {
        GameScreen.getInstance().drawText(g, 24, GameScreen.getInstance().labelFont, 10, 65, 20);
      }

    }

    int rx = GameScreen.getInstance().getWidth() - 8 - 90;
    int cardW = 90;

    if (this.rightIndex >= 0) {
      if (s == 9) {
        g.setColor(8169128);
        g.fillRect(rx - 2, 128, 94, 84);
        g.setColor(7375500);
        g.fillRect(rx - 1, 129, 92, 82);
      } else {
        g.setColor(1984614);
        g.fillRect(rx - 2, 128, 94, 84);
      }

      g.setColor(-16777216);
      g.fillRect(rx, 130, 90, 80);
      g.setColor(-6094336);
      g.fillRect(rx, 130, 90, 20);
      g.setColor(-11992064);
      g.fillRect(rx + 1, 131, 88, 18);
      GameScreen.getInstance().font.drawString(g, this.boxers[this.rightIndex].getFirstName(), rx + 2, 132, 20);
      nameY = 134 + GameScreen.getInstance().font.lineHeight;
      GameScreen.getInstance().font.drawString(g, this.boxers[this.rightIndex].getLastName(), rx + 2, nameY, 20);

      statY = 152;


      GameScreen.getInstance().drawText(g, 19, GameScreen.getInstance().font, rx + 2, statY, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.rightIndex].power), rx + cardW - 2, statY, 24);
      GameScreen.getInstance().drawText(g, 20, GameScreen.getInstance().font, rx + 2, statY + 8, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.rightIndex].speed), rx + cardW - 2, statY + 8, 24);
      GameScreen.getInstance().drawText(g, 21, GameScreen.getInstance().font, rx + 2, statY + 16, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.rightIndex].defense), rx + cardW - 2, statY + 16, 24);
      GameScreen.getInstance().drawText(g, 22, GameScreen.getInstance().font, rx + 2, statY + 24, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.rightIndex].chin), rx + cardW - 2, statY + 24, 24);
      GameScreen.getInstance().drawText(g, 23, GameScreen.getInstance().font, rx + 2, statY + 32, 20);
      GameScreen.getInstance().font.drawString(g, Integer.toString(this.boxers[this.rightIndex].stamina), rx + cardW - 2, statY + 32, 24);

      if (this.rightFighter == null) {
        GameScreen.getInstance().drawText(g, 24, GameScreen.getInstance().labelFont, GameScreen.getInstance().getWidth() - 10, 65, 24);
      }
    }

    if (s == 7) {
      GameScreen.getInstance().drawText(g, 122, GameScreen.getInstance().labelFont, 14, 7, 20);
    } else if (s == 9) {
      GameScreen.getInstance().drawText(g, 123, GameScreen.getInstance().labelFont, 14, 7, 20);
    }

    GameScreen.uiSprites.draw(g, this.leftPressed ? 15 : 16, 0, (s == 7 ? 8 : rx) - 2, 170);
    GameScreen.uiSprites.draw(g, this.rightPressed ? 17 : 18, 0, (s == 7 ? 8 : rx) + cardW + 2, 170);
    this.leftPressed = false;
    this.rightPressed = false;
  }

  private void paintPreview(Graphics g) {
    GameScreen.uiSprites.draw(g, 1, 0, 0, 0);
    Graphics3D g3d = Graphics3D.getInstance();
    g3d.bindTarget(g);
    g3d.setViewport(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
    this.camera.setPerspective(60.0F, (float) GameScreen.getInstance().getWidth() / GameScreen.getInstance().getHeight(), 6.0F, 85.0F);
    this.cameraRig.setView(131072, 327680, 655360, 131072, 425984, 0);

    if (this.leftIndex >= 0 && this.leftFighter != null) {
      this.leftFighter.setPose(0, true, false);
      Node model = this.leftFighter.node;
      model.setOrientation(90, 0.0F, 1.0F, 0.0F);
      model.setTranslation(-0.5F, 0.0F, 0.0F);
      this.leftFighter.render(g3d, this.camera);
    }

    this.cameraRig.setView(-131072, 327680, 655360, -131072, 425984, 0);

    if (this.rightIndex >= 0 && this.rightFighter != null) {
      this.rightFighter.setPose(0, true, false);
      this.background.setImage(null);
      Node model = this.rightFighter.node;
      model.setOrientation(-90, 0.0F, 1.0F, 0.0F);
      model.setTranslation(0.5F, 0.0F, 0.0F);
      this.rightFighter.render(g3d, this.camera);
    }

    g3d.releaseTarget();
    int cx = GameScreen.getInstance().getWidth() >> 1;
    String leftPlayer = new StringBuffer().append(this.boxers[this.leftIndex].getFirstName()).append(" ").append(this.boxers[this.leftIndex].getLastName()).toString();
    String rightPlayer = new StringBuffer().append(this.boxers[this.rightIndex].getFirstName()).append(" ").append(this.boxers[this.rightIndex].getLastName()).toString();

    GameScreen.getInstance().drawText(g, 125, GameScreen.getInstance().font, cx, 7, 17);
    GameScreen.getInstance().labelFont.drawString(g, leftPlayer, cx, 23, 17);
    GameScreen.getInstance().drawText(g, 126, GameScreen.getInstance().font, cx, 38, 17);
    GameScreen.getInstance().labelFont.drawString(g, rightPlayer, cx, 47, 17);
  }

  private void updateFighter(long delta, int idx, Fighter fighter, char action) {
    if (idx >= 0 && fighter != null) {
      if (action == '\u0001') {
        if (fighter != null && this.cooldown < 0 && fighter.animation == 1) {
          int mode = GameScreen.random.nextInt(4) % 4;
          short[] anims = new short[3];
          anims[0] = 4;
          anims[1] = 4;
          anims[2] = 46;
          if (mode >= 0 && mode < 3) {
            fighter.playAnimation(anims[mode]);
          }
          this.cooldown = 2000;
        } else {
          this.cooldown = (int) (this.cooldown - delta);
        }
      } else if (action == '\u0002' && fighter != null && fighter.animation != 0) {
        fighter.playAnimation(0);
      }

      fighter.update(delta);
    }
  }

  public final void render(Graphics g) {
    if (!this.ready) {
      return;
    }

    int s = this.state;
    switch (s) {
      case 0:
      case 16:
        paintTitle(g);
        break;
      case 7:
      case 9:
        paintPick(g);
        break;
      case 10:
        paintPreview(g);
        break;
      case 17:
        paintMenu(g);
        break;
    }

    if (s != 0) {
      GameScreen.getInstance().drawSoftKeys(g);
    }
  }

  public final void handleKey(int keyState, int keyCode) {
    if (!this.ready || this.released) {
      return;
    }

    if (GameScreen.getInstance().fading) {
      return;
    }

    if (keyCode == 64 && (keyState & 393216) != 0) {
      GameScreen.getInstance().clearKeyBits(393216);
      GameScreen.getInstance().showMoreGames();
      return;
    }

    switch (this.state) {
      case 0:
        if ((keyState & 4096) > 0 || (keyState & 32) > 0 || keyCode == 4) {
          if (GameScreen.getInstance().gameSettings.firstSave) {
            GameScreen.getInstance().titleState = this.state;
            this.nextParam = -1;
            this.nextScreen = 7;
            this.pendingState = 15;
            GameScreen.getInstance().fadeTo(0, 8, 66);
            GameScreen.getInstance().gameSettings.firstSave = false;
          } else if (GameScreen.getInstance().gameSettings.inCareer) {
            GameScreen.getInstance().titleState = this.state;
            this.nextParam = -1;
            this.nextScreen = 6;
            this.pendingState = 15;
            GameScreen.getInstance().fadeTo(0, 8, 66);
          } else {
            this.nextParam = -1;
            this.nextScreen = -1;
            this.pendingState = 7;
            GameScreen.getInstance().titleState = this.state;
            GameScreen.getInstance().fadeTo(0, 8, 66);
          }

          GameScreen.getInstance().clearKeyBits(4128);
          GameScreen.getInstance().clearSoftKeys();
        } else if ((keyState & 524288) != 0) {
          GameScreen.getInstance().stopRunning();
          GameScreen.getInstance().clearKeyBits(524288);
          GameScreen.getInstance().clearSoftKeys();
        }
        break;
      case 7:
      case 9:
        boolean moved = false;

        if ((keyState & 32784) > 0) {
          if (this.state == 7) {
            this.leftFighter = null;
            GameScreen.collectGarbage(false);
            this.leftIndex--;
            if (this.leftIndex < 0) {
              this.leftIndex = this.modelIds.length - 1;
            }
            if (this.leftIndex == this.rightIndex) {
              this.leftIndex--;
            }
            if (this.leftIndex < 0) {
              this.leftIndex = this.modelIds.length - 1;
            }
          } else if (this.state == 9 && !this.rightChosen) {
            this.rightFighter = null;
            GameScreen.collectGarbage(false);
            this.rightIndex--;
            if (this.rightIndex < 0) {
              this.rightIndex = this.modelIds.length - 1;
            }
            if (this.rightIndex == this.leftIndex) {
              this.rightIndex--;
            }
            if (this.rightIndex < 0) {
              this.rightIndex = this.modelIds.length - 1;
            }
          }

          moved = true;
          this.leftPressed = true;
          GameScreen.getInstance().clearKeyBits(32784);
        } else if ((keyState & 65600) > 0) {
          if (this.state == 7) {
            this.leftFighter = null;
            GameScreen.collectGarbage(false);
            this.leftIndex++;
            if (this.leftIndex >= this.modelIds.length) {
              this.leftIndex = 0;
            }
            if (this.leftIndex == this.rightIndex) {
              this.leftIndex++;
            }
            if (this.leftIndex >= this.modelIds.length) {
              this.leftIndex = 0;
            }
          } else if (this.state == 9 && !this.rightChosen) {
            this.rightFighter = null;
            GameScreen.collectGarbage(false);
            this.rightIndex++;
            if (this.rightIndex >= this.modelIds.length) {
              this.rightIndex = 0;
            }
            if (this.rightIndex == this.leftIndex) {
              this.rightIndex++;
            }
            if (this.rightIndex >= this.modelIds.length) {
              this.rightIndex = 0;
            }
          }

          moved = true;
          this.rightPressed = true;
          GameScreen.getInstance().clearKeyBits(65600);
        } else if ((keyState & 4096) > 0 || (keyState & 32) > 0 || keyCode == 4) {
          if (this.state == 7 && this.leftIndex >= 0 && this.leftFighter != null) {
            changeState(9);
          } else if (this.state == 9 && this.rightIndex >= 0 && this.rightFighter != null) {
            this.matchStarting = true;
            this.stateTime = 0L;
            this.rightChosen = true;
          }

          GameScreen.getInstance().clearSoftKeys();
        } else if (keyCode == 8) {
          if (this.state == 7) {
            GameScreen.getInstance().showMoreGames();
          } else if (this.state == 9) {
            this.rightChosen = false;
            changeState(7);
          }

          GameScreen.getInstance().clearSoftKeys();
        }

        if (moved) {
          this.delayFrames = 10;
        }
        break;
      case 12:
        if ((keyCode == 4 || (keyState & 4096) > 0 || (keyState & 32) > 0) && this.quitCursor == 0) {
          GameScreen.getInstance().clearSoftKeys();
          GameScreen.getInstance().clearKeyState();
          GameScreen.getInstance().stopRunning();
        } else if (keyCode == 8 || ((keyState & 4096) > 0 || (keyState & 32) > 0 || keyCode == 4) && this.quitCursor == 1) {
          changeState(this.savedState);
          GameScreen.getInstance().clearSoftKeys();
          GameScreen.getInstance().clearKeyState();
        } else if ((keyState & 8192) > 0 || (keyState & 4) > 0 || (keyState & 16384) > 0 || (keyState & 256) > 0) {
          this.quitCursor = (this.quitCursor + 1) % 2;
          GameScreen.getInstance().clearKeyState();
        }
      default:
        break;
      case 16:
        if (keyCode == 1024 || keyCode == 8 || (keyState & 4128) != 0) {
          changeState(0);
          GameScreen.getInstance().clearKeyBits(4128);
          GameScreen.getInstance().clearSoftKeys();
          break;
        }
        break;
      case 17:
        if ((keyState & 8196) != 0) {
          this.menuCursor = (this.menuCursor + LANGUAGE_COUNT - 1) % LANGUAGE_COUNT;
          GameScreen.getInstance().clearKeyBits(8196);
        }

        if ((keyState & 16640) != 0) {
          this.menuCursor = ++this.menuCursor % LANGUAGE_COUNT;
          GameScreen.getInstance().clearKeyBits(16640);
        }

        if ((keyState & 4096) != 0 || keyCode == 4) {
          GameScreen.getInstance().setLocale(this.menuCursor);
          changeState(0);
        }
        break;
    }
  }

  public final void changeState(int id) {
    GameScreen.uiSprites.reset();
    switch (id) {
      case 0:
        GameScreen.getInstance().setSoftKeys(-1, -1);
        break;
      case 7:
        if (this.state != 9) {
          GameScreen.getInstance().matchManager = null;
          GameScreen.collectGarbage(false);
          this.leftAngle = 1769472;
          this.rightAngle = -1769472;
        }

        this.leftChosen = false;
        this.cooldown = 2000;
        if (this.leftIndex < 0) {
          this.leftIndex = 6;
        }
        if (this.rightIndex < 0) {
          this.rightIndex = 7;
        }
        GameScreen.getInstance().gameSettings.inCareer = false;
        GameScreen.getInstance().gameSettings.save();
        GameScreen.getInstance().setSoftKeys(4, 64);
        break;
      case 9:
        if (this.state == 7) {
          this.leftChosen = true;
          this.matchStarting = false;
        }

        this.cooldown = 2000;
        if (this.rightIndex < 0) {
          this.rightIndex = 0;
        }
        GameScreen.getInstance().setSoftKeys(4, 64);
        break;
      case 12:
        this.savedState = this.state;
        this.quitCursor = 0;
        GameScreen.getInstance().setSoftKeys(4, 8);
        GameScreen.getInstance().layoutText(25, GameScreen.getInstance().font, 116);
      default:
        break;
      case 15:
        if (this.nextParam != -1) {
          GameScreen.getInstance().setScreen(this.nextScreen, this.nextParam);
        } else {
          GameScreen.getInstance().setScreen(this.nextScreen, -1);
        }
        this.nextParam = -1;
        return;
      case 16:
        GameScreen.getInstance().layoutText(141, GameScreen.getInstance().font, 126);
        GameScreen.getInstance().setSoftKeys(1024, -1);
        break;
      case 17:
        this.menuCursor = 0;
        GameScreen.getInstance().setSoftKeys(4, -1);
    }

    this.state = id;
    this.stateTime = 0L;
    GameScreen.getInstance().clearKeyState();
    GameScreen.getInstance().clearSoftKeys();
    GameScreen.collectGarbage(false);
  }

  static {
    LANGUAGE_NAMES = new int[]{153, 154, 155, 156, 157};
    LANGUAGE_COUNT = LANGUAGE_NAMES.length;
  }
}

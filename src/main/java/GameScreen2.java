/*
 * Runs the career screens: keyboard name entry, appearance colours, stat point setup, a hub menu,
 * record and ladder pages, opponent choice with a 3D preview, and stat training. The int state
 * picks the screen: changeState prepares each state, handleKey reads input for it, update advances
 * timers, sprites and deferred model rebuilds, and render draws it, with drawHud shared by the hub
 * states. Faded moves store the target in nextState, and update applies it once the fade ends.
 * loadResources must run first, as it creates the camera, player fighter, candidate cards and
 * opponent ladder the other methods index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;

public final class GameScreen2 extends BaseScreen {
	/**
	 * Text ids for the five stat names. Index order is power, speed, defense, chin, stamina, the
	 * same order slotValues, the render values array and drawHud's stats array use, so a row index
	 * means the same stat everywhere.
	 */
	private final short[] statLabelIds = new short[5];
	/**
	 * Text ids for the six punch rows of the record page (state 4); the row index is also the
	 * first argument passed to statValue.
	 */
	private final short[] rowLabelIds = new short[6];
	/**
	 * Eye x, y, z followed by target x, y, z for the stat screens (states 1 and 7). The six
	 * numbers equal cameraEyes[4] followed by cameraTargets[4], so the glide from state 0 into
	 * state 1 ends at the pose state 0 had already set.
	 */
	private final int[] skillsCameraPose = new int[6];
	private Camera camera;
	private Fighter playerFighter;
	/**
	 * Toggled between 0 and 1 by the direction bits in the dialog states and reset to 0 when state
	 * 13 opens.
	 */
	private int dialogChoice;
	private CameraController cameraRig = new CameraController();
	/**
	 * Stat row under the cursor in states 1 and 7, kept in 0 to 4 by handleHold; it also picks
	 * which pointer sprite pair reacts to a press.
	 */
	private byte selectedSlot;
	/**
	 * Points still to spend. transfer keeps it between 0 and startPoints: adding draws it down,
	 * removing gives points back up to startPoints at most.
	 */
	private short pointsLeft;
	/**
	 * Budget the current allocation began with, 135 for a new career and 10 for training; transfer
	 * uses it as the ceiling when points are returned.
	 */
	private short startPoints;
	/**
	 * Largest value one slot may reach: 30 in new-career setup and 10 in training, where transfer
	 * cuts it further so the saved stat plus the slot stays at most 100.
	 */
	private short slotCap;
	/**
	 * Pending points per stat, in statLabelIds order. They reach gameSettings only through
	 * startCareer (state 13) or addStats (state 7), and are zeroed after addStats and whenever
	 * setup or training restarts.
	 */
	private short[] slotValues;
	/**
	 * Keyboard position from 0 to 28: 0 to 26 index keyboardChars as three rows of nine, 27 clears
	 * the whole name and 28 deletes its last letter.
	 */
	private byte keyboardCursor;
	/**
	 * Name typed in state 15, kept to at most 10 characters; it is trimmed when state 15 reopens
	 * and again before state 13 copies it into gameSettings.name.
	 */
	private String nameInput;
	/**
	 * Two arrow sprites per stat row: index 2 × row is drawn at x 275 and plays the remove
	 * animation, index 2 × row + 1 is drawn at x 300 and plays the add animation.
	 */
	private final AnimatedSprite[] pointerSprites;
	/**
	 * Skin swatch colours packed as 0xRRGGBB, the layout drawBevel unpacks; skinPick indexes this
	 * array.
	 */
	private final int[] skinColors = new int[6];
	/**
	 * Swatch colours shared by the boots, gloves and shorts rows; each of those picks, 0 to 5,
	 * indexes this array.
	 */
	private final int[] kitColors = new int[6];
	/**
	 * Text ids for the appearance rows; state 0 rendering reads entries 0 to 3 in the row order
	 * skin, boots, gloves, shorts.
	 */
	private final int[] appearanceLabelIds = new int[5];
	/**
	 * Eye positions, one x, y, z triple per camera pose, paired by index with cameraTargets;
	 * changeState(0) uses pose 4.
	 */
	private final int[][] cameraEyes = new int[5][3];
	private final int[][] cameraTargets = new int[5][3];
	/**
	 * Time left, in the units of update's elapsed, before handleHold may change a slot again;
	 * update counts it down and clamps it at 0, and each step sets it back to 100.
	 */
	private short cooldown;
	/**
	 * Starts at 500 when an add or remove key is first pressed; once update has counted it below
	 * zero while the same key stays held, handleHold steps by 10 instead of 1.
	 */
	private short holdTimer;
	/**
	 * Key bits that began the current hold; a later call whose keys share no bit with these ends
	 * the hold.
	 */
	private int heldKeys;
	private boolean keyHeld;
	private int selectedRow;
	/**
	 * Appearance picks, each 0 to 5 and wrapped by handleKey in state 0; they index skinColors or
	 * kitColors and previewAppearance copies them onto a card copy.
	 */
	private int bootsPick;
	private int skinPick;
	private int glovesPick;
	private int shortsPick;
	/**
	 * Cards read from assetLoader in loadResources, with modelIds as a parallel array of the same
	 * length; buildOpponents indexes both by position, so their order fixes each card's place in
	 * the ladder.
	 */
	private Card[] candidates;
	private int[] modelIds;
	private Card playerCard;
	/**
	 * State that update switches to once a fade started with fadeTo has finished.
	 */
	private int nextState;
	/**
	 * Scene type and state handed to setScreen when state 16 is reached; a state of -1 means none
	 * is given.
	 */
	private int nextSceneType;
	private int nextSceneState;
	/**
	 * Four text ids for the hub menu that handleKey also treats as action codes. Entry 0 changes
	 * between 101, 106 and 107 as the fight and training steps advance. The array is static, so
	 * every instance shares it.
	 */
	private static int[] menuOptions = new int[4];
	private int menuIndex;
	/**
	 * Index into visibleOpponents and rosterIndices for the opponent page shown in state 23.
	 */
	private int pageIndex;
	private Fighter previewActor;
	/**
	 * Number of update calls left before a deferred job runs: rebuilding the fighter's look in
	 * state 0, or building the opponent preview in state 23.
	 */
	private int waitFrames;
	private boolean appearancePending;
	/**
	 * For each entry of visibleOpponents, its index in opponents; it is stored as nextOpponent
	 * when a choice is confirmed and used for the achievement check on the page.
	 */
	private int[] rosterIndices;
	private MatchManager[] visibleOpponents;
	/**
	 * The whole ladder built by buildOpponents for the current career stage; its length also
	 * bounds the player's rank, which may be at most length + 1.
	 */
	private MatchManager[] opponents;
	/**
	 * Keyboard cells shared by all instances: letters A to Z at 0 to 25 and a space at 26.
	 */
	private static char[] keyboardChars = new char[27];

	public GameScreen2() {
		this.statLabelIds[0] = 19;
		this.statLabelIds[1] = 20;
		this.statLabelIds[2] = 21;
		this.statLabelIds[3] = 22;
		this.statLabelIds[4] = 23;
		this.rowLabelIds[0] = 49;
		this.rowLabelIds[1] = 50;
		this.rowLabelIds[2] = 51;
		this.rowLabelIds[3] = 52;
		this.rowLabelIds[4] = 53;
		this.rowLabelIds[5] = 54;
		this.appearanceLabelIds[0] = 55;
		this.appearanceLabelIds[1] = 56;
		this.appearanceLabelIds[2] = 57;
		this.appearanceLabelIds[3] = 58;
		this.appearanceLabelIds[4] = 59;
		this.skinColors[0] = 11829352;
		this.skinColors[1] = 9595726;
		this.skinColors[2] = 7755836;
		this.skinColors[3] = 11958618;
		this.skinColors[4] = 14128758;
		this.skinColors[5] = 13534814;
		this.kitColors[0] = 3158064;
		this.kitColors[1] = 1052927;
		this.kitColors[2] = 65280;
		this.kitColors[3] = 16743936;
		this.kitColors[4] = 16711680;
		this.kitColors[5] = 16777215;
		this.cameraEyes[0][0] = 98304;
		this.cameraEyes[0][1] = 393216;
		this.cameraEyes[0][2] = 524288;
		this.cameraEyes[1][0] = -262144;
		this.cameraEyes[1][1] = 327680;
		this.cameraEyes[1][2] = 262144;
		this.cameraEyes[2][0] = 327680;
		this.cameraEyes[2][1] = 262144;
		this.cameraEyes[2][2] = 262144;
		this.cameraEyes[3][0] = 393216;
		this.cameraEyes[3][1] = 262144;
		this.cameraEyes[3][2] = 393216;
		this.cameraEyes[4][0] = -393216;
		this.cameraEyes[4][1] = 262144;
		this.cameraEyes[4][2] = 851968;
		this.cameraTargets[0][0] = 98304;
		this.cameraTargets[0][1] = 393216;
		this.cameraTargets[0][2] = 0;
		this.cameraTargets[1][0] = 65536;
		this.cameraTargets[1][1] = 327680;
		this.cameraTargets[1][2] = 98304;
		this.cameraTargets[2][0] = 65536;
		this.cameraTargets[2][1] = 262144;
		this.cameraTargets[2][2] = -32768;
		this.cameraTargets[3][0] = 65536;
		this.cameraTargets[3][1] = 65536;
		this.cameraTargets[3][2] = -65536;
		this.cameraTargets[4][0] = 163840;
		this.cameraTargets[4][1] = 262144;
		this.cameraTargets[4][2] = 32768;
		this.skillsCameraPose[0] = -393216;
		this.skillsCameraPose[1] = 262144;
		this.skillsCameraPose[2] = 851968;
		this.skillsCameraPose[3] = 163840;
		this.skillsCameraPose[4] = 262144;
		this.skillsCameraPose[5] = 32768;
		// The letters fill cells 0 to 25 and the space fills cell 26, which render lays out as
		// three rows of nine and handleKey moves through in steps of 1 and 9.
		for (int j = 0; j < 26; ++j) {
			GameScreen2.keyboardChars[j] = (char) (65 + j);
		}
		GameScreen2.keyboardChars[26] = ' ';
		this.nameInput = "";
		this.slotValues = new short[5];
		for (int j = 0; j < 5; ++j) {
			this.slotValues[j] = 0;
		}
		// Ten sprites, two per stat row, from the shared uiSprites sheet; loadResources starts
		// their looping animations.
		this.pointerSprites = new AnimatedSprite[10];
		for (int j = 0; j < 10; ++j) {
			this.pointerSprites[j] = GameScreen.uiSprites.createSprite();
		}
	}

	/**
	 * Loads resources in stages and stops early, with loaded set, whenever the game reports it has
	 * stopped; loadProgress records progress for the loading display. The order matters: candidates
	 * and modelIds must exist before buildOpponents, and opponents before the rank clamp and
	 * selectOpponent.
	 */
	public final void loadResources() {
		this.loadProgress = 1;
		GameScreen.uiSprites.load(GameScreen.resources, 2);
		GameScreen.uiSprites.load(GameScreen.resources, 3);
		GameScreen.uiSprites.load(GameScreen.resources, 6);
		GameScreen.uiSprites.load(GameScreen.resources, 7);
		GameScreen.uiSprites.load(GameScreen.resources, 1);
		GameScreen.uiSprites.load(GameScreen.resources, 8);
		GameScreen.uiSprites.load(GameScreen.resources, 9);
		GameScreen.uiSprites.load(GameScreen.resources, 10);
		GameScreen.uiSprites.load(GameScreen.resources, 11);
		GameScreen.uiSprites.load(GameScreen.resources, 12);
		GameScreen.uiSprites.load(GameScreen.resources, 14);
		this.loadProgress = 5;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		this.loadProgress = 10;
		GameScreen.uiSprites.load(GameScreen.resources, 16);
		GameScreen.uiSprites.load(GameScreen.resources, 18);
		GameScreen.uiSprites.load(GameScreen.resources, 15);
		GameScreen.uiSprites.load(GameScreen.resources, 17);
		this.loadProgress = 15;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		// The camera is shared with cameraRig, so the rig's pose changes move the camera that
		// drawScene and the state 23 preview render with.
		this.camera = new Camera();
		this.cameraRig.camera = this.camera;
		this.playerCard = GameScreen.assetLoader.getPlayerCard();
		GameScreen.getInstance().gameSettings.applyTo(this.playerCard);
		this.loadProgress = 20;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		GameScreen.getInstance().repaint();
		this.playerFighter = GameScreen.getFirstFighter();
		this.playerFighter.owner = this;
		this.playerFighter.reset();
		this.playerFighter.load(10, this.playerCard);
		GameScreen.getSecondFighter().initialize();
		this.loadProgress = 30;
		this.playerFighter.buildModel();
		this.playerFighter.playAnimation(1);
		this.loadProgress = 55;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		GameScreen.getInstance().repaint();
		// Each candidate gets the model whose name matches its last name; when findModel returns
		// -1 a fixed fallback model name is looked up instead, so modelIds stays the same length
		// and order as candidates.
		short count = GameScreen.assetLoader.getCount();
		this.candidates = new Card[count];
		this.modelIds = new int[count];
		for (int i = 0; i < count; ++i) {
			this.candidates[i] = GameScreen.assetLoader.getCard(i);
			int modelId;
			if ((modelId = GameScreen.modelLoader.findModel(this.candidates[i].getLastName())) != -1) {
				this.modelIds[i] = modelId;
			} else {
				this.modelIds[i] = GameScreen.modelLoader.findModel("Career Guy");
			}
		}
		this.loadProgress = 65;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		GameScreen.getInstance().repaint();
		this.buildOpponents();
		this.loadProgress = 66;
		// The ladder has opponents.length + 1 places including the player, so a saved rank past it
		// is pulled to the last place: with 15 opponents a rank of 20 becomes 16. Only
		// professional careers are clamped here.
		if (GameScreen.getInstance().gameSettings.professional
				&& GameScreen.getInstance().gameSettings.rank > this.opponents.length) {
			GameScreen.getInstance().gameSettings.rank = this.opponents.length + 1;
		}
		this.loadProgress = 67;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		// Hub option 0 follows the saved fight flags: fightOver without inFight gives 101,
		// fightOver with inFight gives 107, anything else 106. For 101 and 107 selectOpponent runs
		// right away so the match manager is set before the menu offers them.
		int firstOption = 106;
		if (GameScreen.getInstance().gameSettings.fightOver
				&& !GameScreen.getInstance().gameSettings.inFight) {
			firstOption = 101;
		} else if (GameScreen.getInstance().gameSettings.fightOver
				&& GameScreen.getInstance().gameSettings.inFight) {
			firstOption = 107;
		}
		this.loadProgress = 68;
		if (firstOption != 106) {
			this.selectOpponent();
		}
		this.loadProgress = 69;
		GameScreen2.menuOptions[0] = firstOption;
		GameScreen2.menuOptions[1] = 102;
		GameScreen2.menuOptions[2] = 104;
		GameScreen2.menuOptions[3] = 103;
		this.loadProgress = 70;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		GameScreen.getInstance().repaint();
		// Even sprites, the left arrows, loop animation 16 and odd ones, the right arrows, loop
		// 18; update restarts the same loops whenever a one-shot press animation ends.
		for (int i = 0; i < 10; ++i) {
			if ((i & 0x1) == 0x0) {
				AnimatedSprite.play(this.pointerSprites[i], 16, true, true);
			} else {
				AnimatedSprite.play(this.pointerSprites[i], 18, true, true);
			}
		}
		this.loadProgress = 80;
		// Entering the career is flagged and saved at once, before any state is chosen.
		GameScreen.getInstance().gameSettings.inCareer = true;
		GameScreen.getInstance().gameSettings.save();
		this.loadProgress = 90;
		if (GameScreen.getInstance().isStopped()) {
			this.loaded = true;
			return;
		}
		GameScreen.getInstance().repaint();
		// If state is already 7 it is kept; otherwise a started career opens the hub and a new one
		// goes to name entry through startNewCareer. ready is only set after this, so update and
		// render skip the screen until loading has fully finished.
		if (this.state != 7) {
			if (GameScreen.getInstance().gameSettings.careerStarted) {
				this.changeState(2);
			} else {
				this.startNewCareer();
			}
		}
		this.loadProgress = 100;
		GameScreen.getInstance().repaint();
		this.loaded = true;
		this.ready = true;
		this.released = false;
		GameScreen.collectGarbage(false);
	}

	public final void pause() {
	}

	public final void exit() {
		// Clearing ready first makes update and render return at once while the references are
		// dropped.
		this.ready = false;
		this.camera = null;
		this.playerFighter = null;
		this.previewActor = null;
		GameScreen.collectGarbage(false);
		this.released = true;
	}

	public final void update(final long elapsed) {
		if (!this.ready) {
			return;
		}
		// holdTimer only counts down while not negative, so once it passes zero it stays below
		// zero until handleHold sets it again, and the short cannot wrap during a long hold.
		if (this.holdTimer >= 0) {
			this.holdTimer = (short) (this.holdTimer - elapsed);
		}
		// cooldown is clamped at 0, so a long gap between updates does not leave it far below
		// zero.
		this.cooldown = (short) (this.cooldown - elapsed);
		if (this.cooldown < 0) {
			this.cooldown = 0;
		}
		// switch to the queued state once the fade-out has finished
		if (GameScreen.getInstance().isFadeFinished()) {
			this.changeState(this.nextState);
			GameScreen.getInstance().reverseFade();
		}
		GameScreen.uiSprites.update(elapsed);
		// The camera rig and player fighter only advance in states 0, 1, 2 and 7; other states
		// that draw the fighter, such as 15 and the hub dialogs, show it without advancing it.
		if ((this.state == 0 || this.state == 1 || this.state == 2 || this.state == 7) && this.playerFighter != null) {
			this.cameraRig.update(elapsed);
			this.playerFighter.update(elapsed);
		}
		// Each colour change in state 0 sets waitFrames to 5, so the reload in previewAppearance
		// runs only after five quiet updates; pressing again meanwhile restarts the count, and
		// several quick presses cause a single reload.
		if (this.appearancePending && this.state == 0) {
			if (this.waitFrames < 1) {
				this.previewAppearance();
				this.appearancePending = false;
			} else {
				--this.waitFrames;
			}
		}
		// While the more-games overlay is active the arrows stop animating and the soft keys are
		// left as they are.
		if (!GameScreen.getInstance().moreGamesManager.active && (this.state == 1 || this.state == 7)) {
			for (int i = 0; i < this.pointerSprites.length; ++i) {
				if (!AnimatedSprite.isPlaying(this.pointerSprites[i])) {
					if (i % 2 == 0) {
						AnimatedSprite.play(this.pointerSprites[i], 16, true, true);
					} else {
						AnimatedSprite.play(this.pointerSprites[i], 18, true, true);
					}
				}
				AnimatedSprite.update(this.pointerSprites[i], elapsed);
			}
			// the confirm soft key only shows once every point is spent or, in training, every stat is
			// maxed; a new career's 135 points always fit under its cap of 30 a stat
			final boolean pointsOpen = this.pointsLeft > 0
					&& (this.state == 1 || GameScreen.getInstance().gameSettings.power + this.slotValues[0] < 100
							|| GameScreen.getInstance().gameSettings.speed + this.slotValues[1] < 100
							|| GameScreen.getInstance().gameSettings.defense + this.slotValues[2] < 100
							|| GameScreen.getInstance().gameSettings.chin + this.slotValues[3] < 100
							|| GameScreen.getInstance().gameSettings.stamina + this.slotValues[4] < 100);
			GameScreen.getInstance().setSoftKeys(pointsOpen ? -1 : 2, 64);
		}
		// After a page change waitFrames delays the preview build by ten updates. If createPreview
		// throws, the error is shown and previewActor stays null, so with waitFrames at 0 the
		// build is tried again on every later update.
		if (this.state == 23) {
			if (this.waitFrames < 1) {
				try {
					if (this.pageIndex >= 0 && this.previewActor == null) {
						this.previewActor = this.visibleOpponents[this.pageIndex].createPreview(this);
						this.previewActor.playAnimation(1);
					}
				} catch (final Exception e) {
					GameScreen.getInstance().showError(e.getMessage());
				}
			} else {
				--this.waitFrames;
			}
		}
	}

	private void drawScene(final Graphics graphics) {
		final int mode = this.state;
		final Graphics3D renderer = Graphics3D.getInstance();
		// States 2, 27, 9 and 31 draw the fighter in the small left panel of the hub (x 20, y -10,
		// width 110, height 155); every other state uses the full width below a 40 pixel top band.
		int y = mode != 2 && mode != 27 && mode != 9 && mode != 31 ? 40 : 0;
		int x = 0;
		int h = GameScreen.getInstance().getHeight() - y;
		int w = GameScreen.getInstance().getWidth();
		if (mode == 2 || mode == 27 || mode == 9 || mode == 31) {
			x = 20;
			w = 110;
			h = 155;
			y = -10;
		}
		renderer.bindTarget(graphics);
		// The aspect ratio comes from the panel before the margins below are added: the hub panel
		// gives 110 / 155, about 0.71.
		this.camera.setPerspective(60.0f, (float) w / h, 1.5f, 55.0f);
		renderer.setViewport(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
		// The second viewport replaces the first and widens the area by fixed margins: for the hub
		// panel it becomes x 0, y -35, width 120, height 220.
		renderer.setViewport(x - 20, y - 25, w + 10, h + 65);
		if (this.playerFighter != null) {
			this.playerFighter.render(renderer, this.camera);
		}
		renderer.releaseTarget();
	}

	public final void render(final Graphics graphics) {
		if (!this.ready) {
			return;
		}
		final int mode = this.state;
		final GameScreen screen = GameScreen.getInstance();
		switch (mode) {
		// Appearance screen: four rows 26 pixels apart starting at y 112, each with six swatches
		// 13 pixels apart; the selection bar sits 11 pixels above the selected row.
		case 0: {
			GameScreen.uiSprites.draw(graphics, 9, 0, 0, 0);
			this.drawScene(graphics);
			GameScreen.uiSprites.draw(graphics, 11, 0, 38, -3);
			screen.drawText(graphics, 115, screen.labelFont, 14, 7, 20);
			final int rightX = screen.getWidth() - 110;
			screen.drawBar(graphics, rightX - 3, 112 + this.selectedRow * 26 - 11, 110, 1);
			for (int row = 0; row < 4; ++row) {
				screen.drawText(graphics, this.appearanceLabelIds[row], screen.font, rightX, 112 + row * 26 - 9, 20);
				int pick = -1;
				if (row == 0) {
					pick = this.skinPick;
				} else if (row == 1) {
					pick = this.bootsPick;
				} else if (row == 2) {
					pick = this.glovesPick;
				} else if (row == 3) {
					pick = this.shortsPick;
				}
				// Only the selected row marks its current pick with sprite 2; the other rows show
				// no marker.
				if (row != this.selectedRow) {
					pick = -1;
				}
				for (int col = 0; col < 6; ++col) {
					graphics.setColor(0);
					graphics.drawRect(rightX + col * 13, 112 + row * 26, 10, 10);
					if (col == pick) {
						GameScreen.uiSprites.draw(graphics, 2, rightX + col * 13, 112 + row * 26);
					}
					// Row 0 is skin and uses skinColors; rows 1 to 3 share kitColors.
					if (row == 0) {
						this.drawBevel(graphics, rightX + 1 + col * 13, 112 + row * 26 + 1, 9, 9, this.skinColors[col]);
					} else {
						this.drawBevel(graphics, rightX + 1 + col * 13, 112 + row * 26 + 1, 9, 9, this.kitColors[col]);
					}
				}
			}
			break;
		}
		case 1:
		case 7: {
			GameScreen.uiSprites.draw(graphics, 9, 0, 0, 0);
			this.drawScene(graphics);
			GameScreen.uiSprites.draw(graphics, 12, 0, 38, -3);
			// State 1 is new-career setup and state 7 training; both share this layout and differ
			// only in the title and in what the value column shows.
			int titleId = -1;
			if (mode == 1) {
				titleId = 116;
			} else if (mode == 7) {
				titleId = 45;
			}
			if (titleId != -1) {
				screen.drawText(graphics, titleId, screen.labelFont, 14, 7, 20);
			}
			// Row spacing comes from the height of sprite 25 frame 0, the same height drawHud
			// halves for its menu rows.
			final int rowH = GameScreen.uiSprites.spriteHeight(25, 0);
			final int baseY = rowH >> 1;
			// The remaining-points number is centred on the two text lines drawn at y 105 and 114.
			final int hintY = 105 + (9 + screen.font.lineHeight >> 1);
			screen.drawText(graphics, 29, screen.font, 210, 105, 20);
			screen.drawText(graphics, 30, screen.font, 210, 114, 20);
			screen.font.drawString(graphics, Integer.toString(this.pointsLeft), 295 - screen.font.charWidth('a') + 10,
					hintY, 10);
			// The selection bar follows selectedSlot with the same rowH spacing as the stat rows
			// below.
			screen.drawBar(graphics, 207, 112 + this.selectedSlot * rowH + 20, 110, 0);
			final int[] values = new int[5];
			// Setup shows only the points being placed; training shows the saved stat plus the
			// pending points, which is the value the stat will have after confirming.
			switch (mode) {
			case 1: {
				values[0] = this.slotValues[0];
				values[1] = this.slotValues[1];
				values[2] = this.slotValues[2];
				values[3] = this.slotValues[3];
				values[4] = this.slotValues[4];
				break;
			}
			case 7: {
				values[0] = screen.gameSettings.power + this.slotValues[0];
				values[1] = screen.gameSettings.speed + this.slotValues[1];
				values[2] = screen.gameSettings.defense + this.slotValues[2];
				values[3] = screen.gameSettings.chin + this.slotValues[3];
				values[4] = screen.gameSettings.stamina + this.slotValues[4];
				break;
			}
			default: {
				values[0] = screen.gameSettings.power;
				values[1] = screen.gameSettings.speed;
				values[2] = screen.gameSettings.defense;
				values[3] = screen.gameSettings.chin;
				values[4] = screen.gameSettings.stamina;
				break;
			}
			}
			for (int row = 0; row < 5; ++row) {
				final int rowY = 112 + row * rowH + baseY + 20;
				screen.drawText(graphics, this.statLabelIds[row], screen.font, 210, rowY, 6);
				// Each value is followed by text 37, the same suffix drawHud puts after its stat
				// numbers.
				final String valueText = new StringBuffer().append(values[row]).append(screen.getText(37)).toString();
				screen.font.drawString(graphics, valueText, 295, rowY, 10);
				// Left and right arrows for this row; handleHold plays their press animation and
				// update restarts the loop when it ends.
				AnimatedSprite.draw(this.pointerSprites[2 * row], graphics, 275, rowY);
				AnimatedSprite.draw(this.pointerSprites[2 * row + 1], graphics, 300, rowY);
			}
			break;
		}
		case 2:
		case 27:
		case 31: {
			this.drawHud(graphics);
			break;
		}
		case 4: {
			GameScreen.uiSprites.draw(graphics, 14, 0, 0, -30);
			GameScreen.getInstance().drawText(graphics, 112, GameScreen.getInstance().labelFont, 169, 45, 17);
			// Three right-hand columns 28 pixels apart for landed, thrown and landed percent; the
			// totals below are right-aligned at rightEdge, ten pixels right of col2.
			final int rightEdge = GameScreen.getInstance().getWidth() - 11 - 80;
			final int col2 = GameScreen.getInstance().getWidth() - 21 - 80;
			final int col1 = col2 - 28;
			final int col0 = col1 - 28;
			screen.drawText(graphics, 35, screen.font, col0, 77, 17);
			screen.drawText(graphics, 36, screen.font, col1, 77, 17);
			screen.drawText(graphics, 34, screen.font, col2, 77, 17);
			for (int row = 0; row < 6; ++row) {
				final int rowY = 86 + row * 9;
				screen.drawText(graphics, this.rowLabelIds[row], screen.font, 15, rowY, 20);
				// Counts are capped at 9999 for display only, so four digits fit the column; the
				// stored stats keep their value.
				int landed = this.statValue(row, 0);
				if (landed > 9999) {
					landed = 9999;
				}
				screen.font.drawString(graphics, Integer.toString(landed), col0, rowY, 17);
				int thrown = this.statValue(row, 1);
				if (thrown > 9999) {
					thrown = 9999;
				}
				screen.font.drawString(graphics, Integer.toString(thrown), col1, rowY, 17);
				final String percent = new StringBuffer().append(this.statValue(row, 4)).append("%").toString();
				screen.font.drawString(graphics, percent, col2, rowY, 17);
			}
			GameScreen.getInstance().drawText(graphics, 73, GameScreen.getInstance().font, 15, 140, 20);
			screen.font.drawString(graphics, Integer.toString(screen.gameSettings.knockoutWins), rightEdge, 140, 24);
			screen.drawText(graphics, 74, screen.font, 15, 149, 20);
			screen.font.drawString(graphics, Integer.toString(screen.gameSettings.knockoutLosses), rightEdge, 149, 24);
			screen.drawText(graphics, 75, screen.font, 15, 158, 20);
			// With language 2 (Spanish) the currency text comes after the amount, otherwise before it.
			final String moneyText = screen.gameSettings.language == 2
					? new StringBuffer().append(Integer.toString(screen.gameSettings.money))
							.append(GameScreen.getInstance().getText(38)).toString()
					: new StringBuffer().append(GameScreen.getInstance().getText(38))
							.append(Integer.toString(screen.gameSettings.money)).toString();
			screen.font.drawString(graphics, moneyText, rightEdge, 158, 24);
			// Rank appears only in a professional career.
			if (screen.gameSettings.professional) {
				screen.drawText(graphics, 32, screen.font, 15, 167, 20);
				screen.font.drawString(graphics, Integer.toString(screen.gameSettings.rank), rightEdge, 167, 24);
			}
			screen.drawText(graphics, 43, screen.font, 76, 176, 24);
			screen.drawText(graphics, 44, screen.font, 178, 176, 24);
			screen.font.drawString(graphics, Integer.toString(screen.gameSettings.wins), 78, 176, 20);
			screen.font.drawString(graphics, Integer.toString(screen.gameSettings.losses), 180, 176, 20);
			break;
		}
		case 9: {
			this.drawHud(graphics);
			final int[] lineIds = new int[2];
			lineIds[0] = 64;
			lineIds[1] = 65;
			// State 9 shows a two-line menu, texts 64 and 65, over the hub; in handleKey event 16
			// stops the game and event 32 or back returns to the hub.
			screen.drawMenu(graphics, '\0', 120, 100, lineIds, -1, -1);
			break;
		}
		case 14: {
			GameScreen.uiSprites.draw(graphics, 14, 0, 0, -30);
			screen.drawText(graphics, 104, screen.labelFont, 157, 45, 20);
			final int playerRank = screen.gameSettings.rank;
			// Ladder heading: 130 by default, 131 for a professional, 132 when champion or
			// hasWorked is set.
			int titleId = 130;
			if (screen.gameSettings.champion || screen.gameSettings.hasWorked) {
				titleId = 132;
			} else if (screen.gameSettings.professional) {
				titleId = 131;
			}
			screen.drawText(graphics, titleId, screen.font, 119, 83, 33);
			graphics.setColor(8169128);
			graphics.drawLine(24, 85, 24, 183);
			graphics.drawLine(119, 85, 119, 183);
			graphics.drawLine(134, 85, 134, 183);
			int leftCount;
			int rankCount;
			// Ladders longer than 11 places split into two columns. With 15 opponents (16 places)
			// and rank 5, leftCount is 8 less 1, since the player sits in the left half, so
			// opponents 0 to 6 go left and 7 to 14 right. Shorter ladders put every opponent in
			// the left column.
			if ((rankCount = this.opponents.length + 1) > 11) {
				if ((leftCount = rankCount >> 1) >= playerRank) {
					--leftCount;
				}
			} else {
				leftCount = this.opponents.length;
			}
			for (int row = 0; row < leftCount; ++row) {
				int rowOff;
				// Opponents ranked below the player move one row down, leaving row rank - 1 free
				// for the player: with rank 5, ranks 1 to 4 use rows 0 to 3 and rank 6 uses row 5.
				if (this.opponents[row].rank < playerRank) {
					rowOff = row * 9;
				} else {
					rowOff = row * 9 + 9;
				}
				screen.font.drawString(graphics, Integer.toString(this.opponents[row].rank), 22, 85 + rowOff + 1, 24);
				final String name = this.opponents[row].opponentCard.getLastName();
				GameScreen.getInstance().font.drawString(graphics, name, 27, 85 + rowOff + 1, 20);
			}
			for (int row = leftCount; row < this.opponents.length; ++row) {
				int rowOff;
				// In the right column the gap is left only when the player sits in the right half:
				// with 15 opponents and rank 12, leftCount is 8, ranks 9 to 11 fill rows 0 to 2
				// and ranks 13 to 16 start at row 4.
				if (this.opponents[row].rank >= playerRank && playerRank > this.opponents.length + 1 >> 1) {
					rowOff = (row - leftCount) * 9 + 9;
				} else {
					rowOff = (row - leftCount) * 9;
				}
				screen.font.drawString(graphics, Integer.toString(this.opponents[row].rank), 132, 85 + rowOff + 1, 24);
				final String name = this.opponents[row].opponentCard.getLastName();
				GameScreen.getInstance().font.drawString(graphics, name, 137, 85 + rowOff + 1, 20);
			}
			// The player's own line goes in the free row: right column row rank - 1 - leftCount
			// when in the right half (rank 12 with leftCount 8 gives row 3), else left column row
			// rank - 1.
			if (leftCount != this.opponents.length && screen.gameSettings.rank > this.opponents.length + 1 >> 1) {
				final int rowOff = (playerRank - 1 - leftCount) * 9;
				screen.font.drawString(graphics, Integer.toString(playerRank), 132, 85 + rowOff + 1, 24);
				final String name = GameScreen.getInstance().gameSettings.buildProfile().getLastName();
				GameScreen.getInstance().font.drawString(graphics, name, 137, 85 + rowOff + 1, 20);
			} else {
				final int rowOff = (playerRank - 1) * 9;
				screen.font.drawString(graphics, Integer.toString(playerRank), 22, 85 + rowOff + 1, 24);
				final String name = GameScreen.getInstance().gameSettings.buildProfile().getLastName();
				GameScreen.getInstance().font.drawString(graphics, name, 27, 85 + rowOff + 1, 20);
			}
			break;
		}
		case 15: {
			GameScreen.uiSprites.draw(graphics, 9, 0, 0, 0);
			this.drawScene(graphics);
			GameScreen.uiSprites.draw(graphics, 10, 0, 38, -3);
			screen.drawText(graphics, 113, screen.labelFont, 14, 7, 20);
			screen.drawText(graphics, 114, screen.font, 100, 105, 20);
			// Columns start half a wide letter in from x 100 and step 13 pixels; rows step 15
			// pixels from y 117.
			final int keyX = 100 + (screen.labelFont.charWidth('M') >> 1);
			for (int r = 0; r < 3; ++r) {
				for (int c = 0; c < 9; ++c) {
					// The space cell shows text 48 instead of a blank character, so it can be seen
					// and picked.
					if (GameScreen2.keyboardChars[r * 9 + c] == ' ') {
						screen.drawText(graphics, 48, screen.labelFont, keyX + 13 * c, 117 + 15 * r, 17);
					} else {
						screen.labelFont.drawChars(graphics, GameScreen2.keyboardChars, r * 9 + c, 1, keyX + 13 * c,
								117 + 15 * r, 17);
					}
					if (this.keyboardCursor == r * 9 + c) {
						GameScreen.uiSprites.draw(graphics, 2, keyX + 13 * c - 5, 117 + 15 * r);
					}
				}
			}
			screen.drawText(graphics, 47, screen.labelFont, 100, 165, 20);
			// Cursor values 27 and 28 mark the clear and delete entries below the grid, each with
			// its own sprite.
			if (this.keyboardCursor == 27) {
				GameScreen.uiSprites.draw(graphics, 3, 91, 163);
			}
			screen.drawText(graphics, 46, screen.labelFont, 216, 165, 24);
			if (this.keyboardCursor == 28) {
				GameScreen.uiSprites.draw(graphics, 6, 222, 163);
			}
			graphics.setColor(16716800);
			graphics.fillRect(34, 183, screen.getWidth() - 68, 15);
			graphics.setColor(10690316);
			graphics.drawLine(34, 183, screen.getWidth() - 34, 183);
			graphics.drawLine(34, 197, screen.getWidth() - 34, 197);
			// The caret sprite follows the centred name while it is shorter than the 10-character
			// limit and is hidden when the name is full; with an empty name it sits at the centre.
			if (this.nameInput.length() > 0) {
				screen.labelFont.drawString(graphics, this.nameInput, screen.getWidth() >> 1, 184, 17);
				if (this.nameInput.length() < 10) {
					final int half = screen.labelFont.stringWidth(this.nameInput) >> 1;
					GameScreen.uiSprites.draw(graphics, 7, (screen.getWidth() >> 1) + half + 3, 195);
				}
			} else {
				GameScreen.uiSprites.draw(graphics, 7, screen.getWidth() >> 1, 195);
			}
			break;
		}
		// Opponent page: a bevelled frame around a 100 by 100 box where the preview model is
		// drawn, then name, badge, stats and fight terms for visibleOpponents[pageIndex].
		case 23: {
			GameScreen.uiSprites.draw(graphics, 1, 0, 0, 0);
			GameScreen.getInstance().drawText(graphics, 106, GameScreen.getInstance().labelFont, 14, 7, 20);
			graphics.setColor(-1);
			this.drawBevel(graphics, 23, 28, 104, 120, 16777215);
			graphics.setColor(-13619152);
			graphics.fillRect(25, 30, 100, 100);
			final Graphics3D renderer = Graphics3D.getInstance();
			this.camera.setPerspective(60.0f, (float) screen.getWidth() / screen.getHeight(), 1.0f, 35.0f);
			renderer.bindTarget(graphics);
			renderer.setViewport(0, 0, screen.getWidth(), screen.getHeight());
			renderer.setViewport(25, 30, 100, 100);
			this.camera.setPerspective(60.0f, (float) screen.getWidth() / screen.getHeight(), 1.0f, 85.0f);
			// The preview's node and the camera rig are set to fixed values every frame, so each
			// page's model is shown from the same angle and place.
			if (this.previewActor != null) {
				final Node actor = this.previewActor.node;
				actor.setOrientation(27.0f, 0.0f, 1.0f, 0.0f);
				actor.setTranslation(0.0f, 1.0f, 0.0f);
				actor.setRenderingEnable(true);
				this.cameraRig.setView(0, 425984, 327680, 0, 491520, -327680);
				this.previewActor.playAnimation(1);
				this.previewActor.render(renderer, this.camera);
			}
			renderer.releaseTarget();
			// Until update has built the preview, text 24 is shown in the box instead.
			if (this.pageIndex >= 0 && this.previewActor == null) {
				GameScreen.getInstance().drawText(graphics, 24, GameScreen.getInstance().labelFont, 75, 80, 17);
			}
			String pageText;
			// The page counter gets a <> prefix only when there is more than one page to flip
			// through; otherwise three spaces take its place.
			if (this.visibleOpponents.length > 1) {
				pageText = new StringBuffer().append("<> ").append(this.pageIndex + 1).append(screen.getText(105))
						.append(this.visibleOpponents.length).toString();
			} else {
				pageText = new StringBuffer().append("   ").append(this.pageIndex + 1).append(screen.getText(105))
						.append(this.visibleOpponents.length).toString();
			}
			final int centerX = 62 + (GameScreen.getInstance().getWidth() >> 1);
			GameScreen.getInstance().font.drawString(graphics, pageText, centerX, 71, 3);
			GameScreen.getInstance().font.drawString(graphics,
					this.visibleOpponents[this.pageIndex].opponentCard.getFirstName(), 25, 162, 20);
			screen.font.drawString(graphics, this.visibleOpponents[this.pageIndex].opponentCard.getLastName(), 25, 172, 20);
			final int infoX = centerX;
			// Badge: a title fight shows 127 for type 1, 129 for type 4, else 128, plus text 133;
			// a type 4 match that is not a title fight shows 129; any other opponent whose roster
			// index has its achievement unlocked shows 134.
			if (this.visibleOpponents[this.pageIndex].isTitleFight()) {
				int badgeId = 128;
				if (this.visibleOpponents[this.pageIndex].type == 1) {
					badgeId = 127;
				} else if (this.visibleOpponents[this.pageIndex].type == 4) {
					badgeId = 129;
				}
				screen.drawText(graphics, badgeId, screen.labelFont, infoX, 29, 17);
				screen.drawText(graphics, 133, screen.labelFont, infoX, 47, 17);
			} else if (this.visibleOpponents[this.pageIndex].type == 4) {
				screen.drawText(graphics, 129, screen.labelFont, infoX, 29, 17);
			} else if (screen.gameSettings.isAchievementUnlocked(this.rosterIndices[this.pageIndex])) {
				screen.drawText(graphics, 134, screen.labelFont, infoX, 47, 17);
			}
			final int labelX = centerX - 30;
			final int valueX = centerX + 20;
			final Card card = this.visibleOpponents[this.pageIndex].opponentCard;
			screen.drawText(graphics, 19, screen.font, labelX, 96, 20);
			screen.font.drawString(graphics, Integer.toString(card.power), valueX, 96, 20);
			screen.drawText(graphics, 20, screen.font, labelX, 106, 20);
			screen.font.drawString(graphics, Integer.toString(card.speed), valueX, 106, 20);
			screen.drawText(graphics, 21, screen.font, labelX, 116, 20);
			screen.font.drawString(graphics, Integer.toString(card.defense), valueX, 116, 20);
			screen.drawText(graphics, 22, screen.font, labelX, 126, 20);
			screen.font.drawString(graphics, Integer.toString(card.chin), valueX, 126, 20);
			screen.drawText(graphics, 23, screen.font, labelX, 136, 20);
			screen.font.drawString(graphics, Integer.toString(card.stamina), valueX, 136, 20);
			screen.drawText(graphics, 135, screen.font, 25, 184, 20);
			screen.drawText(graphics, 124, screen.font, 77, 184, 20);
			screen.drawText(graphics, 136, screen.font, 25, 194, 20);
			screen.font.drawString(graphics, Integer.toString(this.visibleOpponents[this.pageIndex].level), 77, 194,
					20);
			screen.drawText(graphics, 137, screen.font, 25, 204, 20);
			// For language 2 the currency text follows the prize; otherwise the currency text is
			// drawn first and the number is placed right after its measured width.
			if (screen.gameSettings.language == 2) {
				final StringBuffer prizeText = new StringBuffer();
				prizeText.append(Integer.toString(this.visibleOpponents[this.pageIndex].prize));
				prizeText.append(screen.getText(38));
				screen.font.drawString(graphics, prizeText.toString(), 77, 204, 20);
			} else {
				final int suffixW = screen.font.stringWidth(screen.getText(38));
				screen.drawText(graphics, 38, screen.font, 77, 204, 20);
				screen.font.drawString(graphics, Integer.toString(this.visibleOpponents[this.pageIndex].prize),
						77 + suffixW, 204, 20);
			}
			// Rank is shown for professionals who are not champion.
			if (screen.gameSettings.professional && !screen.gameSettings.champion) {
				screen.drawText(graphics, 32, screen.font, 25, 214, 20);
				screen.font.drawString(graphics, Integer.toString(this.visibleOpponents[this.pageIndex].rank), 77,
						214, 20);
			}
			break;
		}
		default: {
			break;
		}
		}
		// States 13, 27 and 31 lay a dialog over the frame. State 13 has no case in the switch
		// above, so only the dialog and soft keys are painted for it.
		if (mode == 13 || mode == 27 || mode == 31) {
			screen.drawDialog(graphics, '\0', 120, -1, null, -1, -1);
		}
		screen.drawSoftKeys(graphics);
	}

	/**
	 * Draws the hub: background, a framed panel with the 3D fighter, the menu with its bar, rank,
	 * money, record, career title, the name box and the five saved stats. States 2, 27, 31 and 9
	 * use it, the last three adding their dialog or menu on top.
	 */
	public final void drawHud(final Graphics graphics) {
		final GameScreen screen = GameScreen.getInstance();
		GameScreen.uiSprites.draw(graphics, 1, 0, 0, 0);
		// Half a row height vertically centres each menu text on its 13 pixel row.
		final int halfRowH = GameScreen.uiSprites.spriteHeight(25, 0) >> 1;
		graphics.setColor(2507344);
		graphics.fillRect(8, 190, 120, 22);
		graphics.setColor(7375500);
		graphics.drawRect(8, 190, 120, 22);
		graphics.setColor(8169128);
		graphics.drawRect(9, 191, 118, 20);
		graphics.setColor(7375500);
		graphics.drawRect(10, 192, 116, 18);
		graphics.setColor(7375500);
		graphics.drawRect(8, 22, 120, 163);
		graphics.setColor(36, 18, 18);
		graphics.fillRect(9, 23, 119, 162);
		this.drawScene(graphics);
		screen.drawText(graphics, 118, screen.labelFont, 14, 7, 20);
		GameScreen.getInstance().drawBar(graphics, 141, 22 + this.menuIndex * 13,
				GameScreen.getInstance().getWidth() - 141 + 5, 0);
		for (int row = 0; row < GameScreen2.menuOptions.length; ++row) {
			screen.drawText(graphics, GameScreen2.menuOptions[row], screen.font, 144, 22 + 13 * row + halfRowH, 6);
		}
		// A numeric rank is shown only for professionals whose rank is within assetLoader's count
		// + 1; in every other case text 33 is drawn in its place.
		if (screen.gameSettings.professional && screen.gameSettings.rank <= GameScreen.assetLoader.getCount() + 1) {
			final String rankStr = new StringBuffer().append(screen.getText(32)).append(" ")
					.append(screen.gameSettings.rank).toString();
			screen.font.drawString(graphics, rankStr, 144, 185, 36);
		} else {
			screen.drawText(graphics, 33, screen.font, 144, 185, 36);
		}
		screen.drawText(graphics, 118, screen.labelFont, 14, 7, 20);
		GameScreen.getInstance().drawBar(graphics, 141, 22 + this.menuIndex * 13,
				GameScreen.getInstance().getWidth() - 141 + 5, 0);
		for (int row = 0; row < GameScreen2.menuOptions.length; ++row) {
			screen.drawText(graphics, GameScreen2.menuOptions[row], screen.font, 144, 22 + 13 * row + halfRowH, 6);
		}
		if (screen.gameSettings.professional && screen.gameSettings.rank <= GameScreen.assetLoader.getCount() + 1) {
			final String rankStr = new StringBuffer().append(screen.getText(32)).append(" ")
					.append(screen.gameSettings.rank).toString();
			screen.font.drawString(graphics, rankStr, 144, 185, 36);
		} else {
			screen.drawText(graphics, 33, screen.font, 144, 185, 36);
		}
		// Money is capped at 9999999 for display, so at most seven digits are drawn.
		int money = screen.gameSettings.money;
		if (money > 9999999) {
			money = 9999999;
		}
		String moneyText;
		// Language 2 writes label:amount currency, language 3 writes label :currency amount, and
		// other languages write label:currency amount.
		if (screen.gameSettings.language == 2) {
			moneyText = new StringBuffer().append(screen.getText(76)).append(":").append(money).append(screen.getText(38))
					.toString();
		} else if (screen.gameSettings.language == 3) {
			moneyText = new StringBuffer().append(screen.getText(76)).append(" :").append(screen.getText(38)).append(money)
					.toString();
		} else {
			moneyText = new StringBuffer().append(screen.getText(76)).append(":").append(screen.getText(38)).append(money)
					.toString();
		}
		screen.font.drawString(graphics, moneyText, 144, 175, 36);
		final int wins = screen.gameSettings.wins;
		final int losses = screen.gameSettings.losses;
		int koWins;
		// The KO win count shown is never larger than the win count.
		if ((koWins = screen.gameSettings.knockoutWins) > wins) {
			koWins = wins;
		}
		// Record as wins-losses-draws then the knockout count, for example 12-3-1 8 KO.
		final String recordText = "" + wins + "-" + losses + "-" + screen.gameSettings.draws + " " + koWins + " " + "KO";
		screen.font.drawString(graphics, recordText, 144, 165, 36);
		// Career title: 127 by default, 128 for a professional, 129 when champion or hasWorked is
		// set; the ladder page picks 130 to 132 by the same rules.
		int titleId = 127;
		if (screen.gameSettings.champion || screen.gameSettings.hasWorked) {
			titleId = 129;
		} else if (screen.gameSettings.professional) {
			titleId = 128;
		}
		screen.drawText(graphics, titleId, screen.font, 144, 155, 36);
		// The player's last name is centred in the framed box that spans x 8 to 128 and y 190 to
		// 212.
		screen.font.drawString(graphics, this.playerCard.getLastName(), 68, 201, 3);
		final int[] stats = { screen.gameSettings.power, screen.gameSettings.speed, screen.gameSettings.defense,
				screen.gameSettings.chin, screen.gameSettings.stamina };
		// Stats come from gameSettings, not slotValues, so pending points are not included; each
		// number is right-aligned at x 204 with text 37 after it.
		for (int row = 0; row < 5; ++row) {
			screen.drawText(graphics, this.statLabelIds[row], screen.font, 144, 89 + row * 10, 20);
			screen.drawText(graphics, 37, screen.font, 204 + screen.font.spacing, 89 + row * 10, 20);
			screen.font.drawString(graphics, Integer.toString(stats[row]), 204, 89 + row * 10, 24);
		}
	}

	/**
	 * Dispatches input by state. keys is a bit set tested with masks, and each handled mask clears
	 * the same bits afterward (0x8010 is 32784, 0x10040 is 65600) so one press acts once. evType
	 * codes match those passed to setSoftKeys. No input is taken during a fade.
	 */
	public final void handleKey(final int keys, final int evType) {
		if (GameScreen.getInstance().fading) {
			return;
		}
		// A press of exactly the 0x80000 bit opens more games after the state handling, unless a
		// back event or the name-delete path clears the flag first.
		boolean clearPressed = keys == 524288;
		// Event 64 is the second soft key value most states give setSoftKeys, so it opens more
		// games before any state handling.
		if (evType == 64) {
			GameScreen.getInstance().showMoreGames();
			return;
		}
		switch (this.state) {
		case 0: {
			// The 0x8010 and 0x10040 masks step the selected row's pick back or forward with wrap
			// across 0 to 5 (adding 6 before the modulo turns 0 into 5), and 0x2004 and 0x4100
			// move among the four rows with the same wrap.
			if ((keys & 0x8010) > 0) {
				switch (this.selectedRow) {
				case 0: {
					this.skinPick = (this.skinPick + 6 - 1) % 6;
					break;
				}
				case 1: {
					this.bootsPick = (this.bootsPick + 6 - 1) % 6;
					break;
				}
				case 2: {
					this.glovesPick = (this.glovesPick + 6 - 1) % 6;
					break;
				}
				case 3: {
					this.shortsPick = (this.shortsPick + 6 - 1) % 6;
					break;
				}
				}
				// The model is not reloaded here; waitFrames hands the reload to update so quick
				// presses merge into one.
				this.appearancePending = true;
				this.waitFrames = 5;
				GameScreen.getInstance().clearKeyBits(32784);
			} else if ((keys & 0x10040) > 0) {
				switch (this.selectedRow) {
				case 0: {
					this.skinPick = (this.skinPick + 1) % 6;
					break;
				}
				case 1: {
					this.bootsPick = (this.bootsPick + 1) % 6;
					break;
				}
				case 2: {
					this.glovesPick = (this.glovesPick + 1) % 6;
					break;
				}
				case 3: {
					this.shortsPick = (this.shortsPick + 1) % 6;
					break;
				}
				}
				this.appearancePending = true;
				this.waitFrames = 5;
				GameScreen.getInstance().clearKeyBits(65600);
			} else if ((keys & 0x2004) > 0) {
				this.selectedRow = (this.selectedRow + 4 - 1) % 4;
				GameScreen.getInstance().clearKeyBits(8196);
			} else if ((keys & 0x4100) > 0) {
				this.selectedRow = (this.selectedRow + 1) % 4;
				GameScreen.getInstance().clearKeyBits(16640);
			} else if (evType == 2) {
				if (this.state == 0) {
					this.changeState(1);
				}
			} else if (evType == 8) {
				clearPressed = false;
				if (this.state == 0) {
					this.changeState(15);
				}
			}
			break;
		}
		case 1: {
			// handleHold moves points before the events are looked at. Event 2 asks for
			// confirmation in state 13; event 8 goes back to the appearance screen.
			this.handleHold(keys);
			if (evType == 2) {
				this.changeState(13);
			} else if (evType == 8) {
				clearPressed = false;
				if (this.state == 1) {
					this.changeState(0);
				} else {
					this.changeState(2);
				}
			}
			break;
		}
		case 2: {
			// Menu moves wrap at both ends of the four options.
			if ((keys & 0x2004) > 0) {
				if (--this.menuIndex < 0) {
					this.menuIndex = GameScreen2.menuOptions.length - 1;
				}
				GameScreen.getInstance().clearKeyBits(8196);
			} else if ((keys & 0x4100) > 0) {
				if (++this.menuIndex >= GameScreen2.menuOptions.length) {
					this.menuIndex = 0;
				}
				GameScreen.getInstance().clearKeyBits(16640);
			} else if ((keys & 0x1000) > 0 || (keys & 0x20) > 0 || evType == 4) {
				switch (GameScreen2.menuOptions[this.menuIndex]) {
				case 101: {
					this.selectOpponent();
					this.nextSceneType = 1;
					this.nextSceneState = -1;
					this.nextState = 16;
					GameScreen.getInstance().fadeTo(0, 8, 66);
					break;
				}
				case 102: {
					this.nextState = 4;
					GameScreen.getInstance().fadeTo(0, 8, 66);
					break;
				}
				case 103: {
					this.changeState(27);
					break;
				}
				case 104: {
					this.nextState = 14;
					GameScreen.getInstance().fadeTo(0, 8, 66);
					break;
				}
				case 106: {
					this.nextState = 23;
					GameScreen.getInstance().fadeTo(0, 8, 66);
					break;
				}
				case 107: {
					this.nextState = 7;
					GameScreen.getInstance().fadeTo(0, 8, 66);
					break;
				}
				}
			}
			break;
		}
		case 4:
		case 14: {
			// Event 1024 or back returns to the hub through a fade.
			if (evType == 1024 || evType == 8) {
				clearPressed = false;
				this.nextState = 2;
				GameScreen.getInstance().fadeTo(0, 8, 66);
			}
			break;
		}
		case 7: {
			this.handleHold(keys);
			// Confirming training is refused while points remain and some stat is still under 100;
			// once all points are placed, or every stat would reach 100, the pending points are
			// added to the saved stats and the slots cleared.
			if ((keys & 0x1000) > 0 || (keys & 0x20) > 0 || evType == 2) {
				if (this.pointsLeft <= 0
						|| GameScreen.getInstance().gameSettings.power + this.slotValues[0] >= 100
								&& GameScreen.getInstance().gameSettings.speed + this.slotValues[1] >= 100
								&& GameScreen.getInstance().gameSettings.defense + this.slotValues[2] >= 100
								&& GameScreen.getInstance().gameSettings.chin + this.slotValues[3] >= 100
								&& GameScreen.getInstance().gameSettings.stamina + this.slotValues[4] >= 100) {
					synchronized (this) {
						GameScreen.getInstance().gameSettings.addStats(this.slotValues[0], this.slotValues[1],
								this.slotValues[2], this.slotValues[3], this.slotValues[4]);
						GameScreen.getInstance().gameSettings.save();
						GameScreen.getInstance().gameSettings.resetFight();
						this.slotValues[0] = 0;
						this.slotValues[1] = 0;
						this.slotValues[2] = 0;
						this.slotValues[3] = 0;
						this.slotValues[4] = 0;
					}
					// Option 0 goes back to 106, so the next hub visit offers a new opponent
					// choice.
					GameScreen2.menuOptions[0] = 106;
					this.nextState = 2;
					GameScreen.getInstance().fadeTo(0, 8, 66);
				}
				GameScreen.getInstance().gameSettings.save();
			}
			break;
		}
		case 9: {
			// Event 16 stops the game; event 32 or back returns to the hub.
			if (evType == 16) {
				GameScreen.getInstance().clearSoftKeys();
				GameScreen.getInstance().clearKeyState();
				GameScreen.getInstance().stopRunning();
			} else if (evType == 32 || evType == 8) {
				clearPressed = false;
				this.changeState(2);
				GameScreen.getInstance().clearSoftKeys();
				GameScreen.getInstance().clearKeyState();
			}
			break;
		}
		case 13:
		case 27:
		case 31: {
			// Event 16 confirms: state 13 commits the new career, 27 restarts career creation, and
			// 31 goes to state 12, which saves and queues scene type 0 with state 7.
			if (evType == 16) {
				if (this.state == 13) {
					// The career is started in gameSettings before the ladder is rebuilt below,
					// since buildOpponents and buildRoster read its flags and rank.
					GameScreen.getInstance().gameSettings.startCareer(this.slotValues[0], this.slotValues[1],
							this.slotValues[2], this.slotValues[3], this.slotValues[4], this.skinPick,
							this.bootsPick, this.glovesPick, this.shortsPick, 999);
					// The trimmed name is copied char by char and the rest of the name array is
					// filled with zero chars, so a shorter name leaves no letters of an older one
					// behind.
					this.nameInput = this.nameInput.trim();
					GameScreen.getInstance().gameSettings.nameLength = this.nameInput.length();
					for (int j = 0; j < this.nameInput.length(); ++j) {
						GameScreen.getInstance().gameSettings.name[j] = this.nameInput.charAt(j);
					}
					for (int j = this.nameInput.length(); j < GameScreen.getInstance().gameSettings.name.length; ++j) {
						GameScreen.getInstance().gameSettings.name[j] = '\0';
					}
					GameScreen.getInstance().gameSettings.save();
					// A fresh career has no pending fight, so option 0 offers the opponent list.
					GameScreen2.menuOptions[0] = 106;
					this.buildOpponents();
					this.buildRoster();
					this.nextState = 2;
					GameScreen.getInstance().fadeTo(0, 8, 66);
				} else if (this.state == 27) {
					this.startNewCareer();
				} else if (this.state == 31) {
					this.changeState(12);
				}
				GameScreen.getInstance().clearSoftKeys();
				GameScreen.getInstance().clearKeyBits(4128);
			} else if (evType == 32 || evType == 8) {
				clearPressed = false;
				if (this.state == 13) {
					this.changeState(1);
				} else if (this.state != 27 && this.state != 31) {
					this.changeState(12);
				} else {
					this.changeState(2);
				}
				GameScreen.getInstance().clearSoftKeys();
				GameScreen.getInstance().clearKeyBits(4128);
				GameScreen.getInstance().clearKeyState();
			} else if ((keys & 0x2000) > 0 || (keys & 0x4) > 0 || (keys & 0x4000) > 0 || (keys & 0x100) > 0) {
				this.dialogChoice = (this.dialogChoice + 1) % 2;
				GameScreen.getInstance().clearKeyBits(24836);
			}
			break;
		}
		case 15: {
			// Select (bit 0x1000 or 0x20) on cell 27 empties the name, on 28 removes its last
			// letter, on the space cell with an empty name does nothing, and on any other cell
			// appends that character while fewer than 10 are held. The confirm soft key (2) shows
			// once the name has a letter and is removed when it becomes empty.
			if ((keys & (0x1000 | (keys & 0x20))) != 0x0) {
				if (this.keyboardCursor == 27) {
					this.nameInput = "";
					GameScreen.getInstance().setSoftKeys(-1, 64);
				} else if (this.keyboardCursor == 28) {
					if (this.nameInput.length() > 0) {
						this.nameInput = this.nameInput.substring(0, this.nameInput.length() - 1);
					}
					if (this.nameInput.length() == 0) {
						GameScreen.getInstance().setSoftKeys(-1, 64);
					}
				} else if (this.keyboardCursor == 26 && this.nameInput.length() <= 0) {
					GameScreen.getInstance().clearKeyBits(0x1000 | (keys & 0x20));
				} else if (this.nameInput.length() < 10) {
					this.nameInput = new StringBuffer().append(this.nameInput)
							.append(GameScreen2.keyboardChars[this.keyboardCursor]).toString();
					GameScreen.getInstance().setSoftKeys(2, 64);
					if (this.nameInput.length() >= 10) {
						this.nameInput = this.nameInput.substring(0, 10);
					}
				}
				GameScreen.getInstance().clearKeyBits(0x1000 | (keys & 0x20));
			} else if ((keys & 0x80000) != 0x0 && this.nameInput.length() > 0) {
				clearPressed = false;
				this.nameInput = this.nameInput.substring(0, this.nameInput.length() - 1);
				if (this.nameInput.length() == 0) {
					GameScreen.getInstance().setSoftKeys(-1, 64);
				}
				GameScreen.getInstance().clearKeyBits(524288);
				GameScreen.getInstance().clearSoftKeys();
			} else if ((keys & 0x8010) != 0x0) {
				if (--this.keyboardCursor < 0) {
					this.keyboardCursor = 0;
				}
				GameScreen.getInstance().clearKeyBits(32784);
			} else if ((keys & 0x10040) != 0x0) {
				if (++this.keyboardCursor > 28) {
					this.keyboardCursor = 28;
				}
				GameScreen.getInstance().clearKeyBits(65600);
			} else if ((keys & 0x2004) != 0x0) {
				if (this.keyboardCursor - 9 >= 0) {
					this.keyboardCursor -= 9;
				}
				GameScreen.getInstance().clearKeyBits(8196);
			} else if ((keys & 0x4100) != 0x0) {
				if (this.keyboardCursor + 9 <= 26) {
					this.keyboardCursor += 9;
				} else if (this.keyboardCursor == 27) {
					this.keyboardCursor = 28;
				} else {
					this.keyboardCursor = 27;
				}
				GameScreen.getInstance().clearKeyBits(16640);
			} else if (evType == 2) {
				this.changeState(0);
			} else if (evType == 8) {
				clearPressed = false;
				this.skinPick = GameScreen.getInstance().gameSettings.skinIndex;
				this.bootsPick = GameScreen.getInstance().gameSettings.bootsIndex;
				this.glovesPick = GameScreen.getInstance().gameSettings.glovesIndex;
				this.shortsPick = GameScreen.getInstance().gameSettings.shortsIndex;
				this.previewAppearance();
				this.changeState(2);
			}
			break;
		}
		case 23: {
			boolean selectionChanged = false;
			// Confirming an opponent turns option 0 from 106 to 101 so the hub offers the fight,
			// and fightOver and nextOpponent record the choice. selectOpponent runs before
			// fightOver is set, so when no fight was pending it takes the match from the page
			// shown.
			if ((keys & 0x1000) > 0 || (keys & 0x20) > 0 || evType == 4) {
				if (GameScreen2.menuOptions[0] == 106) {
					GameScreen2.menuOptions[0] = 101;
				}
				this.selectOpponent();
				GameScreen.getInstance().gameSettings.fightOver = true;
				GameScreen.getInstance().gameSettings.nextOpponent = this.rosterIndices[this.pageIndex];
				GameScreen.getInstance().clearKeyBits(4128);
				GameScreen.getInstance().clearSoftKeys();
				this.changeState(2);
			} else if (evType == 8) {
				clearPressed = false;
				this.changeState(2);
				GameScreen.getInstance().clearSoftKeys();
			} else if (this.visibleOpponents.length > 1) {
				if ((keys & 0x8000) > 0 || (keys & 0x10) > 0) {
					if (--this.pageIndex < 0) {
						this.pageIndex = this.visibleOpponents.length - 1;
					}
					selectionChanged = true;
					GameScreen.getInstance().clearKeyBits(32784);
				} else if ((keys & 0x10000) > 0 || (keys & 0x40) > 0) {
					if (++this.pageIndex >= this.visibleOpponents.length) {
						this.pageIndex = 0;
					}
					selectionChanged = true;
					GameScreen.getInstance().clearKeyBits(65600);
				}
			}
			// Dropping the preview and waiting ten updates lets update build the new page's model
			// once paging pauses.
			if (selectionChanged) {
				this.previewActor = null;
				this.waitFrames = 10;
			}
			break;
		}
		default: {
			break;
		}
		}
		if (clearPressed) {
			GameScreen.getInstance().showMoreGames();
		}
	}

	/**
	 * Leaves the current state and sets up to: each case prepares the camera, counters and soft
	 * keys that state needs, then state and stateTime are set and input cleared. Case 7 without
	 * hasTrained hands off to state 2 through its own call, and cases 12 and 16 return without
	 * changing state.
	 */
	public final void changeState(final int to) {
		// Sprite animations are reset on every change; the cases that need sprites 2, 3, 6 or 7
		// show them again.
		GameScreen.uiSprites.reset();
		switch (this.state) {
		// Leaving the opponent page puts the camera rig back in mode 0.
		case 23: {
			this.cameraRig.setMode(0);
			break;
		}
		default: {
			break;
		}
		}
		switch (to) {
		case 0: {
			GameScreen.uiSprites.show(2, true, true);
			this.selectedRow = 0;
			// Always true here, so the camera snaps to pose 4 instead of moving there.
			if (to == 0) {
				this.cameraRig.setView(this.cameraEyes[4][0], this.cameraEyes[4][1], this.cameraEyes[4][2],
						this.cameraTargets[4][0], this.cameraTargets[4][1], this.cameraTargets[4][2]);
			} else {
				this.cameraRig.moveTo(this.cameraEyes[4][0], this.cameraEyes[4][1], this.cameraEyes[4][2],
						this.cameraTargets[4][0], this.cameraTargets[4][1], this.cameraTargets[4][2], 250L, 250L);
			}
			if (this.playerFighter != null) {
				this.playerFighter.setActive(true);
			}
			this.previewAppearance();
			this.appearancePending = false;
			this.waitFrames = 0;
			GameScreen.getInstance().setSoftKeys(2, 64);
			break;
		}
		case 1: {
			// Stat setup glides the camera to the skills pose over 250 and 250, and restarts every
			// slot at zero with 135 points and a cap of 30, so coming back here from the
			// appearance screen discards the earlier allocation.
			this.cameraRig.moveTo(this.skillsCameraPose[0], this.skillsCameraPose[1], this.skillsCameraPose[2],
					this.skillsCameraPose[3], this.skillsCameraPose[4], this.skillsCameraPose[5], 250L, 250L);
			if (this.playerFighter != null) {
				this.playerFighter.setActive(true);
			}
			this.previewAppearance();
			for (int j = 0; j < 5; ++j) {
				this.slotValues[j] = 0;
			}
			this.selectedSlot = 0;
			this.pointsLeft = 135;
			this.startPoints = 135;
			this.slotCap = 30;
			GameScreen.getInstance().setSoftKeys(-1, 64);
			break;
		}
		case 2: {
			// The hub uses a fixed camera view, puts the menu cursor on the first option and
			// refreshes the player card from gameSettings, so stats saved by training show on the
			// card.
			this.cameraRig.setView(-262144, 393216, 589824, 0, 393216, 0);
			this.menuIndex = 0;
			if (this.playerFighter != null) {
				this.playerFighter.setActive(true);
			}
			GameScreen.getInstance().gameSettings.applyTo(this.playerCard);
			GameScreen.getInstance().setSoftKeys(4, 64);
			break;
		}
		case 4:
		case 14: {
			GameScreen.getInstance().setSoftKeys(1024, 64);
			break;
		}
		case 7: {
			this.selectedSlot = 0;
			// Training opens only when hasTrained is set, offering 10 points with a cap of 10 per
			// stat. Otherwise the fight flags are cleared and the hub opens with option 106.
			if (GameScreen.getInstance().gameSettings.hasTrained) {
				this.cameraRig.setView(this.skillsCameraPose[0], this.skillsCameraPose[1], this.skillsCameraPose[2],
						this.skillsCameraPose[3], this.skillsCameraPose[4], this.skillsCameraPose[5]);
				for (int j = 0; j < 5; ++j) {
					this.slotValues[j] = 0;
				}
				this.startPoints = 10;
				this.pointsLeft = this.startPoints;
				this.slotCap = 10;
				if (this.playerFighter != null) {
					this.playerFighter.setActive(true);
				}
				GameScreen.getInstance().setSoftKeys(2, 64);
				break;
			}
			GameScreen.getInstance().gameSettings.fightOver = false;
			GameScreen.getInstance().gameSettings.inFight = false;
			GameScreen2.menuOptions[0] = 106;
			this.changeState(2);
			return;
		}
		case 9: {
			GameScreen.getInstance().setSoftKeys(16, 32);
			GameScreen.getInstance().layoutText(25, GameScreen.getInstance().font, 116);
			break;
		}
		case 12: {
			// Saves, then queues scene type 0 with state 7 behind a fade; state stays as it was
			// until update calls changeState(16) after the fade.
			GameScreen.getInstance().gameSettings.save();
			this.nextSceneType = 0;
			this.nextSceneState = 7;
			this.nextState = 16;
			GameScreen.getInstance().fadeTo(0, 8, 66);
			this.stateTime = 0L;
			GameScreen.getInstance().clearKeyState();
			GameScreen.getInstance().clearSoftKeys();
			return;
		}
		case 13: {
			if (GameScreen.getInstance().gameSettings.careerStarted) {
				GameScreen.getInstance().layoutText(71, GameScreen.getInstance().font, 116);
			} else {
				GameScreen.getInstance().layoutText(31, GameScreen.getInstance().font, 116);
			}
			GameScreen.getInstance().setSoftKeys(16, 32);
			this.dialogChoice = 0;
			break;
		}
		case 15: {
			GameScreen.uiSprites.show(2, true, true);
			GameScreen.uiSprites.show(3, true, true);
			GameScreen.uiSprites.show(6, true, true);
			GameScreen.uiSprites.show(7, true, true);
			this.keyboardCursor = 0;
			if (this.playerFighter != null) {
				this.playerFighter.setActive(false);
			}
			if (this.nameInput.length() > 0) {
				this.nameInput = this.nameInput.trim();
				GameScreen.getInstance().setSoftKeys(2, 64);
			} else {
				GameScreen.getInstance().setSoftKeys(-1, 64);
			}
			break;
		}
		// Hands control back to GameScreen with the queued scene; nextSceneState is used once and
		// then reset to -1.
		case 16: {
			if (this.nextSceneState != -1) {
				GameScreen.getInstance().setScreen(this.nextSceneType, this.nextSceneState);
				this.nextSceneState = -1;
				return;
			}
			GameScreen.getInstance().setScreen(this.nextSceneType, -1);
			return;
		}
		case 23: {
			// The roster is rebuilt on each visit so it follows the current rank and flags; with
			// the preview dropped and waitFrames at 0, update builds the first page's model on its
			// next call.
			this.buildRoster();
			this.pageIndex = 0;
			this.previewActor = null;
			this.waitFrames = 0;
			GameScreen.getInstance().setSoftKeys(4, 64);
			break;
		}
		case 27: {
			GameScreen.getInstance().layoutText(108, GameScreen.getInstance().font, 116);
			GameScreen.getInstance().setSoftKeys(16, 32);
			break;
		}
		case 31: {
			GameScreen.getInstance().layoutText(109, GameScreen.getInstance().font, 116);
			GameScreen.getInstance().setSoftKeys(16, 32);
			break;
		}
		default: {
			break;
		}
		}
		this.state = to;
		this.stateTime = 0L;
		GameScreen.getInstance().clearKeyState();
		GameScreen.getInstance().clearSoftKeys();
		GameScreen.collectGarbage(false);
	}

	/**
	 * Reads the punch record of one punch row: slot 0 landed, 1 thrown, 2 knockdowns, 3 not landed,
	 * 4 landed percent, 5 not-landed percent. A row outside 0 to 5 supports only slot 6, the sum of
	 * knockdowns over all rows. Percentages are 0 when thrown is 0, and integer division rounds
	 * down: 2 of 3 gives 66.
	 */
	private int statValue(final int row, final int slot) {
		if (row < 0 || row >= 6) {
			switch (slot) {
			case 6: {
				int sum = 0;
				for (int j = 0; j < 6; ++j) {
					sum += GameScreen.getInstance().gameSettings.stats[j][2];
				}
				return sum;
			}
			default: {
				return -1;
			}
			}
		}
		final int thrown = GameScreen.getInstance().gameSettings.stats[row][1];
		final int landed = GameScreen.getInstance().gameSettings.stats[row][0];
		final int knockdowns = GameScreen.getInstance().gameSettings.stats[row][2];
		switch (slot) {
		case 0: {
			return landed;
		}
		case 1: {
			return thrown;
		}
		case 2: {
			return knockdowns;
		}
		case 3: {
			return thrown - landed;
		}
		case 4: {
			if (thrown == 0) {
				return 0;
			}
			return landed * 100 / thrown;
		}
		case 5: {
			if (thrown == 0) {
				return 0;
			}
			return (thrown - landed) * 100 / thrown;
		}
		default: {
			return -1;
		}
		}
	}

	/**
	 * Purse by ladder position: index 0 pays 500000, 1 to 2 pay 25000, 3 to 9 pay 15000, 10 to
	 * 14 pay 6000, and higher pay 1000.
	 */
	private final int prizeFor(final int idx) {
		if (idx == 0) {
			return 500000;
		}
		if (idx < 3) {
			return 25000;
		}
		if (idx <= 9) {
			return 15000;
		}
		if (idx <= 14) {
			return 6000;
		}
		return 1000;
	}

	/**
	 * Shows the colour choices on the player fighter using a copy of the player card, so the stored
	 * card keeps its values until setup is confirmed.
	 */
	public final void previewAppearance() {
		final Card preview;
		(preview = this.playerCard.copy()).skin = (byte) this.skinPick;
		preview.boots = (byte) this.bootsPick;
		preview.gloves = (byte) this.glovesPick;
		preview.shorts = (byte) this.shortsPick;
		this.playerFighter.load(10, preview);
	}

	/**
	 * Applies state 1 and 7 keys to the stat slots. 0x8010 removes from and 0x10040 adds to the
	 * selected slot, at most once per cooldown of 100; steps are 1, or 10 once the same key has
	 * been held past holdTimer. 0x2004 and 0x4100 move the selection, stopping at 0 and 4.
	 */
	private void handleHold(final int keys) {
		int step = 1;
		if (this.keyHeld) {
			if ((this.heldKeys & keys) == 0x0) {
				this.keyHeld = false;
			} else if (this.holdTimer < 0) {
				// holding a key long enough speeds up the transfer
				step = 10;
			}
		}
		if ((keys & 0x8010) > 0) {
			// A new press, or keys sharing no bit with the held ones, restarts the hold with a 500
			// countdown.
			if (!this.keyHeld || (this.heldKeys & keys) == 0x0) {
				this.heldKeys = keys;
				this.keyHeld = true;
				this.holdTimer = 500;
			}
			if (this.cooldown <= 0) {
				this.cooldown = 100;
				final AnimatedSprite sprite = this.pointerSprites[this.selectedSlot * 2];
				// Nothing is taken from an empty slot, and the remove animation plays only when
				// points move.
				if (this.slotValues[this.selectedSlot] > 0) {
					this.transfer(this.selectedSlot, step, false, this.slotCap, this.startPoints);
					AnimatedSprite.play(sprite, 15, true, false);
				}
			}
		} else if ((keys & 0x10040) > 0) {
			if (!this.keyHeld || (this.heldKeys & keys) == 0x0) {
				this.heldKeys = keys;
				this.keyHeld = true;
				this.holdTimer = 500;
			}
			if (this.cooldown <= 0) {
				this.cooldown = 100;
				// Adding needs points left and room below slotCap; transfer then also keeps
				// training totals at 100 or less.
				if (0 < this.pointsLeft) {
					final AnimatedSprite sprite = this.pointerSprites[this.selectedSlot * 2 + 1];
					if (this.slotCap > this.slotValues[this.selectedSlot]) {
						this.transfer(this.selectedSlot, step, true, this.slotCap, this.startPoints);
						AnimatedSprite.play(sprite, 17, true, false);
					}
				}
			}
		} else if ((keys & 0x2004) > 0) {
			if (0 > --this.selectedSlot) {
				this.selectedSlot = 0;
			}
			GameScreen.getInstance().clearKeyBits(8196);
		} else if ((keys & 0x4100) > 0) {
			if (4 < ++this.selectedSlot) {
				this.selectedSlot = 4;
			}
			GameScreen.getInstance().clearKeyBits(16640);
		}
	}

	/**
	 * Moves up to amount points between pointsLeft and slot which (0 to 4). Adding is limited by
	 * pointsLeft and a cap; removing by what the slot holds and by max, the most pointsLeft may
	 * reach. Example: in training with power 95, slotCap 10, slot 3, pointsLeft 10 and step 10,
	 * the cap is 5, so 2 points move, the slot becomes 5 and pointsLeft 8.
	 */
	private void transfer(final int which, final int amount, final boolean incrementing, final short maxAmount,
			final short max) {
		if (which < 0 || which >= 5) {
			return;
		}
		int amt = amount;
		if (incrementing) {
			short cap = maxAmount;
			int savedStat = 0;
			if (this.state == 7) {
				switch (which) {
				case 0: {
					savedStat = GameScreen.getInstance().gameSettings.power;
					break;
				}
				case 1: {
					savedStat = GameScreen.getInstance().gameSettings.speed;
					break;
				}
				case 2: {
					savedStat = GameScreen.getInstance().gameSettings.defense;
					break;
				}
				case 3: {
					savedStat = GameScreen.getInstance().gameSettings.chin;
					break;
				}
				case 4: {
					savedStat = GameScreen.getInstance().gameSettings.stamina;
					break;
				}
				default: {
					savedStat = 0;
					break;
				}
				}
			}
			// A saved stat plus its slot may not pass 100, so the cap shrinks as the saved stat
			// grows; outside state 7 savedStat stays 0 and the cap is maxAmount.
			if (savedStat + cap > 100) {
				cap = (short) (100 - savedStat);
			}
			if (amt > this.pointsLeft) {
				amt = this.pointsLeft;
			}
			if (cap < this.slotValues[which] + amt) {
				amt = cap - this.slotValues[which];
				this.slotValues[which] = cap;
			} else {
				this.slotValues[which] += amt;
			}
			if (0 > (this.pointsLeft -= amt)) {
				this.pointsLeft = 0;
			}
			return;
		}
		// Points given back may not lift pointsLeft past max: with max 135, pointsLeft 130, a slot
		// of 5 and step 10, only 5 move, so the slot ends at 0 and pointsLeft at 135.
		if (this.pointsLeft + amt > max) {
			amt = max - this.pointsLeft;
		}
		if (this.slotValues[which] - amt < 0) {
			amt = this.slotValues[which];
			this.slotValues[which] = 0;
		} else {
			this.slotValues[which] -= amt;
		}
		if (max < (this.pointsLeft += amt)) {
			this.pointsLeft = max;
		}
	}

	/**
	 * Resets setup to defaults and opens name entry. The name starts as the player card's last
	 * name when its length is at most 10, the keyboard limit; longer names fall back to a fixed
	 * default name.
	 */
	public final void startNewCareer() {
		if (GameScreen.assetLoader.getPlayerCard().getNameLength() <= 10) {
			this.nameInput = GameScreen.assetLoader.getPlayerCard().getLastName();
		} else {
			this.nameInput = "Bruno";
		}
		this.selectedRow = 0;
		this.bootsPick = 0;
		this.skinPick = 0;
		this.glovesPick = 0;
		this.shortsPick = 0;
		this.pointsLeft = 135;
		for (int i = 0; i < 5; ++i) {
			this.slotValues[i] = 0;
		}
		this.changeState(15);
	}

	/**
	 * Picks which opponents may be challenged. With hasWorked every opponent is offered. With
	 * champion only the highest index among 0 to 9 that is not yet unlocked is offered. Otherwise
	 * the entries just above the player's rank are offered, counting down from index rank minus
	 * 2.
	 */
	public final void buildRoster() {
		// Dropping the old index array before collecting garbage lets its memory be freed before
		// the new arrays are allocated.
		if (this.rosterIndices != null) {
			this.rosterIndices = null;
			GameScreen.collectGarbage(false);
		}
		// With hasWorked every ladder entry is offered, and rosterIndices runs 0, 1, 2 and so on.
		if (GameScreen.getInstance().gameSettings.hasWorked) {
			this.visibleOpponents = this.opponents;
			this.rosterIndices = new int[this.visibleOpponents.length];
			for (int i = 0; i < this.rosterIndices.length; ++i) {
				this.rosterIndices[i] = i;
			}
		} else if (GameScreen.getInstance().gameSettings.champion) {
			// Champion: one entry, found by scanning indices 9 down to 0 for the first whose
			// achievement is not unlocked.
			this.visibleOpponents = new MatchManager[1];
			this.rosterIndices = new int[1];
			for (int i = 9; i >= 0; --i) {
				if (!GameScreen.getInstance().gameSettings.isAchievementUnlocked(i)) {
					this.visibleOpponents[0] = this.opponents[i];
					this.rosterIndices[0] = i;
					break;
				}
			}
		} else if (GameScreen.getInstance().gameSettings.professional) {
			// Never true here, since champion was handled by the branch before.
			if (GameScreen.getInstance().gameSettings.champion) {
				this.visibleOpponents = new MatchManager[3];
				this.rosterIndices = new int[3];
				for (int i = 0; i < this.visibleOpponents.length; ++i) {
					final int pick = Math.abs(GameScreen.random.nextInt(6));
					this.visibleOpponents[i] = this.opponents[pick];
					this.rosterIndices[i] = pick;
				}
			} else {
				// Professional: the rank is clamped to the ladder end, then up to three entries
				// are offered counting down from rank - 2. Rank 6 gives indices 4, 3, 2; rank 4
				// gives topIndex 2 and only 2 and 1; rank 3 gives 1 and 0; rank 1 or 2 gives only
				// 0.
				if (GameScreen.getInstance().gameSettings.rank > this.opponents.length) {
					GameScreen.getInstance().gameSettings.rank = this.opponents.length + 1;
				}
				int topIndex;
				if ((topIndex = GameScreen.getInstance().gameSettings.rank - 2) < 0) {
					topIndex = 0;
				}
				if (topIndex == 2) {
					this.visibleOpponents = new MatchManager[2];
					this.rosterIndices = new int[2];
				} else if (topIndex < 2) {
					this.visibleOpponents = new MatchManager[topIndex + 1];
					this.rosterIndices = new int[topIndex + 1];
				} else {
					this.visibleOpponents = new MatchManager[3];
					this.rosterIndices = new int[3];
				}
				for (int i = 0; i < this.visibleOpponents.length; ++i) {
					final int idx = topIndex - i;
					this.visibleOpponents[i] = this.opponents[idx];
					this.rosterIndices[i] = idx;
				}
			}
		} else {
			// Amateur: the same clamp, then at most two entries counting down from rank - 2: rank
			// 5 gives indices 3 and 2, rank 2 gives only 0.
			if (GameScreen.getInstance().gameSettings.rank > this.opponents.length) {
				GameScreen.getInstance().gameSettings.rank = this.opponents.length + 1;
			}
			int topIndex;
			if ((topIndex = GameScreen.getInstance().gameSettings.rank - 2) < 0) {
				topIndex = 0;
			}
			if (topIndex < 2) {
				this.visibleOpponents = new MatchManager[topIndex + 1];
				this.rosterIndices = new int[topIndex + 1];
			} else {
				this.visibleOpponents = new MatchManager[2];
				this.rosterIndices = new int[2];
			}
			for (int i = 0; i < this.visibleOpponents.length; ++i) {
				final int idx = topIndex - i;
				this.visibleOpponents[i] = this.opponents[idx];
				this.rosterIndices[i] = idx;
			}
		}
	}

	/**
	 * Sets the global match manager: the stored nextOpponent when a fight is pending, otherwise
	 * the opponent on the current page. A type 2 opponent in the champion but not hasWorked
	 * career is marked forced.
	 */
	public final void selectOpponent() {
		GameScreen.getInstance().overrideBusy = true;
		// With a fight pending, nextOpponent indexes the full ladder; otherwise the shown page of
		// visibleOpponents is used, so buildRoster must have run first.
		if (GameScreen.getInstance().gameSettings.fightOver) {
			if (GameScreen.getInstance().gameSettings.professional) {
				GameScreen.getInstance().matchManager = this.opponents[GameScreen.getInstance().gameSettings.nextOpponent];
			} else {
				GameScreen.getInstance().matchManager = this.opponents[GameScreen.getInstance().gameSettings.nextOpponent];
			}
		} else {
			GameScreen.getInstance().matchManager = this.visibleOpponents[this.pageIndex];
		}
		if (GameScreen.getInstance().matchManager.type == 2 && GameScreen.getInstance().gameSettings.champion
				&& !GameScreen.getInstance().gameSettings.hasWorked) {
			GameScreen.getInstance().matchManager.forced = true;
		}
		// applyTo refreshes the player card first, so the colour checks below compare against the
		// saved colours.
		GameScreen.getInstance().gameSettings.applyTo(this.playerCard);
		final Card opp = GameScreen.getInstance().matchManager.opponentCard;
		// keep the opponent's colours distinct from the player's
		if (this.playerCard.boots == opp.boots) {
			// A clashing colour steps the opponent's value forward by one with wrap: equal boots
			// of 5 give the opponent 0.
			opp.boots = (byte) (++opp.boots % 6);
		}
		if (this.playerCard.gloves == opp.gloves) {
			opp.gloves = (byte) (++opp.gloves % 6);
		}
		GameScreen.getInstance().matchManager.playerCard = this.playerCard;
		GameScreen.getInstance().matchManager.opponentCard = opp;
	}

	/**
	 * Compares the plain averages of the five stats, rounded down. An opponent weaker on average
	 * scores 0; otherwise the gap is held within 10 to 50. With a player average of 40, an
	 * opponent at 45 gives 10, at 70 gives 30 and at 95 gives 50.
	 */
	public static final int matchScore(final Card player, final Card opponent) {
		final int playerAverage = (player.power + player.speed + player.defense + player.chin + player.stamina) / 5;
		int opponentAverage;
		if ((opponentAverage = (opponent.power + opponent.speed + opponent.defense + opponent.chin
				+ opponent.stamina) / 5) < playerAverage) {
			return 0;
		}
		if (opponentAverage - playerAverage > 50) {
			return 50;
		}
		if (opponentAverage - playerAverage < 10) {
			return 10;
		}
		return opponentAverage - playerAverage;
	}

	/**
	 * Builds the opponent ladder for the current career stage. Ranks skip the player's own rank
	 * (rank), so an opponent at or past it moves down by one: with rank 3, indices 0, 1 and 2
	 * get ranks 1, 2 and 4. The chance value drops by 10 per index and stops at 0.
	 */
	public final void buildOpponents() {
		final short count = GameScreen.assetLoader.getCount();
		// hasWorked: one entry per candidate, all type 2 and all with the top purse prizeFor(0).
		if (GameScreen.getInstance().gameSettings.hasWorked) {
			this.opponents = new MatchManager[count];
			for (int i = 0; i < this.opponents.length; ++i) {
				int rank = i + 1;
				if (rank >= GameScreen.getInstance().gameSettings.rank) {
					++rank;
				}
				// chance falls by 10 per index: index 3 gets 70, and index 10 and later get 0.
				int chance = 100 - i * 10;
				if (chance < 0) {
					chance = 0;
				}
				this.opponents[i] = new MatchManager(2, 10, this.playerFighter, this.playerCard, this.modelIds[i], null,
						this.candidates[i], rank, this.prizeFor(0), matchScore(this.playerCard, this.candidates[i]),
						false, 0, chance, 10);
			}
			return;
		}
		// Champion: the first ten candidates, type 4, each built on a copy so the stat boost
		// leaves the shared candidate cards unchanged; only index 0 is passed true.
		if (GameScreen.getInstance().gameSettings.champion) {
			this.opponents = new MatchManager[10];
			for (int i = 0; i < this.opponents.length; ++i) {
				int rank = i + 1;
				if (rank >= GameScreen.getInstance().gameSettings.rank) {
					++rank;
				}
				int chance = 100 - i * 10;
				if (chance < 0) {
					chance = 0;
				}
				final Card card = this.candidates[i].copy();
				// Stats on a copy of the card are scaled by (120 - i)%, from 120% for index 0 down
				// to 111%, then capped at 100.
				card.defense = (short) (card.defense * (110 + this.opponents.length - i) / 100);
				if (card.defense > 100) {
					card.defense = 100;
				}
				card.power = (short) (card.power * (110 + this.opponents.length - i) / 100);
				if (card.power > 100) {
					card.power = 100;
				}
				card.speed = (int) ((long) card.speed * (110 + this.opponents.length - i) / 100L);
				if (card.speed > 100) {
					card.speed = 100;
				}
				card.stamina = (short) (card.stamina * (110 + this.opponents.length - i) / 100);
				if (card.stamina > 100) {
					card.stamina = 100;
				}
				card.chin = (short) (card.chin * (110 + this.opponents.length - i) / 100);
				if (card.chin > 100) {
					card.chin = 100;
				}
				// matchScore is taken from the unboosted candidate card, not from the boosted
				// copy.
				this.opponents[i] = new MatchManager(4, 10, this.playerFighter, this.playerCard, this.modelIds[i], null, card,
						rank, this.prizeFor(0), matchScore(this.playerCard, this.candidates[i]), i == 0, 0, chance, 10);
			}
			return;
		}
		// Professional: the first 15 candidates, type 2, each with purse prizeFor(i) so the purse
		// falls with ladder position; only index 0 is passed true.
		if (GameScreen.getInstance().gameSettings.professional) {
			this.opponents = new MatchManager[15];
			for (int i = 0; i < this.opponents.length; ++i) {
				int rank = i + 1;
				if (rank >= GameScreen.getInstance().gameSettings.rank) {
					++rank;
				}
				int chance = 100 - i * 10;
				if (chance < 0) {
					chance = 0;
				}
				this.opponents[i] = new MatchManager(2, 10, this.playerFighter, this.playerCard, this.modelIds[i], null,
						this.candidates[i], rank, this.prizeFor(i), matchScore(this.playerCard, this.candidates[i]),
						i == 0, 0, chance, 10);
			}
			return;
		}
		// Amateur: candidates from index 15 on, so the ladder has count - 15 entries. The first
		// uses candidates[15] with purse prizeFor(14), score 50 and the values true, 100 and 8;
		// the rest use prizeFor(i), which is 1000 since i starts at 16, with false, 50 and 4.
		final int size = count - 15;
		GameScreen.getInstance().gameSettings.applyTo(this.playerCard);
		this.opponents = new MatchManager[size];
		int slot = 0;
		int rank = 1;
		// Rank 1 belongs to the player when the player's rank is 1 or less, so the first opponent
		// then gets 2.
		if (1 >= GameScreen.getInstance().gameSettings.rank) {
			++rank;
		}
		this.opponents[0] = new MatchManager(1, 10, this.playerFighter, this.playerCard, this.modelIds[15], null,
				this.candidates[15], rank, this.prizeFor(14), 50, true, 0, 100, 8);
		++slot;
		// slot is the ladder index and i the candidate index, always 15 apart; ranks skip the
		// player's place as in the other branches.
		for (int i = 16; i < count; ++i) {
			int slotRank = slot + 1;
			if (slotRank >= GameScreen.getInstance().gameSettings.rank) {
				++slotRank;
			}
			this.opponents[slot] = new MatchManager(1, 10, this.playerFighter, this.playerCard, this.modelIds[i], null,
					this.candidates[i], slotRank, this.prizeFor(i), 50, false, 0, 50, 4);
			++slot;
		}
	}

	/**
	 * Draws a bevelled box filled with color. Four shades are made in HSV space: lighter with
	 * lower saturation for the top and left edges and top-left corner, darker with higher
	 * saturation for the right and bottom edges and bottom-right corner. Nothing is drawn when
	 * width or height is zero or less.
	 */
	private void drawBevel(final Graphics graphics, final int x, final int y, final int width, final int height,
			final int color) {
		if (width <= 0 || height <= 0) {
			return;
		}
		final char[] rgb = new char[3];
		final float[] hsv = new float[3];
		final float[] shade = new float[3];
		// The packed colour is split into its 8-bit red, green and blue channels for ColorUtil.
		rgb[0] = (char) ((color & 0xFF0000) >> 16);
		rgb[1] = (char) ((color & 0xFF00) >> 8);
		rgb[2] = (char) (color & 0xFF);
		ColorUtil.rgbToHsv(rgb, hsv);
		shade[0] = hsv[0];
		shade[1] = hsv[1] * 0.9f;
		shade[2] = hsv[2] * 1.2f;
		ColorUtil.hsvToRgb(shade, rgb);
		final int light = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		shade[0] = hsv[0];
		shade[1] = hsv[1] * 0.8f;
		shade[2] = hsv[2] * 1.4f;
		ColorUtil.hsvToRgb(shade, rgb);
		final int lightest = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		shade[0] = hsv[0];
		shade[1] = hsv[1] * 1.1f;
		shade[2] = hsv[2] * 0.7f;
		ColorUtil.hsvToRgb(shade, rgb);
		final int dark = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		shade[0] = hsv[0];
		shade[1] = hsv[1] * 1.15f;
		shade[2] = hsv[2] * 0.55f;
		ColorUtil.hsvToRgb(shade, rgb);
		final int darkest = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		// Corners get the lightest shade at top-left, the base colour at top-right and bottom-left
		// and the darkest at bottom-right; the edges run between them and the inside is filled
		// with the base colour.
		graphics.setColor(lightest);
		graphics.fillRect(x, y, 1, 1);
		graphics.setColor(light);
		graphics.drawLine(x + 1, y, x + width - 2, y);
		graphics.setColor(color);
		graphics.fillRect(x + width - 1, y, 1, 1);
		graphics.setColor(light);
		graphics.drawLine(x, y + 1, x, y + height - 2);
		graphics.setColor(color);
		graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(dark);
		graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
		graphics.setColor(color);
		graphics.fillRect(x, y + height - 1, 1, 1);
		graphics.setColor(dark);
		graphics.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
		graphics.setColor(darkest);
		graphics.fillRect(x + width - 1, y + height - 1, 1, 1);
	}
}

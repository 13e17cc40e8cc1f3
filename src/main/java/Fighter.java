import java.io.InputStream;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * The boxer: its model in the ring, its moves, punches, energy and damage. Actions: 0/1 guard (lead, rear
 * hand ready), 2/3 the same guard moving, 10 + type a punch (types 0 jab, 1 cross, 6/7 hooks, 8/9
 * uppercuts, 12 haymaker, 13 close special), 29 cheering a knockdown, 40/42 charging a power punch, 41/43
 * fully charged, 50 blocking, 53 hit, 54 down, 55 getting up, 59 pushing, 60 pushed back by a blocked
 * punch, 62 taunting. Positions and facing are 16.16 in ring units and degrees.
 */
public final class Fighter implements Runnable {
    // Per punch type 0..13: stats row, base damage (also the energy it costs), time in 50 ms, reach
    // beyond the card's in 1/16 unit. Rows as CareerSave.stats: jabs, hooks, uppercuts, power, counters, specials.
    private static final byte[] ROW = {0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 0, 0, 5, 5};
    /**
     * Zero for the types 2-5, 10 and 11, which no caller here throws; tire() charges this same
     * figure as the punch's energy cost.
     */
    private static final byte[] DAMAGE = {4, 5, 0, 0, 0, 0, 7, 7, 8, 8, 0, 0, 12, 10};
    private static final byte[] TIME = {7, 8, 0, 0, 0, 0, 11, 11, 12, 12, 0, 0, 16, 12};
    private static final byte[] RANGE = {16, 16, 0, 0, 0, 0, 12, 12, 12, 12, 0, 0, 24, 8};
    /**
     * The ropes, 6.0 units from the centre on each axis in 16.16; shove() and checkBackward() use
     * the same bound.
     */
    private static final int RING = 393216;
    // Body parts (head, body, left glove, right glove, shorts, boots) at rest, and the palette of each.
    private static final float[] REST = {0F, 6.6F, 0F, 0F, 5.2F, 0F, 0.7F, 5.6F, 0.8F, -0.7F, 5.6F, 0.8F, 0F, 3.8F, 0F, 0F, 0.3F, 0F};
    /**
     * The first resource id of each part's palettes; load() adds the card's choice to it.
     */
    private static final int[] PALETTE = {1077, 1077, 1039, 1039, 1071, 1006};

    public BaseScreen owner;
    public Node node;
    public boolean visible;
    public Object sprite;
    public int animation;
    public int action;
    public int energy;
    public Fighter opponent;
    /** update() runs updateAi itself. */
    public boolean autoControl;
    public boolean leftHeld;
    public boolean rightHeld;
    public int hitCount;
    public int outcome;
    public int health;
    public int maxEnergy;
    public int knockdowns;

    private Card card;
    private Group[] parts;
    private Appearance[] looks;
    private final int[][] counts = new int[6][3];
    private int x;
    private int z;
    private int angle;
    private int facingX;
    private int facingZ;
    private int side;
    private int width = 65536;
    private int height = 65536;
    private int actionTime;
    private int animTime;
    private int guard;
    private int hand;
    private int charge;
    private int row;
    private boolean counter;
    private boolean struck;
    private boolean reacted;
    private int stepTime;
    private int stepDir;
    private int upTime;
    private int counterTime;
    private int thinkTime;
    private int circleTime;
    private int combo;
    private int regen;
    private int fouls;

    public Fighter(int modelId, Node shared) {
    }

    /** Builds the model: a Group holding one Group per body part. */
    public final void run() {
        Group g = new Group();
        parts = new Group[6];
        looks = new Appearance[6];
        for(int i = 0; i < 6; ++i) {
            parts[i] = new Group();
            parts[i].setUserID(i);
            looks[i] = new Appearance();
            looks[i].setMaterial(new Material());
            g.addChild(parts[i]);
        }

        node = g;
        visible = true;
        reset();
    }

    public final void initialize() {
        opponent = null;
        knockdowns = 0;
        fouls = 0;
        outcome = 0;
        resetStats();
        recover();
    }

    public final void load(int modelId, Card card) {
        this.card = card;
        maxEnergy = card.maxEnergy;
        energy = maxEnergy;
        if(modelId >= 0 && GameScreen.modelLoader != null) {
            width = GameScreen.modelLoader.getScale(modelId, 0);
            height = GameScreen.modelLoader.getScale(modelId, 1);
        }

        // 65536 is a scale of 1.0, so a card without a model keeps its natural size.
        node.setScale(width / 65536F, height / 65536F, width / 65536F);
        int[] choice = {card.skin, card.skin, card.gloves, card.gloves, card.shorts, card.boots};
        for(int i = 0; i < 6 && GameScreen.resources != null; ++i) {
            // The palette gives only RGB, so alpha is forced opaque; a palette that cannot be
            // opened gives 0 and so black.
            looks[i].getMaterial().setColor(Material.AMBIENT | Material.DIFFUSE, 0xFF000000 | colour(PALETTE[i] + choice[i]));
        }
    }

    // The base colour of a palette: the first of its 256 RGB triples.
    private static int colour(int id) {
        int c = 0;
        try {
            InputStream in = GameScreen.resources.openStream(id);
            for(int i = 0; i < 3; ++i) {
                c = c << 8 | in.read() & 255;
            }
            in.close();
        } catch(Exception e) {
        }
        return c;
    }

    public final void buildModel() {
        reset();
        setActive(true);
    }

    public final void setPose(int pose, boolean idle, boolean mirror) {
        playAnimation(pose);
        // A negative x scale mirrors the model for the other corner.
        node.setScale((mirror ? -width : width) / 65536F, height / 65536F, width / 65536F);
    }

    /** Puts the model at rest at the origin. */
    public final void reset() {
        node.setTranslation(0F, 0F, 0F);
        node.setOrientation(0F, 0F, 0F, 0F);
        for(int i = 0; i < 6; ++i) {
            parts[i].setTranslation(REST[i * 3], REST[i * 3 + 1], REST[i * 3 + 2]);
        }
    }

    /** Leaves the ring: the node off its parent, no opponent. */
    public final void release() {
        if(node.getParent() != null) {
            ((Group) node.getParent()).removeChild(node);
        }
        opponent = null;
    }

    public final void render(Graphics3D g3d, Camera camera) {
        if(!visible) {
            return;
        }

        float[] v = new float[4];
        Transform t = new Transform();
        camera.getTranslation(v);
        t.postTranslate(v[0], v[1], v[2]);
        camera.getOrientation(v);
        t.postRotate(v[0], v[1], v[2], v[3]);
        g3d.setCamera(camera, t);
        g3d.render(node, null);
    }

    public final void update(long delta) {
        int ms = (int) delta;
        animTime += ms;
        // a menu's one-shot animation falls back to the idle one
        if(animation > 1 && animation != action && animTime > 1500) {
            animation = 1;
        }
        // Menu previews have no opponent or card, so only their animation clock runs.
        if(opponent == null || card == null) {
            return;
        }

        if(autoControl) {
            updateAi(delta);
        }
        counterTime -= ms;
        // a full charge held to the end that nobody threw
        if((action == 41 || action == 43) && isActionFinished()) {
            setAction(guard);
        }
        actionTime += ms;
        int a = action;
        // Actions 10-23 are punches; the punch lands once, at half its duration, and struck stops
        // a second landing.
        if(a >= 10 && a < 24 && !struck && actionTime >= duration(a) / 2) {
            strike();
        }
        // strike() can change this boxer's action (a knockdown makes the opponent's opponent cheer
        // with 29); the new action then starts on the next frame instead of being advanced now.
        if(a == action) {
            advance(a, ms);
        }
        if(action < 2 || action == 29 || action == 50) {
            // Energy comes back only in guard, cheering or blocking, at recoveryRate per second,
            // kept in thousandths. At rate 5 and 50 ms frames, each frame adds 250, so every
            // fourth frame gives 1 point.
            regen += card.recoveryRate * ms;
            energy = Math.min(maxEnergy, energy + regen / 1000);
            regen %= 1000;
        }
        place();
    }

    // Moves, gets up or ends the action when its time is up.
    private void advance(int a, int ms) {
        if(a == 2 || a == 3) {
            if(stepTime > 0) {
                stepTime -= ms;
                // Step speed is moveSpeed times (100 + speed)/180 per second. At moveSpeed 65536
                // and speed 80, a 50 ms frame moves 3276, which is 0.05 unit. long keeps the
                // product from overflowing.
                step(stepDir * (int)((long) card.moveSpeed * (100 + card.speed) * ms / 180000));
            } else if(leftHeld || rightHeld) {
                circle(rightHeld ? 1 : -1, ms);
            } else {
                setAction(guard);
            }
        } else if(a == 54) {
            upTime += ms;
            // knockdowns already counts this fall. The first one at chin 50 needs 5000 - 1000 =
            // 4000 ms, and each struggle() press shortens that.
            if(upTime >= 2500 * (knockdowns + 1) - card.chin * 20) {
                setAction(55);
            }
        } else if(a == 40 || a == 42) {
            if(isActionFinished()) {
                setAction(a + 1);
            }
        } else if(a != 41 && a != 43 && isActionFinished()) {
            if(a == 55) {
                // Health on getting up is 30 + chin/2 - 5 per knockdown, at least 10. At chin 50
                // after one fall that is 50.
                health = Math.max(10, 30 + card.chin / 2 - 5 * knockdowns);
                energy = Math.max(energy, maxEnergy / 2);
            }
            setAction(guard);
        }
    }

    public final void playAnimation(int id) {
        animation = id;
        animTime = 0;
    }

    public final void setActive(boolean on) {
        visible = on;
        node.setRenderingEnable(on);
    }

    public final void makePlayer() {
        side = -1;
    }

    public final void makeOpponent() {
        side = 1;
    }

    public final void setAngle(int angle) {
        this.angle = angle;
        double r = Math.toRadians(angle / 65536.0);
        // Angle 0 faces +z. facingX and facingZ form a 16.16 unit vector.
        facingX = (int)(Math.sin(r) * 65536);
        facingZ = (int)(Math.cos(r) * 65536);
        place();
    }

    public final void setPosition(int x, int z) {
        this.x = x;
        this.z = z;
        place();
    }

    /** Faces the opponent (not while down). */
    public final void prepareFrame() {
        if(opponent == null || isKnockedDown()) {
            return;
        }

        int dx = opponent.x - x;
        int dz = opponent.z - z;
        int d = distance();
        // With both boxers on one spot the facing is left as it was, since the division needs d >
        // 0.
        if(d > 0) {
            facingX = ColorUtil.fixedDiv(dx, d);
            facingZ = ColorUtil.fixedDiv(dz, d);
            angle = (int)(CameraController.atan2(dx, dz) * 65536);
        }
        place();
    }

    /** The opponent's own play: steps in and out, circles, punches in range, blocks, gets up. */
    public final void updateAi(long delta) {
        int ms = (int) delta;
        if(action == 54) {
            // While down, the AI tries the get-up key every 300 ms with a chance of 30 + chin/2 in
            // 100.
            if((thinkTime -= ms) < 0) {
                thinkTime = 300;
                if(rand(100) < 30 + card.chin / 2) {
                    struggle();
                }
            }
            return;
        }
        if(opponent == null || opponent.isKnockedDown()) {
            return;
        }

        react(card.defense / 2 + 10);
        if(isHighAttack()) {
            // A full charge is thrown at once: a hook from 43, an uppercut from 41.
            attack((byte)(action == 43 ? 7 : 9), guard, true);
        }
        if(circleTime > 0 && (circleTime -= ms) <= 0) {
            leftHeld = rightHeld = false;
        }
        // A new decision comes only when the timer has run out and the boxer is in guard or
        // stepping.
        if((thinkTime -= ms) > 0 || action > 3) {
            return;
        }

        // Speed 80 gives a decision every 520 ms.
        thinkTime = 1000 - card.speed * 6;
        int d = distance();
        int r = rand(100);
        if(energy < maxEnergy / 5) {
            if(d < card.maxDistance) {
                moveBackward();
            }
        } else if(d > card.reach + 65536) {
            moveForward();
        } else if(r < 15) {
            circleTime = 600;
            hold(r < 7 ? -1 : 1);
        } else if(r < 25) {
            moveBackward();
        } else if(r < 30 + card.power / 5 && energy > 60) {
            setAction(guard == 0 ? 42 : 40);
        } else {
            r = rand(10);
            // From rand(10): 0-1 hook, 2-3 uppercut, 4 haymaker, 5-9 jab or cross by guard.
            attack((byte)(r < 2 ? 6 + guard : r < 4 ? 8 + guard : r < 5 ? 12 : guard), guard, true);
        }
    }

    // Blocks the opponent's punch as it starts, with the given chance in 100.
    private void react(int chance) {
        int a = opponent.action;
        boolean punching = a >= 10 && a < 24;
        if(punching && !reacted && action < 4 && rand(100) < chance) {
            defend();
        }
        // The block is tried only on the first frame of each opposing punch.
        reacted = punching;
    }

    /**
     * The tutorial partner for each drill (ArcadeScene.canAdvanceDrill): a target that comes close for
     * the punching drills (0-3, 7-10), keeps its distance and clears the ropes behind the player for the
     * footwork (4-6, 18), throws what the blocking drills name (9, 11-16), knocks the player down (17)
     * and spars lightly with half its health for the last one (19). It is never worn down before that.
     */
    public final void updateTutorial(int drill, long delta) {
        int ms = (int) delta;
        if(drill < 19) {
            health = 100;
        } else if(health > 50) {
            health = 50;
        }
        if(action == 54) {
            if((thinkTime -= ms) < 0) {
                thinkTime = 250;
                struggle();
            }
            return;
        }
        if(isHighAttack()) {
            attack((byte)(action == 43 ? 7 : 9), guard, true);
        }
        if(drill == 19) {
            react(30);
        }
        if(action > 3) {
            return;
        }

        boolean apart = drill >= 4 && drill <= 6 || drill == 18;
        // Footwork drills keep 1.5 units beyond minDistance, the others 0.25.
        int want = card.minDistance + (apart ? 98304 : 16384);
        int d = distance();
        // With the player backed onto the ropes, it circles left to give room.
        if(apart && opponent.checkBackward()) {
            holdLeft();
            return;
        }
        leftHeld = false;
        if(d > want + 16384) {
            moveForward();
        } else if(d < want - 65536) {
            if(checkBackward()) {
                holdRight();
            } else {
                moveBackward();
            }
        } else if((thinkTime -= ms) <= 0 && !opponent.isKnockedDown() && (drill == 9 || drill > 10 && drill != 18)) {
            thinkTime = drill == 19 ? 2500 : 1800;
            // Drill 16 throws three punches back to back: jab or cross, jab or cross, then a hook
            // with combo back at 0.
            if(drill == 16 && combo < 2) {
                thinkTime = 0;
                ++combo;
            } else {
                combo = 0;
            }
            if(drill == 14 || drill == 17) {
                if(drill == 17) {
                    // Player health 1 lets the charged punch of drill 17 knock the player down for
                    // sure.
                    opponent.health = 1;
                }
                setAction(guard == 0 ? 42 : 40);
            } else {
                attack((byte)(drill == 12 || drill == 16 && combo == 0 ? 6 + guard : drill == 13 ? 8 + guard : drill == 15 ? 12 : guard), guard, true);
            }
        }
    }

    public final boolean isKnockedDown() {
        return action == 54 || action == 55;
    }

    /** Down on the canvas; the opponent cheers. */
    public final void knockDown() {
        setAction(54);
        if(GameScreen.soundPlayer != null) {
            GameScreen.soundPlayer.startSlot(1045);
        }
        ++knockdowns;
        health = 0;
        upTime = 0;
        if(opponent != null && !opponent.isKnockedDown()) {
            opponent.setAction(29);
        }
    }

    /** One press of the get-up key while down. */
    public final void struggle() {
        if(action == 54) {
            upTime += 250 + card.chin * 3;
        }
    }

    /** Stands up at once, fresh. */
    public final void recover() {
        setAction(0);
        health = 100;
        energy = maxEnergy;
        counterTime = 0;
    }

    public final int getCount(int row, int column) {
        return counts[row][column];
    }

    /** Punches landed since resetStats, weighted by row. */
    public final int landed() {
        int n = 0;
        for(int i = 0; i < 6; ++i) {
            // Jabs weigh 1, power punches and specials 3, the rest 2.
            n += counts[i][0] * (i == 0 ? 1 : i == 3 || i == 5 ? 3 : 2);
        }
        return n;
    }

    public final boolean isBusy() {
        return action > 1;
    }

    public final void resetStats() {
        hitCount = 0;
        for(int i = 0; i < 18; ++i) {
            counts[i / 3][i % 3] = 0;
        }
    }

    /** Back to its corner, on its feet, with full energy and some health back. */
    public final void resetRound() {
        setAction(0);
        health = Math.min(100, health + 30);
        energy = maxEnergy;
        counterTime = 0;
        // The player (side -1) starts at x = -5 units facing +90 degrees (5898240 is 90 in 16.16),
        // and the opponent mirrors it, so both face the centre.
        setPosition(side * 327680, 0);
        setAngle(-side * 5898240);
    }

    public final void updateScreenPosition(int[] position) {
        place();
        readPosition(position);
    }

    /**
     * Throws a punch of the type from a guard, or the charged one from 40-43 (a power punch: 40/42
     * half, 41/43 full strength). direction is the guard it leaves from; a jab or cross changes guard.
     */
    public final void attack(byte type, int direction, boolean pressed) {
        // Only from guard, stepping or a charge; any other action ignores the punch.
        if(action > 3 && (action < 40 || action > 43)) {
            return;
        }

        // charge is 0 from guard, 1 from 40/42 and 2 from 41/43.
        charge = action < 40 ? 0 : (action & 1) + 1;
        // A counter is a punch within 1000 ms of blocking one; it is used up either way.
        counter = counterTime > 0;
        counterTime = 0;
        // A jab or cross leaves from the guard side and switches guard, so repeated jabs alternate
        // hands. Other types pick the hand by their parity.
        hand = type < 2 ? direction : type & 1;
        if(type < 2) {
            guard = direction ^ 1;
        }
        row = counter ? 4 : charge > 0 ? 3 : ROW[type];
        // Columns of counts: 0 landed, 1 thrown, 2 knockdowns.
        ++counts[row][1];
        tire(DAMAGE[type]);
        setAction(10 + type);
        struck = false;
    }

    /** The guard side: 0 lead hand ready, 1 rear hand. */
    public final int getDirection() {
        return guard;
    }

    public final void setAction(int next) {
        if(next < 4) {
            guard = next & 1;
        }
        if(next == 40 || next == 42) {
            tire(25);
        } else if(next == 62) {
            energy = Math.min(maxEnergy, energy + 20);
        } else if(next == 59 && opponent != null && checkForward()) {
            shove(opponent, 65536);
        }
        // Any action other than stepping drops the held keys and ends the step.
        if(next != 2 && next != 3) {
            leftHeld = rightHeld = false;
            stepTime = 0;
        }
        action = next;
        actionTime = 0;
        playAnimation(next);
    }

    // What a punch, a charge or a step costs: the tables' cost at Stamina 80, 1.33 times at 30, 0.87 at 100.
    // It is taken in thousandths through regen, so the fraction carries over to the next cost or recovery.
    private void tire(int cost) {
        // Java's % keeps the sign, so the part of a cost below one point stays negative in regen.
        // At stamina 30 a cost of 1 is 1333, which takes 1 point now and carries -333.
        regen -= cost * (230 - card.stamina) * 20 / 3;
        energy = Math.max(0, energy + regen / 1000);
        regen %= 1000;
    }

    public final boolean isActionFinished() {
        int d = duration(action);
        // Guard, stepping and down have no duration and never finish on their own.
        return d > 0 && actionTime >= d;
    }

    /** Charging or charged: letting go throws a power punch. */
    public final boolean isCharged() {
        return action >= 40 && action <= 43;
    }

    /** Fully charged. */
    public final boolean isHighAttack() {
        return action == 41 || action == 43;
    }

    public final void defend() {
        if(action < 4) {
            setAction(50);
        }
    }

    public final void moveForward() {
        move(1);
    }

    public final void moveBackward() {
        move(-1);
    }

    // A step (300 ms) towards or away from the opponent; a step runs to its end before the next.
    private void move(int dir) {
        if(action < 4 && stepTime <= 0) {
            if(action < 2) {
                setAction(guard | 2);
                tire(2);
            }
            stepDir = dir;
            stepTime = 300;
        }
    }

    /** Too close to step in. */
    public final boolean checkForward() {
        return opponent != null && distance() < card.minDistance + 16384;
    }

    /** The ropes right behind. */
    public final boolean checkBackward() {
        // The point half a unit behind along the facing.
        int bx = x - facingX / 2;
        int bz = z - facingZ / 2;
        return bx < -RING || bx > RING || bz < -RING || bz > RING;
    }

    public final void holdLeft() {
        hold(-1);
    }

    public final void holdRight() {
        hold(1);
    }

    // Circles round the opponent while the key is held.
    private void hold(int dir) {
        if(action < 4) {
            if(action < 2) {
                setAction(guard | 2);
            }
            leftHeld = dir < 0;
            rightHeld = dir > 0;
        }
    }

    public final void readPosition(int[] out) {
        out[0] = x;
        out[1] = z;
    }

    /** The vector to the opponent. */
    public final void readToOpponent(int[] out) {
        out[0] = opponent == null ? facingX : opponent.x - x;
        out[1] = opponent == null ? facingZ : opponent.z - z;
    }

    /** The unit facing direction. */
    public final void readFacing(int[] out) {
        out[0] = facingX;
        out[1] = facingZ;
    }

    public final int radius() {
        return width;
    }

    public final boolean isBlocking() {
        return action == 50 || action == 60;
    }

    // A punch takes TIME at Speed 80 (a roster boxer's), longer when slower: 1.3 times at 30, 0.88 at 100.
    private int duration(int a) {
        if(a >= 10 && a < 24) {
            // At speed 80 a jab takes 7 * 50 = 350 ms.
            return TIME[a - 10] * 50 * (250 - card.speed) / 170;
        }
        switch(a) {
            case 29:
            case 41:
            case 43:
                return 1500;
            case 40:
            case 42:
                return 600;
            case 50:
                return 1000;
            case 55:
                return 800;
            case 53:
            case 60:
                return 400;
            case 59:
                return 500;
            case 62:
                return 1000;
            default:
                return 0;
        }
    }

    // The punch reaches its end: a hit, a blocked punch or a miss.
    private void strike() {
        struck = true;
        Fighter o = opponent;
        int type = action - 10;
        // RANGE * 4096 turns 1/16 units into 16.16, so a jab reaches one unit beyond the card's
        // reach.
        if(distance() > card.reach + RANGE[type] * 4096) {
            return;
        }
        if(o.isKnockedDown()) {
            // Punches landing on a downed boxer are fouls; the third sets outcome 3.
            if(++fouls >= 3) {
                outcome = 3;
            }
            return;
        }

        // A jab at power, chin and defense 50 does 4 * 100 * 80 / 10000 = 3.
        int damage = DAMAGE[type] * (50 + card.power) * (130 - o.card.chin) / ((50 + o.card.defense) * 100);
        // A half charge adds half, a full charge doubles, and a counter adds half again.
        damage = damage * (2 + charge) / 2 * (counter ? 3 : 2) / 2;
        // Full energy keeps the damage; empty energy halves it. max(1, …) avoids division by zero
        // when maxEnergy is 0.
        damage = damage * (maxEnergy + energy) / Math.max(1, 2 * maxEnergy);
        // A blocked punch costs the blocker the whole damage in energy and opens its 1000 ms
        // counter window. Health takes (100 - guardStrength)/200 of it, at most half.
        if(o.isBlocking()) {
            o.setAction(60);
            o.counterTime = 1000;
            o.energy = Math.max(0, o.energy - damage);
            damage = damage * (100 - o.card.guardStrength) / 200;
        } else {
            ++counts[row][0];
            ++hitCount;
            o.energy = Math.max(0, o.energy - damage / 2);
            o.setAction(53);
            // A quarter unit along the striker's facing.
            shove(o, 16384);
            if(owner instanceof ArcadeScene) {
                ((ArcadeScene) owner).showMarker(o.x, 393216, o.z);
                if(charge > 0) {
                    ((ArcadeScene) owner).triggerShake();
                }
            }
            if(GameScreen.soundPlayer != null) {
                GameScreen.soundPlayer.startSlot(1051);
            }
        }
        o.health -= damage;
        if(o.health <= 0) {
            // The punch's own row is credited with the knockdown.
            ++counts[row][2];
            o.knockDown();
        }
    }

    private void step(int amount) {
        int ox = x;
        int oz = z;
        shove(this, amount);
        // A step that would get inside minDistance is undone and the step ends.
        if(distance() < card.minDistance) {
            x = ox;
            z = oz;
            stepTime = 0;
        }
    }

    // Round the opponent at the same distance.
    private void circle(int dir, int ms) {
        int d = distance();
        // Circling runs at 0.8 times step speed; after it, the position is scaled back to the old
        // distance d.
        int s = dir * (int)((long) card.moveSpeed * (100 + card.speed) * ms / 225000);
        x -= ColorUtil.fixedMul(s, facingZ);
        z += ColorUtil.fixedMul(s, facingX);
        int n = distance();
        x = opponent.x + (int)((long)(x - opponent.x) * d / n);
        z = opponent.z + (int)((long)(z - opponent.z) * d / n);
        shove(this, 0);
    }

    // Moves f along this boxer's facing, inside the ropes.
    private void shove(Fighter f, int amount) {
        // The boxer f moves along this boxer's facing, not its own, and is clamped to the ropes.
        f.x = Math.max(-RING, Math.min(RING, f.x + ColorUtil.fixedMul(facingX, amount)));
        f.z = Math.max(-RING, Math.min(RING, f.z + ColorUtil.fixedMul(facingZ, amount)));
    }

    private int distance() {
        int dx = opponent.x - x;
        int dz = opponent.z - z;
        return ColorUtil.fixedSqrt(ColorUtil.fixedMul(dx, dx) + ColorUtil.fixedMul(dz, dz));
    }

    private static int rand(int n) {
        return GameScreen.random.nextInt(n);
    }

    // The node where the boxer stands, lying down when down, the punching glove out.
    private void place() {
        if(node == null) {
            return;
        }

        // The parts go back to rest first, so the glove offset never builds up frame by frame.
        reset();
        node.setTranslation(x / 65536F, 0F, z / 65536F);
        node.setOrientation(angle / 65536F, 0F, 1F, 0F);
        if(action == 54) {
            node.postRotate(-90F, 1F, 0F, 0F);
        }
        int d = duration(action);
        if(action >= 10 && action < 24) {
            int t = Math.min(actionTime, d);
            // The glove goes out and back in a triangle over the punch: zero at the start and end,
            // the full card reach at half time, when strike() lands.
            parts[2 + hand].translate(0F, 0F, (d - Math.abs(2 * t - d)) * (card.reach / 65536F) / d);
        }
    }
}

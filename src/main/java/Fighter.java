import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;

/** The boxer: its model in the ring, its moves, punches, energy and damage. (skeleton) */
public final class Fighter implements Runnable {
    public BaseScreen owner;
    public Node node;
    public boolean visible;
    public Object sprite;
    public int animation;
    public int action;
    public int energy;
    public Fighter opponent;
    public boolean autoControl;
    public boolean leftHeld;
    public boolean rightHeld;
    public int hitCount;
    public int outcome;

    public Fighter(int modelId, Node shared) {
    }

    public final void run() {
    }

    public final void initialize() {
    }

    public final void load(int modelId, Card card) {
    }

    public final void buildModel() {
    }

    public final void setPose(int pose, boolean idle, boolean mirror) {
    }

    public final void reset() {
    }

    public final void release() {
    }

    public final void render(Graphics3D g3d, Camera camera) {
    }

    public final void update(long delta) {
    }

    public final void playAnimation(int id) {
    }

    public final void setActive(boolean on) {
    }

    public final void makePlayer() {
    }

    public final void makeOpponent() {
    }

    public final void setAngle(int angle) {
    }

    public final void setPosition(int x, int z) {
    }

    public final void prepareFrame() {
    }

    public final void updateAi(long delta) {
    }

    public final void updateTutorial(int drill, long delta) {
    }

    public final boolean isKnockedDown() {
        return false;
    }

    public final void knockDown() {
    }

    public final void recover() {
    }

    public final int getCount(int row, int column) {
        return 0;
    }

    public final boolean isBusy() {
        return false;
    }

    public final void resetStats() {
    }

    public final void resetRound() {
    }

    public final void updateScreenPosition(int[] position) {
    }

    public final void attack(byte type, int direction, boolean pressed) {
    }

    public final int getDirection() {
        return 0;
    }

    public final void setAction(int next) {
    }

    public final boolean isActionFinished() {
        return false;
    }

    public final boolean isCharged() {
        return false;
    }

    public final boolean isHighAttack() {
        return false;
    }

    public final void defend() {
    }

    public final void moveForward() {
    }

    public final void moveBackward() {
    }

    public final boolean checkForward() {
        return false;
    }

    public final boolean checkBackward() {
        return false;
    }

    public final void holdLeft() {
    }

    public final void holdRight() {
    }

    public final void readPosition(int[] out) {
    }

    public final void readVelocity(int[] out) {
    }

    public final void readSize(int[] out) {
    }

    public final int radius() {
        return 0;
    }

    public final boolean isBlocking() {
        return false;
    }
}

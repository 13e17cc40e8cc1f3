/** A match: who fights whom, how many rounds, and what the career makes of it. (skeleton) */
public final class MatchManager {
    public int type;
    public int rank;
    public int prize;
    public int level;
    public boolean forced;
    public Card playerCard;
    public Card opponentCard;

    public MatchManager() {
    }

    public MatchManager(int type, int playerModel, Fighter player, Card playerCard, int opponentModel, Fighter opponent,
            Card opponentCard, int rank, int prize, int level, boolean titleFight, int unused, int chance, int rounds) {
        this.type = type;
        this.playerCard = playerCard;
        this.opponentCard = opponentCard;
        this.rank = rank;
        this.prize = prize;
        this.level = level;
    }

    public final boolean isTitleFight() {
        return false;
    }

    public final Fighter createPreview(BaseScreen scene) {
        return null;
    }

    public final Fighter fighterOf(BaseScreen scene) {
        return null;
    }

    public final Fighter opponentOf(BaseScreen scene) {
        return null;
    }

    public final boolean isBusy() {
        return false;
    }
}

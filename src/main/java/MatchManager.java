/** A match: who fights whom, how many rounds, and what the career makes of it. */
public final class MatchManager {
    public int type;
    public int rank;
    public int prize;
    public int level;
    public boolean forced;
    public Card playerCard;
    public Card opponentCard;
    public int rounds;
    private boolean titleFight;
    private int playerModel;
    private int opponentModel;
    private Fighter player;
    private Fighter opponent;
    private BaseScreen scene;
    private boolean busy;

    public MatchManager() {
    }

    public MatchManager(int type, int playerModel, Fighter player, Card playerCard, int opponentModel, Fighter opponent,
            Card opponentCard, int rank, int prize, int level, boolean titleFight, int unused, int chance, int rounds) {
        this.type = type;
        this.playerModel = playerModel;
        this.player = player;
        this.playerCard = playerCard;
        this.opponentModel = opponentModel;
        this.opponent = opponent;
        this.opponentCard = opponentCard;
        this.rank = rank;
        this.prize = prize;
        this.level = level;
        this.titleFight = titleFight;
        this.rounds = rounds;
    }

    public final boolean isTitleFight() {
        return titleFight;
    }

    public final Fighter createPreview(BaseScreen scene) {
        Fighter f = GameScreen.getSecondFighter();
        f.owner = scene;
        f.load(opponentModel, opponentCard);
        f.buildModel();
        return f;
    }

    public final Fighter fighterOf(BaseScreen scene) {
        prepare(scene);
        return player;
    }

    public final Fighter opponentOf(BaseScreen scene) {
        prepare(scene);
        return opponent;
    }

    // loads both boxers for the scene once, whichever thread asks first
    private synchronized void prepare(BaseScreen s) {
        // Both boxers are prepared once for each scene. synchronized stops a second thread from
        // loading them at the same time.
        if(scene == s) {
            return;
        }

        busy = true;
        // Fighters given to the constructor are reused; otherwise the two shared ones are.
        player = ready(player != null ? player : GameScreen.getFirstFighter(), s, playerModel, playerCard);
        player.makePlayer();
        opponent = ready(opponent != null ? opponent : GameScreen.getSecondFighter(), s, opponentModel, opponentCard);
        opponent.makeOpponent();
        scene = s;
    }

    private static Fighter ready(Fighter f, BaseScreen s, int model, Card card) {
        f.owner = s;
        f.initialize();
        f.load(model, card);
        f.buildModel();
        return f;
    }

    public final boolean isBusy() {
        return busy;
    }

    /**
     * The match is over: result 1 won, 0 drawn, -1 lost. A career match writes the record, money, rank,
     * stage, punch statistics and what GameScreen2 opens next (training after a win, else the menu).
     * Returns 1 when the rank changed, 2 when a title was won (both may be set).
     */
    public final int finish(int result, boolean knockout, Fighter fighter) {
        busy = false;
        // Type 0 leaves the career untouched.
        if(type == 0) {
            return 0;
        }

        CareerSave s = GameScreen.getInstance().gameSettings;
        int news = 0;
        for(int i = 0; i < 6; ++i) {
            for(int j = 0; j < 3; ++j) {
                s.stats[i][j] += fighter.getCount(i, j);
            }
        }

        if(result > 0) {
            ++s.wins;
            if(knockout) {
                ++s.knockoutWins;
            }

            s.money += prize;
            // A lower rank number is better.
            if(rank < s.rank) {
                s.rank = rank;
                news = 1;
            }

            // the ladder's title moves the career on to its next stage and a fresh ladder
            if(type == 1 && titleFight && !s.professional) {
                s.professional = true;
                s.rank = 16;
                // 3 sets both flags: rank changed and title won.
                news = 3;
                s.clearAchievements();
            } else if(type == 2 && (titleFight || rank == 1) && !s.champion) {
                s.champion = true;
                s.rank = 1;
                news = 3;
                s.clearAchievements();
            } else if(s.nextOpponent >= 0 && s.nextOpponent < s.achievements.length) {
                s.achievements[s.nextOpponent] = true;
                if(type == 4) {
                    s.hasWorked = true;
                    for(int i = 0; i < 10; ++i) {
                        s.hasWorked &= s.achievements[i];
                    }
                }
            }
        } else {
            if(result < 0) {
                ++s.losses;
                if(knockout) {
                    ++s.knockoutLosses;
                }
            } else {
                ++s.draws;
            }

            // Only a win keeps the fight state; a draw or a loss resets it.
            s.resetFight();
        }

        // GameScreen2 opens training (state 7) after a win, the menu otherwise
        s.hasTrained = result > 0;
        s.inFight = result > 0;
        s.fightOver = result > 0;
        s.save();
        return news;
    }
}

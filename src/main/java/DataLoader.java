/*
 * Reads the roster from a stream. It starts with a short count, then has count + 1 records, each
 * with two UTF names, five stat bytes, four ints, five shorts and four kit bytes, in that order.
 * The last record is the card a new career starts from. getCount leaves it out, and getPlayerCard
 * returns a copy of it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// The boxers of boxerstats.stats: the roster, then the card a new career starts from.
public final class DataLoader {
    private Card[] cards;

    public final void load(InputStream in) {
        DataInputStream data = new DataInputStream(in);
        try {
            // The extra slot holds the starting card after the roster.
            cards = new Card[data.readShort() + 1];
            for(int i = 0; i < cards.length; ++i) {
                Card c = cards[i] = new Card();
                c.setNickname(data.readUTF());
                c.setName(data.readUTF());
                c.power = data.readByte();
                c.speed = data.readByte();
                c.defense = data.readByte();
                c.chin = data.readByte();
                c.stamina = data.readByte();
                c.moveSpeed = data.readInt();
                c.reach = data.readInt();
                c.minDistance = data.readInt();
                c.maxDistance = data.readInt();
                c.headHealth = data.readShort();
                c.bodyHealth = data.readShort();
                c.guardStrength = data.readShort();
                c.maxEnergy = data.readShort();
                c.recoveryRate = data.readShort();
                c.skin = data.readByte();
                c.boots = data.readByte();
                c.gloves = data.readByte();
                c.shorts = data.readByte();
            }
            data.close();
        } catch(IOException e) {
        }
    }

    public final short getCount() {
        return (short) (cards.length - 1);
    }

    public final Card getCard(int i) {
        return cards[i];
    }

    public final Card getPlayerCard() {
        // Returns a copy, so career changes to the player's card leave the stored record as it
        // was.
        return cards[cards.length - 1].copy();
    }
}

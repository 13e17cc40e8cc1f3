/**
 * Holds one boxer's stats, kit indexes and two names as plain fields that DataLoader fills from
 * the stats file. copy() duplicates every field into a new Card. Each field is a primitive or a
 * String, so the copy shares nothing that can change.
 */
public final class Card {
    public short power;
    public int speed;
    public short stamina;
    public short defense;
    public short chin;
    public int moveSpeed;
    public int reach;
    public int minDistance;
    public int maxDistance;
    public int headHealth;
    public int bodyHealth;
    public int guardStrength;
    public int maxEnergy;
    public int recoveryRate;
    public byte skin;
    public byte boots;
    public byte gloves;
    public byte shorts;
    private String nickname = "";
    private String name = "";

    /**
     * The first name is whatever setNickname stored.
     */
    public final String getFirstName() {
        return nickname;
    }

    public final String getLastName() {
        return name;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setName(String name) {
        this.name = name;
    }

    // The name is the characters before the first '\0'.
    public final void setNameChars(char[] chars) {
        // With no '\0' the whole array becomes the name, and a leading '\0' gives an empty name.
        int n = 0;
        while(n < chars.length && chars[n] != '\0') {
            ++n;
        }
        name = new String(chars, 0, n);
    }

    public final int getNameLength() {
        return name.length();
    }

    public final Card copy() {
        Card c = new Card();
        c.power = power;
        c.speed = speed;
        c.stamina = stamina;
        c.defense = defense;
        c.chin = chin;
        c.moveSpeed = moveSpeed;
        c.reach = reach;
        c.minDistance = minDistance;
        c.maxDistance = maxDistance;
        c.headHealth = headHealth;
        c.bodyHealth = bodyHealth;
        c.guardStrength = guardStrength;
        c.maxEnergy = maxEnergy;
        c.recoveryRate = recoveryRate;
        c.skin = skin;
        c.boots = boots;
        c.gloves = gloves;
        c.shorts = shorts;
        c.nickname = nickname;
        c.name = name;
        return c;
    }
}

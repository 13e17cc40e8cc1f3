/*
 * Holds one boxer's career and settings in public fields, turns them into a fight profile, and
 * stores them as a single record in the "gamedata" record store. The constructor fills defaults
 * through setDefaults. startCareer or resetCareer begin a career, and addStats, addStatMatrix,
 * addScore and the achievement methods change it. applyTo or buildProfile copy the stats and
 * outfit indexes into a Card. save and load write and read every persisted field through Data
 * streams in one fixed order, so the two methods must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class CareerSave {
	/**
	 * Set true by save only when the store was empty and the record had to be added; save and load
	 * clear it first, so it reflects the latest call.
	 */
	public boolean firstSave = false;
	public boolean soundEnabled;
	public boolean vibrationEnabled;
	public boolean inCareer;
	public int selectedFighter;
	public int selectedOpponent;
	public int selectedGlove;
	/**
	 * Six rows of three counters; addStatMatrix and setDefaults walk exactly this 6 by 3 shape.
	 */
	public int[][] stats;
	public int wins;
	public int losses;
	public int knockoutWins;
	public int draws;
	public int knockoutLosses;
	/**
	 * 32 flags indexed 0 to 31 by the achievement methods; other indexes throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean[] achievements;
	/**
	 * Starts at 1000 in startCareer and at 0 in setDefaults, and is capped at 999999999 by
	 * addScore.
	 */
	private int score;
	public int power;
	public int speed;
	public int stamina;
	public int defense;
	public int chin;
	public int money;
	public int misses;
	public int rank;
	/**
	 * Persisted with the name but not used to bound it: save and load handle all 10 chars of the
	 * array.
	 */
	public int nameLength;
	public char[] name;
	/**
	 * The four outfit indexes are -1 until a career sets them, and they are narrowed to bytes when
	 * copied into a Card.
	 */
	public int skinIndex;
	public int bootsIndex;
	public int glovesIndex;
	public int shortsIndex;
	public int lastOpponent;
	public boolean inFight;
	public boolean fightOver;
	public int difficulty;
	public boolean hasTrained;
	public boolean professional;
	public boolean champion;
	public boolean hasWorked;
	public int language;
	public int nextOpponent;
	public boolean careerStarted;
	public boolean tipsEnabled;

	/**
	 * The arrays are allocated before setDefaults runs, because it writes into stats, name and
	 * achievements. Sound, vibration and the selected ids keep the values set here, since
	 * setDefaults does not touch them.
	 */
	public CareerSave() {
		this.skinIndex = -1;
		this.bootsIndex = -1;
		this.glovesIndex = -1;
		this.shortsIndex = -1;
		this.language = -1;
		this.firstSave = false;
		this.soundEnabled = true;
		this.vibrationEnabled = true;
		this.selectedFighter = -1;
		this.selectedOpponent = -1;
		this.selectedGlove = -1;
		this.name = new char[10];
		this.stats = new int[6][3];
		this.nameLength = 10;
		this.achievements = new boolean[32];
		this.tipsEnabled = true;
		this.lastOpponent = -1;
		this.nextOpponent = -1;
		this.language = -1;
		this.setDefaults();
	}

	/**
	 * Copies the career boxer onto an existing profile and returns true. When no career has
	 * started it returns false and leaves the profile unchanged. The movement, health and distance
	 * constants match the career branch of buildProfile.
	 */
	public final boolean applyTo(final Card profile) {
		if (!this.careerStarted) {
			return false;
		}
		profile.setNickname("");
		profile.setNameChars(this.name);
		profile.power = (short)this.power;
		profile.speed = this.speed;
		profile.stamina = (short)this.stamina;
		profile.defense = (short)this.defense;
		profile.chin = (short)this.chin;
		profile.moveSpeed = 229376;
		profile.reach = 163840;
		profile.headHealth = 50;
		profile.bodyHealth = 50;
		profile.guardStrength = 50;
		profile.maxEnergy = 250;
		profile.recoveryRate = 50;
		profile.minDistance = 163840;
		profile.maxDistance = 327680;
		profile.skin = (byte) this.skinIndex;
		profile.boots = (byte) this.bootsIndex;
		profile.gloves = (byte) this.glovesIndex;
		profile.shorts = (byte) this.shortsIndex;
		return true;
	}

	/**
	 * Returns a new profile. If a career has started it holds the career boxer. Otherwise it holds
	 * a fixed default boxer named "Bruno" with all five stats at 30 and its own move speed, reach
	 * and outfit.
	 */
	public final Card buildProfile() {
		final Card profile = new Card();
		if (this.careerStarted) {
			profile.setNickname("");
			profile.setNameChars(this.name);
			profile.power = (short)this.power;
			profile.speed = this.speed;
			profile.stamina = (short)this.stamina;
			profile.defense = (short)this.defense;
			profile.chin = (short)this.chin;
			profile.moveSpeed = 229376;
			profile.reach = 163840;
			profile.headHealth = 50;
			profile.bodyHealth = 50;
			profile.guardStrength = 50;
			profile.maxEnergy = 250;
			profile.recoveryRate = 50;
			profile.minDistance = 163840;
			profile.maxDistance = 327680;
			profile.skin = (byte) this.skinIndex;
			profile.boots = (byte) this.bootsIndex;
			profile.gloves = (byte) this.glovesIndex;
			profile.shorts = (byte) this.shortsIndex;
		}
		else {
			profile.setNickname("");
			profile.setName("Bruno");
			profile.power = 30;
			profile.speed = 30;
			profile.stamina = 30;
			profile.defense = 30;
			profile.chin = 30;
			profile.moveSpeed = 196608;
			profile.reach = 150733;
			profile.headHealth = 50;
			profile.bodyHealth = 50;
			profile.guardStrength = 50;
			profile.maxEnergy = 250;
			profile.recoveryRate = 50;
			profile.minDistance = 163840;
			profile.maxDistance = 327680;
			profile.skin = 3;
			profile.boots = 5;
			profile.gloves = 0;
			profile.shorts = 3;
		}
		return profile;
	}

	/**
	 * The parameter order is power, speed, defense, chin, stamina, which differs from the order of
	 * the assignments, so callers pass defense third and stamina last. Clears the record, money,
	 * stats and achievements, sets score to 1000 and difficulty to 2, and marks the career
	 * started; name, sound, language and selections are left alone.
	 */
	public final void startCareer(final int power, final int speed, final int defense, final int chin, final int stamina, final int skinIndex, final int bootsIndex, final int glovesIndex, final int shortsIndex, final int rank) {
		this.power = power;
		this.speed = speed;
		this.stamina = stamina;
		this.defense = defense;
		this.chin = chin;
		this.money = 0;
		this.misses = 0;
		this.rank = rank;
		this.score = 1000;
		this.skinIndex = skinIndex;
		this.bootsIndex = bootsIndex;
		this.glovesIndex = glovesIndex;
		this.shortsIndex = shortsIndex;
		this.inFight = false;
		this.fightOver = false;
		this.lastOpponent = -1;
		for (int i = 0; i < this.stats.length; ++i) {
			for (int j = 0; j < this.stats[i].length; ++j) {
				this.stats[i][j] = 0;
			}
		}
		this.wins = 0;
		this.losses = 0;
		this.knockoutWins = 0;
		this.draws = 0;
		this.knockoutLosses = 0;
		this.careerStarted = true;
		this.tipsEnabled = true;
		this.difficulty = 2;
		this.hasTrained = false;
		this.professional = false;
		this.champion = false;
		this.hasWorked = false;
		this.nextOpponent = -1;
		for (int k = 0; k < 32; ++k) {
			this.achievements[k] = false;
		}
	}

	/**
	 * Adds each gain and caps the sum at 100; for example, power 95 with a gain of 10 becomes 100.
	 * Only the upper bound is applied, so a negative gain lowers a stat freely.
	 */
	public final void addStats(final int powerGain, final int speedGain, final int defenseGain, final int chinGain, final int staminaGain) {
		this.power += powerGain;
		if (this.power > 100) {
			this.power = 100;
		}
		this.speed += speedGain;
		if (this.speed > 100) {
			this.speed = 100;
		}
		this.stamina += staminaGain;
		if (this.stamina > 100) {
			this.stamina = 100;
		}
		this.defense += defenseGain;
		if (this.defense > 100) {
			this.defense = 100;
		}
		this.chin += chinGain;
		if (this.chin > 100) {
			this.chin = 100;
		}
	}

	/**
	 * Adds a delta matrix cell by cell. deltas needs at least 6 rows of 3 entries; otherwise an
	 * ArrayIndexOutOfBoundsException is thrown partway through, after earlier cells have already
	 * been updated.
	 */
	public final void addStatMatrix(final int[][] deltas) {
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 3; ++j) {
				this.stats[i][j] += deltas[i][j];
			}
		}
	}

	/**
	 * Turns sound and vibration off and clears settings and selections. It then starts a fresh
	 * career with every stat at 30, outfit indexes 0 and rank 999. load calls this when the store
	 * does not exist yet.
	 */
	public final void resetCareer() {
		this.soundEnabled = false;
		this.vibrationEnabled = false;
		this.inCareer = false;
		this.language = -1;
		this.selectedFighter = -1;
		this.selectedOpponent = -1;
		this.selectedGlove = -1;
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 3; ++j) {
				this.stats[i][j] = 0;
			}
		}
		this.wins = 0;
		this.losses = 0;
		this.startCareer(30, 30, 30, 30, 30, 0, 0, 0, 0, 999);
		// Writes BRUNO over the first five chars only; positions 5 to 9 keep whatever they held.
		final char[] nameChars = { 'B', 'R', 'U', 'N', 'O' };
		for (int k = 0; k < 5; ++k) {
			this.name[k] = nameChars[k];
		}
	}

	/**
	 * Adds the points and clamps the total at 999999999; for example, 999999990 plus 50 gives
	 * 999999999.
	 */
	public final void addScore(final int points) {
		this.score += points;
		if (this.score > 999999999) {
			this.score = 999999999;
		}
	}

	/**
	 * Serialises the fields into one byte array and writes it as record 1 of "gamedata", creating
	 * the store if needed. Every exception is caught and ignored, so the caller gets no failure
	 * signal.
	 */
	public final void save() {
		this.firstSave = false;
		DataOutputStream dataOutputStream = null;
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// This order is the record format: 3 booleans, 3 ints, 18 stat ints, 5 result ints, 32
			// booleans, 10 ints from score to nameLength, 10 chars, 5 ints, 2 booleans, an int, 4
			// booleans, 2 ints and 2 booleans, 239 bytes in all.
			dataOutputStream.writeBoolean(this.soundEnabled);
			dataOutputStream.writeBoolean(this.vibrationEnabled);
			dataOutputStream.writeBoolean(this.inCareer);
			dataOutputStream.writeInt(this.selectedFighter);
			dataOutputStream.writeInt(this.selectedOpponent);
			dataOutputStream.writeInt(this.selectedGlove);
			for (int i = 0; i < this.stats.length; ++i) {
				for (int j = 0; j < this.stats[i].length; ++j) {
					dataOutputStream.writeInt(this.stats[i][j]);
				}
			}
			dataOutputStream.writeInt(this.wins);
			dataOutputStream.writeInt(this.losses);
			dataOutputStream.writeInt(this.knockoutWins);
			dataOutputStream.writeInt(this.draws);
			dataOutputStream.writeInt(this.knockoutLosses);
			for (int k = 0; k < this.achievements.length; ++k) {
				dataOutputStream.writeBoolean(this.achievements[k]);
			}
			dataOutputStream.writeInt(this.score);
			dataOutputStream.writeInt(this.power);
			dataOutputStream.writeInt(this.speed);
			dataOutputStream.writeInt(this.stamina);
			dataOutputStream.writeInt(this.defense);
			dataOutputStream.writeInt(this.chin);
			dataOutputStream.writeInt(this.money);
			dataOutputStream.writeInt(this.misses);
			dataOutputStream.writeInt(this.rank);
			dataOutputStream.writeInt(this.nameLength);
			for (int l = 0; l < this.name.length; ++l) {
				dataOutputStream.writeChar(this.name[l]);
			}
			dataOutputStream.writeInt(this.skinIndex);
			dataOutputStream.writeInt(this.bootsIndex);
			dataOutputStream.writeInt(this.glovesIndex);
			dataOutputStream.writeInt(this.shortsIndex);
			dataOutputStream.writeInt(this.lastOpponent);
			dataOutputStream.writeBoolean(this.inFight);
			dataOutputStream.writeBoolean(this.fightOver);
			dataOutputStream.writeInt(this.difficulty);
			dataOutputStream.writeBoolean(this.hasTrained);
			dataOutputStream.writeBoolean(this.professional);
			dataOutputStream.writeBoolean(this.champion);
			dataOutputStream.writeBoolean(this.hasWorked);
			dataOutputStream.writeInt(this.language);
			dataOutputStream.writeInt(this.nextOpponent);
			dataOutputStream.writeBoolean(this.careerStarted);
			dataOutputStream.writeBoolean(this.tipsEnabled);
			final byte[] byteArray = byteArrayOutputStream.toByteArray();
			recordStore = RecordStore.openRecordStore("gamedata", true);
			// In an empty store the added record is the first one, so it gets id 1; otherwise
			// record 1 is overwritten in place.
			if (recordStore.getNumRecords() == 0) {
				this.firstSave = true;
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}
			else {
				recordStore.setRecord(1, byteArray, 0, byteArray.length);
			}
		}
		catch (Exception ignored) {}
		// Each close sits in its own try, so one failure does not skip the others.
		try {
			dataOutputStream.close();
		}
		catch (Exception ignored) {}
		try {
			byteArrayOutputStream.close();
		}
		catch (Exception ignored) {}
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception ignored) {}
		}
	}

	/**
	 * Reads record 1 of "gamedata" back in the order save wrote it. If the store is missing, it
	 * resets to a fresh career and saves, which creates the store. Other failures are ignored: if
	 * the record is short, the fields read before the end keep their new values and the rest keep
	 * their old ones.
	 */
	public final void load() {
		this.firstSave = false;
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			// Passing false means the store is not created here, so a missing store raises
			// RecordStoreNotFoundException and reaches the reset branch.
			final byte[] record = (recordStore = RecordStore.openRecordStore("gamedata", false)).getRecord(1);
			byteArrayInputStream = new ByteArrayInputStream(record);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			this.soundEnabled = dataInputStream.readBoolean();
			this.vibrationEnabled = dataInputStream.readBoolean();
			this.inCareer = dataInputStream.readBoolean();
			this.selectedFighter = dataInputStream.readInt();
			this.selectedOpponent = dataInputStream.readInt();
			this.selectedGlove = dataInputStream.readInt();
			for (int i = 0; i < this.stats.length; ++i) {
				for (int j = 0; j < this.stats[i].length; ++j) {
					this.stats[i][j] = dataInputStream.readInt();
				}
			}
			this.wins = dataInputStream.readInt();
			this.losses = dataInputStream.readInt();
			this.knockoutWins = dataInputStream.readInt();
			this.draws = dataInputStream.readInt();
			this.knockoutLosses = dataInputStream.readInt();
			for (int k = 0; k < this.achievements.length; ++k) {
				this.achievements[k] = dataInputStream.readBoolean();
			}
			this.score = dataInputStream.readInt();
			this.power = dataInputStream.readInt();
			this.speed = dataInputStream.readInt();
			this.stamina = dataInputStream.readInt();
			this.defense = dataInputStream.readInt();
			this.chin = dataInputStream.readInt();
			this.money = dataInputStream.readInt();
			this.misses = dataInputStream.readInt();
			this.rank = dataInputStream.readInt();
			this.nameLength = dataInputStream.readInt();
			// Reads exactly name.length chars whatever the stored nameLength is, matching save.
			for (int l = 0; l < this.name.length; ++l) {
				this.name[l] = dataInputStream.readChar();
			}
			this.skinIndex = dataInputStream.readInt();
			this.bootsIndex = dataInputStream.readInt();
			this.glovesIndex = dataInputStream.readInt();
			this.shortsIndex = dataInputStream.readInt();
			this.lastOpponent = dataInputStream.readInt();
			this.inFight = dataInputStream.readBoolean();
			this.fightOver = dataInputStream.readBoolean();
			this.difficulty = dataInputStream.readInt();
			this.hasTrained = dataInputStream.readBoolean();
			this.professional = dataInputStream.readBoolean();
			this.champion = dataInputStream.readBoolean();
			this.hasWorked = dataInputStream.readBoolean();
			this.language = dataInputStream.readInt();
			this.nextOpponent = dataInputStream.readInt();
			this.careerStarted = dataInputStream.readBoolean();
			this.tipsEnabled = dataInputStream.readBoolean();
		}
		catch (RecordStoreNotFoundException ex) {
			this.resetCareer();
			this.save();
		}
		catch (Exception ignored) {}
		try {
			dataInputStream.close();
		}
		catch (Exception ignored) {}
		try {
			byteArrayInputStream.close();
		}
		catch (Exception ignored) {}
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception ignored) {}
		}
	}

	public final void clearAchievements() {
		for (int i = 0; i < 32; ++i) {
			this.achievements[i] = false;
		}
	}

	public final void unlockAchievement(final int index) {
		this.achievements[index] = true;
	}

	public final boolean isAchievementUnlocked(final int index) {
		return this.achievements[index];
	}

	/**
	 * Clears the fight flags and both opponent ids, leaving results and stats untouched.
	 */
	public final void resetFight() {
		this.inFight = false;
		this.fightOver = false;
		this.nextOpponent = -1;
		this.lastOpponent = -1;
	}

	/**
	 * Zeroes counters, score, stats and attributes, sets indexes and opponent ids to -1 and
	 * difficulty to 2, clears careerStarted, and sets the name to BRUNO followed by five '\0'.
	 * Sound, vibration, inCareer and the selection ids are not touched.
	 */
	private void setDefaults() {
		this.wins = 0;
		this.losses = 0;
		this.knockoutWins = 0;
		this.draws = 0;
		this.knockoutLosses = 0;
		this.score = 0;
		this.power = 0;
		this.speed = 0;
		this.stamina = 0;
		this.defense = 0;
		this.chin = 0;
		this.money = 0;
		this.misses = 0;
		this.rank = 0;
		this.nameLength = 10;
		this.skinIndex = -1;
		this.bootsIndex = -1;
		this.glovesIndex = -1;
		this.shortsIndex = -1;
		this.careerStarted = false;
		this.tipsEnabled = true;
		this.lastOpponent = -1;
		this.inFight = false;
		this.fightOver = false;
		this.difficulty = 2;
		this.hasTrained = false;
		this.professional = false;
		this.champion = false;
		this.hasWorked = false;
		this.language = -1;
		this.nextOpponent = -1;
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 3; ++j) {
				this.stats[i][j] = 0;
			}
		}
		for (int k = 0; k < 10; ++k) {
			this.name[k] = '\0';
		}
		this.name[0] = 'B';
		this.name[1] = 'R';
		this.name[2] = 'U';
		this.name[3] = 'N';
		this.name[4] = 'O';
		for (int l = 0; l < 32; ++l) {
			this.achievements[l] = false;
		}
	}
}

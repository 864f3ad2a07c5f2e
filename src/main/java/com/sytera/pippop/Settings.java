/*
 * Holds the game's player state and options in static fields and persists them. load() reads every
 * field from the libGDX "Pip pop" preferences, using each field's current value as the default,
 * and then sets loaded. save() writes the fields back only once loaded is true, and reset()
 * restores defaults and then saves. getCloudData() turns part of the state into a flat JSON string
 * with shortened keys and a timestamp. setDataFromCloud() reads such an object back and either
 * replaces or merges local values depending on the save ID and the time; purchase counts per SKU
 * live in a separate preferences store.
 */
package com.sytera.pippop;

import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.Capsule;
import com.sytera.utils.AVDebug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Settings {

	public final static float BUTTON_SCALE = 15;
	public static final String FACEBOOK_LINK = "http://social.example/game";
	public static long lastScoreFetch;

	public static boolean hasNewTowerLevel = false;
	public static Boosters[] currentBoosters = { Boosters.NONE, Boosters.NONE, Boosters.NONE, Boosters.NONE, Boosters.NONE };
	public static String facebookID = "";
	/**
	 * Identifies the install whose data is held here; load() gives a first run a random value, and
	 * setDataFromCloud() compares it with the cloud "sID" to choose between overwriting and
	 * merging.
	 */
	private static String saveID = "";
	/**
	 * save() writes nothing while this is false, so the in-memory defaults cannot overwrite stored
	 * preferences before load() has run.
	 */
	public static boolean loaded = false;

	/**
	 * Set on every save; cloud data with the same save ID replaces local data only when its "time"
	 * is greater than this.
	 */
	private static long saveTime = 0;
	public static int score = 0;
	public static int bestEverScore = 0;
	public static int bestWeeklyScore = 0;
	public static int failedUpload = 0;
	public static int failedUploadTower = 0;

	public static int scoreMultiplyerBase = 0;
	public static int scoreMultiplyer = 1;
	public static int comboMultiplyer = 1;
	public static int chainMultiplyer = 1;
	public static float timeRemaining = 60;
	public static float timeElapsed = 0;
	public static int toBoosterWarning = 2;
	public static int money = 0;
	public static int exp = 0;
	public static int energy = 5;
	public static long energyTime = 0;
	public static int level = 1;
	public static float musicVolume = 1;
	public static float sfxVolume = 1;
	public static long lastDailyPipTime = 0;
	public static int dailyLuckyPip = 0;
	public static List<Integer> towerPips = new ArrayList<Integer>();

	/**
	 * Ten booster counts. reset() puts -1 in the first five, and both load() and
	 * setDataFromCloud() clamp negatives to 0 when reading.
	 */
	public static int[] boosterAmount = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Thirty capsule counts, saved per index as "unlockedCapsule0" to "unlockedCapsule29";
	 * inspectedCapsule below uses the same thirty indices.
	 */
	public static int[] unlockedCapsule = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static boolean[] inspectedCapsule = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
	public static List<Capsule> unopenedCapsules = new ArrayList<Capsule>();
	public static long nextReset = 0;
	public static int capsulesCollectedLastGame = 0;

	public static int dropGamePlays = 0;
	public static boolean playedDailyDrop = false;
	public static boolean useNotifications = true;
	public static boolean seenLatestToys = true;
	public static boolean createdOnServer = false;
	public static boolean unreadMessages = false;
	public static boolean firstOpen = true;
	public static boolean hasReset = false;
	public static long pauseTime = System.currentTimeMillis();
	public static boolean hasRated = false;
	public static int towerLevel = 0;
	public static boolean capsuleTutorialDone = false;
	public static boolean seenBoosterTutorial = false;

	// long key -> short key used in the cloud save JSON
	private static String[][] s_KeyMap = { { "saveID", "sID" }, { "bestEverScore", "bes" }, { "bestWeeklyScore", "bws" }, { "money", "mon" }, { "exp", "xp" }, { "energy", "en" }, { "level", "lv" }, { "lastDailyPipTime", "ldpt" }, { "dailyLuckyPip", "dlp" }, { "dropGamePlays", "dgp" }, { "boosterAmountCount", "bac" }, { "unlockedCapsuleCount", "ucc" }, { "unopenedCapsulesCount", "ucc2" }, { "boosterAmount", "ba" }, { "unlockedCapsule", "uc" }, { "unopenedCapsulesBase", "ucb" }, { "unopenedCapsulesTop", "uct" }, { "hasReset", "hrs" }, { "nextReset", "nrs" }, { "towerLevel", "twr" } };
	public static boolean overTakenSomeOne = false;
	public static int currentLanguage = 0;

	/**
	 * Restores progress fields to their starting values and persists them. Volumes, language,
	 * notification, tutorial and rating flags keep their current values. toBoosterWarning becomes
	 * 5 here, not the initializer's 2.
	 */
	public static void reset() {
		facebookID = "";

		saveTime = 0;
		bestEverScore = 0;
		bestWeeklyScore = 0;
		failedUpload = 0;
		failedUploadTower = 0;

		money = 0;
		towerLevel = 0;
		exp = 0;
		energy = 5;
		energyTime = 0;
		level = 1;
		towerPips.clear();
		lastDailyPipTime = 0;
		dailyLuckyPip = 0;
		toBoosterWarning = 5;

		// Fresh arrays replace the old references, so any code still holding the previous arrays
		// keeps the old contents.
		Settings.boosterAmount = new int[] { -1, -1, -1, -1, -1, 0, 0, 0, 0, 0 };
		Settings.unlockedCapsule = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		Settings.inspectedCapsule = new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
		unopenedCapsules.clear();
		nextReset = 0;
		dropGamePlays = 0;
		playedDailyDrop = false;
		createdOnServer = false;
		hasReset = false;
		// Persists immediately, but save() does nothing if load() has not run yet.
		Settings.save();
	}

	/**
	 * Each scalar is stored under its field name and each array element under its name plus index.
	 * The list sizes are stored first so that load() knows how many indexed keys to read.
	 */
	public static void save() {

		if (loaded) {
			// Stamped before writing so the stored saveTime matches this save.
			saveTime = System.currentTimeMillis();

			final Preferences prefs = Gdx.app.getPreferences("Pip pop");

			prefs.putString("facebookID", facebookID);

			prefs.putString("saveID", saveID);
			prefs.putInteger("currentLanguage", currentLanguage);
			prefs.putInteger("towerLevel", towerLevel);
			prefs.putInteger("money", money);
			prefs.putInteger("exp", exp);
			prefs.putInteger("energy", energy);
			prefs.putFloat("sfxVolume", sfxVolume);
			prefs.putFloat("musicVolume", musicVolume);
			prefs.putInteger("bestEverScore", bestEverScore);
			prefs.putInteger("bestWeeklyScore", bestWeeklyScore);
			prefs.putInteger("failedUpload", failedUpload);
			prefs.putInteger("failedUploadTower", failedUploadTower);
			prefs.putInteger("toBoosterWarning", toBoosterWarning);
			prefs.putInteger("level", level);
			prefs.putLong("nextReset", nextReset);
			prefs.putLong("lastDailyPipTime", lastDailyPipTime);
			prefs.putLong("energyTime", energyTime);
			prefs.putLong("saveTime", saveTime);
			prefs.putInteger("dropGamePlays", dropGamePlays);
			prefs.putInteger("dailyLuckyPip", dailyLuckyPip);
			prefs.putBoolean("playedDailyDrop", playedDailyDrop);
			prefs.putBoolean("createdOnServer", createdOnServer);
			prefs.putBoolean("useNotifications", useNotifications);
			prefs.putBoolean("seenLatestToys", seenLatestToys);
			prefs.putBoolean("firstOpen", firstOpen);
			prefs.putBoolean("hasReset", hasReset);
			prefs.putBoolean("hasRated", hasRated);
			prefs.putBoolean("capsuleTutorialDone", capsuleTutorialDone);
			prefs.putBoolean("seenBoosterTutorial", seenBoosterTutorial);

			saveCapsules(prefs);

			for (int i = 0; i < Settings.boosterAmount.length; i++) {
				prefs.putInteger("boosterAmount" + i, Settings.boosterAmount[i]);
			}
			for (int i = 0; i < Settings.unlockedCapsule.length; i++) {
				prefs.putInteger("unlockedCapsule" + i, Settings.unlockedCapsule[i]);
			}
			for (int i = 0; i < Settings.inspectedCapsule.length; i++) {
				prefs.putBoolean("inspectedCapsule" + i, Settings.inspectedCapsule[i]);
			}

			// Entries go under "towerPips0", "towerPips1" and so on, with the count kept under
			// "towerPipsSize".
			prefs.putInteger("towerPipsSize", towerPips.size());
			for (int i = 0; i < towerPips.size(); i++) {
				prefs.putInteger("towerPips" + i, towerPips.get(i));
			}

			// libGDX Preferences keep the puts in memory until flush writes them to storage.
			prefs.flush();
		}
	}

	/**
	 * Linear lookup in s_KeyMap; a key that is not in the map comes back unchanged. For example
	 * "money" becomes "mon", "boosterAmount" becomes "ba" (callers append the index to get "ba3"),
	 * and "time" stays "time".
	 */
	private static String shortenKey(String key) {
		for (int i = 0; i < s_KeyMap.length; i++) {
			if (s_KeyMap[i][0].equals(key)) {
				key = s_KeyMap[i][1];
				break;
			}
		}
		return key;
	}

	/**
	 * Uses keys such as "unopenedCapsulessize", "unopenedCapsules0top" and
	 * "unopenedCapsules0base"; the name and "size" are joined with no separator.
	 */
	private static void saveCapsules(final Preferences prefs) {
		final String name = "unopenedCapsules";

		prefs.putInteger(name + "size", unopenedCapsules.size());
		for (int i = 0; i < unopenedCapsules.size(); i++) {
			prefs.putString(name + i + "top", unopenedCapsules.get(i).top);
			prefs.putString(name + i + "base", unopenedCapsules.get(i).base);
		}
	}

	/**
	 * Rebuilds the list from scratch. A stored entry that lacks a colour gets "Blue" for its top
	 * and "Red" for its base.
	 */
	private static void loadCapsules(final Preferences prefs) {
		unopenedCapsules.clear();
		final String name = "unopenedCapsules";

		// The list was just cleared, so the fallback size is 0 and nothing is read when no size
		// was ever stored.
		int size = prefs.getInteger(name + "size", unopenedCapsules.size());

		for (int i = 0; i < size; i++) {
			final String top = prefs.getString(name + i + "top", "Blue");
			final String base = prefs.getString(name + i + "base", "Red");
			final Capsule c = new Capsule(top, base);
			unopenedCapsules.add(c);
		}

	}

	/**
	 * Every read falls back to the field's current value, so a key that was never saved leaves the
	 * in-memory default in place.
	 */
	public static void load() {

		final Preferences prefs = Gdx.app.getPreferences("Pip pop");
		facebookID = prefs.getString("facebookID", facebookID);
		// A first run gets the text form of a random double in [0,1) as its ID; it is stored only
		// when save() next runs.
		saveID = prefs.getString("saveID", ((Math.random()) + ""));
		money = prefs.getInteger("money", money);
		currentLanguage = prefs.getInteger("currentLanguage", currentLanguage);
		exp = prefs.getInteger("exp", exp);
		towerLevel = prefs.getInteger("towerLevel", towerLevel);
		toBoosterWarning = prefs.getInteger("toBoosterWarning", toBoosterWarning);
		energy = prefs.getInteger("energy", energy);
		sfxVolume = prefs.getFloat("sfxVolume", sfxVolume);
		musicVolume = prefs.getFloat("musicVolume", musicVolume);
		bestEverScore = prefs.getInteger("bestEverScore", bestEverScore);
		bestWeeklyScore = prefs.getInteger("bestWeeklyScore", bestWeeklyScore);
		failedUpload = prefs.getInteger("failedUpload", failedUpload);
		failedUploadTower = prefs.getInteger("failedUploadTower", failedUploadTower);
		level = prefs.getInteger("level", level);
		
		// default = midnight at the end of this week's Sunday.
		
				final Calendar c = Calendar.getInstance();
				// Weeks run Monday to Sunday whatever the locale's first day, so SUNDAY is this week's last day.
				c.setFirstDayOfWeek(Calendar.MONDAY);
				// With Monday as the first day, setting SUNDAY moves to the Sunday of the current
				// week. Hours, minutes and seconds are then zeroed, and adding one day lands on
				// the following Monday at 00:00:00.
				c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.DAY_OF_MONTH, 1);
		
		// The computed default is used only when no "nextReset" has been stored.
		nextReset = prefs.getLong("nextReset", c.getTime().getTime());
		lastDailyPipTime = prefs.getLong("lastDailyPipTime", 0);
		energyTime = prefs.getLong("energyTime", 0);
		saveTime = prefs.getLong("saveTime", 0);
		dropGamePlays = prefs.getInteger("dropGamePlays", dropGamePlays);
		dailyLuckyPip = prefs.getInteger("dailyLuckyPip", dailyLuckyPip);
		playedDailyDrop = prefs.getBoolean("playedDailyDrop", playedDailyDrop);
		createdOnServer = prefs.getBoolean("createdOnServer", createdOnServer);
		useNotifications = prefs.getBoolean("useNotifications", useNotifications);
		seenLatestToys = prefs.getBoolean("seenLatestToys", seenLatestToys);
		capsuleTutorialDone = prefs.getBoolean("capsuleTutorialDone", capsuleTutorialDone);
		seenBoosterTutorial = prefs.getBoolean("seenBoosterTutorial", seenBoosterTutorial);
		firstOpen = prefs.getBoolean("firstOpen", firstOpen);
		hasReset = prefs.getBoolean("hasReset", hasReset);
		hasRated = prefs.getBoolean("hasRated", hasRated);

		loadCapsules(prefs);

		// Negative counts, such as the -1 values written by reset(), come back as 0.
		for (int i = 0; i < Settings.boosterAmount.length; i++) {
			Settings.boosterAmount[i] = prefs.getInteger("boosterAmount" + i, Settings.boosterAmount[i]);
			if (Settings.boosterAmount[i] < 0) {
				Settings.boosterAmount[i] = 0;
			}
		}
		for (int i = 0; i < Settings.unlockedCapsule.length; i++) {
			Settings.unlockedCapsule[i] = prefs.getInteger("unlockedCapsule" + i, Settings.unlockedCapsule[i]);
		}
		for (int i = 0; i < Settings.inspectedCapsule.length; i++) {
			Settings.inspectedCapsule[i] = prefs.getBoolean("inspectedCapsule" + i, Settings.inspectedCapsule[i]);
		}
		for (int i = 0; i < Settings.inspectedCapsule.length; i++) {
			Settings.inspectedCapsule[i] = prefs.getBoolean("inspectedCapsule" + i, Settings.inspectedCapsule[i]);
		}

		// Entries are appended in index order to whatever towerPips already holds.
		int towerSize = prefs.getInteger("towerPipsSize",0);
		for (int i = 0; i < towerSize; i++) {
			towerPips.add(prefs.getInteger("towerPips" + i));
		}

		// Set last so that save() becomes active only after every field has been read.
		loaded = true;
	}

	/**
	 * Kept in its own preferences store keyed by SKU; an SKU never recorded reads as 0.
	 */
	public static int getAmountProcessed(String sku) {
		Preferences p = Gdx.app.getPreferences("Pip pop billing");
		return p.getInteger(sku, 0);
	}

	/**
	 * Flushed straight away and regardless of loaded, so the count survives even if the main save
	 * never runs.
	 */
	public static void setAmountProcessed(String sku, int amount) {
		Preferences p = Gdx.app.getPreferences("Pip pop billing");
		p.putInteger(sku, amount);
		p.flush();

	}

	/**
	 * Builds the JSON by hand, with every value quoted as a string, short keys from s_KeyMap and a
	 * "time" member set to the current milliseconds. Example start:
	 * {"bes":"1200","sID":"...","mon":"350",... and then indexed members such as "ba0", "uc0",
	 * "ucb0" and "uct0".
	 */
	public static String getCloudData() {
		String save = "{\"" + shortenKey("bestEverScore") + "\":\"" + bestEverScore + "\"," + "\"" + shortenKey("saveID") + "\":\"" + saveID + "\"," + "\"" + shortenKey("money") + "\":\"" + money + "\"," + "\"" + shortenKey("exp") + "\":\"" + exp + "\"," + "\"" + shortenKey("energy") + "\":\"" + energy + "\"," + "\"" + shortenKey("level") + "\":\"" + level + "\"," + "\"" + shortenKey("lastDailyPipTime") + "\":\"" + lastDailyPipTime + "\"," + "\"" + shortenKey("dailyLuckyPip") + "\":\"" + dailyLuckyPip + "\"," + "\"" + shortenKey("dropGamePlays") + "\":\"" + dropGamePlays + "\"," + "\"" + shortenKey("boosterAmountCount") + "\":\"" + Settings.boosterAmount.length + "\"," + "\"" + shortenKey("unlockedCapsuleCount") + "\":\"" + Settings.unlockedCapsule.length + "\"," + "\"" + shortenKey("unopenedCapsulesCount") + "\":\"" + unopenedCapsules.size() + "\"," + "\"" + shortenKey("hasReset") + "\":\"" + (hasReset ? 1 : 0) + "\"," + "\"" + shortenKey("nextReset") + "\":\"" + nextReset + "\"," + "\"" + shortenKey("towerLevel") + "\":\"" + towerLevel + "\"," + "\"time\":\"" + System.currentTimeMillis() + "\",";

		// Each booster entry ends with a comma because the unlocked-capsule entries always follow
		// it.
		for (int i = 0; i < Settings.boosterAmount.length; i++) {
			save += "\"" + shortenKey("boosterAmount") + i + "\":\"" + Settings.boosterAmount[i] + "\",";
		}

		for (int i = 0; i < Settings.unlockedCapsule.length; i++) {
			save += "\"" + shortenKey("unlockedCapsule") + i + "\":\"" + Settings.unlockedCapsule[i] + "\"";
			if (i != Settings.unlockedCapsule.length - 1) {
				save += ",";
			}
		}
		// The last unlocked-capsule entry has no trailing comma, so one is added before the first
		// capsule pair; with an empty list the object closes right after "uc29". Two capsules give
		// ..."uc29":"0","ucb0":"Red","uct0":"Blue","ucb1":...,"uct1":...}.
		for (int i = 0; i < unopenedCapsules.size(); i++) {
			if (i == 0) {
				save += ",";
			}
			save += "\"" + shortenKey("unopenedCapsulesBase") + i + "\":\"" + unopenedCapsules.get(i).base + "\",";
			save += "\"" + shortenKey("unopenedCapsulesTop") + i + "\":\"" + unopenedCapsules.get(i).top + "\"";

			if (i != unopenedCapsules.size() - 1) {
				save += ",";
			}
		}
		save += "}";

		return save;
	}

	/**
	 * The "time" and "sID" members are read directly, without the fallback helpers, so both must
	 * be present. With the same save ID and a newer time, the cloud values replace the local ones;
	 * with a different ID, they are merged in. With the same ID and a time that is not newer,
	 * nothing changes.
	 */
	public static void setDataFromCloud(final JsonObject o) {
		AVDebug.Log("Settings", "setDataFromCloud");
		final String timeStr = o.get("time").getAsString();
		final long time = Long.parseLong(timeStr);
		final String sID = o.get(Settings.shortenKey("saveID")).getAsString();
		// Example: local saveTime 1000, cloud time 2000 and equal IDs take this branch and
		// overwrite local data.
		if (time > saveTime && saveID.equals(sID)) {
			bestEverScore = getJSONInt("bestEverScore", bestEverScore, o, "");
			money = getJSONInt("money", money, o, "");
			exp = getJSONInt("exp", exp, o, "");
			energy = getJSONInt("energy", energy, o, "");
			towerLevel = getJSONInt("towerLevel", towerLevel, o, "");
			level = getJSONInt("level", level, o, "");
			lastDailyPipTime = getJSONLong("lastDailyPipTime", lastDailyPipTime, o, "");
			dailyLuckyPip = getJSONInt("dailyLuckyPip", dailyLuckyPip, o, "");
			dropGamePlays = getJSONInt("dropGamePlays", dropGamePlays, o, "");
			// Cleared first so that a missing "hrs" member falls back to 0 and reads as false.
			hasReset = false;
			hasReset = (getJSONInt("hasReset", (hasReset ? 1 : 0), o, "") == 1);
			nextReset = getJSONLong("nextReset", nextReset, o, "");

			// The cloud counts bound the loops, and the extra length checks stop a larger cloud
			// count from indexing past the local arrays; a "bac" of 12 against 10 local slots
			// reads only 10.
			final int boosterCount = getJSONInt("boosterAmountCount", Settings.boosterAmount.length, o, "");
			final int unlockedCapsuleCount = getJSONInt("unlockedCapsuleCount", Settings.unlockedCapsule.length, o, "");
			final int unopenedCapsulesCount = getJSONInt("unopenedCapsulesCount", Settings.unopenedCapsules.size(), o, "");
			for (int i = 0; i < boosterCount && i < Settings.boosterAmount.length; i++) {
				Settings.boosterAmount[i] = getJSONInt("boosterAmount", Settings.boosterAmount[i], o, "" + i);
				if (Settings.boosterAmount[i] < 0) {
					Settings.boosterAmount[i] = 0;
				}
			}
			for (int i = 0; i < unlockedCapsuleCount && i < Settings.unlockedCapsule.length; i++) {
				Settings.unlockedCapsule[i] = getJSONInt("unlockedCapsule", Settings.unlockedCapsule[i], o, "" + i);
			}

			Settings.unopenedCapsules.clear();
			for (int i = 0; i < unopenedCapsulesCount; i++) {
				// Java evaluates both fallback arguments even when the member exists. The base
				// fallback is computed with the chosen top colour passed in.
				String top = getJSONString("unopenedCapsulesTop", Capsule.getCapsuleColor(new String[] {}), o, "" + i);
				String base = getJSONString("unopenedCapsulesBase", Capsule.getCapsuleColor(new String[] { top }), o, "" + i);
				final Capsule c = new Capsule(top, base);
				unopenedCapsules.add(c);
			}

		} else if (!saveID.equals(sID)) {
			// Adopting the cloud ID means later uploads carry it, and a second call with this data
			// takes the overwrite branch instead of merging again.
			saveID = sID;
			// save from another install: merge it into the local data

			int tempbestEverScore = getJSONInt("bestEverScore", bestEverScore, o, "");
			if (tempbestEverScore > bestEverScore) {
				bestEverScore = tempbestEverScore;
			}
			// When merging, countable items are summed and best scores keep the larger value. For
			// example, 100 local money plus 250 from the cloud gives 350. A summed key missing from
			// the cloud adds 0.
			money += getJSONInt("money", 0, o, "");
			// Level keeps the larger value, and exp is taken from the cloud only together with a
			// higher cloud level. Example: local level 3 with exp 40 against cloud level 5 with
			// exp 10 gives level 5 with exp 10.
			int templevel = getJSONInt("level", level, o, "");
			if (templevel > level) {
				level = templevel;
				exp = getJSONInt("exp", exp, o, "");

			}
			// These timers and counters take the cloud value when present rather than being
			// combined.
			lastDailyPipTime = getJSONLong("lastDailyPipTime", lastDailyPipTime, o, "");

			dailyLuckyPip = getJSONInt("dailyLuckyPip", dailyLuckyPip, o, "");
			dropGamePlays += getJSONInt("dropGamePlays", 0, o, "");
			towerLevel = getJSONInt("towerLevel", towerLevel, o, "");
			hasReset = false;
			hasReset = (getJSONInt("hasReset", (hasReset ? 1 : 0), o, "") == 1);
			nextReset = getJSONLong("nextReset", nextReset, o, "");
			final int boosterCount = getJSONInt("boosterAmountCount", Settings.boosterAmount.length, o, "");
			final int unlockedCapsuleCount = getJSONInt("unlockedCapsuleCount", Settings.unlockedCapsule.length, o, "");
			// Defaults to 0 here, so a missing count adds no capsules.
			final int unopenedCapsulesCount = getJSONInt("unopenedCapsulesCount", 0, o, "");

			// Cloud booster counts are clamped at 0 and then added. Example: local 2 plus cloud -1
			// gives 2, while local 2 plus cloud 3 gives 5.
			for (int i = 0; i < boosterCount && i < Settings.boosterAmount.length; i++) {
				int ba = getJSONInt("boosterAmount", 0, o, "" + i);
				if (ba < 0) {
					ba = 0;
				}
				Settings.boosterAmount[i] += ba;
			}
			for (int i = 0; i < unlockedCapsuleCount && i < Settings.unlockedCapsule.length; i++) {
				Settings.unlockedCapsule[i] = Settings.unlockedCapsule[i] + getJSONInt("unlockedCapsule", 0, o, "" + i);
			}
			// Cloud capsules are appended to the local list, which is not cleared in this branch.
			for (int i = 0; i < unopenedCapsulesCount; i++) {

				String top = getJSONString("unopenedCapsulesTop", Capsule.getCapsuleColor(new String[] {}), o, "" + i);
				String base = getJSONString("unopenedCapsulesBase", Capsule.getCapsuleColor(new String[] { top }), o, "" + i);
				final Capsule c = new Capsule(top, base);
				Settings.unopenedCapsules.add(c);
			}

		}
	}

	/**
	 * The short key and extra are joined, so "unopenedCapsulesTop" with "3" reads "uct3". Any
	 * exception, such as a missing member making get return null, leaves the default.
	 */
	private static String getJSONString(String key, String defaultValue, JsonObject o, String extra) {
		try {
			defaultValue = o.get(shortenKey(key) + extra).getAsString();
		} catch (Exception e) {

		}
		return defaultValue;
	}

	/**
	 * The value is stored as a string in the JSON and parsed here; a missing member or text that
	 * fails to parse returns the default.
	 */
	private static long getJSONLong(String key, long defaultValue, JsonObject o, String extra) {
		try {
			String val = o.get(shortenKey(key) + extra).getAsString();
			defaultValue = Long.parseLong(val);
		} catch (Exception e) {

		}
		return defaultValue;
	}

	/**
	 * Example: "mon":"350" gives 350, while "mon":"abc" throws NumberFormatException, which is
	 * caught, so the default is returned.
	 */
	private static int getJSONInt(String key, int defaultValue, JsonObject o, String extra) {
		try {
			String val = o.get(shortenKey(key) + extra).getAsString();
			defaultValue = Integer.parseInt(val);
		} catch (Exception e) {

		}
		return defaultValue;
	}

}

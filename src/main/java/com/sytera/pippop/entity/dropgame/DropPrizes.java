/*
 * Draws random prizes for a drop minigame from three weight tables, maps each prize to its texture
 * or a new sprite, and applies a won prize to the player's saved state. The center pick uses the
 * whole center table. The out-of-center and side picks leave out any prize already in the array
 * passed in, so callers can fill several slots without repeats. handlePrize changes Settings and
 * then saves it. The tables are indexed by Prize ordinal, so the enum order and the table order
 * must change together.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.Capsule;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.scene.AVSprite;
import com.sytera.texture.AVTextureRegion;

public class DropPrizes {

	// Relative weights per slot, indexed by Prize ordinal
	private static final int[] side_Prob = { 0, 0, 0, 0, 0, 0, 0, 4, 6, 16, 16,
			16, 16, 16, 16, 16, 16, 16, 16 };
	private static final int[] out_Center_Prob = { 0, 0, 0, 0, 0, 0, 0, 4, 6,
			15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
	/**
	 * A zero weight is never drawn by the running-sum loops. Only this table gives weight to
	 * CAPSULE (ordinal 0) and HEART_3 (ordinal 6), so those two can only come from a center pick.
	 */
	private static final int[] center_Prob = { 5, 0, 0, 0, 0, 0, 5, 5, 5, 14,
			14, 14, 14, 14, 14, 14, 14, 14, 14 };

	/**
	 * Reordering or inserting constants shifts every weight onto a different prize, because the
	 * tables are matched by position.
	 */
	public enum Prize {
		CAPSULE, GEM_5, GEM_4, GEM_3, GEM_2, GEM_1, HEART_3, HEART_2, HEART_1, BOOSTER_10, BOOSTER_9, BOOSTER_8, BOOSTER_7, BOOSTER_6, BOOSTER_5, BOOSTER_4, BOOSTER_3, BOOSTER_2, BOOSTER_1
	}

	/**
	 * The weights here sum to 160, and randValue falls in [0, 160). For example, randValue 7.3
	 * reaches a running sum of 5 at CAPSULE, which is not above 7.3, stays at 5 through the gems,
	 * and reaches 10 at HEART_3, so HEART_3 is returned.
	 */
	public static Prize getCenterPize() {

		int total = 0;

		for (int i = 0; i < center_Prob.length; i++)
			total += center_Prob[i];
		double randValue = Math.random() * total;
		int trackValue = 0;
		for (int i = 0; i < center_Prob.length; i++) {
			trackValue += center_Prob[i];
			if (trackValue > randValue)
				return Prize.values()[i];
		}
		// Reached only when no running sum exceeds randValue, as when the total is 0. It returns
		// BOOSTER_1, the last constant.
		return Prize.values()[Prize.values().length - 1];
	}

	// Weighted pick that skips prizes already present in others
	public static Prize getOutCenterPrize(Prize[] others) {
		// Both passes must apply the same exclusion filter, so that the running sum in the second
		// pass can reach the total built in the first. For example, excluding BOOSTER_10 lowers
		// the total from 160 to 145.
		int total = 0;

		for (int i = 0; i < out_Center_Prob.length; i++) {
			boolean ok = true;
			for (int j = 0; j < others.length; j++)
				if (others[j].ordinal() == i)
					ok = false;
			// A duplicate in others has the same effect as a single entry. A null others array or
			// a null element throws.
			if (ok)
				total += out_Center_Prob[i];
		}
		double randValue = Math.random() * total;
		int trackValue = 0;
		for (int i = 0; i < out_Center_Prob.length; i++) {
			boolean ok = true;
			for (int j = 0; j < others.length; j++)
				if (others[j].ordinal() == i)
					ok = false;
			if (ok) {
				trackValue += out_Center_Prob[i];
				if (trackValue > randValue)
					return Prize.values()[i];
			}
		}
		// If others holds every prize with a positive weight, the total is 0 and this line returns
		// BOOSTER_1 whatever others contains.
		return Prize.values()[Prize.values().length - 1];
	}

	// Weighted pick that skips prizes already present in others
	public static Prize getSidePrize(Prize[] others) {
		int total = 0;

		for (int i = 0; i < side_Prob.length; i++) {
			boolean ok = true;
			for (int j = 0; j < others.length; j++)
				if (others[j].ordinal() == i)
					ok = false;
			if (ok)
				total += side_Prob[i];
		}
		double randValue = Math.random() * total;
		int trackValue = 0;
		for (int i = 0; i < side_Prob.length; i++) {
			boolean ok = true;
			for (int j = 0; j < others.length; j++)
				if (others[j].ordinal() == i)
					ok = false;
			if (ok) {
				trackValue += side_Prob[i];
				if (trackValue > randValue)
					return Prize.values()[i];
			}
		}
		return Prize.values()[Prize.values().length - 1];
	}

	/**
	 * The booster texture numbers differ from the enum suffixes, so check the case label itself
	 * when changing art. A null prize throws at the switch.
	 */
	public static AVTextureRegion getRegionForPrize(Prize prize) {
		AVTextureRegion texture;
		switch (prize) {
		case BOOSTER_1:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster6");
			break;
		case BOOSTER_2:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster7");
			break;
		case BOOSTER_3:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster8");
			break;
		case BOOSTER_4:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster9");
			break;
		case BOOSTER_5:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster10");
			break;
		case BOOSTER_10:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster5");
			break;
		case BOOSTER_6:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster4");
			break;
		case BOOSTER_7:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster3");
			break;
		case BOOSTER_8:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster2");
			break;
		case BOOSTER_9:
			texture = Assets.pieces.getTextureRegion("minigamePrizeBooster1");
			break;
		case CAPSULE:
			texture = Assets.pieces.getTextureRegion("minigamePrizeCapsule");
			break;
		case GEM_1:
			texture = Assets.pieces.getTextureRegion("minigamePrizeGem1");
			break;
		case GEM_2:
			texture = Assets.pieces.getTextureRegion("minigamePrizeGem2");
			break;
		case GEM_3:
			texture = Assets.pieces.getTextureRegion("minigamePrizeGem3");
			break;
		case GEM_4:
			texture = Assets.pieces.getTextureRegion("minigamePrizeGem4");
			break;
		case GEM_5:
			texture = Assets.pieces.getTextureRegion("minigamePrizeGem5");
			break;
		case HEART_1:
			texture = Assets.pieces.getTextureRegion("minigamePrizeHeart1");
			break;
		case HEART_2:
			texture = Assets.pieces.getTextureRegion("minigamePrizeHeart2");
			break;
		case HEART_3:
			texture = Assets.pieces.getTextureRegion("minigamePrizeHeart3");
			break;
		// Not reached for a non-null prize, because each of the 19 constants has its own case.
		default:
			texture = Assets.pieces.getTextureRegion("minigamePrizeGem1");
			break;
		}
		return texture;
	}

	/**
	 * Builds a new sprite on every call over the shared region.
	 */
	public static AVSprite getSpriteForPrize(Prize prize) {
		return new AVSprite(getRegionForPrize(prize));
	}

	/**
	 * Each booster prize adds one to the count slot that GameUtility.getPositionFromBooster gives
	 * for its Boosters constant. Gems add 4 to 8 money, rising from GEM_1 to GEM_5, and hearts add
	 * 1 to 3 energy.
	 */
	public static void handlePrize(Prize prize) {
		switch (prize) {
		case BOOSTER_1:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.SUPER_PIPS)]++;
			break;
		case BOOSTER_2:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.BONUS_TIME)]++;
			break;
		case BOOSTER_3:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.PERCENT_10_BONUS)]++;
			break;
		case BOOSTER_4:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.FLAVOUR_PIP)]++;
			break;
		case BOOSTER_5:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.CRAZY_START)]++;
			break;
		case BOOSTER_10:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.ROYAL_PIP)]++;
			break;
		case BOOSTER_6:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.BONUS_FILLER)]++;
			break;
		case BOOSTER_7:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.BONUS_STARTER)]++;
			break;
		case BOOSTER_8:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.FINAL_DOUBLER)]++;
			break;
		case BOOSTER_9:
			Settings.boosterAmount[GameUtility
					.getPositionFromBooster(Boosters.SIX_PIPS)]++;
			break;
		case CAPSULE:
			Settings.unopenedCapsules.add(new Capsule());
			break;
		case GEM_1:
			Settings.money += 4;
			break;
		case GEM_2:
			Settings.money += 5;
			break;
		case GEM_3:
			Settings.money += 6;
			break;
		case GEM_4:
			Settings.money += 7;
			break;
		case GEM_5:
			Settings.money += 8;
			break;
		case HEART_1:
			Settings.energy++;
			break;
		case HEART_2:
			Settings.energy += 2;
			break;
		case HEART_3:
			Settings.energy += 3;
			break;
		default:
			break;
		}
		// Runs after every prize, including the default case, so each grant is saved as soon as it
		// is applied.
		Settings.save();
	}
}

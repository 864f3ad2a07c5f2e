/*
 * Integer IDs for sound effects and music tracks, plus a static slot holding the sound player
 * shared by the game.
 */
package com.sytera.pippop;

import com.sytera.sound.SoundPlayerInterface;

public class AVSound {

	/**
	 * Effect IDs run 0 to 28 while music IDs restart at 0, so GAME_MUSIC and BUTTON_PRESS share a
	 * value.
	 */
	public static final int BUTTON_PRESS = 0, MENU_OPEN = 1, MENU_CLOSE = 2,
			PEG_HIT = 3, POP = 4, SPECIAL_CREATED = 5, SWAP_BAD = 6,
			SWAP_GOOD = 7, TIME_ALERT = 8, PEG_SHOUT = 9, PRIZE_LAUGH = 10,
			DROP_SHOUT = 11, SPECIAL_LINE = 12, SPECIAL_BOMB = 13,
			SPECIAL_RAINBOW = 14, SWAP_HINT = 15, SWAP_HINT_RANDOM = 16,
			READY = 17, GO = 18, HURRY_UP = 19, WELCOME = 20, RETURN = 21,
			HIGH_SCORE = 22, TIME_UP = 23, NO_MOVES = 24, LAST_POP = 25,
			TADA = 26, LEVEL_UP = 27, NEW_MAIL = 28, GAME_MUSIC = 0,
			MENU_MUSIC = 1, SFX_VOL_MUSIC = 2, MUSIC_VOL_MUSIC = 3,
			FANFARE_MUSIC = 4;

	/**
	 * Stays null until setSoundPlayer is called.
	 */
	private static SoundPlayerInterface s_SoundPlayer;

	public static void setSoundPlayer(SoundPlayerInterface soundPlayer) {
		s_SoundPlayer = soundPlayer;
	}

	public static SoundPlayerInterface getSoundPlayer() {
		return s_SoundPlayer;
	}
}

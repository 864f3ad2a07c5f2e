/*
 * Opens settings from the leaderboard and drives the volume sliders with real touch events,
 * checking the saved volume, the sound player's fields and the preview track's state at each step.
 * slide presses the knob, drags to a point worked out from the slider's m_MinX and m_MaxX, then
 * releases; track takes the Music for a sound slot out of the player's m_Music map. After the
 * notifications toggle and the close, the values must be in the "Pip pop" shared preferences. SIGN
 * IN then opens LoginMenu with the menu music still playing.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.audio.Music;
import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.PlayerPath;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipSlider;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings from the top bar: the volume sliders with their preview
 * loops, the notifications toggle, X to the boosters, and SIGN IN to the sign-in menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsMenuTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void slidersToggleCloseAndSignIn()
    {
        m_App.start();
        PlayerPath.toLeaderboard(m_App);
        PlayerPath.openSettings(m_App);
        SettingsMenu menu = (SettingsMenu) PlayerPath.menu(m_App);
        assertTrue(m_App.texts().containsAll(java.util.Arrays.asList("SETTINGS", "NOTIFICATIONS", "SIGN IN", "RULES")));
        // Kept so its fields can be read by reflection.
        Object player = m_App.game().getSoundPlayer();

        // Music: pressing starts the preview loop, dragging to a quarter sets the volume.
        PipSlider music = (PipSlider) AppHarness.get(menu, "m_MusicSlider");
        slide(music, 0.25f, AVSound.MUSIC_VOL_MUSIC, player);
        assertEquals(0.25f, Settings.musicVolume, 0.03f);
        // The player's stored volume and the menu music track both follow the slider straight
        // away.
        assertEquals(Settings.musicVolume, (Float) AppHarness.get(player, "m_MusicVolume"), 0f);
        assertEquals(Settings.musicVolume, track(player, AVSound.MENU_MUSIC).getVolume(), 0f);

        // Effects: its own preview loop, dragged past the end: silence.
        PipSlider sfx = (PipSlider) AppHarness.get(menu, "m_SfxSlider");
        // -0.1 puts the touch left of m_MinX, and the volume stops at 0.
        slide(sfx, -0.1f, AVSound.SFX_VOL_MUSIC, player);
        assertEquals(0f, Settings.sfxVolume, 0f);
        assertEquals(0f, (Float) AppHarness.get(player, "m_SfxVolume"), 0f);
        // The effects slider leaves the music volume as it was.
        assertEquals(0.25f, Settings.musicVolume, 0.03f);

        // Three taps, off, on, off, so the value saved below is false.
        m_App.tapText("NOTIFICATIONS");
        assertFalse(Settings.useNotifications);
        m_App.tapText("NOTIFICATIONS");
        assertTrue(Settings.useNotifications);
        m_App.tapText("NOTIFICATIONS");

        // X leads to the boosters even when opened from the leaderboard; the change saves.
        PlayerPath.tapCentre(m_App, (com.sytera.scene.Layer) AppHarness.get(menu, "m_CloseBtn"));
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof BoosterMenu);
        // Defaults of -1 and true make a missing key fail the checks.
        SharedPreferences prefs = m_App.activity.getSharedPreferences("Pip pop", 0);
        assertEquals(Settings.musicVolume, prefs.getFloat("musicVolume", -1), 0f);
        assertEquals(0f, prefs.getFloat("sfxVolume", -1), 0f);
        assertFalse(prefs.getBoolean("useNotifications", true));

        PlayerPath.openSettings(m_App);
        m_App.tapText("SIGN IN");
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof LoginMenu);
        assertTrue(m_App.shows("FACEBOOK"));
        assertEquals(AVSound.MENU_MUSIC, m_App.playingMusic());
        assertEquals(new java.util.ArrayList<String>(), m_App.errors());
    }

    /** Presses the slider's knob, drags it to a fraction of its travel and lets go. */
    private void slide(PipSlider slider, float fraction, int preview, Object player)
    {
        float min = (Float) AppHarness.get(slider, "m_MinX");
        float max = (Float) AppHarness.get(slider, "m_MaxX");
        com.sytera.scene.Layer knob = (com.sytera.scene.Layer) AppHarness.get(slider, "m_Slider");
        PlayerPath.touch(m_App, slider.getGlobal(new Point(knob.x, 0)), MotionEvent.ACTION_DOWN);
        assertTrue(track(player, preview).isPlaying());
        // For example, fraction 0.25 with m_MinX 0 and m_MaxX 200 gives x 50 in slider
        // coordinates.
        Point to = slider.getGlobal(new Point(min + fraction * (max - min), 0));
        PlayerPath.touch(m_App, to, MotionEvent.ACTION_MOVE);
        // Math.max keeps a negative fraction at 0, matching the clamped volume.
        assertEquals(Math.max(0, fraction), track(player, preview).getVolume(), 0.03f);
        PlayerPath.touch(m_App, to, MotionEvent.ACTION_UP);
        // Letting go stops the preview loop.
        assertFalse(track(player, preview).isPlaying());
    }

    @SuppressWarnings("unchecked")
    private static Music track(Object player, int slot)
    {
        // m_Music maps a sound slot to an object whose m_Track field holds the Music.
        return (Music) AppHarness.get(((Map<Integer, Object>) AppHarness.get(player, "m_Music")).get(slot), "m_Track");
    }
}

/*
 * Runs the game's application lifecycle. create loads settings, sounds, assets and the chosen
 * language, then wires Facebook callbacks to the score server before handing off to the base
 * class. pause saves progress, records Settings.pauseTime and schedules local notifications.
 * resume clears those notifications; after more than an hour away it also refreshes the daily drop
 * flag and rebuilds an open game screen. Purchases arrive through the billing callback, which
 * credits unmanaged items into Settings.money. Settings is the shared state that every path reads
 * and writes.
 */
package com.sytera.pippop;

import com.sytera.billing.IAP;
import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.core.AndroidActivityBase;
import com.sytera.core.InAppCallback;
import com.sytera.googleplay.LoadHandler;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.pippop.screens.LoginScreen;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.StringDelayedCode;
import com.sytera.sound.SoundPlayerInterface;
import com.sytera.translations.AVTranslation;
import com.sytera.utils.AVDebug;
import com.badlogic.gdx.Input;

import java.util.Calendar;
import java.util.Date;

/**
 * The constructor registers this object as the billing manager's in-app handler, so new purchases
 * arrive through handleNewPurchases; LoadHandler's onLoad is left empty.
 */
public class PipPopGame extends AVGame implements InAppCallback, LoadHandler {

    /**
     * Fixed ids let each kind of notification be cleared on its own. resume clears all three,
     * while pause clears only the energy and come-back ones before scheduling them again.
     */
    private static final int ENERGY_NOTIFICATION_ID = 192834;
    private static final int COME_BACK_NOTIFICATION_ID = 192835;
    private static final int LEADERBOARD_RESET_NOTIFICATION_ID = 192836;

    /**
     * Purchase table shared statically through getIAPs; testInAppPurchases walks it in order and
     * reads each entry's googleID, isManaged and value.
     */
    private static IAP[] s_Iaps = {
            new IAP("pippopgem1", "pippopgem1", "com.sytera.pippopper.store.pippopgem1", "18 Gems", "$1.99", false, 18),
            new IAP("pippopgem2", "pippopgem2", "com.sytera.pippopper.store.pippopgem2", "55 Gems", "$5.99", false, 55),
            new IAP("pippopgem3", "pippopgem3", "com.sytera.pippopper.store.pippopgem3", "260 Gems", "$22.99", false, 260),
            new IAP("pippopgem4", "pippopgem4", "com.sytera.pippopper.store.pippopgem4", "450 Gems", "$34.99", false, 450),
            new IAP("pippopgem5", "pippopgem5", "com.sytera.pippopper.store.pippopgem5", "888 Gems", "$59.99", false, 888)
    };

    public PipPopGame(AndroidActivityBase activity, Platform platform, SoundPlayerInterface soundPlayer) {
        super(activity, soundPlayer, platform);

        // Without this registration, purchases would never reach testInAppPurchases through
        // handleNewPurchases.
        activity.getBillingManager().setInAppHandler(this);

    }

    public void testInAppPurchases() {
        for (int i = 0; i < getIAPs().length; i++) {

            int processed = Settings.getAmountProcessed(getIAPs()[i].googleID);
            int bought = getBase().getBillingManager().getAmountPurchased(getIAPs()[i]);

            if (getIAPs()[i].isManaged == false) {
                // Only purchases not yet credited count: with 3 bought, 1 processed and a value of
                // 18, the difference 2 adds 36 to money.
                int newAmount = bought - processed;
                Settings.money += getIAPs()[i].value * newAmount;
            }

            Settings.save();
            // Storing the bought count as processed keeps the next call from crediting the same
            // purchases again; managed items are marked too, though they add no money.
            Settings.setAmountProcessed(getIAPs()[i].googleID, bought);
        }
        // One cloud push after the loop covers every item's changes.
        getBase().getCloudManager().pushToCloud();
    }

    @Override
    public void resume() {
        super.resume();

        if (m_Base != null)
            m_Base.getNativeControlManager().removePreloader();



        GridUtility.testWeeklyReset();
        // 3600000 ms is one hour since the last pause; shorter absences keep the current screen
        // and daily state.
        if (System.currentTimeMillis() - Settings.pauseTime > 3600000) {

            if (GameUtility.shouldGetNewDaily()) {
                Settings.playedDailyDrop = false;
            }

            // An open game screen is discarded and rebuilt. The static touchables, updateables and
            // transitions are cleared first so the new GameScreen starts without the old screen's
            // registrations.
            if (m_Screen instanceof GameScreen) {
                GridUtility.testWeeklyReset();
                AVScreen.removeTouchables();
                AVScreen.removeUpdateables();
                AVScreen.removeTransitions();

                setScreen(new GameScreen(this));

            }
        }

        // Once the player is back, pending reminders are dropped, including the Monday leaderboard
        // one that pause leaves in place.
        m_Base.getNativeControlManager().clearNotifications(ENERGY_NOTIFICATION_ID);
        m_Base.getNativeControlManager().clearNotifications(COME_BACK_NOTIFICATION_ID);
        m_Base.getNativeControlManager().clearNotifications(LEADERBOARD_RESET_NOTIFICATION_ID);

        // The callback checks Settings.unreadMessages when it runs and plays the mail sound only
        // if it is set.
        ServerManager.loadMessages(new DelayedCode() {
            @Override
            public void codeToRun() {
                if (Settings.unreadMessages) {
                    AVSound.getSoundPlayer().playSound(AVSound.NEW_MAIL);
                }
            }
        });
    }

    @Override
    public AVScreen getStartScreen() {

        // Settings are loaded here only if they are not already loaded, so a load done earlier is
        // not repeated.
        if (!Settings.loaded)
            Settings.load();

        GridUtility.testWeeklyReset();

        // The menu loop starts before the player is handed to AVSound. Later
        // AVSound.getSoundPlayer calls, such as the mail sound in resume, then use this same
        // player.
        m_SoundPlayer.startMusic(AVSound.MENU_MUSIC);
        AVSound.setSoundPlayer(m_SoundPlayer);

        return new LoginScreen(this);
    }

    @Override
    public void create() {

        // Settings are loaded first because the language index and both volumes below read from
        // them.
        Settings.load();
        loadSounds();
        Assets.load();

        AVTranslation.loadLanguages("data/translations.csv");

        // Row order follows Settings.currentLanguage: index 0 selects English and 3 selects
        // Italian, so the stored index must lie in 0..9. Only column 0 is used here, as the name
        // passed to setLanguage.
        String[][] flags = {{"English", "langEnglish"},
                {"Spanish", "langSpanish"},
                {"French", "langFrench"},
                {"Italian", "langItalian"},
                {"German", "langGerman"},
                {"Japanese", "langJapanese"},
                {"Chinese", "langChinese"},
                {"Portugese", "langPortugese"},
                {"Russian", "langRussian"},
                {"Korean", "langKorean"}
        };

        AVTranslation.setLanguage(flags[Settings.currentLanguage][0]);

        m_SoundPlayer.setMusicVolume(Settings.musicVolume);
        m_SoundPlayer.setSfxVolume(Settings.sfxVolume);

        // Each successful invite is reported to the score server with its invite id and tracked as
        // an analytics event.
        getBase().getFacebookManager().addInviteSucces(new StringDelayedCode() {
            @Override
            public void codeToRun(String inviteId) {

                ServerManager.handleInvite(inviteId);

                getBase().getAnalyticsManager().trackEvent("invite friends", "", "", 0);
            }
        });

        DelayedCode userCheck = new DelayedCode() {
            @Override
            public void codeToRun() {
                // If a stored Facebook ID exists and a different user signs in, local progress is
                // reset. An empty stored ID is never compared. The event also fires after a failed
                // user request, which leaves no id.
                String userId = getBase().getFacebookManager().getUserId();
                if (userId == null) {
                    return;
                }
                if (!Settings.facebookID.equals("") && !userId.equals(Settings.facebookID)) {
                    Settings.reset();
                }
                // Remembered so that the next different user to sign in gets a fresh start.
                Settings.facebookID = userId;
                Settings.save();

            }
        };
        getBase().getFacebookManager().addUserDataRecieved(userCheck);
        // A session restored at start may have loaded the user already; the check then runs now,
        // still before the title screen's login check.
        if (getBase().getFacebookManager().hasLoadedUser()) {
            userCheck.codeToRun();
        }

        // If friends were already loaded, user data and friend scores are sent now; otherwise the
        // callback below does the same once friends arrive.
        if (getBase().getFacebookManager().hasLoadedFriends()) {

            ServerManager.setUserData(getBase().getFacebookManager().getUserId(), getBase().getFacebookManager().getAccessToken(), this);

            ServerManager.loadFriendScores(getBase().getFacebookManager().getFriends());

        }

        getBase().getFacebookManager().addOnFriendsRecieved(new DelayedCode() {
            @Override
            public void codeToRun() {
                AVDebug.Log("FB", "start get friend scores");

                ServerManager.setUserData(getBase().getFacebookManager().getUserId(), getBase().getFacebookManager().getAccessToken(), PipPopGame.this);

                ServerManager.loadFriendScores(getBase().getFacebookManager().getFriends());

            }
        });
        // The base create runs only after every callback above is registered.
        super.create();

        if (m_Base != null) {
            // The preloader is removed from a separate thread after a one-second sleep, so create
            // returns without waiting; resume removes it as well.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Thread.sleep(1000);
                    } catch (Exception e) {
                        // An interrupted sleep is only printed, and the preloader is still
                        // removed.
                        e.printStackTrace();
                    }

                    m_Base.getNativeControlManager().removePreloader();

                }
            });
            t.start();

        }
    }

    private void loadSounds() {

        // Music and sound slot numbers are the AVSound ids that every other call plays by, e.g.
        // MENU_MUSIC in getStartScreen. Loading a file under another id changes what those calls play.
        m_SoundPlayer.loadBGM(AVSound.GAME_MUSIC, new String[]{
                "data/music/musicGameplayLoop.mp3"
        }, true);
        m_SoundPlayer.loadBGM(AVSound.MENU_MUSIC, new String[]{
                "data/music/musicMenuLoop.mp3"
        }, true);
        m_SoundPlayer.loadBGM(AVSound.MUSIC_VOL_MUSIC, new String[]{
                "data/music/sliderMusicVolumeLoop.mp3"
        }, true);
        m_SoundPlayer.loadBGM(AVSound.SFX_VOL_MUSIC, new String[]{
                "data/music/sliderEffectsVolumeLoop.mp3"
        }, true);
        m_SoundPlayer.loadBGM(AVSound.FANFARE_MUSIC, new String[]{
                "data/music/musicFanfare.mp3"
        }, true);

        // When the fanfare ends, the menu loop starts again.
        m_SoundPlayer.setMusicComplete(AVSound.FANFARE_MUSIC, new DelayedCode() {
            @Override
            public void codeToRun() {
                m_SoundPlayer.startMusic(AVSound.MENU_MUSIC);
            }
        });

        m_SoundPlayer.loadSound(AVSound.BUTTON_PRESS, new String[]{
                "data/sfx/buttonPress.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.MENU_CLOSE, new String[]{
                "data/sfx/menuClose.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.MENU_OPEN, new String[]{
                "data/sfx/menuOpen.mp3"
        });
        // Multi-file sets load under one id. Only WELCOME and RETURN are switched to random play
        // below; the others keep the player's default mode.
        m_SoundPlayer.loadSound(AVSound.PEG_HIT, new String[]{
                "data/sfx/pegHit01.mp3",
                "data/sfx/pegHit02.mp3",
                "data/sfx/pegHit03.mp3",
                "data/sfx/pegHit04.mp3",
                "data/sfx/pegHit05.mp3",
                "data/sfx/pegHit06.mp3",
                "data/sfx/pegHit07.mp3",
                "data/sfx/pegHit08.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.POP, new String[]{
                "data/sfx/pop01.mp3",
                "data/sfx/pop02.mp3",
                "data/sfx/pop03.mp3",
                "data/sfx/pop04.mp3",
                "data/sfx/pop05.mp3",
                "data/sfx/pop06.mp3",
                "data/sfx/pop07.mp3",
                "data/sfx/pop08.mp3",
                "data/sfx/pop09.mp3",
                "data/sfx/pop10.mp3",
                "data/sfx/pop11.mp3",
                "data/sfx/pop12.mp3",
                "data/sfx/pop13.mp3",
                "data/sfx/pop14.mp3",
                "data/sfx/pop15.mp3",
                "data/sfx/pop16.mp3",
                "data/sfx/pop17.mp3",
                "data/sfx/pop18.mp3",
                "data/sfx/pop19.mp3",
                "data/sfx/pop20.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SPECIAL_CREATED, new String[]{
                "data/sfx/specialCreated01.mp3",
                "data/sfx/specialCreated02.mp3",
                "data/sfx/specialCreated03.mp3",
                "data/sfx/specialCreated04.mp3",
                "data/sfx/specialCreated05.mp3",
                "data/sfx/specialCreated06.mp3",
                "data/sfx/specialCreated07.mp3",
                "data/sfx/specialCreated08.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SWAP_BAD, new String[]{
                "data/sfx/swapBad.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SWAP_GOOD, new String[]{
                "data/sfx/swapGood.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.TIME_ALERT, new String[]{
                "data/sfx/timeAlert.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.PEG_SHOUT, new String[]{
                "data/sfx/pegShout01.mp3",
                "data/sfx/pegShout02.mp3",
                "data/sfx/pegShout03.mp3",
                "data/sfx/pegShout04.mp3",
                "data/sfx/pegShout05.mp3",
                "data/sfx/pegShout06.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.PRIZE_LAUGH, new String[]{
                "data/sfx/prizeLaugh01.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.DROP_SHOUT, new String[]{
                "data/sfx/dropShout01.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SPECIAL_LINE, new String[]{
                "data/sfx/specialLine.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SPECIAL_BOMB, new String[]{
                "data/sfx/specialBomb.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SPECIAL_RAINBOW, new String[]{
                "data/sfx/specialRainbow.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SWAP_HINT, new String[]{
                "data/sfx/swapHint01.mp3",
                "data/sfx/swapHint02.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.SWAP_HINT_RANDOM, new String[]{
                "data/sfx/swapHintRandom01.mp3",
                "data/sfx/swapHintRandom02.mp3",
                "data/sfx/swapHintRandom03.mp3",
                "data/sfx/swapHintRandom04.mp3",
                "data/sfx/swapHintRandom05.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.READY, new String[]{
                "data/sfx/startReady.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.GO, new String[]{
                "data/sfx/startGo.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.HURRY_UP, new String[]{
                "data/sfx/timeHurryUp.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.WELCOME, new String[]{
                "data/sfx/greet01.mp3",
                "data/sfx/greet02.mp3",
                "data/sfx/greet03.mp3",
                "data/sfx/greet04.mp3",
                "data/sfx/greet05.mp3",
                "data/sfx/greet06.mp3",
                "data/sfx/greet07.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.RETURN, new String[]{
                "data/sfx/return01.mp3",
                "data/sfx/return02.mp3",
                "data/sfx/return03.mp3",
                "data/sfx/return04.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.HIGH_SCORE, new String[]{
                "data/sfx/menuNewHighscore.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.TIME_UP, new String[]{
                "data/sfx/messageTimeUp.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.NO_MOVES, new String[]{
                "data/sfx/messageNoMoves.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.LAST_POP, new String[]{
                "data/sfx/messageLastPop.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.TADA, new String[]{
                "data/sfx/luckyTada.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.LEVEL_UP, new String[]{
                "data/sfx/menuLevelUp.mp3"
        });
        m_SoundPlayer.loadSound(AVSound.NEW_MAIL, new String[]{
                "data/sfx/menuNewMail.mp3"
        });
        // Greetings and returns pick a random file from their set.
        m_SoundPlayer.setSoundPlayMode(AVSound.WELCOME, SoundPlayerInterface.AVPlayMode.RANDOM);
        m_SoundPlayer.setSoundPlayMode(AVSound.RETURN, SoundPlayerInterface.AVPlayMode.RANDOM);

    }

    public void endGame() {
        m_Base.getNativeControlManager().endGame();

    }

    @Override
    public void pause() {

        // Settings are not saved while the login screen is showing.
        if (!(m_Screen instanceof LoginScreen))
            Settings.save();

        m_Base.getNativeControlManager().clearNotifications(ENERGY_NOTIFICATION_ID);
        m_Base.getNativeControlManager().clearNotifications(COME_BACK_NOTIFICATION_ID);

        // Both reminders are rescheduled on each pause, but only when notifications are enabled;
        // the leaderboard reminder is added inside triggerComeBackNotification.
        if (Settings.useNotifications) {
            triggerEnergyNotification();


            triggerComeBackNotification();
        }
        // resume reads this value to measure the time away.
        Settings.pauseTime = System.currentTimeMillis();

        super.pause();
    }

    @Override
    public void save() {

    }

    @Override
    public boolean keyDown(int keycode) {

        // Back is passed to the current screen's backPressed; returning false leaves the event
        // unconsumed.
        if (keycode == Input.Keys.BACK) {
            m_Screen.backPressed();
        }
        return false;
    }

    /**
     * This and the remaining input handlers consume nothing and return false.
     */
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void handleNewPurchases() {
        testInAppPurchases();
    }

    @Override
    public void onLoad(String data) {

    }

    public static IAP[] getIAPs() {
        return s_Iaps;
    }

    public void triggerComeBackNotification() {

        // The come-back reminder fires one day from now, at the current time of day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);

        Date d = c.getTime();

        getBase().getNativeControlManager().addNotification(d, AVTranslation.getTranslation("come back title"), AVTranslation.getTranslation("come back message"), COME_BACK_NOTIFICATION_ID);

        // The leaderboard reminder is set for 10:00:00 on the next Monday, and never for today,
        // even when today is Monday.
        c = nextDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY,10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        d = c.getTime();

        getBase().getNativeControlManager().addNotification(d, AVTranslation.getTranslation("leaderboard notif title"), AVTranslation.getTranslation("leaderboard notif message"), LEADERBOARD_RESET_NOTIFICATION_ID);

    }

    /**
     * Returns the current time moved forward to the next given weekday, keeping the time of day.
     * With Calendar's Sunday=1 numbering, asking for Monday (2) on a Wednesday (4) gives diff -2,
     * which is raised to 5; on a Monday, diff 0 becomes 7, a full week ahead.
     */
    public static Calendar nextDayOfWeek(int dow) {
        Calendar date = Calendar.getInstance();
        int diff = dow - date.get(Calendar.DAY_OF_WEEK);
        if (diff <= 0) {
            diff += 7;
        }
        date.add(Calendar.DAY_OF_MONTH, diff);
        return date;
    }

    public void triggerEnergyNotification() {
        // At an energy of 5 or more, nothing is scheduled.
        if (Settings.energy < 5) {
            long time = Settings.energyTime;

            // One point fewer than the missing count is added to energyTime: with energy 2,
            // slotsLeft is 5 - 3 = 2, so the alert is set 960000 ms after energyTime.
            int slotsLeft = 5 - (Settings.energy + 1);

            // 480000 ms (8 minutes) per remaining energy point
            time += (int) (slotsLeft * 480000L);

            Date d = new Date(time);

            // Alerts due within the next 30 seconds are skipped.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, 30);

            Date min = c.getTime();

            if (d.after(min)) {
                getBase().getNativeControlManager().addNotification(d, AVTranslation.getTranslation("energy title"), AVTranslation.getTranslation("energy message"), ENERGY_NOTIFICATION_ID);
            }
        }
    }


}

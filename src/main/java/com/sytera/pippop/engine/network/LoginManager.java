/*
 * Runs one login attempt at a time against the game server, guarded by the volatile m_LoggingIn
 * flag that every path that ends an attempt clears. loginCheck sets the flag and starts a watchdog
 * thread. When the device is online, it passes the Facebook user id and token to ServerManager and
 * then asks it to create the user. The create reply either finishes the login at once or, for an
 * existing account, fetches cloud data into loadHandler. loadHandler applies the save and checks
 * the weekly reset, and may load last week's scores before calling loginComplete. Each failure
 * hides the loading state and toasts the translated "server error" text with its own code
 * argument.
 */
package com.sytera.pippop.engine.network;

import com.sytera.core.AVGame;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.StringDelayedCode;
import com.sytera.translations.AVTranslation;
import com.sytera.utils.AVDebug;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoginManager {

    private AVGame m_Game;

    private LoginHandler m_Handler;

    public LoginManager(LoginHandler handler, AVGame game) {
        m_Game = game;
        m_Handler = handler;
    }

    // Gives up on a login that has not finished within 15 seconds
    private Runnable m_TimeoutThread = new Runnable() {
        // Set at the start of each run, so the same Runnable can be started again for a later
        // login.
        private long m_StartTime;
        @Override
        public void run() {
            m_StartTime = System.currentTimeMillis();

            // Loops until 15000 ms have passed or another path clears m_LoggingIn; Thread.sleep(0)
            // does not pause for a set time, so this keeps polling the clock and the flag.
            while (System.currentTimeMillis() < m_StartTime + 15000 && m_LoggingIn) {
                try {
                    Thread.sleep(0);
                } catch (Exception e) {
                }
            }

            // The flag is still set only if no result path finished in time, so the watchdog ends
            // the attempt itself and toasts code "01".
            if (m_LoggingIn) {
                m_LoggingIn = false;
                m_Handler.removeLoading();
                m_Game.getBase().getNativeControlManager().toastMessage(AVTranslation.getTranslation("server error", new String[]{"01"}));
            }
        }
    };

    /**
     * Does nothing while an attempt is running, so repeated calls do not start a second login or a
     * second watchdog.
     */
    public void loginCheck() {
        if (!m_LoggingIn) {
            m_LoggingIn = true;
            // The watchdog starts before the online check; the offline branch clears the flag at
            // once, so the watchdog loop exits on its next check without a toast.
            new Thread(m_TimeoutThread).start();
            AVDebug.Log("ONLINE", "" + m_Game.getBase().getNativeControlManager().isOnline());
            if (m_Game.getBase().getNativeControlManager().isOnline()) {
                m_Handler.showLoading();
                // Credentials must be stored before createUser, which otherwise calls back with
                // null straight away.
                ServerManager.setUserData(m_Game.getBase().getFacebookManager().getUserId(), m_Game.getBase().getFacebookManager().getAccessToken(), m_Game);
                ServerManager.createUser(new StringDelayedCode() {
                    public void codeToRun(String result) {
                        try {

                            // The inbox load runs on its own thread with an empty callback, so the
                            // login does not wait for it.
                            ServerManager.loadMessages(new DelayedCode() {
                                @Override
                                public void codeToRun() {

                                }
                            });

                            // A null or malformed reply throws here or in the field reads below
                            // and lands in the catch, which toasts code "05".
                            JsonElement element = new Gson().fromJson(result, JsonElement.class);
                            JsonObject fR = element.getAsJsonObject().getAsJsonObject("fR");
                            boolean success = fR.get("o").getAsBoolean();

                            if (success) {
                                // With an "m" field, "account_exists" pulls the cloud save, and
                                // any other value adds 20 to Settings.money and completes.
                                if (fR.has("m")) {
                                    Settings.createdOnServer = true;
                                    String m = fR.get("m").getAsString();
                                    if (m != null && m.equals("account_exists")) {
                                        // m_LoggingIn stays set here; loadHandler clears it once
                                        // the cloud reply has been handled.
                                        m_Game.getBase().getCloudManager().getCloudData(loadHandler);
                                    } else {
                                        Settings.money += 20;
                                        m_LoggingIn = false;
                                        m_Handler.loginComplete();
                                    }
                                } else {
                                    // Success without "m" completes without touching the save or
                                    // money.
                                    m_LoggingIn = false;
                                    m_Handler.loginComplete();
                                }
                            } else {
                                m_LoggingIn = false;
                                m_Handler.removeLoading();
                                m_Game.getBase().getNativeControlManager().toastMessage(AVTranslation.getTranslation("server error", new String[]{"04"}));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            m_LoggingIn = false;
                            m_Handler.removeLoading();
                            m_Game.getBase().getNativeControlManager().toastMessage(AVTranslation.getTranslation("server error", new String[]{"05"}));
                        }
                    }
                });
            } else {
                m_LoggingIn = false;
                m_Game.getBase().getNativeControlManager().toastMessage(AVTranslation.getTranslation("server error", new String[]{"06"}));
            }
        }
    }
    /**
     * Written by the login, callback and watchdog threads; volatile makes each change visible to
     * the watchdog loop.
     */
    private volatile boolean m_LoggingIn = false;
    /**
     * Handles the cloud-data reply for an existing account and ends that login, unless the
     * watchdog ends it first.
     */
    private StringDelayedCode loadHandler = new StringDelayedCode() {
        public void codeToRun(String result) {
            try {
                // Every backslash is removed before parsing, so a reply such as {\"fR\":...}
                // becomes {"fR":...}.
                result = result.replace("\\", "");
                JsonElement element = new Gson().fromJson(result, JsonElement.class);
                JsonObject fR = element.getAsJsonObject().getAsJsonObject("fR");
                AVDebug.Log("LOGIN", "has loaded save");
                boolean success = fR.get("o").getAsBoolean();
                if (success) {
                    // Errors while applying the save are only printed, so a bad "s" still lets the
                    // login complete.
                    try {
                        if (fR.has("s") && !fR.get("s").isJsonNull()) {
                            JsonObject saveJson = fR.getAsJsonObject("s");
                            Settings.setDataFromCloud(saveJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the cloud save is applied; if Settings.hasReset is then true,
                    // loginComplete waits until last week's friend scores are loaded.
                    GridUtility.testWeeklyReset();
                    if (Settings.hasReset) {
                        ServerManager.loadLastWeeksScores(m_Game.getBase().getFacebookManager().getFriends(), new DelayedCode() {
                            @Override
                            public void codeToRun() {
                                m_LoggingIn = false;
                                m_Handler.loginComplete();
                            }
                        });
                    } else {
                        m_LoggingIn = false;
                        m_Handler.loginComplete();
                    }
                } else {
                    m_LoggingIn = false;
                    m_Handler.removeLoading();
                    m_Game.getBase().getNativeControlManager().toastMessage(AVTranslation.getTranslation("server error", new String[]{"02"}));
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_LoggingIn = false;
                m_Handler.removeLoading();
                m_Game.getBase().getNativeControlManager().toastMessage(AVTranslation.getTranslation("server error", new String[]{"03"}));
            }
        }
    };

    /**
     * Wraps loginCheck in a DelayedCode so it can be handed to code that runs DelayedCode
     * callbacks.
     */
    public DelayedCode getLoginChecker() {
        return m_LoginChecker;
    }

    private DelayedCode m_LoginChecker = new DelayedCode() {
        @Override
        public void codeToRun() {
            loginCheck();
        }
    };
}

/*
 * Runs three failed logins in a row on one app and checks each with failedWith. Each must show a
 * toast with the expected code and stay on the login screen, with GUEST PLAY shown and no loading
 * text. Between attempts the server is set to answer errors, then stopped and started again, and
 * the network is cut through Robolectric's connectivity shadow. At the end, no request may have
 * been sent without a network, money must be unchanged and no server account may have been
 * created.
 */
package com.sytera.pippop.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The title screen login's error paths: a refusing server (04), no reply (05) and no network (06) each toast and give the buttons back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginErrorsTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void failedLoginsToastAndStayOnTitle()
    {
        m_App.start();
        int money = Settings.money;
        Session.setLocalAccount("me", "Me", "token", new String[0][]);
        m_App.server.setAnswerError(true);
        m_App.tapText("play with friends");
        assertTrue(failedWith("04"));

        m_App.server.setAnswerError(false);
        // A stopped server gives no reply, so the login must time out with 05.
        m_App.server.stop();
        m_App.tapText("play with friends");
        assertTrue(failedWith("05"));

        m_App.server.start();
        ConnectivityManager cm = (ConnectivityManager) m_App.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Request count before the offline attempt; it must not grow.
        int requests = m_App.server.getReceived().size();
        m_App.tapText("play with friends");
        assertTrue(failedWith("06"));
        assertEquals(requests, m_App.server.getReceived().size());
        assertEquals(money, Settings.money);
        assertFalse(Settings.createdOnServer);
    }

    private boolean failedWith(String code)
    {
        // Polls up to 4 for the code in the newest toast; String.valueOf turns a missing toast
        // into "null" instead of throwing.
        boolean toasted = m_App.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(code), 4);
        // Runs a little longer so the screen has time to give its buttons back before they are
        // checked.
        m_App.run(1);
        return toasted && m_App.screen() instanceof LoginScreen && m_App.shows("GUEST PLAY") && !m_App.shows("LOADING...");
    }
}

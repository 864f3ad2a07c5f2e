/*
 * Signs in with friends Ann and Bob, opens the heart shop from the top bar and its ask button,
 * then picks only Ann and sends. The request is checked twice: as the dialog bundle last posted
 * through Session, and as the aid/sendRequest call the server received. Slots are read from the
 * menu's m_Slots list, and their order is not assumed.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.entity.menu.components.RequestSlot;
import com.sytera.scene.Layer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The heart shop's "ask friends" lists the friends; the picked ones get the request dialog,
 * and once it is sent the server puts a heart request in their inboxes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RequestHeartsTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void askPickedFriendsForHearts()
    {
        MessagesTest.signInToLeaderboard(m_App);
        m_App.tap((Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_Back1"));
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof BuyHeartMenu && LoginSteps.shown(m_App), 4));
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(LoginSteps.menu(m_App), "m_AskBtn"));
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof RequestMenu && LoginSteps.shown(m_App), 4));
        assertTrue(m_App.shows("ASK FOR HEARTS"));
        @SuppressWarnings("unchecked")
        List<RequestSlot> rows = (List<RequestSlot>) AppHarness.get(LoginSteps.menu(m_App), "m_Slots");
        // One slot for each friend of the signed-in account.
        assertEquals(2, rows.size());

        // ALL picks both; a tap on Bob's row takes him off again.
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(LoginSteps.menu(m_App), "m_AllBtn"));
        // Slot order is not fixed, so Bob's slot is found by its id.
        RequestSlot bob = rows.get(0).getUserId().equals("bob") ? rows.get(0) : rows.get(1);
        // Tapping a picked slot's m_Back unpicks it, which leaves only Ann.
        m_App.tap((Layer) AppHarness.get(bob, "m_Back"));
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(LoginSteps.menu(m_App), "m_SendBtn"));

        // Exactly one call, for the one friend still picked.
        assertTrue(m_App.until(() -> LoginSteps.count(m_App, "aid/sendRequest") == 1, 3));
        // The last posted bundle is taken as the request dialog.
        Bundle dialog = Session.getPosted().get(Session.getPosted().size() - 1);
        assertEquals("apprequests", dialog.getString("action"));
        assertEquals("Please send me a heart!", dialog.getString("message"));
        assertEquals("ann", dialog.getString("to"));
        // Every sendRequest call must name me as sender and Ann as receiver, and carry the code
        // hr.
        for (Map<String, String> fields : m_App.server.getReceived())
        {
            if ("aid/sendRequest".equals(fields.get("_f")))
            {
                assertEquals("me", fields.get("fId"));
                assertEquals("ann", fields.get("rId"));
                assertEquals("hr", fields.get("c"));
            }
        }
    }
}

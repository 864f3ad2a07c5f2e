/*
 * Checks the gem shop from start to finish. The test goes from the leaderboard into the shop and
 * taps BUY on every pack row. It then compares what the billing manager logged as asked for
 * (asked()) with the expected product ids from the game's IAP table (pack()).
 * BillingStore.markPaid next plays a completed payment, which must credit the pack's gems exactly
 * once, even when handleNewPurchases runs again.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.billing.store.BillingStore;
import com.sytera.core.AppHarness;
import com.sytera.pippop.PipPopGame;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.components.PurchaseGemButton;
import com.sytera.math.Point;
import com.sytera.scene.scroll.AVVerticalScroll;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Gem shop: each pack's BUY asks the store for that pack; the store answers unpaid, so no gems
 * come. Once the store reports a payment the game credits that pack's gems once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuyGemsTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void packsAskTheStoreAndOnlyPaidPacksAreCreditedOnce()
    {
        m_App.start();
        ShopPlay.toLeaderboard(m_App);
        // Three gems is the balance every later money check measures against.
        Settings.money = 3;
        // The top bar's m_Back2 control is the way into the gem shop.
        ShopPlay.tapBar(m_App, "m_Back2");
        ShopPlay.waitFor(m_App, BuyGemMenu.class);
        assertTrue(m_App.shows("GEM SHOP"));

        // The list shows the first rows; the last ones are reached by dragging it up (no purchase).
        List<PurchaseGemButton> rows = m_App.all(PurchaseGemButton.class);
        AVVerticalScroll scroll = m_App.all(AVVerticalScroll.class).get(0);
        // The rows are visited in list order, so the log must hold the product ids in that same
        // order for the asked()/pack() comparison to pass.
        for (int i = 0; i < rows.size(); i++)
        {
            Point c = rows.get(i).getGlobal(new Point(0, 0));
            // A row is tapped at its centre, so a row whose global origin lies outside the scroll
            // area is first brought in by a single drag.
            if (!scroll.contains((float) c.x, (float) c.y))
            {
                m_App.drag(0, -150, 0, 150);
                m_App.run(1);
            }
            ShopPlay.tapCentre(m_App, rows.get(i));
        }
        // One unpaid answer per row, in row order: the five rows map to IAP entries 0 to 4.
        assertEquals(pack(0, 5), asked());
        m_App.run(1);
        // Unpaid answers leave the balance untouched: still 3, even after the extra run.
        assertEquals(3, Settings.money);

        BillingStore.markPaid("pippopgem2");
        // Marking the pack paid credits it straight away: 3 + 55 = 58.
        assertEquals(58, Settings.money);
        assertEquals(1, Settings.getAmountProcessed("pippopgem2"));
        ((PipPopGame) m_App.game()).handleNewPurchases();
        // A second handleNewPurchases pass still gives 58, since the processed count of 1 keeps
        // the pack from being credited again.
        assertEquals(58, Settings.money);
        // The top bar counts up to the new total.
        Object gems = AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_GemTxt");
        // The displayed total may take frames to count up, so the check polls with a bound of 5
        // rather than reading the text once.
        assertTrue(m_App.until(() -> "58".equals(AppHarness.get(gems, "m_Text")), 5));
    }

    /**
     * Builds the googleIDs of IAP entries from index from (inclusive) to index to (exclusive); for
     * example pack(0, 5) yields entries 0, 1, 2, 3 and 4.
     */
    private static List<String> pack(int from, int to)
    {
        List<String> out = new ArrayList<String>();
        for (int i = from; i < to; i++)
        {
            out.add(PipPopGame.getIAPs()[i].googleID);
        }
        return out;
    }

    /** The store's unpaid answers, as the billing manager logs them. */
    private static List<String> asked()
    {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVInAppManager"))
        {
            // Each logged message loses its fixed prefix and suffix, so "purchase of X was not
            // paid" becomes just X; any other message would pass through with only the matching
            // parts removed.
            out.add(item.msg.replace("purchase of ", "").replace(" was not paid", ""));
        }
        return out;
    }
}

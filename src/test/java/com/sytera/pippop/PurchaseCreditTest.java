/*
 * Checks that buying gem packs adds gems once per payment, and that the processed count survives a
 * full restart of the activity. Payments are marked through BillingStore while the app runs, and
 * the expected totals are checked against Settings.money straight after each one.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;

import com.sytera.billing.store.BillingStore;
import com.sytera.core.AppHarness;
import com.sytera.pippop.entity.menu.ShopPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Crediting paid packs: each pack adds its gems per new payment, and what was credited stays
 * counted across a restart, so only later payments add gems.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseCreditTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void eachNewPaymentIsCreditedOnceAcrossARestart()
    {
        m_App.start();
        // A known starting balance of 1 gives an exact total to check.
        Settings.money = 1;
        BillingStore.markPaid("pippopgem1");
        BillingStore.markPaid("pippopgem1");
        BillingStore.markPaid("pippopgem5");
        // Two payments of pippopgem1 at 18 each and one of pippopgem5 at 888 give 1 + 36 + 888 =
        // 925.
        assertEquals(1 + 2 * 18 + 888, Settings.money);

        // Runs the whole lifecycle to destroy while frames are drawn, and start() then builds the
        // app again.
        m_App.whileDrawing(() -> m_App.controller.pause().stop().destroy());
        m_App.start();
        // Still 925 after the restart, so none of the three earlier payments is credited a second
        // time.
        assertEquals(925, Settings.money);
        BillingStore.markPaid("pippopgem1");
        // One new pippopgem1 payment adds 18: 925 + 18 = 943.
        assertEquals(943, Settings.money);
        // Two payments before the restart and one after give a processed count of 3.
        assertEquals(3, Settings.getAmountProcessed("pippopgem1"));
    }
}

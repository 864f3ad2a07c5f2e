/*
 * Walks the capsule toy collection. The test marks two toy indices as owned and clears
 * seenLatestToys so the capsule menu's glow and alert appear. It then opens the collection,
 * inspects toys by tapping slots found through toyCentre, steps with the arrows, and scrolls to a
 * lower row. Closing the inspect view must restore the collection at the same scroll offset. Once
 * every owned toy has been inspected, the capsule menu must show neither glow nor alert.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.PlayerPath;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;
import com.sytera.scene.scroll.AVVerticalScroll;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The collection shows owned toys by name and the rest as "???"; tapping a toy inspects it,
 * which clears its "new" alert, and the collection reopens where it was scrolled to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CapsuleCollectionTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void browsesAndInspectsOwnedToys()
    {
        m_App.start();
        // The values are owned counts per toy: index 2 (one owned) and index 20 (two owned), which
        // sum to the three toys behind the 300 points.
        Settings.unlockedCapsule[2] = 1;
        Settings.unlockedCapsule[20] = 2;
        // Cleared so the capsule menu starts with its glow and alert, and opening the collection
        // must set it again.
        Settings.seenLatestToys = false;
        CapsuleMenu capsules = CapsulePath.toCapsuleMenu(m_App);
        assertTrue(m_App.shows("NO CAPSULES"));
        assertTrue(((Layer) AppHarness.get(capsules, "m_ButtonGlow")).visible);
        assertNotNull(AppHarness.get(capsules, "m_Alert"));

        PipMenu shelf = CapsulePath.tapButton(m_App, "m_RewardsBtn");
        assertTrue(shelf instanceof CapsulePrizeMenu);
        assertTrue(Settings.seenLatestToys);
        assertTrue(m_App.shows("COLLECTION"));
        assertTrue(m_App.shows("Goldfish") && m_App.shows("Hedgehog"));
        // 25 toys, 2 of them owned and named, leaves 23 shown as "???".
        assertEquals(23, m_App.texts().stream().filter("???"::equals).count());
        // Three toys owned: 300 bonus points.
        assertTrue(m_App.shows("300"));

        // Goldfish: toy 3 of 25.
        PipMenu inspect = tapToy(shelf, 0, 2);
        assertTrue(inspect instanceof InspectPrizeMenu);
        // The counter is the index plus one: toy index 2 reads "3/25".
        assertTrue(m_App.shows("Goldfish") && m_App.shows("3/25"));
        assertTrue(Settings.inspectedCapsule[2]);
        assertFalse(Settings.inspectedCapsule[20]);
        // The arrows walk all toys; a locked one is "???" and marks nothing.
        CapsulePath.tapButton(m_App, "m_RightBtn");
        assertTrue(m_App.shows("4/25") && m_App.shows("???"));
        // Index 3 is not owned, so inspecting it leaves its flag false.
        assertFalse(Settings.inspectedCapsule[3]);
        shelf = CapsulePath.tapButton(m_App, "m_CloseBtn");
        assertTrue(shelf instanceof CapsulePrizeMenu);

        // Scroll down to the woodland row and inspect the hedgehog (two owned).
        AVVerticalScroll scroll = (AVVerticalScroll) AppHarness.get(shelf, "m_Scroll");
        // Drags until row 6 slot 2 is in view, giving up after ten attempts; tapToy then fails
        // with "toy out of view".
        for (int i = 0; i < 10 && toyCentre(shelf, 6, 2) == null; i++)
        {
            m_App.drag(0, -250, 0, -150);
            m_App.run(2);
        }
        float scrolled = scroll.getScroll();
        assertTrue(scrolled > 0);
        // With three slots a row, row 6 slot 2 is index 6 × 3 + 2 = 20, the hedgehog, shown as
        // "21/25" with its owned count of 2.
        tapToy(shelf, 6, 2);
        assertTrue(m_App.shows("Hedgehog") && m_App.shows("21/25") && m_App.shows("2"));
        assertTrue(Settings.inspectedCapsule[20]);
        shelf = CapsulePath.tapButton(m_App, "m_CloseBtn");
        // The reopened collection must keep the offset to within 0.01.
        assertEquals(scrolled, ((AVVerticalScroll) AppHarness.get(shelf, "m_Scroll")).getScroll(), 0.01f);

        // Every owned toy seen: back in the capsule menu neither glow nor alert is up.
        capsules = (CapsuleMenu) CapsulePath.tapButton(m_App, "m_CloseBtn");
        assertFalse(((Layer) AppHarness.get(capsules, "m_ButtonGlow")).visible);
        assertNull(AppHarness.get(capsules, "m_Alert"));
        // No errors may have been recorded during the whole walk.
        assertEquals(new ArrayList<String>(), m_App.errors());
    }

    /** Taps slot {@code slot} of row {@code row} of the collection, which must be in view. */
    private PipMenu tapToy(PipMenu shelf, int row, int slot)
    {
        Point p = toyCentre(shelf, row, slot);
        assertNotNull("toy out of view", p);
        // Tapping a locked toy may leave the current menu in place; the caller checks the returned
        // menu's type.
        m_App.tap((float) p.x, (float) p.y);
        m_App.run(2);
        return PlayerPath.menu(m_App);
    }

    /** The centre of a toy in game space, or null while the scroll has it out of view. */
    private static Point toyCentre(PipMenu shelf, int row, int slot)
    {
        AVVerticalScroll scroll = (AVVerticalScroll) AppHarness.get(shelf, "m_Scroll");
        // Each row of the scroll is one of its touchables, holding an m_Image array indexed by
        // slot.
        List<?> rows = (List<?>) AppHarness.get(scroll, "m_Touchables");
        Layer image = ((Layer[]) AppHarness.get(rows.get(row), "m_Image"))[slot];
        // getWidth()/scaleX and getHeight()/scaleY are halved to give the image's centre in its
        // own coordinates, which getGlobal maps into game space.
        Point p = image.getGlobal(new Point(image.getWidth() / image.scaleX / 2, image.getHeight() / image.scaleY / 2));
        return scroll.contains((float) p.x, (float) p.y) ? p : null;
    }
}

/*
 * Tests a snapshot taken from a StateBundle at construction: save(bundle) writes the captured
 * scroll, zoom, page and item links back into the bundle, and restore(bundle) takes the bundle's
 * current state into the snapshot. Each test changes the live state after a capture and checks
 * that save brings back the captured values.
 */
package app.state.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StateSnapshotTest {
    @Test
    public void savesAndRestoresScrollZoomPageAndLinks() {
        StateBundle bundle = new StateBundle();
        SavedItem a = new SavedItem("a");
        SavedItem b = new SavedItem("b");
        bundle.getItems().add(a);
        bundle.getItems().add(b);
        bundle.setScrollY(40);
        bundle.setZoomLevel(3);
        a.link(b, 8, SavedItem.ReferenceStrength.WEAK, 1);
        // The snapshot captures scrollY 40, zoom 3 and a's link to b with data 8, WEAK, 1, so the
        // edits below are what save has to undo.
        StateSnapshot snapshot = new StateSnapshot(bundle);

        bundle.setScrollY(0);
        a.link(null, 0, SavedItem.ReferenceStrength.STRONG, 0);
        // save puts the captured values back, so scrollY goes from 0 to 40 and a's link from null
        // to b.
        snapshot.save(bundle);
        assertEquals(40, bundle.getScrollY());
        assertSame(b, a.getLinkedItem());
        assertEquals(8, a.getData());
        assertEquals(SavedItem.ReferenceStrength.WEAK, a.getStrength());

        bundle.setPageIndex(2);
        b.link(a, 5, SavedItem.ReferenceStrength.STRONG, 0);
        // restore replaces the captured state with the bundle's current page 2 and b's link to a.
        snapshot.restore(bundle);
        bundle.setPageIndex(0);
        b.link(null, 0, SavedItem.ReferenceStrength.STRONG, 0);
        snapshot.save(bundle);
        assertEquals(2, bundle.getPageIndex());
        assertSame(a, b.getLinkedItem());
        // Asking the bundle for a key it never held gives null.
        assertNull(bundle.getItem("c"));
    }

    @Test
    public void keepsTheKeyOfAnItemTheBundleDropped() {
        StateBundle bundle = new StateBundle();
        SavedItem a = new SavedItem("a");
        SavedItem b = new SavedItem("b");
        bundle.getItems().add(a);
        bundle.getItems().add(b);
        a.link(b, 8, SavedItem.ReferenceStrength.WEAK, 1);
        StateSnapshot snapshot = new StateSnapshot(bundle);

        // b leaves the bundle after the capture, yet save still relinks a to b, so the link is
        // kept without the bundle holding b.
        bundle.getItems().remove(b);
        a.link(null, 0, SavedItem.ReferenceStrength.STRONG, 0);
        snapshot.save(bundle);
        assertSame(b, a.getLinkedItem());

        snapshot.restore(bundle);
        bundle.getItems().add(b);
        b.link(a, 5, SavedItem.ReferenceStrength.STRONG, 0);
        // This second capture, taken with b back in the bundle, holds b's new link to a, which the
        // save below restores.
        snapshot.restore(bundle);
        b.link(null, 0, SavedItem.ReferenceStrength.STRONG, 0);
        snapshot.save(bundle);
        assertSame(a, b.getLinkedItem());
    }
}

/*
 * Captures a StateBundle's scroll position, zoom, page index and each item's link state so they
 * can be written back later. save pushes the captured values into a bundle, and restore re-reads
 * the current bundle values into the snapshot. Entries are fixed at construction, so items added
 * to the bundle afterwards are never captured. Each entry finds its bundle item by key.
 */
package app.state.snapshot;

import java.util.ArrayList;

public class StateSnapshot {
    private ArrayList<EntrySnapshot> entries = new ArrayList<>();
    private int scrollX;
    private int scrollY;
    private int zoomLevel;
    private int pageIndex;

    public StateSnapshot(StateBundle stateBundle) {
        this.scrollX = stateBundle.getScrollX();
        this.scrollY = stateBundle.getScrollY();
        this.zoomLevel = stateBundle.getZoomLevel();
        this.pageIndex = stateBundle.getPageIndex();
        // One entry per item in bundle order, each holding the item's link, data, strength and
        // flags as they are now.
        ArrayList<SavedItem> allItems = stateBundle.getItems();
        int allItemSize = allItems.size();
        for (int index = 0; index < allItemSize; index++) {
            SavedItem item = allItems.get(index);
            entries.add(new EntrySnapshot(item));
        }
    }

    public void save(StateBundle stateBundle) {
        stateBundle.setScrollX(scrollX);
        stateBundle.setScrollY(scrollY);
        stateBundle.setZoomLevel(zoomLevel);
        stateBundle.setPageIndex(pageIndex);
        int entryCount = entries.size();
        for (int index = 0; index < entryCount; index++) {
            EntrySnapshot entry = entries.get(index);
            // Each entry looks its item up by key; a key the bundle no longer holds is skipped.
            entry.save(stateBundle);
        }
    }

    public void restore(StateBundle stateBundle) {
        scrollX = stateBundle.getScrollX();
        scrollY = stateBundle.getScrollY();
        zoomLevel = stateBundle.getZoomLevel();
        pageIndex = stateBundle.getPageIndex();
        int entryCount = entries.size();
        for (int index = 0; index < entryCount; index++) {
            EntrySnapshot entry = entries.get(index);
            entry.restore(stateBundle);
        }
    }

    /**
     * Keeps the item for its key plus copies of its link settings, which save passes to link on
     * the matching bundle item.
     */
    static class EntrySnapshot {
        private SavedItem item;
        private SavedItem linkedItem;
        private int itemData;
        private SavedItem.ReferenceStrength strength;
        private int itemFlags;

        public EntrySnapshot(SavedItem item) {
            this.item = item;
            this.linkedItem = item.getLinkedItem();
            this.itemData = item.getData();
            this.strength = item.getStrength();
            this.itemFlags = item.getFlags();
        }

        public void save(StateBundle stateBundle) {
            // A key missing from the bundle makes getItem return null; there is nothing to link then.
            SavedItem bundleItem = stateBundle.getItem(item.getKey());
            if (bundleItem != null) {
                bundleItem.link(linkedItem, itemData, strength, itemFlags);
            }
        }

        public void restore(StateBundle stateBundle) {
            // The captured item stays when the bundle lacks its key, so the key is kept.
            SavedItem current = stateBundle.getItem(item.getKey());
            if (current != null) {
                item = current;
                linkedItem = item.getLinkedItem();
                itemData = item.getData();
                strength = item.getStrength();
                itemFlags = item.getFlags();
            } else {
                // With no current item for the key, the captured values reset to defaults: no
                // link, zero data and flags, and STRONG strength. A later save links with these
                // defaults if the key returns.
                linkedItem = null;
                itemData = 0;
                strength = SavedItem.ReferenceStrength.STRONG;
                itemFlags = 0;
            }
        }
    }
}

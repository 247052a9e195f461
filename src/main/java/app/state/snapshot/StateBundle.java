/*
 * Keeps a view's scroll offsets, zoom level and page index as plain settable ints, next to a list
 * of SavedItem entries that callers fill through getItems and search by key with getItem.
 */
package app.state.snapshot;

import java.util.ArrayList;

/** A view's state: scroll position, zoom level, page and its keyed items with their links. */
public class StateBundle {
    private final ArrayList<SavedItem> items = new ArrayList<>();
    private int scrollX;
    private int scrollY;
    private int zoomLevel;
    private int pageIndex;

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns the backing list itself, so adding to or removing from it changes this bundle.
     */
    public ArrayList<SavedItem> getItems() {
        return items;
    }

    /** The item with this key, or null. */
    public SavedItem getItem(String key) {
        // Scans in list order and returns the first match, so with duplicate keys later items are
        // never found here.
        for (SavedItem item : items) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }
}

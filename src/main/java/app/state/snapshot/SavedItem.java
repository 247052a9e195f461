/*
 * Holds one keyed entry of a saved view state; until link is called it has no target, zero data
 * and flags, and STRONG strength.
 */
package app.state.snapshot;

/** A keyed item of a StateBundle, with its link to another item: data, strength and flags. */
public class SavedItem {
    private final String key;
    private SavedItem linkedItem;
    private int data;
    private ReferenceStrength strength = ReferenceStrength.STRONG;
    private int flags;

    public SavedItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public SavedItem getLinkedItem() {
        return linkedItem;
    }

    public int getData() {
        return data;
    }

    public ReferenceStrength getStrength() {
        return strength;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Replaces all four link values at once, so a null target clears the link but still stores the
     * other three.
     */
    public void link(SavedItem target, int data, ReferenceStrength strength, int flags) {
        this.linkedItem = target;
        this.data = data;
        this.strength = strength;
        this.flags = flags;
    }

    public enum ReferenceStrength {
        STRONG,
        WEAK
    }
}

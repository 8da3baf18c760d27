package model;

/** A stored filter's user override: whether the user set its state, and that state. */
public class FilterOverride {
    private final boolean overridden;
    private final boolean localBlock;

    public FilterOverride(boolean overridden, boolean localBlock) {
        this.overridden = overridden;
        this.localBlock = localBlock;
    }

    public boolean isOverridden() { return overridden; }
    public boolean getLocalBlock() { return localBlock; }
}

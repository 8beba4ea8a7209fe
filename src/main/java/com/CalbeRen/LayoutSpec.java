package com.CalbeRen;

/** The layout each cell of a list is inflated from. */
public final class LayoutSpec {

    /**
     * A layout resource id, inflated for each cell.
     */
    public final int layoutResId;

    public LayoutSpec(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}

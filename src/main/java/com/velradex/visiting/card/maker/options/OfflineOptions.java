package com.velradex.visiting.card.maker.options;

/**
 * What the card grids ask of their screen: the layout of each position, and where a tap goes.
 */
public interface OfflineOptions {

    /**
     * Chooses the layout resource for the row at this grid position.
     */
    int resolveLayout(int position, int itemLayout, int adLayout);

    int resolveFallback(int position, int itemLayout);

    void onItemClick(int position, int totalCount);
}

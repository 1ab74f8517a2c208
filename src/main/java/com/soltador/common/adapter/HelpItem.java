package com.soltador.common.adapter;

import android.view.View;

/**
 * One tile in the help grid; the adapter reads its resources and type to draw it.
 */
public interface HelpItem {
    
    /**
     * Executes the action of this item.
     * @param layoutView View that can be used as source for getting the context/activity.
     */
    public void execute(View layoutView);
    
    /**
     * Gets the header id of the tile.
     * @return String resource id used as header on the tile.
     */
    public int getHeaderTextResource();

    /**
     * Gets the icon id of the corresponding tile.
     * @return Drawable resource id used as icon on the tile.
     */
    public int getIconResource();
    
    /**
     * Gets the overlay id of the corresponding tile icon.
     * @return Drawable resource id used as overlay icon on the tile.
     */
    public int getOverlayResource();
    
    /**
     * Gets the title id of the corresponding tile.
     * @return String resource id used as title on the tile.
     */
    public int getTitleResource();
    
    /**
     * Gets the type this item holds.
     * @return The type of this item.
     */
    public int getType();
}

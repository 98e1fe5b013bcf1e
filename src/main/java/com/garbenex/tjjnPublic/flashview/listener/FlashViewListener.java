package com.garbenex.tjjnPublic.flashview.listener;

/**
 * Tap on a FlashView page.
 */
public interface FlashViewListener {

    /**
     * position is the index of the tapped image in the list given to FlashView.setImageUris.
     */
    void onClick(int position);
}

package com.garbenex.tjjnPublic.interfaces;

import android.view.View;

/**
 * Forwards a tap on a view inside a list row to the screen that owns the adapter
 * (ShowMyFlowAdapter → Activity_MyFlow).
 */
public interface AdapterCallBack {

    /**
     * view is the tapped view; its id and tag tell the screen which row and which control.
     */
    void click(View view);
}

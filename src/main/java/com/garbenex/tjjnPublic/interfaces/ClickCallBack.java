package com.garbenex.tjjnPublic.interfaces;

/**
 * Lets a list adapter hand a chosen row back to its screen (BindListAdapter → Activity_Binding).
 */
public interface ClickCallBack {

    /**
     * id is the value of the tapped row's "id" key.
     */
    void callBack(String id);
}

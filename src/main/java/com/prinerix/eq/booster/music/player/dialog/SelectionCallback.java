package com.prinerix.eq.booster.music.player.dialog;

/**
 * description：Click returns Callback
 */

public interface SelectionCallback<T> {

    /* Return the selection of a result to the external
     * @param data   Return to select a specific data
     */
    void onResult(T data);

    /* Called for the dialog's other action, such as cancel or create */
    void onAction();
}

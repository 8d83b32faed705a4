/*
 * Callback for picking a shot, either as a Share or by its share id.
 */
package app.actions;

import app.model2.Share;

public interface ShotCallback {
    void onShotSelected(Share shot);
    void onIdSelected(Long shareID);

}

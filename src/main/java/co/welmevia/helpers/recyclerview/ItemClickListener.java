/*
 * Callback pair through which RecyclerTouchListener reports taps and long presses, each with the
 * child view and its adapter position.
 */
package co.welmevia.helpers.recyclerview;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}

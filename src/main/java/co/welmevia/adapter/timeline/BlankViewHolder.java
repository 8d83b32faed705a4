/*
 * A timeline row for view type 0 that binds nothing, so its inflated blank layout shows as is;
 * recycling defers to the base.
 */
package co.welmevia.adapter.timeline;

import android.view.View;

import app.model2.Share;

import java.util.List;

public class BlankViewHolder extends TimelineViewHolder {

  public BlankViewHolder(View itemView) {
    super(itemView);
  }

  @Override public void bind(TimelineViewHolder viewHolder, List<Share> items, int adapterPosition,
      List<Object> payloads) {
    // do nothing
  }

  @Override public void recycle() {
    super.recycle();
  }
}

/*
 * Shows TimelineMenuItem entries as cards and treats the enabled one as the selection. Items are
 * kept in a ListOrderedMap by key, so map order is adapter order and indexOf gives a row position.
 * A card click, selectShotCode and selectShotCodeByKey each enable one item, disable the rest,
 * store its position and report it to the listener. setShotCodes replaces everything and reports
 * the enabled items. Enabled cards are drawn blue with white text, others white with dark text.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;
import co.welmevia.customviews.timeline.menu.TimelineMenuItem;

import app.ui.base.BaseActivity;

import org.apache.commons.collections4.map.ListOrderedMap;

import java.util.List;
import java.util.Map;

public class ShotCodesAdapter2 extends RecyclerView.Adapter<ShotCodesAdapter2.ShotCodeViewHolder> {
    private BaseActivity activity;
    /**
     * Insertion order is kept, so getValue(i) and indexOf(key) line up with adapter positions.
     */
    private ListOrderedMap<String, TimelineMenuItem> shotCodes = new ListOrderedMap();
    /**
     * Stays 0 until a selection is made.
     */
    private int selectedPosition;
    private OnShotCodeSelectedListener listener;

    public class ShotCodeViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView nameText;

        private ShotCodeViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.cardViewShotCodes);
            this.nameText = itemView.findViewById(R.id.textViewShotCodesName);
        }
    }

    public interface OnShotCodeSelectedListener {
        void onShotCodeSelected(TimelineMenuItem timelineMenuItem, int i);
    }

    public ShotCodesAdapter2(BaseActivity activity, OnShotCodeSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemCount() {
        return this.shotCodes.size();
    }

    public void setShotCodes(Map<String, TimelineMenuItem> menuItems) {
        this.shotCodes.clear();
        this.shotCodes.putAll(menuItems);
        notifyDataSetChanged();
        // Each enabled item in order sets selectedPosition and calls the listener, so with several
        // enabled the last one wins. For A off, B on, C on, the listener gets B at 1 and C at 2,
        // and 2 is kept. With no listener, the loop stops at the first enabled item and
        // selectedPosition is not touched.
        for (int i = 0; i < this.shotCodes.size(); i++) {
            TimelineMenuItem item = (TimelineMenuItem) this.shotCodes.getValue(i);
            if (item.isEnabled()) {
                if (this.listener != null) {
                    this.selectedPosition = i;
                    this.listener.onShotCodeSelected(item, i);
                } else {
                    return;
                }
            }
        }
    }

    public boolean containsShotCode(String itemId) {
        // indexOf returns -1 for a key not in the map.
        return this.shotCodes.indexOf(itemId) != -1;
    }

    public TimelineMenuItem getShotCode(String itemId) {
        return (TimelineMenuItem) this.shotCodes.get(itemId);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public List<TimelineMenuItem> getShotCodes() {
        return this.shotCodes.valueList();
    }

    public void addShotCode(TimelineMenuItem item, int position) {
        // Inserts at the given position and shifts later cards. The position must be between 0 and
        // the current size.
        this.shotCodes.put(position, item.getKey(), item);
        notifyItemInserted(position);
    }

    @Override
    public ShotCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShotCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final ShotCodeViewHolder holder, int position) {
        TimelineMenuItem item = (TimelineMenuItem) this.shotCodes.getValue(position);
        // The card label is the item's menu id.
        holder.nameText.setText(item.getMenuId());
        updateCardStyle(holder, item.isEnabled());
        // The click reads the item from this tag, so it acts on whatever item the card was bound
        // to last.
        holder.card.setTag(item);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelineMenuItem item = (TimelineMenuItem) holder.card.getTag();
                item.setEnabled(true);
                // The position comes from the item's key, not from the holder.
                ShotCodesAdapter2.this.selectedPosition = ShotCodesAdapter2.this.shotCodes.indexOf(item.getKey());
                ShotCodesAdapter2.this.notifyItemChanged(ShotCodesAdapter2.this.selectedPosition);
                for (int i = 0; i < ShotCodesAdapter2.this.shotCodes.size(); i++) {
                    TimelineMenuItem menuItem = (TimelineMenuItem) ShotCodesAdapter2.this.shotCodes.getValue(i);
                    // Only other items that are still enabled are switched off and redrawn, so
                    // rows already off are not refreshed.
                    if (!menuItem.equals(item) && menuItem.isEnabled()) {
                        menuItem.setEnabled(false);
                        ShotCodesAdapter2.this.notifyItemChanged(ShotCodesAdapter2.this.shotCodes.indexOf(menuItem.getKey()));
                    }
                }
                // Clicking the card that is already selected still calls the listener again.
                if (ShotCodesAdapter2.this.listener != null) {
                    ShotCodesAdapter2.this.listener.onShotCodeSelected(item, ShotCodesAdapter2.this.selectedPosition);
                }
            }
        });
    }

    private void updateCardStyle(ShotCodeViewHolder holder, boolean isEnabled) {
        if (isEnabled) {
            holder.card.setCardBackgroundColor(this.activity.getResources().getColor(R.color.color_1b9cec));
            holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.white));
            return;
        }
        holder.card.setCardBackgroundColor(this.activity.getResources().getColor(R.color.white));
        holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.color_304562));
    }

    public void removeShotCode(TimelineMenuItem item) {
        int index = this.shotCodes.indexOf(item.getKey());
        // The index is read before removal so notifyItemRemoved gets the old position. An item not
        // in the map changes nothing.
        if (index >= 0) {
            this.shotCodes.remove(item.getKey());
            notifyItemRemoved(index);
        }
    }

    /**
     * Unlike a click, this disables every other item and redraws all rows, calling the listener
     * before the redraw. An item whose key is absent is ignored.
     */
    public void selectShotCode(TimelineMenuItem item) {
        int index = this.shotCodes.indexOf(item.getKey());
        if (index != -1) {
            this.selectedPosition = index;
            item.setEnabled(true);
            for (int i = 0; i < this.shotCodes.size(); i++) {
                TimelineMenuItem menuItem = (TimelineMenuItem) this.shotCodes.getValue(i);
                if (!menuItem.equals(item)) {
                    menuItem.setEnabled(false);
                }
            }
            if (this.listener != null) {
                this.listener.onShotCodeSelected(item, index);
            }
            notifyDataSetChanged();
        }
    }

    public void selectShotCodeByKey(String key) {
        // An unknown key finds null and selects nothing.
        TimelineMenuItem shotCode = (TimelineMenuItem) this.shotCodes.get(key);
        if (shotCode != null) {
            selectShotCode(shotCode);
        }
    }
}

/*
 * Supplies grid cells for ShotCodeItem entries, each showing an icon and an optional numeric
 * value. Tapping a cell shows the item's title in a tooltip. prependItems replaces the whole list,
 * and getView either inflates a new cell or reuses one through a ShotCodeViewHolder stored as the
 * view's tag.
 */
package co.welmevia.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import co.welmevia.app.R;

import app.ui.base.BaseActivity;
import app.util.CoachMark;

import java.util.ArrayList;
import java.util.List;

public class ShotCodeGridAdapter extends BaseAdapter {
    private BaseActivity context;

    private List<ShotCodeItem> items = new ArrayList<>();

    public ShotCodeGridAdapter(BaseActivity context) {
        this.context = context;
    }

    /**
     * Replaces the list rather than adding to it. Inserting from last to first at index 0 keeps
     * the input order: [a, b, c] gives [a, b, c].
     */
    public void prependItems(List<ShotCodeItem> items) {
        this.items.clear();
        for (int i = items.size()-1; i >=0; i -= 1) {
            this.items.add(0, items.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public ShotCodeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ShotCodeItem item = this.items.get(position);

        final ShotCodeViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_subshotcode_type_grid, null);
            holder = new ShotCodeViewHolder();
            holder.icon = view.findViewById(R.id.iv_grid);
            holder.container = view.findViewById(R.id.rlItem);
            holder.valueText = view.findViewById(R.id.txtValue);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Width is set only when a cell is inflated: the screen width divided evenly among the
            // items, for example 1080 px across 4 items gives 270 px each. The height comes from a
            // dimension resource. Reused cells keep the width from their inflation.
            final ViewGroup.LayoutParams params = new AbsListView.LayoutParams(displayMetrics.widthPixels/items.size(), context.getResources().getDimensionPixelSize(R.dimen.postshot_subshotcode_height));
            holder.container.setLayoutParams(params);

            view.setTag(holder);
        } else {
            holder = (ShotCodeViewHolder) view.getTag();
        }

        holder.icon.setImageDrawable(context.getResources().getDrawable(item.getIconRes()));
        // The listener is set again on every call, so a reused cell shows the current item's
        // title.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoachMark.showTextTooltip(holder.container.getContext(), holder.container, item.getTitle());
            }
        });

        // A null value leaves the text view unchanged.
        if (item.getValue()!= null) {
            holder.valueText.setText(item.getValue()+"");
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Plain data for one cell; getIconRes unboxes, so the icon must be set before getView reads
     * it.
     */
    public static class ShotCodeItem {
        private String title;
        private Integer iconRes;
        private Integer value;

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public Integer getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setValue(Integer value) {
            this.value = value;
        }
    }

    /**
     * Holds one cell's view lookups, stored as its tag so reuse skips findViewById.
     */
    class ShotCodeViewHolder {
        ImageView icon;
        ConstraintLayout container;
        TextView valueText;
    }

}

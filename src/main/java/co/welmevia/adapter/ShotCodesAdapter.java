/*
 * Shows HelpNode codes as cards and lets exactly one of them be chosen by a click. A node's
 * visited flag marks the chosen card and decides its colours, icon and elevation. A click sets
 * that flag on the clicked node, clears it on all others and records selectedPosition. The click
 * then reports the choice to the ShotTypeMenuListener. setItems also reports any nodes that
 * already arrive visited.
 */
package co.welmevia.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.ShotHelper;
import app.shot.HelpNode;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import co.welmevia.app.R;
import co.welmevia.shottags.ShotTypeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class ShotCodesAdapter extends RecyclerView.Adapter<ShotCodesAdapter.ShotCodeViewHolder> {
	
	private BaseActivity context;
	
	private List<HelpNode> items = new ArrayList<>();
	
	/**
	 * May be null. Selection still redraws without it, but setItems then leaves selectedPosition
	 * unchanged.
	 */
	private ShotTypeMenuLayout.ShotTypeMenuListener listener;
	
	/**
	 * Stays 0 until setItems finds a visited node or a card is clicked.
	 */
	private int selectedPosition;
	
	public ShotCodesAdapter(BaseActivity context, ShotTypeMenuLayout.ShotTypeMenuListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}
	
	@Override public int getItemCount() {
		return items.size();
	}
	
	public void setItems(List<HelpNode> items) {
		this.items.clear();
		this.items.addAll(items);
		
		notifyDataSetChanged();
		
		// Every visited node is reported in order, so the last one wins: visited nodes at 1 and 3
		// cause two callbacks and leave selectedPosition at 3. Nothing is reported when the
		// listener is null.
		for (int x = 0; x < this.items.size(); x++) {
			HelpNode code = this.items.get(x);
			if (code.isVisited() && listener != null) {
				selectedPosition = x;
				listener.onShotCodeSelected(code, x);
			}
		}
		
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override public long getItemId(int i) {
		return i;
	}
	
	@Override public void onBindViewHolder(final ShotCodeViewHolder holder, final int position) {
		final HelpNode shotCode = items.get(position);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
		// Only the last card gets an 8dp right margin, cast to int pixels; all other cards get 0
		// so that a recycled card loses an earlier margin.
		params.rightMargin = (position == items.size() - 1) ? (int) AppUtils.dpToPx(8f) : 0;
		// The card's tag holds whether this code is currently selected
		if (shotCode.isVisited()) {
			holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_1b9cec));
			// Elevation exists only from Lollipop on; older devices get the colour change alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.cardView.setElevation(6f);
			}
			holder.nameText.setText(shotCode.getLabel());
			holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
			holder.descriptionText.setText(shotCode.getFirstUseDesc());
			holder.descriptionText.setTextColor(context.getResources().getColor(R.color.white_80_opacity));
			holder.iconImage.setImageDrawable(context.getResources().getDrawable(ShotHelper.getActiveIconRes(shotCode.getCodeKey())));
			holder.iconImage.setBackground(context.getResources().getDrawable(R.drawable.background_white_38dp));
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.cardView.setTag(true);
		} else {
			holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.cardView.setElevation(4f);
			}
			holder.nameText.setText(shotCode.getLabel());
			holder.nameText.setTextColor(context.getResources().getColor(R.color.color_304562));
			holder.descriptionText.setText(shotCode.getFirstUseDesc());
			holder.descriptionText.setTextColor(context.getResources().getColor(R.color.color_9FA9BA));
			holder.iconImage.setImageDrawable(context.getResources().getDrawable(ShotHelper.getIconRes(shotCode.getCodeKey())));
			holder.iconImage.setBackground(context.getResources().getDrawable(R.drawable.background_gray_38dp));
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.cardView.setTag(false);
		}
		// The position is captured at bind time, so the handler relies on the adapter rebinding
		// after any change to the list.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (!(boolean) holder.cardView.getTag()) {
					items.get(position).setVisited(true);
					holder.cardView.setTag(true);
				}
				// Clears the flag on every other visited node and asks the adapter to redraw it.
				// Together with the step above, this leaves exactly one node visited.
				for (int x = 0; x < items.size(); x++) {
					if (x != position && items.get(x).isVisited()) {
						notifyItemChanged(x);
						items.get(x).setVisited(false);
					}
				}
				// Clicking the card that is already selected still reports it to the listener
				// again.
				selectedPosition = position;
				if (listener != null) {
					listener.onShotCodeSelected(items.get(position), position);
				}
				// Redraws the clicked card so it takes the selected colours and icon.
				notifyItemChanged(position);
			}
		});
	}
	
	@Override public ShotCodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shottags, viewGroup, false);
		
		return new ShotCodeViewHolder(v);
	}
	
	public class ShotCodeViewHolder extends RecyclerView.ViewHolder {
		
		CardView cardView;
		TextView nameText, descriptionText;
		ImageView iconImage;
		
		private ShotCodeViewHolder(View v) {
			super(v);
			cardView = v.findViewById(R.id.cardViewShotCodes);
			LinearLayout linearLayout = v.findViewById(R.id.linearLayoutShotCodesText);
			nameText = v.findViewById(R.id.textViewShotCodesName);
			descriptionText = v.findViewById(R.id.textViewShotCodesDescription);
			iconImage = v.findViewById(R.id.circleImageViewShotCodesIcon);
		}
	}
}

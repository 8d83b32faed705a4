/*
 * Lists report reasons, each with a title, an optional description, and a switch that stores the
 * user's choice on the ReportReason itself. setReasons copies a new set into the adapter's own
 * list. getReasons returns that same list, whose selected flags follow the switches. Turning on a
 * BLOCK reason also selects the first MUTE reason and redraws its row.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;

import app.report.ReportReason;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ReportReasonAdapter extends RecyclerView.Adapter<ReportReasonAdapter.ReportReasonViewHolder> {

    List<ReportReason> reasons;

    public ReportReasonAdapter(BaseActivity host) {
        this.reasons = new ArrayList<>();
    }


    /**
     * Copies into the list the adapter already holds instead of keeping the caller's list, so
     * later changes to the caller's list do not reach the adapter.
     */
    public void setReasons(List<ReportReason> reasons) {
        this.reasons.clear();
        this.reasons.addAll(reasons);
        notifyDataSetChanged();
    }

    public List<ReportReason> getReasons() {
        return reasons;
    }

    /**
     * Ids are positions, so they are stable only while the list stays the same.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    @Override
    public void onBindViewHolder(final ReportReasonViewHolder holder, final int position) {

        final ReportReason reason = reasons.get(position);

        if (reason.getTitle() != null && !reason.getTitle().isEmpty())
            holder.titleView.setText(reason.getTitle());

        // The description is set on every bind, to empty text when it is null or empty, so a
        // recycled row never keeps the previous reason's text.
        if (reason.getDescription() != null && !reason.getDescription().isEmpty())
            holder.descriptionView.setText(reason.getDescription());
        else
            holder.descriptionView.setText("");

        // The listener is removed before setChecked. Otherwise, restoring the saved state on a
        // recycled row would fire the old listener and write that state into the reason the row
        // showed before.
        holder.reportSwitch.setOnCheckedChangeListener(null);
        holder.reportSwitch.setChecked(reason.getSelected());

        holder.reportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The reason is located by the position captured at bind time.
                if (holder.reportSwitch.isChecked()) {
                    // blocking also selects the mute reason
                    if (reasons.get(position).getType().equals("BLOCK")) {
                        for (int i = 0; i < reasons.size(); i++) {
                            if (reasons.get(i).getType().equals("MUTE")) {
                                reasons.get(i).setSelected(true);
                                // Only the MUTE row is redrawn, and its next bind sets the switch
                                // from the selected flag, which is now true. The loop stops at the
                                // first reason of type MUTE.
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    reasons.get(position).setSelected(true);
                } else {
                    // Switching a BLOCK reason off does not deselect MUTE; only the toggled reason
                    // changes.
                    reasons.get(position).setSelected(false);
                }
            }
        });


    }

    @Override
    public ReportReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_report_shot, parent, false);
        return new ReportReasonViewHolder(view);
    }

    public class ReportReasonViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView descriptionView;
        private SwitchCompat reportSwitch;

        private ReportReasonViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textViewReportTitle);
            descriptionView = (TextView) v.findViewById(R.id.textViewReportDescription);
            reportSwitch = (SwitchCompat) v.findViewById(R.id.switchReport);
        }
    }
}

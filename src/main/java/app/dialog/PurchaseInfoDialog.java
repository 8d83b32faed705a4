/*
 * Shows a purchase confirmation for a market item: a title with its name, a table of detail rows
 * sorted by order, a bold total taken from the price, an optional note, and continue and cancel
 * buttons that forward to a ChoiceListener. Every show call cancels the previous dialog and builds
 * a new one, reassigning the view fields, so those fields are valid only after show. The buttons
 * do not close the dialog; the caller does that through dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import co.welmevia.app.R;

import app.market.model.DetailEntry;
import app.market.model.MarketItem;
import app.ui.base.BaseActivity;
import app.util.AppFonts;
import app.util.AppUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PurchaseInfoDialog {
    private BaseActivity activity;
    private Dialog dialog;
    private TextView titleView;
    private TextView continueButton;
    private TextView cancelButton;
    private TextView noteView;
    private TableLayout detailsTable;

    public PurchaseInfoDialog(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs a live dialog, since rows are inflated with its inflater; only populateRows calls it,
     * during show.
     */
    private TableRow createDetailRow(String label, Double value, boolean isEmphasized) {
        TableRow row = (TableRow) dialog.getLayoutInflater().inflate(R.layout.item_purchase_info_detail, null);
        TextView name = (TextView) row.findViewById(R.id.textViewPurchaseInfo);
        TextView amount = (TextView) row.findViewById(R.id.textViewCoin);
        if (isEmphasized) {
            name.setTypeface(AppFonts.getInstance(dialog.getContext()).sfBold);
            amount.setTypeface(AppFonts.getInstance(dialog.getContext()).sfBold);
        }
        name.setText(label);
        amount.setText(AppUtils.formatDecimal(value));
        return row;
    }

    private void populateRows(List<DetailEntry> details, Double total) {
        detailsTable.removeAllViews();
        if (details != null) {
            // Collections.sort reorders the item's own list in place, by ascending order value.
            Collections.sort(details, new Comparator<DetailEntry>() {
                @Override
                public int compare(DetailEntry oa, DetailEntry ob) {
                    int va = oa.getOrder();
                    int vb = ob.getOrder();
                    return va - vb;
                }
            });

            for (DetailEntry detail : details) {
                TableRow row = createDetailRow(detail.getKey(), detail.getValue(), false);
                detailsTable.addView(row);
            }
        }
        // The total row is always added, even when there are no details.
        TableRow row = createDetailRow(dialog.getContext().getString(R.string.sp_total), total, true);
        // A 40-pixel top margin sets the total apart from the detail rows. With a null list the
        // total is the only row and gets no margin, but an empty list still gets it.
        if (details != null) {
            TableLayout.LayoutParams mlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(0, 40, 0, 0);
            row.setLayoutParams(mlp);
        }

        detailsTable.addView(row);
    }

    public void show(MarketItem item, final ChoiceListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Replaces any earlier instance so only one is open.
        dismiss();     // remove any existing instance

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_purchase_info_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A back press or an outside touch closes the dialog without calling the listener, which
        // only the buttons reach.
        dialog.setCancelable(true);

        detailsTable = (TableLayout) dialog.findViewById(R.id.tableLayoutPurchaseDetails);
        titleView = (TextView) dialog.findViewById(R.id.purchaseInfoTitle);
        continueButton = (TextView) dialog.findViewById(R.id.textViewContinue);
        cancelButton = (TextView) dialog.findViewById(R.id.textViewCancel);
        noteView = (TextView) dialog.findViewById(R.id.textViewDetailsNote);

        titleView.setText(String.format(dialog.getContext().getString(R.string.about_to_purchase), item.getName()));
        populateRows(item.getDetails(), item.getPrice());
        if (item.getDetailsNote() != null) {
            noteView.setText(item.getDetailsNote());
        } else {
            // With no note, the view is removed from the layout rather than left blank.
            noteView.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });


        // The finishing state is checked again just before showing.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }


    public void dismiss() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            // Cleared so that dismiss can be repeated and the next show starts fresh.
            dialog = null;
        }
    }
}

/*
 * Builds a plain Dialog from an Action on each show call and fills a shared alert layout from it.
 * The title comes straight from the action, while the description and the image each fall back
 * through the action's other fields. The layout's two-button row and switch are hidden in favour
 * of the one-button row. A tap on that button is the only way back to the caller.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.welmevia.app.R;

import app.action.Action;
import app.image.ImageHelper;
import app.ui.base.BaseActivity;

/**
 * Window for a WINDOW action: its name, description (or description lines), info image and one
 * button labelled with the nested button action's text. The button closes the window and then
 * calls back.
 */
public class ActionDialog {

    public interface Callback {
        void onAction();
    }

    private BaseActivity activity;
    /**
     * Rebuilt on every show; the button's click listener reads this field at the time of the
     * click.
     */
    private Dialog dialog;

    public ActionDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void show(Action action, final Callback callback) {
        // A finishing activity gets no window attached. A null action shows nothing, so the
        // callback never runs.
        if (activity == null || activity.isFinishing() || action == null) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_alert_layout);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        ((TextView) dialog.findViewById(R.id.tv_title_alert_warn)).setText(action.getName());
        String description = action.getDescription();
        // The lines are joined only when the single description is null: "a" and "b" become "a", a
        // newline, then "b".
        if (description == null && action.getDescriptions() != null) {
            description = TextUtils.join("\n", action.getDescriptions());
        }
        TextView descriptionView = (TextView) dialog.findViewById(R.id.tv_desc_alert_warn);
        // A null or empty description hides the view.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        descriptionView.setText(description);

        // The image URL is tried in this order: the public info URL, then the info image URL, then
        // the first entry of the public info URL list. An empty string at either of the first two
        // steps is kept, so the image stays hidden.
        String imageUrl = action.getPublicInfoUrl() != null ? action.getPublicInfoUrl() : action.getInfoImageUrl();
        if (imageUrl == null && action.getPublicInfoUrls() != null && !action.getPublicInfoUrls().isEmpty()) {
            imageUrl = action.getPublicInfoUrls().get(0);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = (ImageView) dialog.findViewById(R.id.roundedImageviewIcon);
            image.setVisibility(View.VISIBLE);
            ImageHelper.loadUrl(imageUrl, image);
        }

        dialog.findViewById(R.id.linearLayoutWithTwoButtons).setVisibility(View.GONE);
        dialog.findViewById(R.id.linearLayoutWithOneButtons).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.switch_alert_warn).setVisibility(View.GONE);
        TextView button = (TextView) dialog.findViewById(R.id.textViewDoneAlertWarnOneButton);
        // The label falls back to the ok string when there is no button action or it has no text.
        button.setText(action.getButton() != null && action.getButton().getText() != null
                ? action.getButton().getText() : activity.getString(R.string.ok));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. A null callback only closes
                // the window.
                dialog.dismiss();
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        dialog.show();
    }
}

/*
 * Builds a bottom-sheet profile menu in which every item reports to the one click handler given to
 * the constructor, so that handler must tell the items apart by view id. Six items get their text
 * from string resources here, while change password, about, friends and search user keep the
 * layout's own text. The sheet is built once in the constructor and can then be shown and
 * dismissed any number of times.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.welmevia.app.R;

public class ProfileMenuDialog {
    private ExpandedBottomSheetDialog dialog;

    public ProfileMenuDialog(Context context, View.OnClickListener handler) {
        this.dialog = new ExpandedBottomSheetDialog(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, because the sheet supplies the container through
        // setContentView.
        View onoff = inflater.inflate(R.layout.dialog_profile_menu, null);
        dialog.setContentView(onoff);

        TextView mbs_edit_profile = onoff.findViewById(R.id.mbs_edit_profile);
        TextView mbs_change_pin = onoff.findViewById(R.id.mbs_change_pin);
        TextView mbs_invite = onoff.findViewById(R.id.mbs_invite);
        TextView mbs_blocked_users = onoff.findViewById(R.id.mbs_blocked_users);
        TextView mbs_feedback = onoff.findViewById(R.id.mbs_feedback);
        TextView mbs_logout = onoff.findViewById(R.id.mbs_logout);

        mbs_edit_profile.setText(context.getResources().getString(R.string.edit_profile));
        mbs_change_pin.setText(context.getResources().getString(R.string.set_pin));
        mbs_invite.setText(context.getResources().getString(R.string.invite_friends));
        mbs_blocked_users.setText(context.getResources().getString(R.string.string_blocked_users));
        mbs_feedback.setText(context.getResources().getString(R.string.feedback));
        mbs_logout.setText(context.getResources().getString(R.string.logout));

        // All ten items share the same handler.
        mbs_edit_profile.setOnClickListener(handler);
        mbs_change_pin.setOnClickListener(handler);
        onoff.findViewById(R.id.mbs_change_password).setOnClickListener(handler);
        mbs_invite.setOnClickListener(handler);
        mbs_blocked_users.setOnClickListener(handler);
        mbs_feedback.setOnClickListener(handler);
        onoff.findViewById(R.id.mbs_about).setOnClickListener(handler);
        onoff.findViewById(R.id.mbs_friends).setOnClickListener(handler);
        onoff.findViewById(R.id.mbs_search_user).setOnClickListener(handler);
        mbs_logout.setOnClickListener(handler);
    }


    public void dismiss() {
        // show and dismiss act only when the visible state would change, so repeated calls do
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}

/*
 * Shows a dialog that cannot be cancelled, with a challenge's name, description, join prize and
 * rules, plus Cancel and Continue buttons. Each button reports the choice to an optional
 * ChoiceListener and then closes the dialog. Each showRules call first dismisses any dialog still
 * held in the dialog field and then builds a new one. Both methods do nothing unless the host
 * Navigator is non-null and active.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import co.welmevia.app.R;

import app.challenge.Challenge;
import app.ui.base.Navigator;
import app.util.AppUtils;

public class ChallengeRulesDialog {
    private Dialog dialog;
    private Challenge challenge;
    private Navigator host;

    public ChallengeRulesDialog(Navigator host, Challenge challenge) {
        this.host = host;
        this.challenge = challenge;
    }

    public void dismiss() {
        // When the host is gone or inactive this returns early, so the dialog field keeps its old
        // reference.
        if (this.host == null || !this.host.isActive()) {
            return;
        }
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.cancel();
            }
            // Clearing the field makes a second dismiss call a no-op.
            this.dialog = null;
        }
    }

    public void showRules(final ChoiceListener listener) {
        if (this.host == null || !this.host.isActive()) {
            return;
        }
        // Closes a dialog left from an earlier showRules call, so only one is held at a time.
        dismiss();
        this.dialog = new Dialog(host.getContext());
        this.dialog.setContentView(R.layout.dialog_challenge_rules_layout);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and touches outside can't close it, so only the two buttons end the dialog.
        this.dialog.setCancelable(false);
        TextView challengeTitle = this.dialog.findViewById(R.id.challengeTitle);
        TextView challengeDescription = this.dialog.findViewById(R.id.challengeDescription);
        TextView challengeJoinFeeTextView = this.dialog.findViewById(R.id.txtJoinFee);
        TextView challengeJoinPrizeTextView = this.dialog.findViewById(R.id.txtJoinPrize);
        TextView challengeRulesTextView = this.dialog.findViewById(R.id.challengesRules);
        TextView rulesTitleTextView = this.dialog.findViewById(R.id.challengeRulesTitle);
        TextView textViewCancel = this.dialog.findViewById(R.id.textViewCancel);
        TextView textViewContinue = this.dialog.findViewById(R.id.textViewContinue);

        textViewCancel.setText(R.string.cancel);
        textViewContinue.setText(R.string.string_continue);

        challengeTitle.setText(challenge.getName());
        challengeDescription.setText(challenge.getDescription());
        challengeJoinFeeTextView.setText(host.getResources().getString(R.string.challenges_join_fee));
        rulesTitleTextView.setText(host.getResources().getString(R.string.challenge_rules_text));

        // With no prize the text view is left as the layout defines it.
        if (challenge.getJoinPrize() != null) {
            challengeJoinPrizeTextView.setText(AppUtils.formatDecimal(challenge.getJoinPrize()));
        }
        challengeRulesTextView.setText(challenge.getRules());

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, and dismiss still runs when the listener
                // is null.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
                dismiss();
            }
        });
        // Checked again before show, matching the guard at the top.
        if (host != null && host.isActive()) {
            this.dialog.show();
        }
    }
}

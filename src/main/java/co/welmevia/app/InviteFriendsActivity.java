/*
 * Screen for sharing the user's invite link with an editable message. onCreate loads the
 * UserProfile from PrefsStore, fills the message box with the saved invite text, shows a
 * 400-character countdown, and wires the share, copy, invitees, back and tooltip controls. A
 * TextWatcher debounces edits: three seconds after the last change it calls saveInviteText on the
 * UI thread. saveInviteText persists the text locally and sends it to the server only when it
 * differs from the stored value. Sharing calls saveInviteText first, then opens the system
 * chooser, using the default invitation text when the box is empty.
 */
package co.welmevia.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.invite.InviteRequest;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.util.CoachMark;
import app.util.PrefsStore;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class InviteFriendsActivity extends BaseActivity {

    private TextView headerView;
    private TextView titleView;
    private TextView xpText1View;
    private TextView xpText2View;
    private TextView inviteTextTitleView;

    private TextView linkHeaderView;

    private TextView charCountView;
    private TextView linkView;

    private Button shareButton;
    private Button copyLinkButton;
    private EditText inviteTextInput;
    private Button inviteesButton;

    private ImageView backButton;

    /**
     * Loaded once in onCreate; saveInviteText changes it in memory and writes it back through
     * PrefsStore.
     */
    private UserProfile user;
    ScrollView scrollView;
    String defaultInvitationText;

    /**
     * Holds one Timer per activity; every edit replaces it, so only the last edit's save survives.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        private Timer timer = new Timer();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows 400 minus the current length; for example, 25 characters displays 375.
            int count400 = 400 - inviteTextInput.length();
            charCountView.setText("" + count400);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // save the text once typing has paused for three seconds
            timer.cancel();
            // A cancelled java.util.Timer cannot schedule again, so each edit needs a fresh
            // instance.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // TimerTask runs on the Timer's background thread, but
                                   // saveInviteText reads views and shows a dialog, so it hops to
                                   // the UI thread.
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           saveInviteText();
                                       }
                                   });

                               }
                           },
                    3000L);
        }
    };


    /**
     * A no-op when the box matches the stored text. Because of this, a debounce save followed by a
     * share sends the text only once. A null stored text never equals the box, so even an empty
     * box is saved the first time.
     */
    private void saveInviteText() {
        if (inviteTextInput.getText() != null && !inviteTextInput.getText().toString().equals(user.getInviteText())) {
            user.setInviteText(inviteTextInput.getText().toString());
            getHelper().showProgressDialog(getString(R.string.profile_invitetext_updating));
            InviteRequest ir = new InviteRequest();
            ir.setInviteText(inviteTextInput.getText().toString());
            // Persists the updated profile locally before the request is enqueued.
            PrefsStore.saveUser(user,getApplicationContext());
            RetrofitClient.getRetrofit().create(ShotApiService.class)
                    .getInviteText(ir)
                    .enqueue(new ResponseCallback<Void>(this) {

                        @Override
                        public void onSuccess(Response<Void> response) {
                            // The progress dialog opened above is hidden in this success callback.
                            getHelper().hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Saves any pending edit so the shared message and the stored text agree. startActivity
     * returns at once, so the button disabled by the click handler is re-enabled right away.
     */
    public void shareInvite(String message) {

        saveInviteText();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_intent)));
        shareButton.setEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.InviteFriends);
        setContentView(R.layout.activity_invite_friends);
        user = PrefsStore.getUser(getApplicationContext());
        defaultInvitationText = getString(R.string.string_default_invitation_text);

        // Keeps the keyboard closed when the screen opens, even though the text box can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageView hbinvitationImageView  = (ImageView) findViewById(R.id.imageViewInvitationFriends);

        scrollView = (ScrollView) findViewById(R.id.scrollViewMainTop);

        inviteTextTitleView = (TextView) findViewById(R.id.textViewInvitationTextTittle);
        inviteTextTitleView.setText(getResources().getString(R.string.invite_friends_invitation_text));

        titleView = (TextView) findViewById(R.id.textViewTitleActionbar);
        titleView.setText(getResources().getString(R.string.invite_friends));

        headerView = (TextView) findViewById(R.id.textViewInvitationFriends);
        headerView.setText(getResources().getString(R.string.invite_friends_title));

        xpText1View = (TextView) findViewById(R.id.textViewXPText1);
        xpText1View.setText(getResources().getString(R.string.invite_friends_exp_text1));

        xpText2View = (TextView) findViewById(R.id.textViewXPText2);
        xpText2View.setText(getResources().getString(R.string.invite_friends_exp_text2));

        linkHeaderView = (TextView) findViewById(R.id.textViewInvitationLinkHeader);
        linkHeaderView.setText(getResources().getString(R.string.string_your_link));

        inviteTextInput = (EditText) findViewById(R.id.editTextInvitionText);
        if (user.getInviteText()!=null) {
            inviteTextInput.setText(user.getInviteText());
        }
        // The hint shows the default text that sharing falls back to when the box is left empty.
        inviteTextInput.setHint(getString(R.string.string_add_your_own_message) + "\n\n" + defaultInvitationText);
        // Attached after setText, so loading the saved text does not start a save.
        inviteTextInput.addTextChangedListener(textWatcher);


        charCountView = (TextView) findViewById(R.id.textViewInviteTextCount);
        // Computed here because the watcher was not attached when the saved text was set.
        int count400 = 400 - inviteTextInput.length();
        charCountView.setText("" + count400);

        linkView = (TextView) findViewById(R.id.textViewInvitationLink);
        linkView.setText(user.getInviteUrl());

        shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setText(getResources().getString(R.string.share_your_link));


        copyLinkButton = (Button) findViewById(R.id.btnCopyLink);
        copyLinkButton.setText(getResources().getString(R.string.Copy_your_link));

        inviteesButton = (Button) findViewById(R.id.btnSeeInvitees);
        inviteesButton.setText(getResources().getString(R.string.see_your_invitees));


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.inviteShareLink();
                // Blocks repeated taps until shareInvite re-enables the button.
                shareButton.setEnabled(false);
                String invitationText = inviteTextInput.getText().toString() ;
                // An empty box yields the default text, then a space, then the invite URL.
                invitationText = invitationText.isEmpty() ? defaultInvitationText : invitationText;
                shareInvite(invitationText + " " +user.getInviteUrl());
            }
        });

        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.inviteCopyLink();
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the link text, not the invitation message.
                android.content.ClipData clip = android.content.ClipData.newPlainText("label", linkView.getText());
                clipboard.setPrimaryClip(clip);
                getHelper().showToast(getResources().getString(R.string.string_copied));
            }
        });

        inviteesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.openWallet(InviteFriendsActivity.this);
            }
        });

        backButton = (ImageView) findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        inviteTextTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CoachMark.showTextTooltip(inviteTextTitleView.getContext(),
                        inviteTextTitleView,
                        getString(R.string.invitation_tooltip));
            }


        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the cursor moves to the end of the message while the page scrolls back
        // to the top.
        inviteTextInput.setFocusable(true);
        inviteTextInput.setSelection(inviteTextInput.getText().length());
        scrollView.scrollTo(0, 0);
        scrollView.fullScroll(View.FOCUS_UP);
    }
}

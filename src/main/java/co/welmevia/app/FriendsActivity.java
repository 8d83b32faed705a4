/*
 * Hosts a FriendsFragment either as a plain friends list or, when the "isselectable" extra is
 * true, as a forward picker with a Send button. The fragment is added only on a fresh start and
 * looked up again after recreation. Send posts a ForwardShareEvent on the default EventBus when a
 * "shareid" extra is present. A sticky ShowHideEvent controls whether Send is visible.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseActivity;

import co.welmevia.analytics.ViewName;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsActivity extends BaseActivity {
    private FriendsFragment friendsFragment;
    Boolean selectable;
    private TextView sendTextView;

    /**
     * Carries a count; its default of 0 hides the Send button.
     */
    public static class ShowHideEvent {
        public int count = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        TextView tvTitle = findViewById(R.id.tv_title_intreaction_list);
        selectable = getIntent().getBooleanExtra("isselectable", false);
        if (selectable) {
            tvTitle.setText(R.string.shot_forward);
        } else {
            tvTitle.setText(R.string.friends_tag);
        }
        sendTextView = (TextView) findViewById(R.id.textViewForwardShare);
        sendTextView.setText(getResources().getString(R.string.send));
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            friendsFragment = FriendsFragment.newInstance(true, -1L);
            transaction.add(R.id.fl_fragment, friendsFragment);
            transaction.commit();
        } else {
            friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        }
        findViewById(R.id.iv_back_il).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without selectable mode Send gets no listener, so tapping it does nothing.
        if (selectable) {
            setViewName(ViewName.ForwardShot);
            sendTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no "shareid" extra the click posts nothing.
                    if (getIntent().hasExtra("shareid")) {
                        EventBus.getDefault().post(new FriendsFragment.ForwardShareEvent());
                    }
                }
            });
        }
    }

    /**
     * Being sticky, the most recently posted event is also delivered when this subscriber
     * registers. MAIN delivery keeps the view change on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowHideSendTextViewEvent(FriendsActivity.ShowHideEvent showHideEvent) {
        // Any count above zero shows Send; zero or negative hides it.
        if (showHideEvent.count > 0)
            sendTextView.setVisibility(View.VISIBLE);
        else
            sendTextView.setVisibility(View.GONE);
    }


}

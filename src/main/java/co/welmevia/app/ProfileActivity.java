/*
 * Hosts ProfileFragment in a generic container layout with a back button. The two start methods
 * open it either for a given user id under "userid" or for the own profile with the "is_myprofile"
 * flag.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

public class ProfileActivity extends BaseActivity {

    public static void startWithUserId(Navigator nav, Long userId) {
        // A null navigator or user id opens nothing.
        if (nav == null || userId == null) return;
        Bundle extras = new Bundle();
        extras.putLong("userid", userId);
        nav.navigateWithExtras(ProfileActivity.class, extras);
    }

    public static void startMyProfile(Navigator nav) {
        if (nav == null) return;
        Bundle extras = new Bundle();
        extras.putBoolean("is_myprofile", true);
        nav.navigateWithExtras(ProfileActivity.class, extras);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling, so the activity is closed even if the back
        // stack handles the press.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_for_fragment);
        findViewById(R.id.iv_back_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (bundle == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_fragment, new ProfileFragment());
            transaction.commit();
        }
    }

}

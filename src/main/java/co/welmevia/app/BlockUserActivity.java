/*
 * Lets the user choose block and mute options for another user and submits them when leaving the
 * screen. It starts either from a UserSummary passed in, shown at once, or from a UserProfile
 * whose summary is fetched first, with the screen closing if that fetch fails. populateViews shows
 * the option list cached in prefs and then refreshes it from the server, marking MUTE and BLOCK
 * from the summary's flags. Back, from the icon or the key, sends the selected types to
 * UserActionHelper, and destroy can post a sticky notification event.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ReportReasonAdapter;
import co.welmevia.analytics.ViewName;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.UserActionHelper;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.report.ReportReason;
import app.report.Violations;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.image.ImageHelper;
import app.util.AppUtils;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class BlockUserActivity extends BaseActivity {
    /**
     * Set only on the "user" path; only its id is used, to fetch the summary.
     */
    private UserProfile blockedUser;
    /**
     * Drives the header and the selection state; it stays null until a summary is passed in or
     * loaded.
     */
    private UserSummary userProfile;
    private CircleImageView profileImage;
    UserActionHelper blockSubmitter;
    private ShotApiService apiService;
    RecyclerView recyclerView;
    ReportReasonAdapter adapter;
    LinearLayoutManager layoutManager;
    TextView usernameView;
    /**
     * Holds the report reason list last bound, not users.
     */
    List<ReportReason> blockedUsers;
    private boolean notifyOnDestroy;

    /**
     * A null user returns without navigating; the extra keys must match those read in onCreate.
     */
    public static void launchWithUser(Navigator navigator, UserProfile user, boolean notifyOnDestroy) {
        if (user == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putBoolean("updateNotification", notifyOnDestroy);
        navigator.navigateWithExtras(BlockUserActivity.class, bundle);
    }

    /**
     * Same as launchWithUser, but the summary goes under "userProfile", so no fetch is needed.
     */
    public static void launchWithProfile(Navigator navigator, UserSummary profile, boolean notifyOnDestroy) {
        if (profile == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("userProfile", profile);
        bundle.putBoolean("updateNotification", notifyOnDestroy);
        navigator.navigateWithExtras(BlockUserActivity.class, bundle);
    }


    /**
     * Called only from populateViews, so this code gives the icon no handler until a summary is
     * available.
     */
    private void setupBackButton() {
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBlockList();
            }
        });
    }

    /**
     * The server list replaces the cached one on screen and is saved as JSON, so the next visit
     * can show it before the request returns.
     */
    private void fetchBlockedUsers() {
        apiService.getBlockUserReportTypes()
                .enqueue(new ResponseCallback<List<ReportReason>>(this) {
                    @Override
                    public void onSuccess(Response<List<ReportReason>> response)
                    {
                        bindUsers(response.body());
                        PrefsStore.saveBlockUserReportTypes(AppUtils.createGson().toJson(response.body()), BlockUserActivity.this);
                    }

                });
    }

    /**
     * On an error response or a network failure the screen finishes; on success the progress
     * dialog is hidden and the views are filled.
     */
    private void fetchUserProfile() {
        getHelper().showProgress(getString(R.string.please_wait));
        apiService.getUserProfile(blockedUser.getId())
                .enqueue(new ResponseCallback<UserSummary>(this) {
                    @Override
                    protected void showError(String errorCode, String errorMessage) {
                        super.showError(errorCode, errorMessage);
                        finish();
                    }

                    @Override
                    protected void onSuccess(Response<UserSummary> response) {
                        super.onSuccess(response);
                        getHelper().hideProgress();
                        userProfile = response.body();
                        populateViews();
                    }

                    @Override
                    protected void handleNetworkError(Throwable t) {
                        super.handleNetworkError(t);
                        finish();
                    }
                });
    }
    /**
     * The header needs userProfile, so it is bound first. Cached types appear at once, and the
     * fetch then overwrites them.
     */
    private void populateViews() {
        bindHeader();
        setupBackButton();
        bindUsers(PrefsStore.getBlockUserReportTypes(BlockUserActivity.this));
        fetchBlockedUsers();
    }
    /**
     * A null list, such as before any cache exists, leaves the adapter untouched. Types other than
     * MUTE and BLOCK keep the selected state they came with. For example, with muted true and
     * blocked false, MUTE is checked and BLOCK is not.
     */
    public void bindUsers(List<ReportReason> blockedUsers){
        if (blockedUsers!=null){
            this.blockedUsers = blockedUsers;
            for (ReportReason reportReason : blockedUsers) {
                if (reportReason.getType().equals("MUTE")){
                    reportReason.setSelected(userProfile.getMuted());
                }
                if (reportReason.getType().equals("BLOCK")){
                    reportReason.setSelected(userProfile.getBlocked());
                }
            }
            adapter.setReasons(this.blockedUsers);
        }
    }

    public void bindHeader() {
        profileImage = (CircleImageView) findViewById(R.id.circleImageViewUser);
        usernameView = (TextView) findViewById(R.id.textViewUsername);
        ImageHelper.loadProfile(userProfile.getUser(), profileImage);
        usernameView.setText(userProfile.getUser().getUsername());
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key runs submitBlockList instead of closing the screen
        // directly.
        submitBlockList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.BlockUser);
        setContentView(R.layout.activity_block_user);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        blockSubmitter = new UserActionHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewReportUser);
        adapter = new ReportReasonAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        // Defaults to false when the extra is absent.
        notifyOnDestroy = getIntent().getBooleanExtra("updateNotification", false);
        // "userProfile" wins if both extras are present. With neither, nothing loads, userProfile
        // stays null, and back simply finishes.
        if (getIntent().hasExtra("userProfile")){
            userProfile = (UserSummary) getIntent().getSerializableExtra("userProfile");
            populateViews();
        }else if(getIntent().hasExtra("user"))
        {
            blockedUser = (UserProfile) getIntent().getSerializableExtra("user");
            fetchUserProfile();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notifyOnDestroy) {
            // Sticky, so a subscriber that registers later still receives the event.
            EventBus.getDefault().postSticky(new NotificationFragment.GeneralNotificationsEvent());
        }
    }
    /**
     * Collects the types of selected reasons in adapter order: if only BLOCK is checked, the list
     * is ["BLOCK"]. If nothing is checked, an empty list is still submitted.
     */
    public void submitBlockList(){
        Violations violations = new Violations();
        violations.setViolations(new ArrayList<String>());
        if (adapter.getReasons() != null) {
            for (int j = 0; j < adapter.getReasons().size(); j++) {
                if (adapter.getReasons().get(j).getSelected())
                    violations.getViolations().add(adapter.getReasons().get(j).getType());
            }
        }
        // Without a loaded userProfile the screen is left and nothing is submitted.
        if (userProfile == null) {
            finish();
            return;
        }
        blockSubmitter.reportUserAction(userProfile.getUser(), violations);
    }
}

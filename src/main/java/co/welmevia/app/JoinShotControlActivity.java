/*
 * Lets a joining user confirm identity by flagging at least three shots from a grid, then submits
 * that choice to finish signing up. onCreate reads the join result stored in PrefsStore for its
 * token, and loadShots fills the grid. The send button, or a location broadcast, runs
 * submitIfValid, which turns the flagged items into an IdList for submitJoin. The server reply
 * either logs the user in, hands an SMS or Firebase challenge back through a sticky EventBus
 * event, or asks for a location. In that last case the reply is stored, location is started, and
 * the receiver resubmits once a location arrives.
 */
package co.welmevia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welmevia.adapter.ShotControlGridAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.service.location.LocationService;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.auth.ChallengeResponse;
import app.model.auth.ChallengeType;
import app.model.auth.IdList;
import app.model.auth.ShareListResponse;
import app.model.auth.SignupRequest;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.fileid.IntegrityPing;
import app.model2.Share;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class JoinShotControlActivity extends BaseActivity {

    /**
     * Guard shared by every instance: start() launches only while it is false and sets it, and
     * onDestroy clears it, so at most one launch is in flight until the open screen is destroyed.
     */
    private static boolean isLaunched;

    GridView gridView;

    ImageView backButton;

    public String mobileNumber;

    TextView titleView;

    Button sendButton;

    TextView messageView;

    ProgressBar progressBar;

    ShotApiService apiService;

    /**
     * Makes the receiver resubmit only once per location challenge. The receiver sets it before
     * resubmitting, so later broadcasts are ignored. A new LOCATION reply in submitJoin clears it
     * again, which allows one more resubmission.
     */
    boolean locationPending = false;

    /**
     * Acts only when the stored join result asks for a location and PrefsStore already holds one.
     * Broadcasts that arrive before a location is saved leave the loading indicator showing.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PrefsStore.getJoinResult(WAApplication.getAppContext()).getControlType()
                    .equals(ChallengeType.LOCATION)) {
                if (PrefsStore.getLocation(WAApplication.getAppContext()) != null) {
                    getHelper().hideLoading();
                    if (!locationPending) {
                        locationPending = true;
                        submitIfValid();
                    }
                }
            }
        }
    };

    /**
     * {@link android.widget.GridView} adapter.
     */
    private ShotControlGridAdapter adapter;

    /**
     * The adapter gets its own copy of the list, so later changes to the caller's list do not
     * alter the grid.
     */
    private void setShots(List<Share> shots, Long currentUserId) {
        adapter.setItems(new ArrayList<>(shots));
    }

    /**
     * Builds the signup from the mobile number taken from the launch intent, the stored inviter
     * id, the last saved location and the flagged shot ids. The token comes from the stored join
     * result.
     */
    private void submitJoin(String token, IdList ids) {
        SignupRequest request = new SignupRequest();
        request.setMobileNumber(mobileNumber);
        request.setReferrerId(ConfigPrefs.getInviterId(WAApplication.getAppContext()));

        // Null until LocationService has saved a coordinate. The first submit after a LOCATION
        // reply is therefore sent again by the receiver once one exists.
        request.setCoordinate(PrefsStore.getLocation(WAApplication.getAppContext()));

        request.setShotIdList(ids);

        apiService.submitJoinShot(token, request)
                  .enqueue(new ResponseCallback<ChallengeResponse>(this) {

                      @Override
                      protected void showError(String title, String message) {
                          super.showError(title, message);
                      }

                      @Override
                      protected void onSuccess(Response<ChallengeResponse> response) {
                          super.onSuccess(response);
                          JoinShotControlActivity.this.getHelper().hideLoading();
                          ChallengeResponse res = response.body();

                          // Login info takes priority over the control type. The inviter id is
                          // cleared only here, so any other reply keeps it for the next attempt.
                          if (res.getLoginInfo() != null) {
                              AppActions.onLoginSuccess(JoinShotControlActivity.this, res.getLoginInfo());
                              WAApplication.setEnabledFlag(res.getLoginInfo()
                                      .getUser()
                                      .isProfileCompleted());
                              ConfigPrefs.clearInviterId(JoinShotControlActivity.this);
                              IntegrityPing.send();
                              setResult(RESULT_OK);
                              finish();
                          }

                          else if (res.getControlType().equals(ChallengeType.SMS)
                              || res.getControlType().equals(ChallengeType.FIREBASE)) {
                              // The reply goes out as a sticky event, so JoinDialogActivity can
                              // still receive it after this screen finishes.
                              JoinDialogActivity.JoinApiResultEvent event = new JoinDialogActivity.JoinApiResultEvent();
                              event.result = res;
                              org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                              finish();
                          }
                          else if (res.getControlType().equals(ChallengeType.LOCATION)) {
                              // Stores the reply so the receiver and submitIfValid read this newer
                              // control type and token.
                              locationPending = false;

                              PrefsStore.saveJoinResult(res, WAApplication.getAppContext());

                              if (!LocationHelper.isGpsEnabled()) {
                                  LocationHelper.requestLocationSettings(JoinShotControlActivity.this);
                              }
                              if (!PermissionUtils.hasLocationPermission()) {
                                  PermissionUtils.requestLocationPermission(JoinShotControlActivity.this);
                              }
                              // Checked again after the requests because the permission request
                              // finishes asynchronously. When permission is granted later,
                              // onRequestPermissionsResult starts location instead.
                              if (PermissionUtils.hasLocationPermission() && LocationHelper.isGpsEnabled()) {
                                  LocationService.startBalancedAccuracy();
                                  JoinShotControlActivity.this.getHelper()
                                          .showLoading(getResources().getString(R.string.trying_location));
                              }
                          }
                      }

                      @Override
                      protected void handleNetworkError(Throwable t) {
                          super.handleNetworkError(t);
                      }
                  });
    }

    /**
     * Hides the progress bar only on success. After a failure it stays visible with an empty grid.
     */
    private void loadShots(String token, String mobile) {
        apiService.getJoinShot(token, mobile)
                  .enqueue(new ResponseCallback<ShareListResponse>(this) {

                      @Override
                      public void onSuccess(Response<ShareListResponse> response) {
                          progressBar.setVisibility(View.GONE);

                          setShots(response.body().getShareList(), null);
                      }
                  });
    }

    private void setupGrid() {
        adapter = new ShotControlGridAdapter(this);
        gridView.setAdapter(adapter);
    }

    /**
     * Sends the description and mobile number as extras, which onCreate reads back under the same
     * keys.
     */
    public static void start(Navigator navigator, String description, String mobileNumber) {

        if (!isLaunched) {
            isLaunched = true;
            Bundle arguments = new Bundle();
            arguments.putString("description", description);
            arguments.putString("mobileNumber", mobileNumber);

            navigator.launchIntent(JoinShotControlActivity.class, arguments, null, false);
        }
    }

    public void bindClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIfValid();
            }
        });
    }

    /**
     * Requires more than two flagged shots. With three flagged, size 3 > 2 and the join is
     * submitted; with two, only the warning is shown. A null id list, as returned for an empty
     * grid, also shows the warning.
     */
    public void submitIfValid() {
        IdList ids = collectSelection();
        if (ids.getIds() != null && ids.getIds().size() > 2) {

            ChallengeResponse res = PrefsStore.getJoinResult(WAApplication.getAppContext());
            String token = res.getToken();
            submitJoin(token, ids);
        }

        else {
            getHelper().showWarning(getResources().getString(R.string.you_must_choose_three_shots));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setViewName(ViewName.JoinCheckShot);
        setContentView(R.layout.activity_join_check_shots);

        apiService = RetrofitClient.getRetrofit()
                                   .create(ShotApiService.class);

        backButton = ((ImageView) findViewById(R.id.imageViewBack));

        String description = getResources().getString(R.string.choose_three_shots);
        // The default description is used only when the intent has no extras at all. Once extras
        // exist, the description extra replaces it, even when that extra is absent.
        if (getIntent() != null && getIntent().getExtras() != null) {
            description = getIntent().getStringExtra("description");
            mobileNumber = getIntent().getStringExtra("mobileNumber");
        }
        titleView = ((TextView) findViewById(R.id.textViewTitleActionbar));
        titleView.setText(getResources().getString(R.string.shot_control));

        messageView = ((TextView) findViewById(R.id.textViewMessage));

        messageView.setText(description);
        sendButton = ((Button) findViewById(R.id.buttonSend));
        sendButton.setText(getResources().getString(R.string.send));

        bindClickListeners();

        gridView = ((GridView) findViewById(R.id.gv_ms));
        progressBar = ((ProgressBar) findViewById(R.id.progressBarLoading));

        setupGrid();

        // Without a stored join result there is no token, so no shots are loaded and the grid
        // stays empty.
        ChallengeResponse res = PrefsStore.getJoinResult(WAApplication.getAppContext());

        if (res != null) {
            loadShots(res.getToken(), mobileNumber);
        }

        // Registered in onCreate and unregistered in onDestroy, so location updates are heard for
        // the whole life of the screen.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter(PrefsStore.LOCATION_UPDATE_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
               .unregisterReceiver(locationReceiver);

        // Clearing the guard here lets start() launch this screen again.
        isLaunched = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // location permission request
            case 65: {

                // An empty result array, for example after a cancelled request, is treated as a
                // denial and closes the screen.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    LocationService.startBalancedAccuracy();
                    getHelper().showLoading(getResources().getString(R.string.trying_location));

                    timber.log.Timber.d("xxxxgrantedjoin");

                }

                else {
                    timber.log.Timber.d("xxxxdeniedjoin");
                    getHelper().hideLoading();
                    finish();

                }
            }
        }
    }

    /**
     * Walks the adapter's items in order and collects the share ids of flagged ones. If the
     * adapter has no items, the IdList is returned without ids set, which submitIfValid treats as
     * too few.
     */
    public IdList collectSelection() {
        IdList result = new IdList();
        List<Long> ids = new ArrayList<>();

        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {

                if (adapter.getItems()
                           .get(i)
                           .isFlagged())
                    ids.add(adapter.getItems()
                                   .get(i)
                                   .getShareId());
            }
            result.setIds(ids);
            return result;
        }
        else return result;
    }
}

/*
 * Lets the user pick violation reasons for another user and submit a report, with or without
 * blocking. onCreate reads the profile under PrefsStore.USER_KEY, shows cached report types from
 * PrefsStore, then fetches and caches a fresh list. submitReport collects the selected types and
 * hands them to UserActionHelper together with the first-DM flag, then posts a sticky
 * ReportStatusEvent. When updateNotification was passed, onDestroy posts a sticky
 * notification-refresh event.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.UserActionHelper;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.report.ReportReason;
import app.report.Violations;
import app.image.ImageHelper;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.PrefsStore;

import co.welmevia.adapter.ReportReasonAdapter;
import co.welmevia.analytics.ViewName;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ReportUserActivity extends BaseActivity {

    /**
     * Comes from the intent; bindViews reads its avatar and username, and it is the target of the
     * report.
     */
    UserProfile reportedUser;
    private ShotApiService apiService;
    UserActionHelper reportPresenter;
    private CircleImageView avatarImage;
    private boolean updateNotification;
    TextView textViewUsername;
    RecyclerView recyclerView;
    ReportReasonAdapter reasonAdapter;
    LinearLayoutManager layoutManager;

    List<ReportReason> reasonList;
    Button buttonReport;
    Button buttonReportBlock;
    /**
     * Comes from the "firstdm" extra and is passed unchanged to submitReportAndChat.
     */
    private boolean isFirstDm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewName(ViewName.ReportUser);

        setContentView(R.layout.activity_report_user);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        reportPresenter = new UserActionHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewReportUser);
        reasonAdapter = new ReportReasonAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(reasonAdapter);

        // Without the user extra nothing is bound, and the buttons get no listeners.
        if( getIntent().hasExtra(PrefsStore.USER_KEY) ){
            reportedUser = (UserProfile) getIntent().getSerializableExtra(PrefsStore.USER_KEY);
            updateNotification = getIntent().getBooleanExtra("updateNotification", false);
            isFirstDm = getIntent().getBooleanExtra("firstdm", false);
            bindViews();
            setClickListeners();
            // The cached types show at once; loadReasons replaces them when the server answers.
            showReasons(PrefsStore.getUserReportTypes(this));
            loadReasons();
        }

    }


    private void loadReasons() {
        Call<List<ReportReason>> listCall = apiService.getUserReportTypes();
        listCall.enqueue(new ResponseCallback<List<ReportReason>>(this) {


            @Override
            public void onSuccess(Response<List<ReportReason>> response) {
                showReasons( response.body() );
                // The fresh list is stored as JSON so the next opening starts from it.
                PrefsStore.saveUserReportTypes( AppUtils.createGson().toJson( response.body() ), ReportUserActivity.this );
            }
        });
    }

    public static void startWithUser(Navigator navigator, UserProfile user, boolean updateNotifications, boolean isFirstDm){
        // A null user opens nothing, so bindViews can rely on a profile being present when the
        // extra exists.
        if( user == null ) return;
        Bundle extras = new Bundle();
        extras.putSerializable(PrefsStore.USER_KEY, user);
        extras.putBoolean("updateNotification",updateNotifications);
        extras.putBoolean("firstdm",isFirstDm);
        navigator.navigateWithExtras(ReportUserActivity.class, extras);
    }


    private void setClickListeners() {
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(false);
            }
        });

        buttonReportBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(true);
            }
        });

        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateNotification){
            EventBus.getDefault().postSticky(new NotificationFragment.GeneralNotificationsEvent());
        }
    }

    /**
     * Same selection collection as the shot report. The difference: with nothing selected it shows
     * an error and closes the screen instead of staying open.
     */
    public void submitReport(boolean block) {
        Violations violations = new Violations();
        violations.setViolations( new ArrayList<>() );
        int ct = 0;

        if(reasonAdapter.getReasons()!=null){
            for (int i = 0; i < reasonAdapter.getReasons().size(); i++){
                if( reasonAdapter.getReasons().get( i ).getSelected() ){
                    violations.getViolations().add(reasonAdapter.getReasons().get( i ).getType());
                    ct ++;
                }
            }
        }

        if( ct == 0 ){
            getHelper().showError(getString(R.string.warning_least_one_item));
            finish();
            return;
        }

        // The ReportStatusEvent with reported set to false is posted right after the hand-off,
        // without waiting for the outcome.
        reportPresenter.submitReportAndChat( reportedUser, block, violations, isFirstDm );
        ProfileFragment.ReportStatusEvent evt=new ProfileFragment.ReportStatusEvent();
        evt.reported=false;
        // Sticky, so ProfileFragment still gets the event if it registers after the post.
        EventBus.getDefault().postSticky(evt);
    }

    /**
     * A null list is ignored, which keeps the cached reasons on screen.
     */
    public void showReasons(List<ReportReason> reasons) {
        if( reasons != null) {
            reasonList = reasons;
            reasonAdapter.setReasons(reasons);
        }
    }

    public void bindViews() {
        buttonReport = (Button) findViewById(R.id.buttonReport);
        buttonReportBlock = (Button) findViewById(R.id.buttonReportBlock);
        avatarImage = findViewById(R.id.circleImageViewUser);
        textViewUsername = (TextView) findViewById(R.id.textViewUsername);
        ImageHelper.loadProfile(reportedUser, avatarImage);
        textViewUsername.setText(reportedUser.getUsername());
    }

}

/*
 * Lets the user pick violation reasons for a shot and submit a report, with or without blocking.
 * onCreate shows the reasons cached in PrefsStore at once, then fetches a fresh list that replaces
 * and re-caches them. A click on a button collects the selected reason types and passes them, with
 * the shot, to UserActionHelper. When opened with updateNotification, the activity posts a sticky
 * notification-refresh event in onDestroy.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.AppActions;
import app.actions.UserActionHelper;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.report.ReportReason;
import app.report.Violations;
import app.image.ImageHelper;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.PrefsStore;

import co.welmevia.adapter.ReportReasonAdapter;
import co.welmevia.analytics.ViewName;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ReportShotActivity extends BaseActivity {

    ImageView imageViewShare;
    TextView textViewTitle;
    /**
     * Comes from the intent under PrefsStore.SHARE_KEY; it supplies the image and title and is the
     * target of the report.
     */
    Share shotItem;

    List<ReportReason> reasonList;
    RecyclerView recyclerView;
    ReportReasonAdapter reasonAdapter;
    LinearLayoutManager layoutManager;
    UserActionHelper reportPresenter;

    private Button buttonReport;
    private Button buttonReportBlock;

    private ShotApiService apiService;
    private boolean updateNotification = false;
    /**
     * Chooses which list of report types the server returns.
     */
    private boolean isFromChallenge= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewName(ViewName.ReportShot);

        setContentView(R.layout.activity_report_shot);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewReportShot);
        reportPresenter = new UserActionHelper(this);
        reasonAdapter = new ReportReasonAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(reasonAdapter);
        // Without the shot extra nothing is bound: the list stays empty and the buttons get no
        // listeners.
        if( getIntent().hasExtra(PrefsStore.SHARE_KEY) ){
            shotItem = (Share) getIntent().getSerializableExtra(PrefsStore.SHARE_KEY);
            updateNotification = getIntent().getBooleanExtra("updateNotification", false);
            isFromChallenge = getIntent().getBooleanExtra("isFromChallenge", false);
            bindViews();
            setClickListeners();
            // The cached list appears at once; loadReasons replaces it when the server answers.
            showReasons( PrefsStore.getReportShots( this ));
            loadReasons();
        }
    }

    private void loadReasons() {
        Call<List<ReportReason>> cr = apiService.getShotReportTypes(isFromChallenge);
         cr.enqueue(new ResponseCallback<List<ReportReason>>(this){
            @Override
            public void onSuccess(Response<List<ReportReason>> response) {
                // The fresh list is shown and stored as JSON, so the next opening starts from it.
                showReasons( response.body() );
                PrefsStore.saveReportShots( AppUtils.createGson().toJson( response.body() ), ReportShotActivity.this );
            }
        });
    }


    public static void startWithShot( Navigator navigator, Share shotItem, boolean updateNotification ){
        // A null shot opens nothing.
        if( shotItem == null) return;
        // True only for a verified user and a shot tied to a challenge, either by id or by the
        // challenge object.
        boolean isFromChallenge = AppActions.isVerifiedUser() && ( shotItem.getChallengeId() != null || shotItem.getChallenge() != null);

        Bundle extras = new Bundle();
        extras.putSerializable(PrefsStore.SHARE_KEY, shotItem);
        extras.putBoolean("updateNotification",updateNotification);
        extras.putBoolean("isFromChallenge",isFromChallenge);
        navigator.navigateWithExtras(ReportShotActivity.class, extras);
    }

    private void setClickListeners() {
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport( false );
            }
        });

        buttonReportBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport( true );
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
            // The event is sticky, so a subscriber that registers later still receives it.
            EventBus.getDefault().postSticky(new NotificationFragment.GeneralNotificationsEvent());
        }
    }

    /**
     * Collects the type of every selected reason. For example, with reasons A, B and C where A and
     * C are selected, violations is [A, C] and ct is 2. With none selected, or no reasons loaded,
     * only a warning is shown and the screen stays open.
     */
    public void submitReport( boolean block ){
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
            getHelper().showWarning( getString(R.string.warning), getString(R.string.warning_least_one_item), getString(R.string.ok));
        }else{
            reportPresenter.submitReport(shotItem, violations, block);
        }
    }

    /**
     * A null list is ignored, so a response without a body does not clear the cached reasons
     * already shown.
     */
    public void showReasons(List<ReportReason> reasons) {
        if( reasons != null) {
            this.reasonList = reasons;
            reasonAdapter.setReasons(reasons);
        }
    }

    public void bindViews(){
        imageViewShare = findViewById(R.id.imageviewShare);
        textViewTitle = findViewById(R.id.textViewTitleActionbar);
        ImageHelper.loadFirstTimelineImage(shotItem, imageViewShare);
        // The title names the shot's owner only when both the user and the username are present;
        // otherwise a generic title is used.
        if( shotItem.getUser() != null && shotItem.getUser().getUsername() != null ){
            textViewTitle.setText( getString(R.string.string_user_shot_report, shotItem.getUser().getUsername() ) );
        }else{
            textViewTitle.setText( getString(R.string.report_shots) );
        }

        buttonReport = (Button) findViewById(R.id.buttonReport);
        buttonReport.setText(getResources().getString(R.string.shotmenu_report));
        buttonReportBlock = (Button) findViewById(R.id.buttonReportBlock);
        buttonReportBlock.setText(getResources().getString(R.string.shotmenu_report_block));
    }
}

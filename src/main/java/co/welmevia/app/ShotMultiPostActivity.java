/*
 * Creates a new Share from the multi-post screen. startForResult passes the share, and init(true)
 * wires the share image, the tags and a location picker whose choice is stored in the inherited
 * location field. Submitting first calls checkShareLimit. When that passes, onPosted records the
 * shot code and saved item, queues the media for upload, notifies the timeline through EventBus
 * and returns RESULT_OK. When the server reports an error, the user is offered a choice to keep
 * the media or discard it.
 */
package co.welmevia.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;

import app.api.ResponseCallback;
import app.model4.PlaceDetails;
import app.model2.Share;
import app.model2.ShareMedia;
import app.dialog.DialogManager;
import app.dialog.ChoiceListener;
import app.actions.AppActions;
import app.actions.SavedItems;
import app.actions.ShotHelper;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.MediaManager;
import app.util.prefs.ConfigPrefs;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ShotMultiPostActivity extends ShotMultiPostBaseActivity implements View.OnClickListener {


    public static void startForResult(Navigator activity, Share share, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", share);
        activity.navigateForResultWithExtras(ShotMultiPostActivity.class, bundle, requestCode);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.linearLayoutLocation:
                // Opens the location search with an empty query string for this post.
                postController.showLocations(getSupportFragmentManager(), "", post);
                break;
            case R.id.imageViewShare:
                // Needs at least one media item: get(0) throws on an empty list, and the element
                // must be a ShareMedia for the cast to succeed.
                ShareMedia item = (ShareMedia) post.getMediaList().get(0);
                ImageViewerPhotoFilterActivity.start(this, item);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.ShotPost);
        super.onCreate(savedInstanceState);
        post = (Share) getIntent().getSerializableExtra("share");
        init(true);
    }

    @Override
    protected void init(boolean isNew) {
        super.init(isNew);
        shareImage.setOnClickListener(this);
        shotTagLayout.bindShare(post, false);
        locationLayout.setOnClickListener(this);
        postController = new LocationSearchDialog();
        // Example: a place whose pretty name is "Lisbon" shows as "@Lisbon". The dialog is
        // dismissed once a place is chosen.
        postController.setListener(new LocationSearchDialog.LocationSelectListener() {
            @Override
            public void onLocationSelected(PlaceDetails location) {
                ShotMultiPostActivity.this.location = location;
                locationText.setText("@" + location.getPrettyName());
                postController.dismiss();
            }
        });
    }

    @Override
    protected void submitPost() {
        submitShot();
    }

    private void submitShot() {
        getHelper().showProgress(getResources().getString(R.string.please_wait));
        // This call only checks the limit for the post; the upload itself starts later in onPosted
        // through the upload service.
        Call<Void> call = apiService.checkShareLimit(post);
        call.enqueue(new ResponseCallback<Void>(this) {
            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                // onPosted finishes the activity before the progress indicator is dismissed.
                onPosted();
                getHelper().dismissProgress();
            }

            @Override
            protected void handleNetworkError(Throwable throwable) {
                super.handleNetworkError(throwable);
                postButton.setEnabled(true);
                getHelper().dismissProgress();
            }

            // Server errors skip the default error display; the message feeds the save/discard
            // dialog instead.
            @Override
            protected void showError(String title, String message) {
                showDiscardDialog(message);
                postButton.setEnabled(true);
                getHelper().dismissProgress();
            }
        });
    }

    private void onPosted() {
        //save the last selected shot code
        ConfigPrefs.setLastSelectedShotCode(this, ShotHelper.getActiveShotCode(post).getCodeKey());

        //update the saved list
        SavedItems.addSaved(this, post.getDonation());
        //hide keyboard after submit
        AppUtils.hideKeyboard(this);
        // The group is added and then its items are removed, on the same post and in that order,
        // before the upload service is started.
        MediaManager.addGroup(post);
        MediaManager.removeGroupItems(post);

        AppActions.startUploadService();

        // A sticky post keeps the event in EventBus, so a timeline subscriber that registers later
        // still receives it; AppFlags is posted as a plain event.
        EventBus.getDefault().postSticky(new FollowingTimelineFragment.InsertPendingShareEvent(post));
        EventBus.getDefault().post(new AppFlags());

        Analytics.postShot();

        // The caller that used startForResult receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The save choice stores the media list through MediaManager before returning RESULT_OK. The
     * discard choice finishes without setting a result here.
     */
    private void showDiscardDialog(String message) {
        getHelper().showOptionAlert(DialogManager.saveGallery, getResources().getString(R.string.warning), message,  getResources().getString(R.string.save),  getResources().getString(R.string.discard), false, new ChoiceListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onContinue() {
                MediaManager.saveItems(post.getMediaList()); //save first
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}

/*
 * Edits an existing Share using the multi-post screen from ShotMultiPostBaseActivity. start passes
 * the share in a bundle; onCreate reads it into post and calls init(false). init binds the tags in
 * edit mode, shows the author handle and relabels the post button as "update". Submitting sends
 * post to updateShare; on success the share is refetched and broadcast by id and the screen
 * closes, and on failure the post button is enabled again.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;

import co.welmevia.analytics.ViewName;

import app.api.ResponseCallback;
import app.model2.Share;
import app.actions.AppActions;
import app.actions.ShareReceiver;
import app.image.ImageHelper;
import app.ui.base.Navigator;

import retrofit2.Call;
import retrofit2.Response;

public class ShotMultiEditActivity extends ShotMultiPostBaseActivity implements View.OnClickListener {

    public static void start(Navigator activity, Share share) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", share);
        activity.navigateWithExtras(ShotMultiEditActivity.class, bundle);
    }

    @Override
    public void onClick(View view) {
        // Base click handling runs first; this adds only the share-image case, which shares post
        // with a fixed source string.
        super.onClick(view);

        int id = view.getId();
        switch (id) {
            case R.id.imageViewShare:
                AppActions.shareSinglePost(this, post, "75532016");
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the name is already in place when the base onCreate runs.
        setViewName(ViewName.ShotEditUpdate);
        super.onCreate(savedInstanceState);
        // post must be read before init, which binds it into the views.
        post = (Share) getIntent().getSerializableExtra("share");
        init(false);
    }

    @Override
    protected void init(boolean isNew) {
        super.init(isNew);
        shareImage.setOnClickListener(this);
        shotTagLayout.bindShare(post, true);
        locationText.setText(AppActions.getAuthorHandle(post));
        postButton.setText(getResources().getString(R.string.update));

       ImageHelper.loadFirstThumbnailImage(post, shareImage);
    }

    @Override
    protected void submitPost() {
        updateShot();
    }

    private void updateShot() {
        Call<Void> call = apiService.updateShare(post.getShareId(),post);
        call.enqueue(new ResponseCallback<Void>(this) {
            @Override
            public void onSuccess(Response<Void> response) {
                ShareReceiver.fetchAndBroadcastShare(ShotMultiEditActivity.this, post.getShareId());
                finish();
            }

            // Both failure paths keep the base behaviour, then re-enable postButton so the user
            // can submit again; the screen stays open.
            @Override
            protected void handleNetworkError(Throwable throwable) {
                super.handleNetworkError(throwable);
                postButton.setEnabled(true);
            }

            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                postButton.setEnabled(true);
            }
        });
    }


}

/*
 * Two boost helpers. boostPost asks the server to boost a post and, on success, shows a
 * confirmation message and posts state events. canBoost decides locally whether the stored user
 * may boost a share.
 */
package app.actions;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.Share;
import app.model3.UserProfile;
import app.ui.base.Navigator;
import app.util.PrefsStore;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Contains app boosting api requests
 */
public class BoostRequests {

    /**
     * Submits a request to boost a post
     */
    public static void boostPost(final Navigator navigator, Long postId) {
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Void> call;
        call = service.boostShot(postId);

        call.enqueue(new ResponseCallback<Void>(navigator) {
            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                navigator.getHelper().showMessage(navigator.getResources().getString(R.string.boost));
                AppActions.postStateEvents();
            }
        });
    }

    /**
     * Checks if the user is able to boost shots
     */
    public static boolean canBoost(Share share) {
        UserProfile user = PrefsStore.getUser(WAApplication.getAppInstance());
        // With no stored user the result is false. Otherwise the rank must be at least 3 and the
        // share owned: rank 2 with an owned share gives false, and rank 3 gives true.
        return (user != null && user.getRank() >= 3 && share.isOwned());
    }

}

/*
 * Handles the server's pre-delete answer for a shot. If the shot was deleted, the listener is
 * told. Otherwise the server's message is shown as a yes/no warning, and a yes passes to
 * DeleteShotRetryListener, which reads this callback's fields.
 */
package app.dialog;

import app.api.ResponseCallback;
import app.model.response.DeletionResponse;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

import co.welmevia.app.R;

import retrofit2.Response;

final class DeleteShotCallback extends ResponseCallback<DeletionResponse> {
    final BaseActivity activity;
    final Share share;
    final ShotMenu.ShotActionListener listener;

    DeleteShotCallback(Navigator navigator, BaseActivity activity, Share share, ShotMenu.ShotActionListener listener) {
        super(navigator);
        this.activity = activity;
        this.share = share;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Response<DeletionResponse> response) {
        DeletionResponse result = response.body();
        // A null message becomes an empty string before it serves as the warning text.
        if (result.getMessage() == null) {
            result.setMessage("");
        }

        if (result.isDeleted()) {
            // The listener is optional on this path.
            if (listener != null) listener.onComplete();
        } else {
            activity.getHelper().showOptionAlert(DialogManager.preDeleteShot,
                    activity.getString(R.string.warning),
                    result.getMessage(),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no),
                    false,
                    new DeleteShotRetryListener(this));
        }
    }
}

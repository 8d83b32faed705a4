/*
 * Provides static entry points for the menus shown on a shot. showShotMenu builds the full action
 * menu: each item starts another screen, hands off to a confirmation flow in the sibling listener
 * classes, or fetches directions. Its items are shown or hidden by ownership, login state, boost
 * eligibility, expiry and WOW count. showPendingShotMenu offers retry and delete for a pending
 * post. Deletion runs through DeleteShotClickListener, DeleteShotConfirmListener, deleteShot and
 * then DeleteShotCallback, which either completes or warns, and on a yes goes through
 * DeleteShotRetryListener to hideShot.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.welmevia.app.FriendsActivity;
import co.welmevia.app.R;
import co.welmevia.app.ReportShotActivity;
import co.welmevia.app.ShotMultiEditActivity;
import co.welmevia.app.WoWedUserListActivity;

import app.actions.AppActions;
import app.actions.BoostRequests;
import app.actions.ShotHelper;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.GeoPoint;
import app.model2.ReactionType;
import app.model2.Share;
import app.model2.WowState;
import app.ui.base.BaseActivity;

import retrofit2.Response;

public class ShotMenu {
    /**
     * Fetches the shot's location from the server and opens a Google Maps directions link to it;
     * the progress indicator shown first is closed in onSuccess.
     */
    private static void showDirections(final BaseActivity activity, Share share) {
        activity.getHelper().showProgress(activity.getString(R.string.please_wait));

        RetrofitClient.getRetrofit().create(ShotApiService.class).getShotDirections(share.getShareId()).enqueue(new ResponseCallback<GeoPoint>(activity) {
            @Override
            public void onSuccess(Response<GeoPoint> response) {
                activity.getHelper().dismissProgress();

                GeoPoint loc = response.body();

                // For lat 52.1 and lon 4.3 the destination parameter reads 52.1,4.3, and the empty
                // path segment leaves a trailing slash after dir.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", loc.getLat() + "," + loc.getLon());

                String url = builder.build().toString();
                timber.log.Timber.d("Directions " + url);

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // The view intent goes to whichever app handles the web link, such as a maps app
                // or a browser.
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Called when a deletion flow finishes.
     */
    public interface ShotActionListener {
        void onComplete();
    }

    public interface PendingShotListener {
        void onRetry();                         // retry the pending post

        void onDelete();
    }

    /**
     * Retry appears only when isFailed is true, while delete always appears. Each item closes the
     * dialog before calling the listener, which must be non-null.
     */
    public static void showPendingShotMenu(final BaseActivity activity, boolean isFailed, final ShotMenu.PendingShotListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View onoff = inflater.inflate(R.layout.layout_menu_pending_shot, null);
        builder.setView(onoff);
        final AlertDialog dialog = builder.create();
        // The transparent window background means only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_retry = onoff.findViewById(R.id.tv_retry);
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onRetry();
            }
        });

        TextView tv_delete = onoff.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDelete();
            }
        });

        tv_retry.setVisibility(isFailed ? View.VISIBLE : View.GONE);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void showShotMenu(final BaseActivity activity, final Share share, final ShotActionListener listener) {
        // Nothing is shown when requireLogin returns false.
        if (!AppActions.requireLogin(activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing inflater service ends the call without showing anything.
        if (inflater == null) {
            return;
        }

        View onoff = inflater.inflate(R.layout.layout_menu_shot, null);
        builder.setView(onoff);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_wows = onoff.findViewById(R.id.tv_show_wows);
        tv_wows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WoWedUserListActivity.startActivityForShare(activity, share);
            }
        });

        TextView tv_forward = onoff.findViewById(R.id.tv_forward);
        tv_forward.setText(activity.getResources().getString(R.string.shotmenu_forward));
        tv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the friends list in selectable mode with the share id, for forwarding.
                dialog.dismiss();
                activity.startActivity(new Intent(activity, FriendsActivity.class)
                        .putExtra("isselectable", true)
                        .putExtra("shareid", share.getShareId()));
            }
        });

        TextView tv_delete = onoff.findViewById(R.id.tv_delete);
        tv_delete.setText(activity.getResources().getString(R.string.shotmenu_delete));
        // Delete and boost go through confirmation dialogs held in separate listener classes,
        // which carry the dialog, activity and share.
        tv_delete.setOnClickListener(new DeleteShotClickListener(dialog, activity, share, listener));

        TextView boost = onoff.findViewById(R.id.tv_boost);
        boost.setText(activity.getResources().getString(R.string.boost));
        boost.setOnClickListener(new BoostShotClickListener(dialog, activity, share));

        TextView tv_report = onoff.findViewById(R.id.tv_report);
        tv_report.setText(activity.getResources().getString(R.string.shotmenu_report));
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ReportShotActivity.startWithShot(activity, share, false);
            }
        });

        TextView tv_edit = onoff.findViewById(R.id.tv_edit);
        tv_edit.setText(activity.getResources().getString(R.string.shotmenu_edit));
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShotMultiEditActivity.start(activity, share);
            }
        });


        TextView tv_share = onoff.findViewById(R.id.tv_share);
        tv_share.setText(activity.getResources().getString(R.string.shotmenu_share));
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppActions.sharePostIfReady(activity, share);
            }
        });

        // The label falls back to 0 when the counts map or its WOW entry is missing.
        String wows = "0";
        if (share.getInteractionCounts() != null && share.getInteractionCounts().get(ReactionType.WOW) != null) {
            wows = share.getInteractionCounts().get(ReactionType.WOW).toString();
        }
        tv_wows.setText(activity.getResources().getString(R.string.shotmenu_wows, wows));

        TextView direction = onoff.findViewById(R.id.tv_getdirections);
        direction.setText(activity.getResources().getString(R.string.shotmenu_show_on_maps));
        // Hidden by default; it appears, and gets a click handler, only when
        // ShotHelper.hasEarthpixOrDirections accepts the share.
        direction.setVisibility(View.GONE);

        if (ShotHelper.hasEarthpixOrDirections(share)) {
            direction.setVisibility(View.VISIBLE);
            direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Directions are fetched only for the owner or when the user's WOW state is
                    // set and not NONE; anyone else gets a warning.
                    if (share.isOwned() || (share.getWow() != null && !share.getWow().equals(WowState.NONE))) {
                        showDirections(activity, share);
                    } else {
                        activity.getHelper().showCancelableAlert(
                                activity.getString(R.string.warning),
                                activity.getString(R.string.you_shot_wow_this_shot_to_get_directions),
                                activity.getString(R.string.ok)
                        );
                    }
                }
            });
        }

        // The WOW item shows only with a count above 0, so a count of 0 hides it even though the
        // label was set.
        if (share.getInteractionCounts() != null && share.getInteractionCounts().get(ReactionType.WOW) != null && share.getInteractionCounts().get(ReactionType.WOW).count > 0) {
            tv_wows.setVisibility(View.VISIBLE);
        } else {
            tv_wows.setVisibility(View.GONE);
        }

        // From here on, each rule may override the visibility set by the rules before it, so their
        // order matters. Owners can edit and delete, and others can only report.
        if (share.isOwned()) {
            tv_edit.setVisibility(View.VISIBLE);
            tv_report.setVisibility(View.GONE);
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            tv_report.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
        }

        // When logged out, wows, forward, delete and edit are hidden whatever ownership said,
        // while report and share stay.
        if (!AppActions.isLoggedIn(activity)) {
            tv_wows.setVisibility(View.GONE);
            tv_forward.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
        }

        // Boost visibility depends only on BoostRequests.canBoost, regardless of ownership or
        // login.
        boost.setVisibility(BoostRequests.canBoost(share) ? View.VISIBLE : View.GONE);

        // An expired shot cannot be reported, even by a non-owner.
        if (share.isExpired()) {
            tv_report.setVisibility(View.GONE);
        }



        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    // deletes the shot on the server, then notifies the listener
    static void hideShot(BaseActivity activity, Share share, ShotActionListener activityListener) {
        // activityListener must be non-null, since onComplete is called on it without a check.
        RetrofitClient.getRetrofit().create(ShotApiService.class).deleteShare(share.getShareId()).enqueue(new ResponseCallback<Void>(activity) {
            @Override
            public void onSuccess(Response<Void> response) {
                activityListener.onComplete();
            }
        });
    }

    /**
     * Asks the server for the shot's pre-delete state rather than deleting it; DeleteShotCallback
     * decides from the reply, and the activity serves as both its navigator and its activity.
     */
    static void deleteShot(final BaseActivity activity, final Share share, final ShotActionListener activityListener) {
        RetrofitClient.getRetrofit().create(ShotApiService.class)
                .getSharePreDelete(share.getShareId()).enqueue(new DeleteShotCallback(activity, activity, share, activityListener));
    }
}

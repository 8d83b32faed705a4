/*
 * Runs moderation actions such as reporting a user or shot, blocking and approving. Each call
 * shows a progress dialog first, and every callback outcome dismisses it before deferring to the
 * base handling. Successes toast and usually finish the host activity. Some also post sticky
 * EventBus events so the friends list or chat reloads, or open the block screen.
 */
package app.actions;

import co.welmevia.app.BlockUserActivity;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.FriendsFragment;
import co.welmevia.app.R;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.Share;
import app.model3.UserProfile;
import app.report.Violations;
import app.ui.base.BaseActivity;

import retrofit2.Response;

public class UserActionHelper{
    /**
     * Serves as the callback host for errors and as the context for dialogs, strings and follow-up
     * screens.
     */
    private BaseActivity host;
    private ShotApiService api;

    public UserActionHelper(BaseActivity host) {
        this.host = host;
        api = RetrofitClient.getRetrofit().create(ShotApiService.class);
    }

    /**
     * Package-visible so other classes in this package can trigger the same friends-list refresh.
     */
    static void notifyChange() {
        postUpdateEvent();
    }

    private void reportUser(UserProfile user, Violations violation) {
        host.getHelper().showProgress(host.getString(R.string.please_wait));
        // Each callback dismisses the progress before the superclass runs, so the dialog goes away
        // on every outcome.
        api.reportBlockUser(user.getId(), violation).enqueue(new ResponseCallback<Void>(host) {
            @Override
            protected void showError(String code, String msg) {
                host.getHelper().dismissProgress();
                super.showError(code, msg);
            }
            @Override
            public void onSuccess(Response response) {
                host.getHelper().dismissProgress();
                host.getHelper().showLongToast(host.getResources().getString(R.string.success));
                notifyChange();
                host.finish();
            }
            @Override
            protected void handleNetworkError(Throwable e) {
                host.getHelper().dismissProgress();
                super.handleNetworkError(e);
            }
        });
    }

    private void blockShare(Share share, Violations violation, final boolean isBlock) {
        host.getHelper().showProgress(host.getString(R.string.please_wait));
        // Sends the share id with a false flag to the shot-report endpoint.
        api.reportShot(share.getShareId(), false, violation).enqueue(new ResponseCallback<Void>(host) {
            @Override
            protected void showError(String code, String msg) {
                host.getHelper().dismissProgress();
                super.showError(code, msg);
            }

            @Override
            public void onSuccess(Response response) {
                host.getHelper().dismissProgress();
                host.getHelper().showLongToast(host.getResources().getString(R.string.success));
                // The host is finished before the block screen opens, but its reference is still
                // used as the launch context.
                host.finish();
                if (isBlock) {
                    BlockUserActivity.launchWithUser(host, share.getUser(), false);
                }
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                host.getHelper().dismissProgress();
                super.handleNetworkError(e);
            }
        });

    }

    /**
     * On success, isBlockAndReport only posts the chat-reload event. Otherwise isBlock refreshes
     * friends and opens the block screen, and if neither is set only the toast shows. The host is
     * finished in every success case.
     */
    private void submitBlockAndNotify(final UserProfile user, final boolean isBlock, Violations violation, final boolean isBlockAndReport) {
        host.getHelper().showProgress(host.getString(R.string.please_wait));
        api.reportUser(user.getId(), false, violation).enqueue(new ResponseCallback<Void>(host) {
            @Override
            protected void showError(String code, String msg) {
                host.getHelper().dismissProgress();
                super.showError(code, msg);
            }

            @Override
            public void onSuccess(Response response) {
                host.getHelper().dismissProgress();
                host.getHelper().showLongToast(host.getResources().getString(R.string.success));
                if (!isBlockAndReport) {
                    if (isBlock) {
                        notifyChange();
                    }
                    if (isBlock) {
                        BlockUserActivity.launchWithUser(host, user, false);
                    }
                }
                if (isBlockAndReport) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ChatActivity.GetMessagesWithUserStickyEvent());
                }
                host.finish();
            }

            @Override
            protected void handleNetworkError(Throwable e) {
                host.getHelper().dismissProgress();
                super.handleNetworkError(e);
            }
        });
    }

    private static void postUpdateEvent() {
        // Sticky, so a FriendsFragment created later still reloads.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FriendsFragment.GetFriendsEvent());
    }

    /**
     * Unlike the report paths, success leaves the host activity open.
     */
    public void approveUser(UserProfile user) {
        host.getHelper().showProgress(host.getString(R.string.please_wait));
        api.approveUser(user.getId()).enqueue(new ResponseCallback<Void>(host) {
            @Override
            protected void showError(String code, String msg) {
                host.getHelper().dismissProgress();
                super.showError(code, msg);
            }
            @Override
            public void onSuccess(Response response) {
                host.getHelper().dismissProgress();
                host.getHelper().showLongToast(host.getResources().getString(R.string.success));
                notifyChange();
            }
            @Override
            protected void handleNetworkError(Throwable e) {
                host.getHelper().dismissProgress();
                super.handleNetworkError(e);
            }
        });
    }

    public void reportUserAction(UserProfile user, Violations data) {
        reportUser(user, data);
    }

    public void submitReport(Share share, Violations data, boolean isBlock) {
        blockShare(share, data, isBlock);
    }

    /**
     * aBoolean becomes the isBlockAndReport flag. It is unboxed, so a null value throws
     * NullPointerException.
     */
    public void submitReportAndChat( final UserProfile user, final boolean isBlock, Violations violation, Boolean aBoolean) {
        submitBlockAndNotify(user, isBlock, violation, aBoolean);
    }
}

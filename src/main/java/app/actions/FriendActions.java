/*
 * Wraps three friend-related server calls, each reporting progress to its own optional listener.
 * Each call first fires that listener's onStart, then enqueues a request on a service created from
 * the shared Retrofit client. The anonymous ResponseCallback routes the result to onSuccess, or
 * lets the base class show the error and then calls onError. Accepting and removing also post a
 * sticky friends-refresh event on success, and each treats one specific server error code as if
 * the request had succeeded. Listeners are set through setters and may be null at any point.
 */
package app.actions;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.ui.base.Navigator;

import co.welmevia.app.FriendsFragment;

public class FriendActions {

    /**
     * These listeners are read when the response arrives, not when the request starts, so swapping
     * or clearing one mid-request changes who hears the result.
     */
    private FriendListener friendListener;
    private FriendRequestListener friendRequestListener;
    private FollowListener followListener;

    public interface FollowListener {
        void onStart();
        void onError();
        void onSuccess();
    }

    public interface FriendListener {
        void onStart();
        void onSuccess();
        void onError();
    }

    public interface FriendRequestListener {
        void onSuccess();
        void onStart();
        void onError();
    }

    private Navigator navigator;

    public FriendActions(Navigator navigator) {
        this.navigator = navigator;
    }

    public void acceptFriend(Long userId) {
        if (friendListener != null)
            friendListener.onStart();
        RetrofitClient.getRetrofit().create(ShotApiService.class).acceptFriend(userId).enqueue(new ResponseCallback<Void>(navigator) {
            @Override
            public void onSuccess(Response<Void> response) {
                handleSuccess();
            }

            @Override
            protected void showError(String errorCode, String description) {
                // ALREADY_FRIENDS means the wanted state already holds, so it takes the success
                // path: refresh event plus onSuccess, and no error is shown.
                if (errorCode.equals("ALREADY_FRIENDS")) {
                    handleSuccess();
                } else {
                    // Any other code gets the base error display first, then the listener's
                    // onError.
                    super.showError(errorCode, description);
                    if (friendListener != null)
                        friendListener.onError();
                }
            }

            private void handleSuccess() {
                // Posted sticky, so a friends-list subscriber that registers after this fires
                // still receives the refresh request.
                EventBus.getDefault().postSticky(new FriendsFragment.GetFriendsEvent());
                if (friendListener != null)
                    friendListener.onSuccess();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // Network failures also end in onError, so a started request still reaches the
                // listener when no server reply arrives.
                super.handleNetworkError(t);
                if (friendListener != null)
                    friendListener.onError();
            }
        });
    }

    public void removeFriend(Long userId) {
        // Removal reports to followListener, not friendListener, so a screen tracking removal has
        // to register through setFollowListener.
        if (followListener != null)
            followListener.onStart();
        RetrofitClient.getRetrofit().create(ShotApiService.class).removeFriend(userId).enqueue(new ResponseCallback<Void>(navigator) {
            @Override
            public void onSuccess(Response<Void> response) {
                handleSuccess();
            }

            @Override
            protected void showError(String errorCode, String description) {
                // NOT_FRIENDS is handled like a completed removal, the same way ALREADY_FRIENDS is
                // handled in acceptFriend.
                if (errorCode.equals("NOT_FRIENDS")) {
                    handleSuccess();
                } else {
                    super.showError(errorCode, description);
                    if (followListener != null)
                        followListener.onError();
                }
            }

            private void handleSuccess() {
                EventBus.getDefault().postSticky(new FriendsFragment.GetFriendsEvent());
                if (followListener != null)
                    followListener.onSuccess();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                if (followListener != null)
                    followListener.onError();
            }
        });
    }

    /**
     * There is no shortcut for an existing state here. Every server error reaches friendRequestListener,
     * and no friend-list refresh is posted.
     */
    public void sendFriendRequest(Long userId) {
        if (friendRequestListener != null)
            friendRequestListener.onStart();
        RetrofitClient.getRetrofit().create(ShotApiService.class).sendFriendRequest(userId).enqueue(new ResponseCallback<Void>(navigator) {
            @Override
            public void onSuccess(Response<Void> response) {
                handleSuccess();
            }

            @Override
            protected void showError(String errorCode, String description) {
                super.showError(errorCode, description);
                if (friendRequestListener != null)
                    friendRequestListener.onError();
            }

            private void handleSuccess() {
                if (friendRequestListener != null)
                    friendRequestListener.onSuccess();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                if (friendRequestListener != null)
                    friendRequestListener.onError();
            }
        });
    }

    public void setFriendListener(FriendListener listener) {
        this.friendListener = listener;
    }

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    public void setFriendRequestListener(FriendRequestListener listener) {
        this.friendRequestListener = listener;
    }

}

/*
 * Passes share updates around the app with local broadcasts. Static helpers send either a changed
 * Share or a deleted share id. fetchAndBroadcastShare first loads the share from the server. An
 * instance registered on a context forwards both kinds of broadcast to one ShotCallback. Intent
 * actions and extra keys on both sides have to match.
 */
package app.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.Share;
import app.ui.base.Navigator;
import app.util.PrefsStore;

import retrofit2.Response;

public class ShareReceiver {
    private Context context;

    public ShareReceiver(Context context) {
        this.context = context;
    }

    /**
     * A null context is ignored silently. The "shareid" key must match what shareIdReceiver reads.
     */
    public static void sendShareIdBroadcast(Context context, Long shareId) {
        if(context == null)
            return;
        Intent intent = new Intent(PrefsStore.SHARE_DELETED_ACTION);
        intent.putExtra("shareid", shareId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendShareBroadcast(Context context, Share share) {
        if(context != null) {
            Intent intent = new Intent(PrefsStore.SHARE_CHANGED_ACTION);
            intent.putExtra("share", share);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Server and network errors are swallowed. A null body is still broadcast, and shareReceiver
     * then drops it.
     */
    public static void fetchAndBroadcastShare(Context context, Long shareId) {
        if(context == null)
            return;
        RetrofitClient.getRetrofit().create(ShotApiService.class)
                .getShare(shareId)
                .enqueue(new ResponseCallback<Share>(null) {
                    @Override
                    protected void showError(String code, String msg) {
                    }
                    @Override
                    public void onSuccess(Response<Share> response) {
                        Share share = response.body();
                        sendShareBroadcast(context, share);
                    }
                    @Override
                    protected void handleNetworkError(Throwable e) {
                    }
                });
    }

    public static void broadcastShare(Navigator host, Share share) {
        if (host != null) {
            ShareReceiver.sendShareBroadcast(host.getContext(), share);
        }
    }

    /**
     * Ignores broadcasts with no Share extra or when no listener is set yet.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Share share = (Share) intent.getSerializableExtra("share");
            if (listener != null && share != null) {
                listener.onShotSelected(share);
            }
        }
    };

    private BroadcastReceiver shareIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as -1, so an id of -1 is treated as absent and never forwarded.
            long shareId = intent.getLongExtra("shareid", -1);
            if (listener != null && shareId != -1) {
                listener.onIdSelected(shareId);
            }
        }
    };

    /**
     * Set only by register. unregister leaves it in place but stops delivery by removing both
     * receivers.
     */
    private ShotCallback listener;

    /**
     * Registers both receivers on the stored context. It must be paired with unregister on the
     * same instance.
     */
    public void register(ShotCallback callback) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver,
                new IntentFilter(PrefsStore.SHARE_CHANGED_ACTION));
        LocalBroadcastManager.getInstance(context).registerReceiver(shareIdReceiver,
                new IntentFilter(PrefsStore.SHARE_DELETED_ACTION));
        this.listener = callback;
    }

    public void unregister() {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shareIdReceiver);
    }
}

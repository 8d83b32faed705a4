/*
 * Handles Firebase Cloud Messaging messages and token refreshes. For a message with a data payload
 * it updates the launcher badge from the "badge" field, posts EventBus events chosen by the
 * "type", "group", "isChain" and "tab" fields so open screens reload chats, comments, tasks, state
 * and notification lists, and shows a system notification when a notification payload is also
 * present. A message with empty data is only logged, even if it carries a notification payload. A
 * new token is stored, its sent flag cleared and a sync to the server started.
 */
package co.welmevia.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.welmevia.app.ChatActivity;
import co.welmevia.app.CommentNotificationsFragment;
import co.welmevia.app.CommentsActivity;
import co.welmevia.app.ConversationListFragment;
import co.welmevia.app.NotificationFragment;
import co.welmevia.app.NotificationPagerFragment;
import co.welmevia.app.R;
import co.welmevia.app.UserTaskFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.app.WowNotificationFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.model.FeedItemType;
import app.model.NotificationEvent;
import app.model.NotificationType;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger;

public class WAFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Always posts with ID 0 and request code 0, so each notification replaces the one before it.
     * Tapping opens WelmeVia with fromNotif set, and FLAG_ONE_SHOT lets the intent fire once.
     */
    private void showNotification(RemoteMessage.Notification notification){
        Intent intent = new Intent(this, WelmeVia.class);
        intent.putExtra("fromNotif", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Only the sound name "coin_sound" sets a sound; any other name leaves the URI null and no
        // sound is set on the builder.
        Uri defaultSoundUri = null;
        if (notification.getSound() != null) {
            if (notification.getSound().equals("coin_sound")) {
                String packageName = getPackageName();
                // Builds an android.resource URI pointing at a raw resource in this app's package.
                String nId = "android.resource://" + packageName + "/2131755008";
                defaultSoundUri = Uri.parse(nId);
            }
        }

        Bitmap icontitlebit = null;
        if (notification.getImageUrl() != null) {
            // submit().get() blocks until the image loads, which works here because
            // onMessageReceived runs off the main thread; on failure the error is logged and the
            // notification is shown without a picture.
            RequestBuilder<Bitmap> imageLoader = Glide.with(this).asBitmap();
            imageLoader.load(notification.getImageUrl());
            FutureTarget<Bitmap> bitmap = imageLoader.submit();
            try {
                icontitlebit = bitmap.get();
            } catch (Exception e) {
                Logger.error(e);
            }
            // Clearing returns the bitmap to Glide, so it is used below only if it has not been
            // recycled.
            Glide.with(this).clear(bitmap);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_wa);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(notification.getBody());
        // 1 is NotificationCompat.PRIORITY_HIGH, which sets the importance of notifications on
        // devices older than Oreo.
        notificationBuilder.setPriority(1);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        if (icontitlebit != null && !icontitlebit.isRecycled()) {
            notificationBuilder.setLargeIcon(icontitlebit);
            NotificationCompat.BigPictureStyle bigPicStyle =
                    new NotificationCompat.BigPictureStyle();
            bigPicStyle.bigPicture(icontitlebit);
            // Passing null hides the large icon in the expanded view, so the image is not shown
            // twice.
            bigPicStyle.bigLargeIcon(null);

            notificationBuilder.setStyle(bigPicStyle);
        }

        if (defaultSoundUri != null) {
            notificationBuilder.setSound(defaultSoundUri);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset its user-set
                // importance, so this can run before every notification.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * A missing or non-numeric "badge" field throws inside the try, only a warning is logged, and
     * the badge stays as it was.
     */
    private void updateBadge(RemoteMessage remoteMessage){
        String badge;
        try {
            badge = remoteMessage.getData().get("badge");
            int badgeInt = Integer.parseInt(badge);
            // Example: "3" shows a badge of 3, while "0" or "-1" removes the badge.
            if (badgeInt > 0) {
                com.github.arturogutierrez.Badges.setBadge(getApplicationContext(), badgeInt);
            }
            else{
                com.github.arturogutierrez.Badges.removeBadge(getApplicationContext());
            }
        } catch (Exception e) {
            Logger.warn("failedToParse Badge!?");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug("onMessageReceived: " + "");
        Logger.debug("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {

            // The badge is updated before any events are posted.
            updateBadge(remoteMessage);

            Logger.debug("Notification Data: " + AppUtils.createGson().toJson(remoteMessage.getData()));
            // Absent fields are null; equalsIgnoreCase(null) is false, so a missing field matches
            // no branch below.
            String type = remoteMessage.getData().get("type");
            String group = remoteMessage.getData().get("group");
            String isChain = remoteMessage.getData().get("isChain");
            String tab = remoteMessage.getData().get("tab");

            // The chat list is always refreshed; the open chat reloads only when its user's id
            // equals the numeric "userid" field, which this branch requires.
            if (NotificationEvent.NEWMESSAGE.name().equalsIgnoreCase(type)) {
                EventBus.getDefault().post(new ConversationListFragment.GetChatsEvent());
                Long userId = Long.valueOf(remoteMessage.getData().get("userid"));
                if (ChatActivity.currentUser != null) {
                    if (userId.equals(ChatActivity.currentUser.getId())) {
                        EventBus.getDefault().post(new ChatActivity.GetMessagesWithUserEvent());
                    }
                }
            }

            if (NotificationEvent.SHARECOMMENTED.name().equalsIgnoreCase(type) ||
                    NotificationEvent.COMMENTCOMMENTED.name().equalsIgnoreCase(type)) {
                // Posted only while the comments screen is resumed; as a sticky event it stays for
                // a subscriber that registers afterwards.
                if (CommentsActivity.isResumed) {
                    EventBus.getDefault().postSticky(new CommentsActivity.RefreshDataEvent());
                }
            }

            // These checks are not exclusive, so one message can hit several of them. Example:
            // group "TASK" with isChain "true" calls postStateEvents once and posts
            // LoadUserTaskEvent twice.
            if (FeedItemType.SHOTCOIN.name().equalsIgnoreCase(group)
                    || NotificationEvent.WOW_GIFT.name().equalsIgnoreCase(type)) {
                AppActions.postStateEvents();
            }

            if (FeedItemType.TASK.name().equalsIgnoreCase(group)) {
                AppActions.postStateEvents();
                EventBus.getDefault().postSticky(new UserTaskFragment.LoadUserTaskEvent());
            }

            // Matching ignores case, so "TRUE" also starts the chain.
            if ("true".equalsIgnoreCase(isChain)) {
                EventBus.getDefault().postSticky(new WelmeVia.TriggerTaskEvent());
                EventBus.getDefault().postSticky(new UserTaskFragment.LoadUserTaskEvent());
            }

            // Unlike type and group, tab is compared case-sensitively; a MESSAGE tab posts no
            // extra event.
            if (NotificationType.NOTIFICATION.name().equals(tab)) {
                EventBus.getDefault().postSticky(new NotificationFragment.GeneralNotificationsEvent());
            } else if (NotificationType.WOW.name().equals(tab)){
                EventBus.getDefault().postSticky(new WowNotificationFragment.GeneralNotificationsEvent());
            } else if (NotificationType.COMMENT.name().equals(tab)) {
                EventBus.getDefault().postSticky(new CommentNotificationsFragment.CommentNotificationsEvent());
            } else if (NotificationType.MESSAGE.name().equals(tab)){

            }
            // Sent for every data message: counts are refreshed for current subscribers only,
            // while the sticky user notification event also reaches later ones.
            EventBus.getDefault().post(new NotificationPagerFragment.GetCountsEvent());
            EventBus.getDefault().postSticky(new WelmeVia.UserNotificationEvent());

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Logger.debug("Notification Title: " + remoteMessage.getNotification().getTitle());
                Logger.debug("Notification Message: " + remoteMessage.getNotification().getBody());

                Logger.debug("Message Notification Body: " + AppUtils.createGson().toJson(remoteMessage.getNotification()) + remoteMessage.getMessageType());
                // The notification is shown only after all events are posted, and only for
                // messages that also carry data.
                showNotification(remoteMessage.getNotification());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.debug("---- onNewToken");
        // The token is stored first, then the sent flag is cleared, and only then is the sync
        // started.
        PrefsStore.saveDeviceToken(token, getApplicationContext());
        ConfigPrefs.clearDeviceTokenSent(getApplicationContext());
        ApiRequests.syncPushToken(getApplicationContext());
    }
}

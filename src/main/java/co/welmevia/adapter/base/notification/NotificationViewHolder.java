/*
 * Binds one notification to a list row: the avatar or group icon, time, read background, media
 * thumbnail, accept/reject panel, server-defined action buttons, and a formatted message with bold
 * arguments, keyword spans and a URL span. Each tappable view gets a NotificationClickBinder,
 * which stores the notification as a view tag and forwards clicks to an overridden onAction. A new
 * binder replaces the view's click listener, so bind attaches general handlers first and type- and
 * group-specific ones later. Many handlers call markRead, which flags the notification and makes
 * the owning adapter rebind. Action buttons go through selectButton, which styles the choice at
 * once and hands it to ActionRouter; the callback then hides or restores the other buttons.
 */
package co.welmevia.adapter.base.notification;

import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.action.Action;
import app.model.notification.Notification2;
import app.model.notification.NotificationKeyword;
import app.actions.ActionRouter;
import app.actions.AppActions;
import app.image.ImageHelper;
import app.model.FeedItemType;
import app.model.NotificationEvent;
import app.model2.Share;
import app.model3.FollowStatus;
import app.model3.FriendStatus;
import app.model3.UserProfile;
import app.util.TypefaceSpan;
import app.util.AppFonts;
import app.util.AppUtils;
import app.util.DateUtils2;
import app.util.PrefsStore;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.CommentsActivity;
import co.welmevia.app.R;
import co.welmevia.app.TimelineOfPoiActivity;
import co.welmevia.app.WelmeVia;
import co.welmevia.app.WoWedUserListActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds row views found once in the constructor; bind repopulates all of them for each
 * notification, and onRecycle drops the loaded images.
 */
public class NotificationViewHolder extends NotificationAdapter {

    RelativeLayout notificationLayout;
    TextView notifText, timeTxt;
    ImageView mediaImage;
    CircleImageView userImage, userImage2, userImage3;
    TextView titleText;
    /**
     * answerLayout is the accept/reject panel, shown only for pending friend and POI follow
     * requests. buttonsLayout is emptied and refilled with one inflated Button per server action
     * on every bind, so child index i always matches action i.
     */
    LinearLayout answerLayout, buttonsLayout;
    Button acceptButton;
    Button rejectButton;

    /**
     * Ties a view to a notification: the constructor stores the notification under the view's own
     * id as tag key and registers itself as click listener. Subclasses override onAction with the
     * behaviour for that view.
     */
    private class NotificationClickBinder implements View.OnClickListener {
        private View target;

        public NotificationClickBinder(View target, final Notification2 notification) {
            this.target = target;
            // setTag with an int key needs a resource id, which the view's R.id value is. onClick
            // reads the same key back through v.getId(), and bind later checks this tag to see
            // whether notifText already has a binder.
            target.setTag(target.getId(), notification);
            // This replaces any listener set earlier on the view, so when several binders target
            // the same view, the one created last is the one that runs.
            target.setOnClickListener(this);
        }

        public void onClick(View v) {

            Notification2 notif = (Notification2) target.getTag(v.getId());
            // Ignore clicks that only end a text selection
            if (v instanceof  TextView) {
                TextView textView = (TextView) v;
                // Both ends at -1 means the TextView holds no selection, which is the case for a
                // plain tap.
                if (textView.getSelectionStart() == -1 && textView.getSelectionEnd() == -1) {
                    onAction(notif);
                }
            } else {
                onAction(notif);

            }

        }

        /**
         * No-op by default; the anonymous subclasses in bind supply the behaviour. The group
         * handlers that call super.onAction get nothing extra from it.
         */
        public void onAction(Notification2 notif) {
        }
    }

    /**
     * Looks up every row view once, so bind and the click handlers reuse the references instead of
     * searching the view tree on each bind.
     */
    public NotificationViewHolder(View v) {
        super(v);
        RelativeLayout notifDetail = (RelativeLayout) v.findViewById(R.id.rl_notif_detail );
        notificationLayout = (RelativeLayout) v.findViewById(R.id.rl_notification );
        notifText = (TextView) v.findViewById(R.id.tv_notif_text);
        timeTxt = (TextView) v.findViewById(R.id.tv_notif_time);
        mediaImage = (ImageView) v.findViewById(R.id.iv_media_notif);
        userImage = (CircleImageView) v.findViewById(R.id.iv_user_notif);
        userImage2 = (CircleImageView) v.findViewById(R.id.iv_user_notif2);
        userImage3 = (CircleImageView) v.findViewById(R.id.iv_user_notif3);
        titleText = (TextView) v.findViewById(R.id.tv_title_notif);
        answerLayout = (LinearLayout) v.findViewById(R.id.ll_answer_notif);
        buttonsLayout = (LinearLayout) v.findViewById(R.id.ll_notification_buttons);
        acceptButton = (Button) v.findViewById(R.id.btn_accept_notif);
        rejectButton = (Button) v.findViewById(R.id.btn_reject_notif);

    }

    /**
     * Logs navigation from the current screen to the wallet and marks the notification read, so
     * its row rebinds with the read background. It then opens the wallet screen.
     */
    private void openWallet(Notification2 notification) {
        Analytics.navigate(getActivity().getViewName(), ViewName.Wallet);
        markRead(notification);
        AppActions.openWallet(getActivity());
    }

    /**
     * Shows up to three user avatars, and only the first three users are ever shown. With a null
     * or empty user list it falls back to the profile held in PrefsStore.
     */
    private void showAvatars(final Notification2 notification) {
        if (notification.getUsers() == null || notification.getUsers().isEmpty()) {
            showDefaultAvatar();
            return;
        }
        List<UserProfile> users = notification.getUsers();

        // Slots are loaded in ascending order because loadAvatar(0) hides slots 2 and 3 and
        // loadAvatar(1) hides slot 3. For example, two users end with slots 1 and 2 visible and
        // slot 3 gone; three users end with all three visible.
        if (users.size() == 1) {
            loadAvatar(notification.getUsers().get(0), 0);
        } else if (users.size() == 2) {
            loadAvatar(notification.getUsers().get(0), 0);
            loadAvatar(notification.getUsers().get(1), 1);
        } else if (users.size() >= 3) {
            loadAvatar(notification.getUsers().get(0), 0);
            loadAvatar(notification.getUsers().get(1), 1);
            loadAvatar(notification.getUsers().get(2), 2);
        }

    }

    /**
     * Styles the button at position for one of three states. Null isSelected means unanswered:
     * visible, grey and clickable. True means the chosen answer: disabled, blue background, white
     * text. False means a passed-over alternative: disabled and grey, and also hidden when hide is
     * true. bind passes hide true, so an answered notification shows only its chosen button;
     * selectButton passes false, so alternatives stay visible until the action succeeds.
     */
    private void styleButton(int position, Boolean isSelected, boolean hide) {

        Button button = getButton(position);
        if (isSelected != null) {
            button.setClickable(false);
            button.setEnabled(false);
            if (isSelected) {
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_border_blue));
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_border_grey));
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.timeline_like_dislike_comment_count_isliked));
                if (hide) {
                    button.setVisibility(View.GONE);
                }
            }
        } else {
            // The unanswered state sets visibility back explicitly because an earlier answered
            // state may have hidden this button.
            button.setVisibility(View.VISIBLE);
            button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_border_grey));
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.timeline_like_dislike_comment_count_isliked));
            button.setClickable(true);
            button.setEnabled(true);
        }
    }

    /**
     * position indexes buttonsLayout children, so the button must already be added before its text
     * is set.
     */
    private void setButtonText(int position, String text) {
        Button button = getButton(position);
        button.setText(text);
    }

    /**
     * Builds the styled message in order: substitute local args into the template, bold each
     * argument, make followed keywords tappable for an info dialog, link one app URL, and set the
     * result on notifText.
     */
    private void setNotificationText(final Notification2 notification) {

        String notificationMessageStr = notification.getMessage();
        List<String> args = notification.getLocalArgs();
        com.binaryfork.spanny.Spanny notificationMessage = null;
        // Web autolinking is on only when the message mentions the app's site. Both properties are
        // set on every bind so a setting from a previous notification does not carry over.
        boolean isUrl = notificationMessageStr != null && notificationMessageStr.contains("https://www.welmevia.co");
        notifText.setLinksClickable(isUrl);
        notifText.setAutoLinkMask(isUrl ? Linkify.WEB_URLS : 0);
        // Template placeholders {0}, {1}, ... become positional specifiers %1$s, %2$s, ... so
        // String.format can fill them. For example, "{0} shared {1}" with args ["X", "Y"] becomes
        // "%1$s shared %2$s" and then "X shared Y".
        if (args != null && args.size() > 0) {
            for (int i = 0; i < args.size(); i++) {

                String argPicker = "{" + i + "}";
                String argReplacementStr = "%" + (i + 1) + "$s";

                notificationMessageStr = notificationMessageStr.replace(argPicker, argReplacementStr);
            }

            notificationMessageStr = String.format(notificationMessageStr, args.toArray(new String[args.size()]));
            notificationMessage = new com.binaryfork.spanny.Spanny(notificationMessageStr);

            // Each non-empty argument's text is searched in the formatted message and given a bold
            // typeface span. Null or empty arguments are skipped since they have nothing to match.
            for (int i = 0; i < args.size(); i++) {

                if (args.get(i) != null && !args.get(i).isEmpty())

                    notificationMessage.findAndSpan(args.get(i), new com.binaryfork.spanny.Spanny.GetSpan() {
                        @Override
                        public Object getSpan() {
                            return new TypefaceSpan(AppFonts.getInstance(getActivity()).sfBold);
                        }

                    });
            }
        }

        // Without args the raw message is used unchanged, so any {n} placeholder in it stays as
        // written.
        if (notificationMessage == null) {
            notificationMessage = new com.binaryfork.spanny.Spanny(notificationMessageStr);
        }

        // Each keyword from the adapter's following list becomes a ClickableSpan that opens an
        // info dialog with the keyword's description and image. LinkMovementMethod, which
        // ClickableSpan needs in order to receive taps, is installed where the span is produced.
        for (NotificationKeyword keyword : getAdapter().getFollowingList()) {
            notificationMessage.findAndSpan(keyword.getKeyword(), new com.binaryfork.spanny.Spanny.GetSpan() {
                @Override
                public Object getSpan() {
                    notifText.setMovementMethod(LinkMovementMethod.getInstance());
                    return new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            getActivity().getHelper().showInfoDialog(keyword.getKeyword(),
                                    keyword.getDescription(),
                                    getActivity().getString(R.string.ok), keyword.getImage());
                        }
                    };
                }

            });
        }
        // findAppUrl runs on the formatted string, so a URL supplied through an argument is found
        // as well; the matched text gets a URLSpan for that address.
        final String url = AppUtils.findAppUrl(notificationMessageStr);
        if (url != null) {
            notificationMessage.findAndSpan(url, new com.binaryfork.spanny.Spanny.GetSpan() {
                @Override
                public Object getSpan() {
                    return new URLSpan(url);
                }
            });
        }
        notifText.setText(notificationMessage);
    }

    /**
     * Returns the child at position cast to Button. It relies on bind filling buttonsLayout with
     * only Buttons, in the same order as notification.getButtons().
     */
    private Button getButton(int position) {
        return (Button) buttonsLayout.getChildAt(position);
    }

    /**
     * Used when the notification lists no users: hides the second and third slots and loads the
     * profile stored in PrefsStore into the first.
     */
    private void showDefaultAvatar() {
        userImage2.setVisibility(View.GONE);
        userImage3.setVisibility(View.GONE);
        ImageHelper.loadProfile(PrefsStore.getUser(getActivity()), userImage);
    }

    /**
     * Picks the image slot for atPosition and sets visibility for the later slots. 0 hides slots 2
     * and 3, 1 shows 2 and hides 3, and 2 shows 3 only. Any other position falls back to the first
     * slot without changing visibility.
     */
    private void loadAvatar(UserProfile user, int atPosition) {
        ImageView imageView = userImage;
        if (atPosition == 0) {
            imageView = userImage;
            userImage2.setVisibility(View.GONE);
            userImage3.setVisibility(View.GONE);
        } else if (atPosition == 1) {
            imageView = userImage2;
            userImage2.setVisibility(View.VISIBLE);
            userImage3.setVisibility(View.GONE);
        } else if (atPosition == 2) {
            imageView = userImage3;
            userImage3.setVisibility(View.VISIBLE);
        }
        ImageHelper.loadProfile(user, imageView);
    }

    /**
     * Flags the notification read and notifies the whole adapter, so the row is rebound and bind
     * paints the read background.
     */
    private void markRead(Notification2 notification) {
        notification.setRead(true);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Records the choice at once: flags only the chosen action, styles it selected and the rest
     * unselected but still visible. It then passes the chosen Action and its index to
     * ActionRouter.
     */
    private void selectButton(Notification2 notification, final int selectedPosition) {
        for (int i = 0; i < notification.getButtons().size(); i++) {
            Action button = notification.getButtons().get(i);
            button.setFlagged(i == selectedPosition);

            styleButton(i, i == selectedPosition, false);
        }
        ActionRouter.handleNotificationAction(getActivity(), notification.getButtons().get(selectedPosition), notification, selectedPosition, new ActionRouter.ActionCallback() {
            @Override
            public void onSuccess() {
                // On success only the chosen button remains. The others are hidden rather than
                // removed, so buttonsLayout indexes keep matching the actions until the next bind
                // rebuilds the row.
                for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
                    if (i != selectedPosition) {
                        buttonsLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure() {
                // On failure every button returns to the unanswered state and each flag is reset
                // to null, which later binds also treat as unanswered.
                for (int i = 0; i < notification.getButtons().size(); i++) {
                    styleButton(i, null, false);
                    notification.getButtons().get(i).setFlagged(null);
                }
            }
        });
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Notification2> items, int position) {
        super.bind(holder, items, position);
        final Notification2 notification = items.get(holder.getAdapterPosition());
        // Marks the holder non-recyclable, so RecyclerView does not hand this row's views to
        // another item.
        holder.setIsRecyclable(false);

        // Fixed-icon groups show a single drawable in the first slot and hide the other two;
        // SHOTCOIN and TASK share the same drawable. All other groups show user avatars.
        if (notification.getGroup() == FeedItemType.WARNING) {
            userImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.notif_warning));
            userImage2.setVisibility(View.GONE);
            userImage3.setVisibility(View.GONE);
        } else if (notification.getGroup() == FeedItemType.LOGO) {
            userImage.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_launcher_wa));
            userImage2.setVisibility(View.GONE);
            userImage3.setVisibility(View.GONE);
        } else if (notification.getGroup() == FeedItemType.SHOTCOIN) {
            userImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.shotcoin));
            userImage2.setVisibility(View.GONE);
            userImage3.setVisibility(View.GONE);
        } else if (notification.getGroup() == FeedItemType.TASK) {
            userImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.shotcoin));
            userImage2.setVisibility(View.GONE);
            userImage3.setVisibility(View.GONE);
        } else {
            showAvatars(notification);
        }
        // A missing date hides the time view. Otherwise the view is shown again, because an
        // earlier bind may have hidden it.
        if(notification.getNotificationDate() == null){
            timeTxt.setVisibility(View.GONE);
        }
        else {
            timeTxt.setVisibility(View.VISIBLE);
            timeTxt.setText(DateUtils2.formatTimestamp(notification.getNotificationDate()));
        }
        // Unread notifications get the selected_items background and read ones white; markRead
        // depends on this line running in its rebind.
        notificationLayout.setBackgroundColor(getActivity().getResources().getColor(notification.isRead() ? R.color.white : R.color.selected_items));
        // The thumbnail comes from the notification's single share and is hidden when there is
        // none, though some message types below force it visible again.
        if (notification.getShare() != null) {
            ImageHelper.loadFirstThumbnailImage(notification.getShare(), mediaImage);
            mediaImage.setVisibility(View.VISIBLE);
        } else {
            mediaImage.setVisibility(View.GONE);
        }

        // The accept/reject panel appears only for a friend request not yet at FRIEND status, or a
        // POI follow request not yet at FOLLOWING status.
        if ((notification.getType() == NotificationEvent.FRIENDREQUEST && notification.getFriendship().getFriendStatus() != FriendStatus.FRIEND) || (notification.getType() == NotificationEvent.POIFOLLOWREQUEST && notification.getFollow().getFollowStatus() != FollowStatus.FOLLOWING)) {
            answerLayout.setVisibility(View.VISIBLE);
        } else {
            answerLayout.setVisibility(View.GONE);
        }

        // One Button is added per Action. It is added to buttonsLayout before setButtonText and
        // styleButton because both find it by child index. hide is true here, so once a choice is
        // stored only the chosen button stays visible.
        List<Action> buttons = notification.getButtons();
        buttonsLayout.removeAllViews();
        if (buttons != null) {
            int numOfButtons = buttons.size();
            if (numOfButtons > 0) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < numOfButtons; i++) {
                // Inflating with attachToRoot false uses buttonsLayout only for layout params; the
                // next addView attaches the button.
                Button button = (Button) getActivity().getLayoutInflater().inflate(R.layout.item_notification_button_layout, buttonsLayout, false);
                buttonsLayout.addView(button);
                setButtonText(i, buttons.get(i).getText());
                styleButton(i, buttons.get(i).getFlagged(), true);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }

        // Each avatar slot opens the profile of the user at the same index, and does nothing when
        // the list has fewer users than the slot number.
        new NotificationClickBinder(userImage, notification) {
            @Override
            public void onAction(Notification2 notification) {
                if (notification.getUsers() == null || notification.getUsers().size() < 1) {
                    return;
                }
                Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
                AppActions.openUserProfile(notification.getUsers().get(0), getActivity());
            }
        };

        new NotificationClickBinder(userImage2, notification) {
            @Override
            public void onAction(Notification2 notification) {
                if (notification.getUsers() == null || notification.getUsers().size() < 2) {
                    return;
                }
                Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
                AppActions.openUserProfile(notification.getUsers().get(1), getActivity());
            }
        };

        new NotificationClickBinder(userImage3, notification) {
            @Override
            public void onAction(Notification2 notification) {
                if (notification.getUsers() == null || notification.getUsers().size() < 3) {
                    return;
                }
                Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
                AppActions.openUserProfile(notification.getUsers().get(2), getActivity());
            }
        };
        // Tapping the thumbnail logs the navigation and opens the post pager on the notification's
        // share list, starting at the first share's id.
        new NotificationClickBinder(mediaImage, notification) {
            @Override
            public void onAction(Notification2 notification) {
                Analytics.navigate(getActivity().getViewName(), ViewName.MediaDetail);
                List<Share> list = notification.getShares();
                AppActions.openPostPager(getActivity(), list, list.get(0).getShareId(), "7876899");

            }
        };

        // Accept marks the notification read, then calls the adapter's accept method matching the
        // request type; other types do nothing further.
        new NotificationClickBinder(acceptButton, notification) {
            @Override
            public void onAction(Notification2 notification) {
                markRead(notification);
                if (notification.getType() == NotificationEvent.POIFOLLOWREQUEST) {
                    getAdapter().acceptFollowRequest(notification);
                } else if (notification.getType() == NotificationEvent.FRIENDREQUEST) {
                    getAdapter().acceptFriendRequest(notification);
                }
            }
        };
        // Reject calls the adapter's reject method for POI follow requests and friend requests
        // only.
        new NotificationClickBinder(rejectButton, notification) {
            @Override
            public void onAction(Notification2 notification) {
                if (notification.getType() == NotificationEvent.POIFOLLOWREQUEST) {
                    getAdapter().rejectFollowRequest(notification);
                } else if (notification.getType() == NotificationEvent.FRIENDREQUEST) {
                    getAdapter().rejectFriendRequest(notification);
                }
            }
        };

        // Each action button gets its own binder; the index is copied into a final local so the
        // anonymous class can capture it, and a tap runs selectButton for that index.
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {

            final int index = i;
            new NotificationClickBinder(buttonsLayout.getChildAt(index), notification) {
                @Override
                public void onAction(Notification2 notification) {
                    selectButton(notification, index);
                }
            };
        }
        // setNotificationText works on the message text, so it runs only when a message exists.
        if (notification.getMessage() != null) {
            setNotificationText(notification);
        }

        if (notification.getType() != null) {
            // TITLE notifications act as section headers: only the title view shows and the
            // notification body is hidden. Every other type shows the body and hides the title.
            titleText.setVisibility(notification.getType().equals(NotificationEvent.TITLE) ? View.VISIBLE : View.GONE);
           notificationLayout.setVisibility(notification.getType().equals(NotificationEvent.TITLE) ? View.GONE : View.VISIBLE);
            switch (notification.getType()) {
                case TITLE:
                    // The header uses R.string.neww at position 0 and R.string.older at every
                    // other position.
                    titleText.setText(position == 0 ? getActivity().getString(R.string.neww) : getActivity().getString(R.string.older));
                    break;
                // Type cases bind notifText to a destination screen, and most mark the
                // notification read first. A type without a case gets no notifText binder from
                // this switch, leaving it to the group checks below.
                case SHAREINTERACTED:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            WoWedUserListActivity.startActivityForShare(getActivity(), notification.getShare());
                        }
                    };
                    // Forces the thumbnail visible for this type, even when no share was found
                    // above.
                    mediaImage.setVisibility(View.VISIBLE);
                    break;
                case SHARECOMMENTED:
                case COMMENTCOMMENTED:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            if (notification.getShare() != null) {
                                // Opens the comments screen for the share's id; a missing share
                                // shows a not-found error dialog instead.
                                CommentsActivity.launchWithShareId(getActivity(), notification.getShare().getShareId(), "7876899");
                            } else {
                                getActivity().getHelper().showMessageDialog(getActivity().getString(R.string.error),
                                        getActivity().getString(R.string.err_not_found),
                                        getActivity().getString(R.string.ok));
                            }
                        }
                    };
                    mediaImage.setVisibility(View.VISIBLE);
                    break;
                case SHAREFORWARDED:
                case SHOT_WOWED:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            if (notification.getShare() != null) {
                                Analytics.navigate(getActivity().getViewName(), ViewName.MediaDetail);
                                List<Share> list = notification.getShares();
                                AppActions.openPostPager(getActivity(), list, list.get(0).getShareId(), "7876899");
                            } else {
                                getActivity().getHelper().showMessageDialog(getActivity().getString(R.string.error),
                                        getActivity().getString(R.string.err_not_found),
                                        getActivity().getString(R.string.ok));
                            }
                        }
                    };
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            WoWedUserListActivity.startActivityForShare(getActivity(), notification.getShare());
                        }
                    };
                    mediaImage.setVisibility(View.VISIBLE);
                    break;
                case NEWMESSAGE:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            // The navigation is logged from the Notification view name rather than
                            // the activity's own, and the chat opens with the first listed user's
                            // id.
                            Analytics.navigate(ViewName.Notification, ViewName.ChatDetail);
                            ChatActivity.startWithUserId(getActivity(), notification.getUsers().get(0).getId());
                        }
                    };
                    break;
                case POIFOLLOWREQUEST:
                case POIFOLLOWACCEPTED:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            // The POI id comes from the follow record; without one, an error
                            // dialog says the POI could not be fetched.
                            if (notification.getFollow() != null) {
                                TimelineOfPoiActivity.launch(getActivity(), notification.getFollow().getPoi().getPoiId());
                            } else {
                                getActivity().getHelper().showMessageDialog(getActivity().getString(R.string.error),
                                        getActivity().getString(R.string.err_poi_not_fetched),
                                        getActivity().getString(R.string.ok));
                            }

                        }
                    };
                    break;
                case POIFORWARDED:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            // POIFORWARDED carries its POI id directly on the notification instead
                            // of in a follow record.
                            if (notification.getPoiId() != null) {
                                TimelineOfPoiActivity.launch(getActivity(), notification.getPoiId());
                            } else {
                                getActivity().getHelper().showMessageDialog(getActivity().getString(R.string.error),
                                        getActivity().getString(R.string.err_poi_not_fetched),
                                        getActivity().getString(R.string.ok));
                            }

                        }
                    };
                    break;
                case INVITEEREGISTERED:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            // Logs the navigation and opens the first listed user's profile.
                            Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
                            AppActions.openUserProfile(notification.getUsers().get(0), getActivity());
                        }
                    };
                    break;
                case FRIENDREQUEST:
                case FRIENDACCEPTED:
                case REGISTREDTHINVITATION:
                case INVITEEADDEDPROFILEPHOTO:
                case INVITEECOMPLETEDPROFILE:
                case INVITEEREACHEDLEVEL2:
                    new NotificationClickBinder(notifText, notification) {
                        @Override
                        public void onAction(Notification2 notification) {
                            // Returns before markRead when there is no user, so in that case the
                            // notification stays unread.
                            if (notification.getUsers() == null || notification.getUsers().size() <= 0) {
                                return;
                            }
                            markRead(notification);
                            Analytics.navigate(getActivity().getViewName(), ViewName.UserProfile);
                            AppActions.openUserProfile(notification.getUsers().get(0), getActivity());
                        }
                    };
                    break;
                case TASK_COMPLETED:
                    new NotificationClickBinder(notifText, notification){
                        @Override
                        public void onAction(Notification2 notification) {
                            markRead(notification);
                            // Posts an OpenMenuTabEvent for the TASK tab on the default EventBus;
                            // subscribers to that event perform the tab switch.
                            EventBus.getDefault().post(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.TASK));
                        }
                    };
                    break;

            }
        }
        // Group handlers run after the type switch, so for SHOTCOIN and TASK the avatar binder
        // here replaces the profile-opening one set earlier. notifText is bound only while its tag
        // under its own id is null, meaning no binder has stored a notification on it.
        if (notification.getGroup() == FeedItemType.SHOTCOIN) {
            new NotificationClickBinder(userImage, notification) {
                @Override
                public void onAction(Notification2 notification) {
                    super.onAction(notification);
                    openWallet(notification);
                }
            };
            if (notifText.getTag(notifText.getId()) == null) {
                new NotificationClickBinder(notifText, notification) {
                    @Override
                    public void onAction(Notification2 notification) {
                        super.onAction(notification);
                        openWallet(notification);
                    }
                };

            }

        } else if(notification.getGroup() == FeedItemType.TASK){
            new NotificationClickBinder(userImage, notification) {
                @Override
                public void onAction(Notification2 notification) {
                    super.onAction(notification);
                    EventBus.getDefault().post(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.TASK));
                 }
            };
            if (notifText.getTag(notifText.getId()) == null) {
                new NotificationClickBinder(notifText, notification) {
                    @Override
                    public void onAction(Notification2 notification) {
                        super.onAction(notification);
                        EventBus.getDefault().post(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.TASK));
                     }
                };
            }
        } else if (notification.getGroup() == FeedItemType.CHALLENGE) {
            // CHALLENGE rows open the challenge's media detail when tapped, but only when the
            // notification carries values with a challenge id.
            if (notifText.getTag(notifText.getId()) == null) {
                new NotificationClickBinder(notifText, notification) {
                    @Override
                    public void onAction(Notification2 notification) {
                        if (notification.getValues() == null || notification.getValues().getChallengeId() == null) {
                            return;
                        }
                        AppActions.openMediaDetail(getActivity(), notification.getValues().getChallengeId());
                    }
                };

            }
        }


    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        mediaImage.setImageDrawable(null);
        userImage.setImageDrawable(null);
        userImage2.setImageDrawable(null);
        userImage3.setImageDrawable(null);
    }
}

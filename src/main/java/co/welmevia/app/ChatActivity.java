/*
 * Shows one direct-message conversation with another user: it loads messages page by page, sends
 * new ones, lets the user select messages to copy, share or delete, and offers accept, block or
 * report for a first-contact chat. onCreate reads the intent extras and resolves the other user,
 * fetching the profile when only an id was given. It also resolves the chat id, fetching chat info
 * when none was passed or when opened from a notification, and then loads the newest page; pulling
 * down loads older pages, using the oldest loaded message id as cursor. The public static
 * currentUser slot is pointed at this screen's chatUser on resume and cleared on destroy only if
 * it still refers to it. Each request's callbacks toggle the top progress bar, which also gates
 * the send button. Leaving through back marks the chat read, posts a sticky
 * ConversationListFragment.GetChatsEvent and returns the chat id and a change flag.
 */
package co.welmevia.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.welmevia.adapter.ChatAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;

import com.vanniktech.emoji.EmojiEditText;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.model.Chat2;
import app.model.ChatMessageNotice;
import app.model.Message;
import app.model.MessageRequest;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.util.AppFonts;
import app.util.TypefaceSpan;

import lib.text.span.ClickableText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ChatActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Only drives the remaining-characters counter in the text watcher; nothing here blocks
     * sending longer text.
     */
    private static final int MAX_MESSAGE_LENGTH = 300;
    private ShotApiService chatApi;
    /**
     * Mirrors the adapter's list after each load or delete, oldest first; element 0 gives the
     * cursor for older pages, and its ids are matched against the adapter's selection for copy,
     * share and delete.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * -1 means no chat is known yet; loading, deleting and marking read are skipped until
     * fetchChatInfo or a sent message's response supplies an id.
     */
    private long chatId = -1;
    private long userId = -1;
    /**
     * Holds the profile this screen chats with; send and report read the recipient from here, so
     * it must be set before those run.
     */
    public static UserProfile currentUser;
    /**
     * This instance's own reference to the other user, used to restore the static slot and to tell
     * whether the slot still belongs to this screen.
     */
    private UserProfile chatUser;
    private ChatAdapter chatAdapter;
    /**
     * True while the other user is not yet accepted; it shows the accept/block/report bar and is
     * passed to the report screen.
     */
    private Boolean firstDm = false;
    /**
     * When set, onCreate fetches chat info again even though a chat id came with the intent.
     */
    private Boolean isFromNotification = false;
    /**
     * Returned to the caller as "isChange"; set after a successful send, an accept or reject, or
     * the sticky reload event.
     */
    private boolean chatChanged = false;
    RecyclerView recyclerViewChat;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBarTop;
    LinearLayoutManager layoutManager;

    private EmojiEditText messageEditText;
    private LinearLayout sendChatLayout;
    TextView reportTextView, blockTextView, addToContactsTextView;
    private TextView charCountTextView,
            sendChatTextView, titleTextView, warningTextView, selectedItemCountTextView;
    LinearLayout acceptRejectLayout;
    private LinearLayout editLayout;
    private ImageView editImageView;
    private ImageView deleteImageView;
    private ImageView backImageView, shareImageView, copyImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setViewName(ViewName.ChatDetail);
        //Create api object
        chatApi = RetrofitClient.getRetrofit().create(ShotApiService.class);

        //Get views
        messageEditText = findViewById(R.id.et_chat);
        messageEditText.setHint(getResources().getString(R.string.write_message));
        // Keeps the send button and the remaining-characters counter in step with the typed text.
        messageEditText.addTextChangedListener(textWatcher);
        sendChatLayout = findViewById(R.id.linearLayoutSendChat);
        // Send, report, block and add-to-contacts all route through this activity's onClick, which
        // switches on the view id.
        sendChatLayout.setOnClickListener(this);
        acceptRejectLayout = findViewById(R.id.linearlayoutAcceptReject);
        reportTextView = findViewById(R.id.textviewReport);
        reportTextView.setText(getResources().getString(R.string.report_spam));
        reportTextView.setOnClickListener(this);
        blockTextView = findViewById(R.id.textviewBlock);
        blockTextView.setText(getResources().getString(R.string.block));
        blockTextView.setOnClickListener(this);
        addToContactsTextView = findViewById(R.id.textviewAddtoContacts);
        addToContactsTextView.setText(getResources().getString(R.string.add_to_contacts));
        addToContactsTextView.setOnClickListener(this);
        progressBarTop = findViewById(R.id.progressBarTop);
        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The adapter owns both the displayed messages and the set of selected message ids used by
        // the edit bar.
        chatAdapter = new ChatAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewChat.setAdapter(chatAdapter);
        recyclerViewChat.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to load older messages
                showRefreshing();
                // If nothing is loaded yet, loadOlderMessages stops the spinner itself without a
                // request.
                loadOlderMessages();
            }
        });
        charCountTextView = findViewById(R.id.tv_count_com);
        editImageView = findViewById(R.id.imageViewEdit);
        selectedItemCountTextView = findViewById(R.id.textViewSelectedItemCount);
        editLayout = findViewById(R.id.linearLayoutEdit);
        titleTextView = findViewById(R.id.textViewTitleActionbar);
        sendChatTextView = findViewById(R.id.textViewSendChat);
        warningTextView = findViewById(R.id.textviewWarning);
        // The part of the warning text matching R.string.wait_exclamation_mark gets the span
        // returned by createSpan, here the Roboto Medium typeface.
        ClickableText clickableText = new ClickableText(getResources().getString(R.string.wait_this_user_is_not_in_your_contact_list));
        clickableText.setClickSpan(getResources().getString(R.string.wait_exclamation_mark), new ClickableText.ClickListener() {
            @Override
            public Object createSpan() {
                return new TypefaceSpan(AppFonts.getInstance(ChatActivity.this).robotoMedium);
            }
        });

        warningTextView.setText(clickableText);

        backImageView = (ImageView) findViewById(R.id.imageViewBack);
        deleteImageView = (ImageView) findViewById(R.id.imageviewDelete);
        shareImageView = (ImageView) findViewById(R.id.imageviewShare);
        copyImageView = (ImageView) findViewById(R.id.imageviewCopy);

        //Get intent extras
        chatId = getIntent().getLongExtra("chatid", -1);
        // The extras come from the start helpers below; a missing long extra defaults to -1 and a
        // missing flag to false.
        currentUser = (UserProfile) getIntent().getSerializableExtra("user");
        userId = getIntent().getLongExtra("userid", -1);
        firstDm = getIntent().getBooleanExtra("firstdm", false);
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        // A first-contact chat shows the accept/block/report bar instead of focusing the input.
        if (firstDm) {
            acceptRejectLayout.setVisibility(View.VISIBLE);
        } else {
            messageEditText.requestFocus();
            acceptRejectLayout.setVisibility(View.GONE);
        }
        sendChatTextView.setText(getResources().getString(R.string.send));
        //Fetch current user if it is not loaded
        if (currentUser == null) {
            currentUser = new UserProfile();
            currentUser.setUserId(userId);
            chatUser = currentUser;
            fetchUser();
        } else {
            chatUser = currentUser;
            showUserTitle();
        }

        //Start fetching chat messages
        if (chatId == -1 || isFromNotification) {
            fetchChatInfo();

        } else {
            loadMessages(null);
        }

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode, back leaves selection mode and restores the title bar instead
                // of closing the screen.
                if (chatAdapter.isSelectionMode()) {
                    editLayout.setVisibility(View.GONE);
                    selectedItemCountTextView.setVisibility(View.GONE);
                    editImageView.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.VISIBLE);
                    chatAdapter.clearSelection();
                    chatAdapter.notifyDataSetChanged();
                } else {
                    onBackPressed();
                }
            }
        });

        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read before selection mode starts, so it shows whatever the adapter
                // has selected at that moment.
                String selectedCount = String.valueOf(chatAdapter.getSelectedIds().size());
                editLayout.setVisibility(View.VISIBLE);
                selectedItemCountTextView.setVisibility(View.VISIBLE);
                selectedItemCountTextView.setText(selectedCount);
                editImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                chatAdapter.enterSelectionMode();
            }
        });
        // Share, copy and delete all act on the adapter's current selection.
        setupActionButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the static slot in case another chat screen opened on top replaced it.
        currentUser = chatUser;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the slot only when it still refers to this screen's user, so a value set by
        // another screen is left alone.
        if (currentUser == chatUser)
            currentUser = null;
    }

    /**
     * Reloads the newest page and replaces the list whenever this event arrives.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessagesWithUserEvent(GetMessagesWithUserEvent event) {
        loadMessages(null);
    }
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetMessagesWithUserSticky(GetMessagesWithUserStickyEvent event){
        // Removing the sticky event first stops it being delivered again to a later subscriber;
        // the chat is then treated as accepted, marked changed and reloaded.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(GetMessagesWithUserStickyEvent.class);
        acceptRejectLayout.setVisibility(View.GONE);
        chatChanged = true;
        loadMessages(null);
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowHideSendTextViewEvent(ShowHideSendTextEvent event) {
        // Any selected message shows the edit bar with the count; an empty selection restores the
        // title bar.
        int selectedCount = chatAdapter.getSelectedIds().size();
        if (selectedCount > 0) {
            editImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            selectedItemCountTextView.setText("" + selectedCount);
            editLayout.setVisibility(View.VISIBLE);
            selectedItemCountTextView.setVisibility(View.VISIBLE);

        } else {
            showNormalActionBar();
        }
    }

    private void fetchChatInfo() {
        setLoading(true);
        // On success, chatId and firstDm are overwritten from the response before the newest page
        // loads; both failure paths only hide the progress bar.
        chatApi.getChat(currentUser.getId(), null).enqueue(new ResponseCallback<Chat2>(this) {
            @Override
            protected void showError(String errorCode, String message) {
                super.showError(errorCode, message);
                setLoading(false);
            }

            @Override
            protected void onSuccess(Response<Chat2> response) {
                super.onSuccess(response);
                setLoading(false);
                Chat2 chat2 = response.body();
                chatId = chat2.getChatId();
                firstDm = chat2.getFirstDm();
                if (firstDm) {
                    acceptRejectLayout.setVisibility(View.VISIBLE);
                } else {
                    acceptRejectLayout.setVisibility(View.GONE);
                }
                loadMessages(null);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                setLoading(false);
            }
        });
    }

    private void closeChatOnServer() {
        // There is nothing to mark read before a chat id is known.
        if (chatId == -1)
            return;
        // The callback has no context and its success handler does nothing, so the result is not
        // checked.
        chatApi.markChatRead(chatId).enqueue(new ResponseCallback<Void>(null) {
            @Override
            public void onSuccess(Response response) {
            }
        });
    }

    private void appendMessage(Message message) {
        // A returned message without text is not shown; the toast tells the user they must be
        // friends to send messages.
        if (message.getMessage() != null) {
            List<Message> list = new ArrayList<>();
            list.add(message);
            chatAdapter.appendMessages(list);
            // The new message is the last item, so scrolling there brings it into view.
            scrollToPosition(chatAdapter.getItemCount() - 1);
        } else {
            getHelper().showLongToast(getResources().getString(R.string.you_must_be_friend_send_message));
        }

    }

    //Fetch current user if it is not provided in intent extras
    private void fetchUser() {
        // An id of -1 leaves nothing to fetch, so an alert is shown and no request is made.
        if (currentUser.getId() == -1) {
            getHelper().showCancelableAlert(getString(R.string.error), getString(R.string.err_user_not_fetched), getString(R.string.ok));
            return;
        }
        setLoading(true);
        chatApi.getUserProfile(currentUser.getId()).enqueue(new ResponseCallback<UserSummary>(this) {
            @Override
            protected void showError(String errorCode, String message) {
                super.showError(errorCode, message);
                setLoading(false);
            }

            @Override
            public void onSuccess(Response<UserSummary> response) {
                setLoading(false);
                UserProfile fetched = response.body().getUser();
                // The static slot is replaced only if it still holds this screen's user; chatUser
                // and the title are updated either way.
                if (currentUser == chatUser)
                    currentUser = fetched;
                chatUser = fetched;
                showUserTitle();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                setLoading(false);
            }
        });
    }

    public static void startWithUser(Navigator navigator, UserProfile user) {
        // Navigation stops when requireLogin returns false; a null user also starts nothing.
        if (!AppActions.requireLogin(navigator))
            return;

        if (user == null)
            return;

        Bundle extras = new Bundle();
        extras.putSerializable("user", user);
        navigator.navigateWithExtras(ChatActivity.class, extras);
    }

    /**
     * Passes a known chat id, so onCreate loads messages directly; the caller later receives
     * chatId and isChange from onBackPressed.
     */
    public static void startWithChatForResult(Navigator navigator, UserProfile user, Long chatId, Boolean isFirstDm, int requestCode) {
        if (!AppActions.requireLogin(navigator))
            return;

        if (user == null || chatId == null)
            return;

        Bundle extras = new Bundle();
        extras.putSerializable("user", user);
        extras.putLong("chatid", chatId);
        extras.putBoolean("firstdm", isFirstDm);
        navigator.navigateForResultWithExtras(ChatActivity.class, extras, requestCode);
    }

    /**
     * With only a user id, onCreate fetches the profile and then the chat info.
     */
    public static void startWithUserId(Navigator navigator, Long userId) {
        if (!AppActions.requireLogin(navigator))
            return;

        if (userId == null)
            return;

        Bundle extras = new Bundle();
        extras.putLong("userid", userId);
        navigator.navigateWithExtras(ChatActivity.class, extras);
    }

    /**
     * Passes the chat id but also sets isFromNotification, which makes onCreate fetch chat info
     * instead of loading that id directly.
     */
    public static void startFromNotification(Navigator navigator, Long userId, Long chatId, Boolean isFrom)
    {
        if (!AppActions.requireLogin(navigator))
            return;
        if (userId == null || chatId == null)
            return;

        Bundle extras = new Bundle();
        extras.putLong("userid", userId);
        extras.putLong("chatid", chatId);
        extras.putBoolean("isFromNotification", isFrom);
        navigator.navigateWithExtras(ChatActivity.class, extras);
    }

    //Show user name as title
    private void showUserTitle() {
        titleTextView.setText(chatUser.getUsername());
        // Tapping the title logs the navigation and opens the other user's profile.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.navigate(getViewName(), ViewName.UserProfile);
                AppActions.openUserProfile(chatUser, ChatActivity.this);
            }
        });
    }

    /**
     * Send stays unclickable while a request runs; afterTextChanged reads the progress bar's
     * visibility to apply the same rule while typing.
     */
    private void setLoading(boolean loading) {
        progressBarTop.setVisibility(loading ? View.VISIBLE : View.GONE);
        sendChatLayout.setClickable(!loading);
    }

    public void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Re-enables the three contact buttons that onClick disables while a contact-status request is
     * in flight.
     */
    public void enableActionButtons() {
        reportTextView.setClickable(true);
        blockTextView.setClickable(true);
        addToContactsTextView.setClickable(true);
    }

    public void showRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void scrollToPosition(int pos) {
        recyclerViewChat.scrollToPosition(pos);
    }

    public static class ShowHideSendTextEvent {
    }

    public static class GetMessagesWithUserStickyEvent {
    }

    public static class GetMessagesWithUserEvent {
    }

    /**
     * A null before loads the newest page and replaces the list; a message id loads the page
     * before that message and prepends it. A chat id of -1 shows an alert and makes no request.
     */
    public void loadMessages(final Long before) {
        if (chatId == -1) {
            getHelper().showCancelableAlert(getString(R.string.error), getString(R.string.err_chat_not_fetched), getString(R.string.ok));
            return;
        }
        setLoading(true);
        chatApi.getChatMessages(chatId, before).enqueue(new ResponseCallback<List<Message>>(this) {
            @Override
            protected void showError(String errorCode, String message) {
                super.showError(errorCode, message);
                setLoading(false);
                hideRefreshing();
            }

            @Override
            public void onSuccess(Response<List<Message>> response) {
                hideRefreshing();
                // An empty page leaves the list unchanged, so paging past the oldest message
                // simply stops.
                if (response.body().size() > 0) {
                    // The page is reversed in place before display, into the opposite of the order
                    // received.
                    List<Message> list = reverseList(response.body());
                    updateMessageList(list, before);
                }
                setLoading(false);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                setLoading(false);
                hideRefreshing();
            }
        });
    }

    private void sendChatMessage() {
        // The recipient is read from the static slot, so nothing is sent if it is null.
        if (currentUser == null)
            return;

        setLoading(true);
        scrollToPosition(chatAdapter.getItemCount() - 1);
        MessageRequest messageRequest = new MessageRequest(messageEditText.getText().toString());
        // The text is sent exactly as typed to the current user's id, with a null second argument.
        chatApi.sendMessage(currentUser.getId(), null, messageRequest).enqueue(new ResponseCallback<ChatMessageNotice>(this) {
            @Override
            protected void showError(String errorCode, String message) {
                super.showError(errorCode, message);
                setLoading(false);
                Analytics.chatSend(false);
            }

            @Override
            public void onSuccess(Response<ChatMessageNotice> response) {
                // setLoading(false) makes send clickable again; clearing the text right after
                // fires afterTextChanged, which disables it for the now empty field, so keep this
                // order.
                setLoading(false);
                Analytics.chatSend(true);
                chatChanged = true;
                messageEditText.setText("");
                // Takes the chat id from the response, so a first message also provides the id
                // that later loads and deletes need.
                chatId = response.body().getChatId();
                appendMessage(response.body().getMessage());
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                setLoading(false);
                Analytics.chatSend(false);
                super.handleNetworkError(t);
            }
        });
    }

    private void deleteSelectedMessages() {
        if (chatId == -1)
            return;
        List<Long> selectedListIds = chatAdapter.getSelectedIds();
        IdList idList = new IdList();
        idList.setIds(selectedListIds);
        chatApi.deleteMessage(chatId, idList).enqueue(new ResponseCallback<Void>(this) {
            @Override
            protected void onSuccess(Response<Void> response) {
                // removeSelectedFromList reads the adapter's selection, so it must run before
                // clearSelection; the filtered list then replaces the adapter's contents.
                removeSelectedFromList();
                updateMessageList(messages, null);
                showNormalActionBar();
                chatAdapter.clearSelection();
            }
        });
    }

    private void removeSelectedFromList() {
        // Keeps unselected messages in order; with ids 5, 6 and 7 and only 6 selected, 5 and 7
        // remain.
        List<Message> unSelectedList = new ArrayList<>();
        for (Message msg : messages) {
            if (chatAdapter.getSelectedIds().contains(msg.getMessageId())) {
                continue;
            }
            unSelectedList.add(msg);
        }
        messages = unSelectedList;
    }

    public String getSelectedMessagesText() {
        // Joins the selected messages' text in list order, each followed by a newline; selecting
        // "hi" and "ok" gives "hi\nok\n", and an empty selection gives an empty string.
        String copySelectedMsgs = "";
        for (int i = 0; i < messages.size(); i++) {
            if (chatAdapter.getSelectedIds().contains(messages.get(i).getMessageId()))
                copySelectedMsgs += messages.get(i).getMessage() + "\n";
        }
        return copySelectedMsgs;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // afterTextChanged runs after this callback for the same edit and sets the final
            // clickable state.
            if (!messageEditText.getText().toString().equals(""))
                sendChatLayout.setClickable(false);

            // Shows 300 minus the current length without clamping; 12 typed characters show 288.
            int charLeft = MAX_MESSAGE_LENGTH - messageEditText.length();
            charCountTextView.setText(charLeft + "");
        }


        public void afterTextChanged(Editable editable) {
            // Empty text disables send; otherwise send is enabled only while the progress bar is
            // hidden, meaning no request is running.
            if (editable.length() == 0) {
                sendChatLayout.setClickable(false);
            } else {
                sendChatLayout.setClickable(progressBarTop.getVisibility() != View.VISIBLE);
            }
        }
    };

    public void loadOlderMessages() {
        // With nothing loaded there is no cursor, so the spinner is stopped and no request is
        // made.
        if (messages == null || messages.isEmpty()) {
            hideRefreshing();
            return;
        }
        // Index 0 is the oldest loaded message, so its id asks for the messages before it.
        Long lastMessageId = messages.get(0).getMessageId();
        loadMessages(lastMessageId);
    }

    public void showNormalActionBar() {
        editImageView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        selectedItemCountTextView.setVisibility(View.GONE);
    }

    /**
     * Reverses in place by moving the last element to index i on each pass. For [a,b,c], c moves
     * to 0 giving [c,a,b], then b moves to 1 giving [c,b,a]. The list must support add and remove
     * by index.
     */
    public List<Message> reverseList(List<Message> list) {
        int i = 0;
        int j = list.size() - 1;
        while (i < j) {
            list.add(i, list.remove(j));
            i++;
        }
        return list;
    }

    private void updateMessageList(List<Message> map, Long lastloadedMessageId) {
        if (lastloadedMessageId == null) {
            // A full load replaces the adapter's list and jumps to the newest message at the end.
            chatAdapter.setMessages(map);
            scrollToPosition(chatAdapter.getItemCount() - 1);
            messages = chatAdapter.getMessages();
        } else {
            chatAdapter.prependMessages(map);
            messages = chatAdapter.getMessages();

            // After a prepend, scrolls to the last newly loaded message, just above what was shown
            // before; 20 older messages give position 19. A one-message page gives 0, and a null
            // page gives -1; neither scrolls.
            final int scrollPosition = map == null ? -1 : map.size() - 1;
            if (scrollPosition > 0 && chatAdapter.getItemCount() > scrollPosition) {
                recyclerViewChat.smoothScrollToPosition(scrollPosition);
            }
        }
    }

    public void setupActionButtons() {
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is built the same way as the copied text, from the current
                // selection.
                shareText(getSelectedMessagesText());
            }
        });

        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is set even when nothing is selected; the toast appears only when there
                // was text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getSelectedMessagesText());
                clipboard.setPrimaryClip(clip);
                if (!getSelectedMessagesText().isEmpty()) {
                    getHelper().showLongToast(getResources().getString(R.string.string_copied));
                }
            }
        });

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count goes into the dialog title; deleteSelectedMessages runs only when the
                // user picks the confirm choice.
                final String listSize = String.valueOf(chatAdapter.getSelectedIds().size());
                getHelper().showOptionAlert(DialogManager.deleteChatDetail,
                        getString(R.string.delete_message_count, listSize),
                        getString(R.string.delete_message_ask),
                        getString(R.string.yes),
                        getString(R.string.no),
                        true, new ChoiceListener() {
                            @Override
                            public void onContinue() {
                                deleteSelectedMessages();

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    public void shareText(String selectedMessages) {
        // Offers the selected text as plain text through the system chooser, with the app name as
        // subject.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, selectedMessages);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_intent)));
    }

    @Override
    public void onBackPressed() {
        // Marks the chat read, posts the sticky event for the conversation list, and returns
        // chatId and isChange to any caller that started this screen for a result.
        closeChatOnServer();
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ConversationListFragment.GetChatsEvent());
        setResult(RESULT_OK,
                new Intent()
                        .putExtra("chatId", chatId)
                        .putExtra("isChange", chatChanged)
        );
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.linearLayoutSendChat:
                // Send is disabled before the request, so a second tap cannot post the same text
                // again; setLoading(false) in the callbacks makes it clickable again.
                if (messageEditText.getText().toString().length() > 0) {
                    sendChatLayout.setClickable(false);
                    sendChatMessage();
                }
                break;
            case R.id.textviewReport:
                reportTextView.setClickable(false);
                Analytics.navigate(getViewName(), ViewName.Report);
                // Report opens only with a known recipient and passes firstDm along.
                if (currentUser != null) {
                    ReportUserActivity.startWithUser(ChatActivity.this, currentUser, false, firstDm);
                }
                break;
            case R.id.textviewBlock:
                blockTextView.setClickable(false);
                // Block rejects the chat with false and add-to-contacts accepts it with true; the
                // tapped button stays disabled until the response arrives.
                updateContactStatus(chatId, false);
                break;
            case R.id.textviewAddtoContacts:
                addToContactsTextView.setClickable(false);
                updateContactStatus(chatId, true);
                break;
            default:
                break;
        }
    }

    /**
     * Accepting hides the accept/reject bar; rejecting calls finish directly, so onBackPressed's
     * result and event are skipped. Each path dismisses the progress dialog and re-enables the
     * buttons.
     */
    public void updateContactStatus(Long chatId, final boolean isAccept) {
        getHelper().showProgress(getResources().getString(R.string.please_wait));
        // Builds its own service and uses a callback without a context, instead of chatApi and
        // this activity.
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        apiService.acceptOrRejectChat(chatId, isAccept).enqueue(new ResponseCallback<Void>(null) {
            @Override
            protected void showError(String errorCode, String message) {
                super.showError(errorCode, message);
                enableActionButtons();
                getHelper().dismissProgress();
            }

            @Override
            public void onSuccess(Response<Void> response) {
                if (isAccept) {
                    acceptRejectLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                chatChanged = true;
                enableActionButtons();
                getHelper().dismissProgress();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                enableActionButtons();
                getHelper().dismissProgress();
            }
        });
    }
}

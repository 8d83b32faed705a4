/*
 * Lists the user's chats in a selectable list and lets the user delete several at once. It is
 * built on BaseRecyclerViewFragment with Long cursors: the first page uses null, and each later
 * page uses the message id of the last chat's last message. Selections in SelectionAdapter show or
 * hide the delete icon through ConversationsChangedEvent, and a confirmed delete sends the
 * selected ids to deleteMessages and refreshes on success. Loading happens only when logged in,
 * and nothing is cached. Results from the chat screen reset a chat's count or trigger a refresh,
 * and a picked user opens ChatActivity.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.SelectionAdapter;
import co.welmevia.analytics.ViewName;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.model.Chat2;
import app.model.Message;
import app.util.PrefsStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationListFragment extends BaseRecyclerViewFragment<Long, Chat2> {

    private ImageView newConversationButton, deleteButton;
    private RelativeLayout backgroundLayout;
    /**
     * Set in createAdapter; the delete icon handler and deleteConversations read the selected ids
     * from it.
     */
    private SelectionAdapter adapter5;
    /**
     * Created in onViewCreated; createCall and deleteConversations both depend on it.
     */
    private ShotApiService service;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.ChatList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_conversations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        service = RetrofitClient.getRetrofit().create(ShotApiService.class);
        newConversationButton = view.findViewById(R.id.iv_new_conversation);
        deleteButton = view.findViewById(R.id.iv_delete_conversation);
        backgroundLayout = view.findViewById(R.id.relativeLayoutBackGroundColor);
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.textTimelineTagColors));

        setListener(new DataCallback<Chat2>() {
            @Override
            public void onDataLoaded(List<Chat2> items) {
                // Each completed load hides the delete icon; only a ConversationsChangedEvent that
                // finds selected ids shows it again.
                deleteButton.setVisibility(View.GONE);
            }

            @Override
            public void onItemRemoved(Chat2 item) {
            }

            @Override
            public List<Chat2> processItems(List<Chat2> items) {
                return items;
            }
        });

        newConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No picker opens here: two sticky events switch to the search tab and open user
                // search with an empty query. They are sticky so subscribers that register later
                // still receive them.
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.SEARCH));
                SearchPagerFragment.OpenMenuEvent e = new SearchPagerFragment.OpenMenuEvent(SearchPagerFragment.SearchType.USERS, "");
                EventBus.getDefault().postSticky(e);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowHideDeleteIcon(ConversationsChangedEvent e) {
        List<Long> nameList = adapter5.getSelectedIds();
        // An empty selection hides the icon and any selected id shows it.
        if (nameList.size() == 0) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteConfirmation() {
        // Only onContinue acts; cancelling leaves the current selection untouched.
        getHelper().showOptionAlert(DialogManager.deleteChat,
                getString(R.string.delete_conversation),
                getString(R.string.delete_conversation_ask),
                getString(R.string.yes),
                getString(R.string.no), false, new ChoiceListener() {
                    @Override
                    public void onContinue() {
                        deleteConversations();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void deleteConversations() {
        // The ids are read when the user confirms, so they reflect the selection at that moment.
        List<Long> chatIdList = adapter5.getSelectedIds();
        IdList chatIds = new IdList();
        chatIds.setIds(chatIdList);

        service.deleteMessages(chatIds).enqueue(new ResponseCallback<Void>(getBaseActivity()) {
            @Override
            protected void onSuccess(Response<Void> response) {
                // Refreshes first and then clears the selection; only the success path is
                // overridden here, so on a failed request the selection stays.
                onRefresh();
                adapter5.clearSelection();
            }
        });
    }

    @Override
    public boolean hasCachedItems() {
        // No cached list is kept, so every display comes from a network load.
        return false;
    }

    @Override
    public List<Chat2> getCachedItems() {
        return null;
    }

    @Override
    public boolean isLoadAllowed() {
        // When logged out, no page is requested.
        return AppActions.isLoggedIn(getContext());
    }

    @Override
    public BaseListAdapter<Chat2> createAdapter() {
        adapter5 = new SelectionAdapter(getBaseActivity());
        return adapter5;
    }

    @Override
    public Long getInitialPage() {
        // A null cursor marks the first page and is passed as is to getChats.
        return null;
    }

    @Override
    public Long buildNextPage(List<Chat2> items) {
        // items must be non-empty or index -1 throws. For example, if the last chat's last message
        // has id 812, the next page is requested with 812; a last chat without a last message
        // yields 0L.
        Message lastMessage = items.get(items.size() - 1).getLastMessage();

        if (lastMessage != null) {
            return lastMessage.getMessageId();
        }

        return 0L;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CODE_716 is the request code used when ChatActivity is started below. Its result may
        // carry chatId, which reads -1 when absent, and isChange.
        if (requestCode == PrefsStore.CODE_716 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getLongExtra("chatId", -1) != -1) {
                // Resets the count shown for that one chat without reloading the list.
                adapter5.resetItemCount(data.getLongExtra("chatId", -1));
            }
            if (data.getBooleanExtra("isChange", false)) {
                onRefresh();
            }
        } else if (requestCode == PrefsStore.CODE_724 && resultCode == Activity.RESULT_OK) {
            Intent nextIntent = new Intent(getActivity(), ChatActivity.class);
            nextIntent.putExtra(PrefsStore.USER_KEY, data.getExtras().getSerializable(PrefsStore.USER_KEY));
            // Forwards the chosen user to ChatActivity under CODE_716, so the chat's result comes
            // back through the first branch.
            startActivityForResult(nextIntent, PrefsStore.CODE_716);
        }
    }

    @Override
    public Call<List<Chat2>> createCall(Long nextId) {
        // The cursor goes in the second argument; it is null for the first page.
        return service.getChats(null, nextId);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetChatsEvent(GetChatsEvent e) {
        // The sticky event is removed before refreshing, so each post causes exactly one reload.
        EventBus.getDefault().removeStickyEvent(GetChatsEvent.class);
        onRefresh();
    }

    public static class GetChatsEvent {
    }
}

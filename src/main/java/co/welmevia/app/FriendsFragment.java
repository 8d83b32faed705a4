/*
 * Shows friends in a recycler view fed by loadFriends. Four triggers start a load: view creation,
 * pull to refresh, reaching the end of the list, and a sticky GetFriendsEvent. A single loading
 * flag lets only one request run at a time, and every path that ends a request clears it through
 * loadDone. In selectable mode a row tap toggles that friend in the adapter's selection. A
 * ForwardShareEvent then posts the selection and closes the host activity.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.welmevia.adapter.FriendsAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.helpers.EndlessScrollListener;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;

import app.api.ResponseCallback;
import app.model.Friend;
import app.model4.IdList;
import app.ui.base.BaseFragment;
import app.util.CacheStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Friends list: the user's own friends (cached) or those of another user, paged. When the host
 * activity has the extra "isselectable", rows are picked instead, and a ForwardShareEvent sends
 * the shot in the host's "shareid" extra to the picked friends.
 */
public class FriendsFragment extends BaseFragment {

    private FriendsAdapter adapter;
    private boolean myProfile;
    private Long userId;
    /**
     * Set when a request starts and cleared by loadDone. While it is set, every further
     * loadFriends call returns without a request, refreshes included.
     */
    private boolean loading;
    private View topProgressBar;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    private EndlessScrollListener scrollListener;

    public static FriendsFragment newInstance(boolean myProfile, Long userId) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_myprofile", myProfile);
        // userId must not be null, since putLong takes a primitive.
        args.putLong("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        myProfile = getArguments().getBoolean("is_myprofile");
        userId = getArguments().getLong("userid");
        // Read from the host activity rather than the fragment arguments, so the same fragment
        // serves both the plain list and the forward picker.
        final boolean selectable = getActivity().getIntent().getBooleanExtra("isselectable", false);
        setViewName(myProfile ? ViewName.MyFriends : ViewName.Friends);

        topProgressBar = v.findViewById(R.id.progressBarTop);
        // Only the top bar is used, and loadDone hides it; the bottom bar is hidden from the
        // start.
        v.findViewById(R.id.progressBarBottom).setVisibility(View.GONE);
        emptyText = v.findViewById(R.id.textViewNothingSeemsTobe);
        emptyText.setText(getString(R.string.string_nothing_seems_to_be_here));
        emptyText.setVisibility(View.GONE);

        adapter = new FriendsAdapter(getBaseActivity(), selectable, false, false, getViewName());
        RecyclerView recyclerView = v.findViewById(R.id.recyclerViewNotificationsTask);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The page number is ignored; loadFriends works out the next request from the items
        // already shown.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadFriends(false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is checked against the adapter, because the touch listener can
                // report a negative position or one past the list.
                if (selectable && position >= 0 && position < adapter.getItemCount()) {
                    adapter.toggleSelection(adapter.getFriend(position));
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriends(true);
            }
        });

        // The cached own list is shown at once, then replaced by the refresh below.
        if (myProfile) {
            adapter.replaceItems(CacheStore.getMyFriends(getContext()));
        }
        loadFriends(true);
    }

    /**
     * A refresh replaces the list (and the cache of the own list); otherwise the next page is
     * appended: the own list excludes the ids already shown, another user's list continues after
     * the last friend id.
     */
    private void loadFriends(final boolean refresh) {
        // A scroll or swipe during a running request is dropped, not queued. The swipe indicator
        // is still cleared when the running request ends.
        if (loading) return;
        loading = true;
        List<Friend> shown = adapter.getItems();
        Call<List<Friend>> call;
        if (myProfile) {
            IdList seen = new IdList();
            if (!refresh) {
                // With friends 5, 9 and 12 shown, the request carries those three ids. A refresh
                // sends an empty list.
                for (Friend friend : shown) seen.addId(friend.getFriendId());
            }
            // the forward picker offers friends only, the list also the pending requests
            call = api.getFriends(seen, getActivity().getIntent().getBooleanExtra("isselectable", false) ? "FRIEND" : null);
        } else {
            // With friends 5, 9 and 12 shown, this sends 12 as maxFriendId. A refresh or an empty
            // list sends null.
            Long maxFriendId = refresh || shown.isEmpty() ? null : shown.get(shown.size() - 1).getFriendId();
            call = api.getUserFriends(userId, maxFriendId, null);
        }
        call.enqueue(new ResponseCallback<List<Friend>>(this) {
            @Override
            public void onSuccess(Response<List<Friend>> response) {
                // The flag is cleared before the body is used, so it is reset even if the update
                // below throws.
                loadDone();
                List<Friend> friends = response.body();
                if (refresh) {
                    adapter.replaceItems(friends);
                    // Resets the scroll listener after a replace, so the end of the new list is
                    // detected again.
                    scrollListener.reset();
                    // The cache is written only on a refresh, so appended pages never reach it.
                    if (myProfile) CacheStore.saveMyFriends(friends, getContext());
                } else {
                    adapter.appendItems(friends);
                }
                // The empty text follows the adapter's total count, so an empty appended page
                // keeps a non-empty list on screen.
                emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void showError(String title, String message) {
                // Both failure paths also end in loadDone; without it, loading would stay set and
                // block every later load.
                super.showError(title, message);
                loadDone();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                loadDone();
            }
        });
    }

    private void loadDone() {
        loading = false;
        topProgressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Being sticky, an event posted while the fragment is not registered is delivered once it
     * registers. Removing it stops it from firing again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetFriendsEvent(GetFriendsEvent e) {
        EventBus.getDefault().removeStickyEvent(GetFriendsEvent.class);
        loadFriends(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForwardShareEvent(ForwardShareEvent e) {
        // A missing shareid extra becomes 0.
        Long shareId = getActivity().getIntent().getLongExtra("shareid", 0);
        getHelper().showProgress(getString(R.string.please_wait));
        // The adapter's selected ids are wrapped in a new IdList for the request.
        api.forwardShare(shareId, new IdList(adapter.getSelection().ids)).enqueue(new ResponseCallback<Void>(this) {
            @Override
            public void onSuccess(Response<Void> response) {
                getHelper().showShortToast(getString(R.string.success));
                // Success closes the host activity, which ends the picker.
                getActivity().finish();
            }
        });
    }

    /**
     * Reloads the list, after a friendship changed elsewhere.
     */
    public static class GetFriendsEvent {
    }

    /**
     * Sends the shot to the picked friends.
     */
    public static class ForwardShareEvent {
    }
}

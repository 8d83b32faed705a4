/*
 * Searches users by name, with a debounce and cursor paging. Typing three or more characters
 * stores the query, cancels any pending search and schedules a new one 500 ms later on a Timer.
 * That task clears the cursor and the list, then calls searchUsers. searchUsers sends the query
 * with nextCursor, and showResults replaces the list when there is no cursor or appends to it when
 * there is one. Scrolling near the end calls loadNextPage, which sets nextCursor to the last
 * loaded user's id and asks again with the same query.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.UserListAdapter;
import co.welmevia.analytics.ViewName;
import co.welmevia.helpers.EndlessScrollListener;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.ui.base.BaseActivity;
import app.model3.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private UserListAdapter adapter;
    private ProgressBar loadingProgress;
    private ProgressBar bottomProgress;
    /**
     * Its onLoadMore shows the bottom spinner and requests the next page. searchUsers resets it
     * after each successful reply.
     */
    EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    /**
     * The latest text of three or more characters. showResults drops replies made for any other
     * query.
     */
    String query;
    /**
     * Every user loaded for the current query, in order. loadNextPage takes the last one's id as
     * the cursor.
     */
    List<UserProfile> users;
    /**
     * Null means a first-page search. loadNextPage sets it, and the debounce task clears it.
     */
    Long nextCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.SearchUser);
        setContentView(R.layout.activity_search_user);
        searchInput = findViewById(R.id.et_search_user);
        searchInput.setHint(getResources().getString(R.string.search_user));
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.requestFocus();
        clearButton = findViewById(R.id.iv_clear_su);
        clearButton.setOnClickListener(this);
        emptyView = findViewById(R.id.tv_empty_search);
        emptyView.setText(getResources().getString(R.string.type_new_user));
        Button buttonCancel = findViewById(R.id.btn_cancel_su);
        buttonCancel.setText(getResources().getString(R.string.cancel));
        buttonCancel.setOnClickListener(this);
        loadingProgress = findViewById(R.id.progressBarLoading);
        bottomProgress = findViewById(R.id.progressBarBottom);
        recyclerView = findViewById(R.id.recyclerSearchUser);
        ViewName viewName = getViewName();
        adapter = new UserListAdapter(this, viewName);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                bottomProgress.setVisibility(View.VISIBLE);
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private Timer debounceTimer;
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Shorter text shows the hint and hides the clear icon without starting a search.
            if (charSequence.length() >= 3) {
                clearButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                query = searchInput.getText().toString();
                // Cancelling the earlier timer means only the last change in a burst of typing
                // reaches the server, 500 ms after typing stops.
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                    debounceTimer = null;
                }
                // The centre spinner shows only when no cursor is set. After a scroll load the
                // cursor stays set until the timer task clears it, so that change shows no
                // spinner.
                if (nextCursor == null) loadingProgress.setVisibility(View.VISIBLE);
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread. A new query always starts from the first page
                        // with an empty list.
                        nextCursor = null;
                        users = new ArrayList<>();
                        searchUsers(query);
                    }
                }, 500);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void searchUsers(final String query) {
        // The query is passed along so showResults can match the reply against the field's current
        // query. nextCursor is read as it is when the request is built.
        RetrofitClient.getRetrofit().create(ShotApiService.class).searchUsers(query, nextCursor)
                .enqueue(new ResponseCallback<List<UserProfile>>(this) {
                    @Override
                    protected void showError(String title, String message) {
                        super.showError(title, message);
                        loadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<List<UserProfile>> response) {
                        loadingProgress.setVisibility(View.GONE);
                        showResults(response.body(), query);
                        scrollListener.reset();
                    }

                    @Override
                    protected void handleNetworkError(Throwable t) {
                        super.handleNetworkError(t);
                        loadingProgress.setVisibility(View.GONE);
                    }


                });

    }

    private void showResults(List<UserProfile> userProfiles, String query) {
        // A reply for "ann" that arrives after the field changed to "anna" is dropped; the reply
        // for "anna" fills the list. A first page replaces the list.
        if (!this.query.equals(query)) return;
        // Example: a first reply with 20 users replaces the list. After loadNextPage sets a
        // cursor, the next 20 are appended, so the list holds 40.
        if (nextCursor == null) {
            users = new ArrayList<>();
            users.addAll(userProfiles);
            adapter.setUsers(userProfiles);
        } else {
            users.addAll(userProfiles);
            adapter.addUsers(userProfiles);
        }
        // Both branches hide the hint and both spinners and show the list, so an empty reply
        // leaves an empty list in view.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            bottomProgress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            bottomProgress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void loadNextPage() {
        // If the last user's id is 812, the next request sends cursor 812 with the same query.
        // With no users loaded, nothing is requested.
        if (users.size() > 0) {
            nextCursor = (users.get(users.size() - 1)).getId();
            searchUsers(query);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_su:
                // Setting empty text runs the watcher with length 0, which hides the clear icon
                // and shows the hint.
                searchInput.setText("");
                break;
            case R.id.btn_cancel_su:
                finish();
                break;
        }
    }
}

/*
 * Feeds BaseRecyclerViewFragment a single-page task list: createCall picks the request by sign-in
 * state, the page parameter is always null and canLoadMore is false, so one response fills the
 * list. After a guest's load the items are written to PrefsStore, and hasCachedItems offers that
 * saved list only to guests. Sticky bus events refresh the list or update one row's progress
 * through the adapter, while two non-sticky events point coach marks at the list.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.ProgressCheckAdapter;
import co.welmevia.analytics.ViewName;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.actions.AppActions;
import app.api.ResponseCallback;
import app.task.Task2;
import app.util.AppUtils;
import app.util.CoachMark;
import app.util.PrefsStore;

import retrofit2.Call;

/**
 * The Tasks tab of WelmeVia's bottom bar. Signed-in users see all their tasks from the server;
 * guests see the onboarding tasks, kept on the device so that AppActions.updateTaskProgress can
 * count them. Swiping a task away deletes it.
 */
public class UserTaskFragment extends BaseRecyclerViewFragment<Void, Task2> {

    /** Task types counted on the device: watching the coach mark, liking and disliking shots. */
    public static final int REQUEST_CODE_ONE = SharedEvents.TASK_ID_FIRST;
    public static final int TASK_LIKE = 3;
    public static final int TASK_DISLIKE = 4;

    public static class LoadUserTaskEvent {}
    public static class ShowAllTaskCoachMarkEvent {}
    public static class ShowClickOnTaskCoachMarkEvent {}

    /**
     * Kept from createAdapter so onUpdateTaskProgress can reach the rows; it stays null until
     * createAdapter has run.
     */
    private ProgressCheckAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.UserTask);
        setListener(new DataCallback<Task2>() {
            @Override
            public void onDataLoaded(List<Task2> items) {
                // Only guest tasks are saved, because hasCachedItems ignores the saved list for
                // signed-in users and their tasks live on the server.
                if (!AppActions.isLoggedIn(getContext())) AppActions.saveTasks(items);
            }

            @Override
            public void onItemRemoved(Task2 item) {
                if (AppActions.isLoggedIn(getContext())) {
                    api.deleteTask(item.getTaskId()).enqueue(new ResponseCallback<Void>(getBaseActivity()));
                } else {
                    // Every saved task with the same id is removed; i-- puts the index back on the
                    // element that slid into the freed slot, so with ids [5, 5, 7] both 5s go and
                    // [7] remains. A null saved list skips the loop and is handed to saveTasks as
                    // it is.
                    List<Task2> tasks = PrefsStore.getSaveUserTasks(getContext());
                    for (int i = 0; tasks != null && i < tasks.size(); i++) {
                        if (tasks.get(i).getTaskId().equals(item.getTaskId())) tasks.remove(i--);
                    }
                    AppActions.saveTasks(tasks);
                }
            }

            @Override
            public List<Task2> processItems(List<Task2> rawData) {
                return rawData;
            }
        });
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        enableSwipeToDelete();
    }

    @Override
    public boolean hasCachedItems() {
        // Reports false for signed-in users whatever is saved on the device.
        List<Task2> tasks = getCachedItems();
        return !AppActions.isLoggedIn(getContext()) && tasks != null && !tasks.isEmpty();
    }

    @Override
    public boolean canLoadMore() {
        // All tasks arrive in one response, so no further page is requested.
        return false;
    }

    @Override
    public BaseListAdapter<Task2> createAdapter() {
        adapter = new ProgressCheckAdapter(getBaseActivity());
        return adapter;
    }

    @Override
    public List<Task2> getCachedItems() {
        return PrefsStore.getSaveUserTasks(getContext());
    }

    @Override
    public boolean isLoadAllowed() {
        return true;
    }

    @Override
    public Void buildNextPage(List<Task2> items) {
        return null;
    }

    @Override
    public Void getInitialPage() {
        return null;
    }

    @Override
    public Call<List<Task2>> createCall(Void pageParam) {
        if (AppActions.isLoggedIn(getContext())) {
            // Signed-in users get every task, priced for the device's currency and country codes.
            return api.getAllTasks(AppUtils.getCurrencyCode2(), AppUtils.getCountryCode());
        }
        return api.getOnboardingTasks();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadUserTask(LoadUserTaskEvent event) {
        // The sticky event is removed on arrival, so one post causes one refresh even if it was
        // posted while this fragment was not registered, and it is not delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(LoadUserTaskEvent.class);
        onRefresh();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTaskListChanged(SharedEvents.TaskListChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(SharedEvents.TaskListChangedEvent.class);
        onRefresh();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshTasks(SharedEvents.RefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(SharedEvents.RefreshEvent.class);
        onRefresh();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateTaskProgress(SharedEvents.UpdateTaskProgressEvent event) {
        EventBus.getDefault().removeStickyEvent(SharedEvents.UpdateTaskProgressEvent.class);
        // Uses adapter directly, so it relies on createAdapter having already run.
        adapter.updateProgress(event.taskId, event.count);
    }

    /**
     * Not sticky, so a coach mark request posted while this tab is not registered is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAllTaskCoachMark(ShowAllTaskCoachMarkEvent event) {
        CoachMark.showTaskList(recyclerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowClickOnTaskCoachMark(ShowClickOnTaskCoachMarkEvent event) {
        // Shown only when at least one row is laid out, and it points at the first child on
        // screen.
        if (recyclerView.getChildCount() > 0) CoachMark.showClickOnTask(recyclerView.getChildAt(0));
    }
}

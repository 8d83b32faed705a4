/*
 * Shows notifications of one subclass-chosen type, paged by notification id: the first request
 * sends null, and each later request sends the id of the last item of the previous batch. Each
 * loaded batch is regrouped into unread items followed by read items, with a shared title item
 * heading the groups. After a load, and on every reopen after the first, the type is marked read
 * on the server, and a success posts a sticky UserNotificationEvent. Closing the screen asks for
 * fresh counts and flips all loaded items to read locally, and swiping an item away sends its id
 * to the hide endpoint.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.PeopleAdapter;

import app.actions.AppActions;
import app.model.NotificationEvent;
import app.model.NotificationType;
import app.api.ResponseCallback;
import app.model4.IdList;
import app.model.notification.Notification2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PagedListFragment extends BaseRecyclerViewFragment<Long, Notification2> {
    /**
     * Kept from createAdapter so that markAllAsRead can reach the items the adapter holds.
     */
    private PeopleAdapter adapter2;

    /**
     * Splits the batch into read and unread lists while keeping server order, then rebuilds it
     * with one title object that may be inserted twice. With 2 unread and 3 read the result is
     * [title, u1, u2, title, r1, r2, r3]. With no unread items the read items come back without
     * any title, and an empty batch gives an empty list.
     */
    private List<Notification2> splitByTitle(List<Notification2> dataSet2) {
        List<Notification2> readNotifications = new ArrayList<>();
        List<Notification2> unReadNotifications = new ArrayList<>();
        for (Notification2 tem : dataSet2) {
            if (tem.isRead()){
                readNotifications.add(tem);
            }else{
                unReadNotifications.add(tem);
            }
        }
        List<Notification2> titleData = new ArrayList<>();

        int unreadNotificationCount = unReadNotifications.size();
        Notification2 titleNotification = new Notification2();
        titleNotification.setType(NotificationEvent.TITLE);
        titleNotification.setRead(true);
        if(unreadNotificationCount > 0){
            titleData.add(0,titleNotification);
            titleData.addAll(unReadNotifications);
        }

        if(readNotifications.size()>0){
            //specify position when unread count is above zero otherwise add all read notifications
            if(unreadNotificationCount >0){
                // Index unread+1 is the slot just after the first title and the unread items,
                // which is the current end of titleData.
                titleData.add((unreadNotificationCount+1),titleNotification);
            }
            titleData.addAll(readNotifications);
        }

        return titleData;
    }

    /**
     * The request is fire-and-forget: a success does nothing, and the item stays removed locally
     * either way.
     */
    private void sendBatch(IdList batch) {
        Call<Void> response = api.hideNotification(batch);
        response.enqueue(new ResponseCallback<Void>(null) {
            @Override
            public void onSuccess(Response<Void> response) {

            }
        });

    }

    /**
     * Changes the adapter's own item objects in place, then redraws every row so that read styling
     * appears without a reload.
     */
    private void markAllAsRead() {
        List<Notification2> list = adapter2.getItems();
        for (Notification2 item : list) {
            item.setRead(true);
        }
        adapter2.notifyDataSetChanged();
    }

    private void syncData() {
        // The server is marked only while the user can see the list. The sticky post lets
        // subscribers that register later still receive the update.
        if (isUserVisible()) {
            Call<Void> response = api.markNotificationsRead(getNotificationType());
            response.enqueue(new ResponseCallback<Void>(getBaseActivity()) {
                @Override
                public void onSuccess(Response<Void> response) {
                    EventBus.getDefault().postSticky(new WelmeVia.UserNotificationEvent());
                }
            });
        }
    }

    /**************************************************************************************************
                        OVERRIDDEN METHODS
    **************************************************************************************************/
    @Override
    public BaseListAdapter<Notification2> createAdapter() {
        adapter2 = new PeopleAdapter(getBaseActivity());
        return adapter2;
    }

    @Override
    public boolean isLoadAllowed() {
        // Nothing is requested for a logged-out user.
        return AppActions.isLoggedIn(getContext());
    }

    @Override
    public Call<List<Notification2>> createCall(Long nextPage) {
        return api.getNotificationsByType(getNotificationType(), nextPage);
    }

    @Override
    public Long buildNextPage(List<Notification2> lastItems) {
        // Expects a non-empty list, because it reads the final element to get the id that the next
        // request continues from.
        return lastItems.get(lastItems.size() - 1).getNotificationId();
    }

    @Override
    public Long getInitialPage() {
        // A null page key stands for the first request.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Swipe removals arrive in onItemRemoved below.
        enableSwipeToDelete();

        setListener(new DataCallback<Notification2>() {
            @Override
            public List<Notification2> processItems(List<Notification2> items) {
                return splitByTitle(items);
            }

            @Override
            public void onDataLoaded(List<Notification2> dataSet) {
                syncData();
            }

            @Override
            public void onItemRemoved(Notification2 item) {
                // The hide endpoint takes a batch, so the single id is wrapped in an IdList.
                List<Long> idList = new ArrayList<Long>();
                idList.add(item.getNotificationId());
                IdList batch = new IdList();
                batch.setIds(idList);
                sendBatch(batch);
            }
        });
    }

    @Override
    public void trackOpened(boolean firstTime) {
        super.trackOpened(firstTime);

        // On the first open the sync is left to onDataLoaded after the initial load; later reopens
        // mark the type read straight away.
        if (!firstTime) syncData();
    }

    @Override
    public void trackClosed(boolean pause) {
        super.trackClosed(pause);

        // Asks for fresh counts first, then marks everything read locally, so the loaded rows look
        // read the next time the list is shown.
        EventBus.getDefault().post(new NotificationPagerFragment.GetCountsEvent());
        markAllAsRead();
    }

    @Override
    public List<Notification2> getCachedItems() {
        return null;
    }

    @Override
    public boolean hasCachedItems() {
        return false;
    }

    public abstract NotificationType getNotificationType();
}

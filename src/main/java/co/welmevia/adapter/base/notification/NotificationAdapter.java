/*
 * View holder for notification rows: it creates the concrete notification row holder and exposes
 * its owning adapter as a PeopleAdapter.
 */
package co.welmevia.adapter.base.notification;

import android.view.View;
import android.view.ViewGroup;

import app.model.notification.Notification2;
import co.welmevia.adapter.PeopleAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

public class NotificationAdapter extends BaseChallengeViewHolder<Notification2> {

    public NotificationAdapter(View convertView) {
        super(convertView);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
    }

    /**
     * Accepts only view type 1; any other value throws IllegalArgumentException. The result is a
     * NotificationViewHolder on a freshly inflated item_notifications view that is not attached to
     * parent.
     */
    public NotificationAdapter createViewHolder(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        if (viewType != 1) {
            throw new IllegalArgumentException("Non supported view type: " + viewType);
        }
        return new NotificationViewHolder(inflater.inflate(R.layout.item_notifications, parent, false));
    }

    /**
     * The cast assumes this holder belongs to a PeopleAdapter.
     */
    @Override
    public PeopleAdapter getAdapter() {
        return (PeopleAdapter) super.getAdapter();
    }

}

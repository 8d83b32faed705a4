/*
 * Timeline adapter for shot search that reports SEARCHSHOT and can turn its loaded shares into an
 * IdList of their ids.
 */
package co.welmevia.adapter;

import app.model4.IdList;
import app.model2.Share;
import app.ui.base.BaseActivity;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.customviews.timeline.WAContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for shot search timeline
 *
 */
public class TimelineShotSearchAdapter extends TimelineBaseAdapter {

    public TimelineShotSearchAdapter(BaseActivity session, WAContainer container) {
        super(session, container);
    }

    public IdList buildSearchParams() {
        IdList idList = new IdList();
        List<Long> dataList = new ArrayList<>();
        // Only shares with a non-null id are collected, in list order, so entries without an id
        // are left out; with none, the IdList holds an empty list.
        List<Share> shares = getValidItems();
        if (shares != null && shares.size() > 0) {
            for (int i = 0; i < shares.size(); i++) {
                dataList.add(shares.get(i).getShareId());
            }
        }
        idList.setIds(dataList);
        return idList;
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.SEARCHSHOT;
    }
}

/*
 * The contract a TimelineContainer uses to get its layout, span count and timeline type. It also
 * builds first-page and paging requests from a ChatDraft, fetches them as Retrofit calls, and
 * filters the results.
 */
package co.welmevia.customviews.timeline;

import app.chat.ChatDraft;
import app.model2.Share;

import java.util.List;

import retrofit2.Call;

public interface TimelineDataSource<T> {

    LayoutType getDefaultLayoutType();

    int getSpanCount();

    TimelineType getTimelineType();

    Call<List<Share>> fetchShares(T fetchRequest);

    List<Share> filterShares(List<Share> currentChats, boolean isNewRequest);

    T createFirstPageRequest(ChatDraft userChatRequest);

    T createPagingRequest(ChatDraft userChatRequest);
}

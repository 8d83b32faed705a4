/*
 * Fills the horizontal list with Referral items from the friend-coins endpoints. createCall picks
 * the endpoint from the seenIds field. getSeenIdsList builds the exclusion list from the invitee
 * ids of the adapter's current items. The other overrides only delegate to the base class and
 * widen access to public.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;

import co.welmevia.adapter.BaseListAdapter;
import co.welmevia.adapter.ShotMediaAdapter;

import app.model4.IdList;
import app.wallet.referral.Referral;
import app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WalletHorizontalUserLayout extends HorizontalUserLayout2<Referral> {


    public WalletHorizontalUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public Call<List<Referral>> createCall(IdList seenIds, Long cursor) {
        // Reads the field, not the parameter. After a reload the field is null, so the unfiltered
        // call is made, even though the base class passes an empty list. The cursor is not used.
        if (this.seenIds != null && this.seenIds.getIds() != null && this.seenIds.getIds().size() > 0) {
            return apiService.getFriendCoins(this.seenIds);
        } else {
            return apiService.getFriendCoinsAll();
        }
    }

    @Override
    public void loadData(BaseFragment fragment) {
        super.loadData(fragment);
    }

    @Override
    public void setupRecycler(Long milstonbase) {
        super.setupRecycler(milstonbase);
    }

    @Override
    public BaseListAdapter<Referral> getAdapter() {
        return new ShotMediaAdapter(activity);
    }

    @Override
    public IdList getSeenIdsList() {
        IdList idList = new IdList();
        List<Long> ids = new ArrayList<>();
        // Only Referral items count. Other item types in the adapter are skipped.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i) instanceof Referral) {
                Referral user = (Referral) adapter.items.get(i);
                // Uses the invitee's id. Each Referral must have a non-null invitee, or this
                // throws.
                ids.add(user.getInvitee().getId());
            }
        }
        idList.setIds(ids);
        return idList;
    }

    @Override
    public void setHorizontalUserLayoutInterface(HorizontalUserLayoutListener horizontalUserLayoutInterface) {
        super.setHorizontalUserLayoutInterface(horizontalUserLayoutInterface);
    }

    @Override
    public void setWaBaseFragment(BaseFragment wa) {
        super.setWaBaseFragment(wa);
    }
}

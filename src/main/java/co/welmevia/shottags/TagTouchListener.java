/*
 * Handles a press on one tag view of ShotTagFlexLayout. A press on the right-hand info icon shows
 * the node's description as a tooltip; elsewhere it toggles the node: a visited tag is cleared and
 * restyled, an unvisited Donate or Challenge tag opens a search whose callback completes the
 * selection, and any other tag is marked visited at once.
 */
package co.welmevia.shottags;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.app.SearchChallengesActivity;
import co.welmevia.app.SearchDonationActivity;

import app.ui.base.Navigator;
import app.shot.HelpNode;
import app.util.CoachMark;

class TagTouchListener implements View.OnTouchListener {
    final ShotTagFlexLayout layout;
    final TextView tagView;

    TagTouchListener(ShotTagFlexLayout layout, TextView txt) {
        this.layout = layout;
        this.tagView = txt;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN acts and is consumed; every other action returns false.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            final HelpNode tag = (HelpNode) tagView.getTag();

            final int[] tagLocation = new int[2];
            tagView.getLocationOnScreen(tagLocation);
            // The icon zone is the last icon-width pixels of the view on screen; a view at x 100,
            // width 300, with a 40-wide icon gives a threshold of 360.
            if (event.getRawX() >= (tagLocation[0] + tagView.getWidth() - tagView.getCompoundDrawables()[2].getBounds().width())) {
                // touch on the trailing info icon shows the tag description
                CoachMark.showTextTooltip(tagView.getContext(), tagView, tag.getFirstUseDesc());
            } else {
                if (tag.isVisited()) {
                    tag.setVisited(false);
                    tagView.setText(tag.getLabel());

                    layout.setUnselectedTagUI(tagView);

                    // Clearing a Donate or Challenge tag also drops the stored pick, so the
                    // layout's getters return null afterwards.
                    if(tag.getCodeKey().equals("Donate")){
                        layout.selectedDonation = null;
                    } else if(tag.getCodeKey().equals("Challenge")){
                        layout.selectedChallenge = null;
                    }
                } else {
                    if(tag.getCodeKey().equals("Donate")){
                        // Both searches cast the layout's context to Navigator; the tag stays
                        // unvisited until the callback's onSelect runs.
                        SearchDonationActivity.startDonationSearch(
                                (Navigator) layout.getContext(),
                                new DonationSelectListener(this, tag)
                        );
                    } else if(tag.getCodeKey().equals("Challenge")){
                        SearchChallengesActivity.startChallengeSearch(
                                (Navigator)layout.getContext(),
                                layout.selectedShotCode,
                                layout.shotCodeData.getShareId(),
                                new ChallengeSelectListener(this, tag)
                        );
                    } else {
                        tag.setVisited(true);
                        layout.applyTagStyle(tagView, R.drawable.bg_tags_post_screen_selected);
                    }
                }
            }

            return true;
        }
        return false;
    }
}

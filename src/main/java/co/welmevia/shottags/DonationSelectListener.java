/*
 * Mirrors the challenge callback for donations: a pick marks the tag visited, shows the label
 * followed by the donation name, applies the donate-selected style and stores the donation for
 * getSelectedDonation.
 */
package co.welmevia.shottags;

import co.welmevia.app.R;
import co.welmevia.app.SearchDonationActivity;

import app.model.donation.Donation;
import app.shot.HelpNode;

class DonationSelectListener implements SearchDonationActivity.DonationCallback {
    final TagTouchListener outer;
    final HelpNode tag;

    DonationSelectListener(TagTouchListener outer, HelpNode tag) {
        this.outer = outer;
        this.tag = tag;
    }

    @Override
    public void onSelect(Donation donation) {
        tag.setVisited(true);
        outer.tagView.setText(tag.getLabel()+": "+donation.getName());
        outer.layout.applyTagStyle(outer.tagView, R.drawable.bg_tags_post_screen_donate_selected);
        outer.layout.selectedDonation = donation;
    }

    @Override
    public void onCancel() {
        // Only the text and stored donation are reset; the tag was unvisited when the search
        // opened, so its unselected style remains.
        outer.tagView.setText(tag.getLabel());
        outer.layout.selectedDonation = null;
    }
}

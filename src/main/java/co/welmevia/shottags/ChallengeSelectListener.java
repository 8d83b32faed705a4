/*
 * Applies the result of a challenge search opened from a tag touch: a pick marks the tag visited,
 * shows its label and the challenge name, applies the challenge-selected style and stores the
 * challenge on the layout.
 */
package co.welmevia.shottags;

import co.welmevia.app.R;
import co.welmevia.app.SearchChallengesActivity;

import app.challenge.Challenge;
import app.shot.HelpNode;

class ChallengeSelectListener implements SearchChallengesActivity.ChallengeCallback {
    final TagTouchListener outer;
    final HelpNode tag;

    ChallengeSelectListener(TagTouchListener outer, HelpNode tag) {
        this.outer = outer;
        this.tag = tag;
    }

    @Override
    public void onSelect(Challenge challenge) {
        tag.setVisited(true);
        outer.tagView.setText(tag.getLabel()+": "+challenge.getName());
        outer.layout.applyTagStyle(outer.tagView, R.drawable.bg_tags_post_screen_challenge_selected);
        outer.layout.selectedChallenge = challenge;
    }

    @Override
    public void onCancel() {
        // The visited flag and style are left unchanged; the search is only opened for an
        // unvisited tag, so the tag keeps its unselected look.
        outer.tagView.setText(tag.getLabel());
        outer.layout.selectedChallenge = null;
    }
}

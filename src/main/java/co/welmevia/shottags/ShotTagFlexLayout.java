/*
 * Shows the tags linked to a share's active shot code as a row of toggleable TextViews and keeps
 * the user's picks. bindShare must run first: it stores the share, seeds the selected challenge
 * and donation, builds the tag list with visited flags and rebuilds the views. Each view carries
 * its HelpNode as its view tag and, unless locked out, a TagTouchListener that flips the node's
 * visited flag or opens a search whose callback writes selectedChallenge or selectedDonation. The
 * public getters read those fields and the visited flags back.
 */
package co.welmevia.shottags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.welmevia.app.R;

import com.google.android.flexbox.FlexboxLayout;

import app.actions.ShotHelper;
import app.model.donation.Donation;
import app.model2.Share;
import app.shot.HelpNode;
import app.challenge.Challenge;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;
import java.util.List;

public class ShotTagFlexLayout extends FlexboxLayout {
    private Context context;
    private List<HelpNode> shotTags;
    private FlexboxLayout flexLayout;
    /**
     * The active shot code; it is always placed first in both selected lists.
     */
    HelpNode selectedShotCode;
    /**
     * Package-private so TagTouchListener and the select listeners can set or clear the picks
     * directly.
     */
    Donation selectedDonation;
    Challenge selectedChallenge;
    /**
     * The share from bindShare; read here when locked and by TagTouchListener for the share id.
     */
    Share shotCodeData;
    /**
     * When true, a Challenge or Donate tag whose share already has that value gets no touch
     * listener.
     */
    private boolean locked;

    public ShotTagFlexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Replaces every child with a fresh TextView per tag: a visited Challenge or Donate tag with a
     * stored pick shows label plus name in its own style, other visited tags use the generic
     * selected style, and unvisited ones the unselected style.
     */
    private void rebuildTagViews() {
        if (shotTags != null) {
            // The count is taken once and the head is removed each pass, so the container empties
            // even as indexes shift; three children take three removals of index 0.
            int soCodeChildCnt = flexLayout.getChildCount();
            if (soCodeChildCnt > 0) {
                for (int i = 0; i < soCodeChildCnt; i++) {
                    flexLayout.removeView(flexLayout.getChildAt(0));
                }
            }

            for (int i = 0; i < shotTags.size(); i++) {
                TextView txt = new TextView(context);
                txt.setTextSize(13);
                txt.setGravity(Gravity.CENTER);
                txt.setMaxLines(1);
                txt.setSingleLine(true);

                if (shotTags.get(i).isVisited()) {
                    if (shotTags.get(i).getCodeKey().equals("Challenge") && selectedChallenge != null) {
                        txt.setText(shotTags.get(i).getLabel()+": "+selectedChallenge.getName());
                        applyTagStyle(txt,R.drawable.bg_tags_post_screen_challenge_selected);
                    } else if (shotTags.get(i).getCodeKey().equals("Donate") && selectedDonation != null){
                        txt.setText(shotTags.get(i).getLabel()+": "+selectedDonation.getName());
                        applyTagStyle(txt,R.drawable.bg_tags_post_screen_donate_selected);
                    } else {
                        txt.setText(shotTags.get(i).getLabel());
                        applyTagStyle(txt, R.drawable.bg_tags_post_screen_selected);
                    }
                } else {
                    txt.setText(shotTags.get(i).getLabel());
                    setUnselectedTagUI(txt);
                }
                // TagTouchListener reads this node back from the view tag on each touch.
                txt.setTag(shotTags.get(i));

                // when locked, tags whose challenge or donation is already set cannot be changed
                boolean canAttachEvent = true;
                if (locked) {
                    if (shotTags.get(i).getCodeKey().equals("Challenge") &&  shotCodeData.getChallenge() != null) {
                        canAttachEvent = false;
                    }
                    if (shotTags.get(i).getCodeKey().equals("Donate") &&  shotCodeData.getDonation() != null) {
                        canAttachEvent = false;
                    }
                }

                if (canAttachEvent) {
                    txt.setOnTouchListener(new TagTouchListener(this, txt));
                }

                flexLayout.addView(txt);
            }
        } else {
            // With no tags the container is hidden; nothing here makes it visible again.
            flexLayout.setVisibility(GONE);
        }
    }

    private void initView(final Context context) {
        this.context = context;

        // Inflates into this view itself; tag views go into the inner flexbox, not into this
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_shottag_flex, this);
        flexLayout = (FlexboxLayout) view.findViewById(R.id.flexboxLayoutTags);
    }

    /**
     * Selected look: white text, the given background, the selected info icon as right compound
     * drawable and the medium font. TagTouchListener measures that right drawable to detect
     * touches on the icon.
     */
    final void applyTagStyle(TextView textView, int drawableRes) {
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(getResources().getDrawable(drawableRes));
        textView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.bg_tags_post_screen_selected_info_icons,
                0);

        // set font for selected tags
        Context txtViewContext = textView.getContext();
        String currentFont = getResources().getString(R.string.font_roboto_medium);
        CalligraphyUtils.applyFontToTextView(txtViewContext, textView, currentFont);
    }

    /**
     * Unselected counterpart with grey text, unselected background and icon, and the regular font.
     */
    final void setUnselectedTagUI(TextView text) {
        text.setTextColor(getResources().getColor(R.color.color_9FA9BA));
        text.setBackground(getResources().getDrawable(R.drawable.bg_tags_post_screen_unselected));
        text.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.bg_tags_post_screen_unselected_info_icons,
                0);

        // set font for unselected tags
        Context txtViewContext = text.getContext();
        String currentFont = getResources().getString(R.string.font_roboto_regular);
        CalligraphyUtils.applyFontToTextView(txtViewContext, text, currentFont);
    }

    public Challenge getSelectedChallenges(){
        return selectedChallenge;
    }

    public Donation getSelectedDonation(){
        return selectedDonation;
    }


    /**
     * Active shot code first, then each visited tag in list order; tags A (visited), B, C
     * (visited) give [active, A, C].
     */
    public List<HelpNode> getSelectedShotCodeList() {
        List<HelpNode> selectedTagList = new ArrayList<>();

        selectedTagList.add(selectedShotCode);

        for (int i=0; i < shotTags.size(); i++) {
            if (shotTags.get(i).isVisited()) {
                selectedTagList.add(shotTags.get(i));
            }
        }

        return selectedTagList;
    }

    /**
     * Same selection as getSelectedShotCodeList, returned as code keys.
     */
    public List<String> getSelectedTagList() {
        List<String> selectedTagList = new ArrayList<>();

        selectedTagList.add(selectedShotCode.getCodeKey());

        for (int i=0; i < shotTags.size(); i++) {
            if (shotTags.get(i).isVisited()) {
                selectedTagList.add(shotTags.get(i).getCodeKey());
            }
        }

        return selectedTagList;
    }



    /**
     * Takes the initial challenge and donation from the share. It then marks each linked node
     * visited if the share's shot codes contain an equal node, and the Challenge node when the share
     * has a challenge. This mutates the nodes returned by
     * ShotHelper before the views are rebuilt.
     */
    public void bindShare(Share shotData, boolean locked) {
        this.shotCodeData = shotData;
        this.selectedChallenge = shotCodeData.getChallenge();
        this.selectedDonation = shotCodeData.getDonation();
        this.locked = locked;

        // The active node is the parent whose linked nodes become the tags.
        HelpNode parentShotCode = ShotHelper.getActiveShotCode(shotCodeData);
        selectedShotCode = parentShotCode;

        List<HelpNode> shotCodes = ShotHelper.findLinkedShotCodes(parentShotCode);

        shotTags = new ArrayList<>();

        for (int i=0; i < shotCodes.size(); i++) {
            HelpNode shotCode = shotCodes.get(i);

            boolean isVisited = shotCode.getCodeKey().equals("Challenge") && selectedChallenge != null;
            // Any equal share shot code sets the flag; with no match a Donate node stays unvisited
            // even when the share has a donation, so it shows unselected with its label only.
            for(int k = 0; k < shotData.getShotCodes().size(); k++){
                if(shotData.getShotCodes().get(k).equals(shotCodes.get(i))){
                    isVisited = true;
                }
            }
            shotCode.setVisited(isVisited);
            shotTags.add(shotCode);
        }

        rebuildTagViews();
    }

}

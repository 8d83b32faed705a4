/*
 * Turns each #word in a text into a clickable, coloured span and puts the result on a TextView. It
 * splits the text on '#' and keeps each piece up to its first space as a tag. For each tag it
 * attaches two span factories to a ClickableText: one opens a tag search through sticky EventBus
 * events, and one tints the tag. The timeline type decides whether a click also switches to the
 * search tab.
 */
package app.actions;

import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.app.SearchPagerFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.customviews.timeline.TimelineType;

import app.ui.base.BaseActivity;

import lib.text.span.ClickableText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HashtagLinker {

    public static void linkHashtags(String text, TextView textView, BaseActivity activity, TimelineType type) {

        // A null text leaves the TextView untouched; otherwise setText always runs, whether or not
        // any tags were found.
        if (text == null) {
            return;
        }

        ClickableText clickableText = new ClickableText(text);

        if (text.indexOf("#") > -1) {
            // For '#fun #sun day' the split gives '', 'fun ' and 'sun day'; the empty piece is
            // skipped and the others become '#fun' and '#sun'.
            String[] tagsArr = text.split("#");

            List<String> tagList = new ArrayList<>();

            for (int i = 0; i < tagsArr.length; i++) {
                if (!tagsArr[i].isEmpty()) {
                    if (tagsArr[i].indexOf(" ") > -1)
                        tagList.add("#" + tagsArr[i].substring(0, tagsArr[i].indexOf(" ")));
                    else
                        tagList.add("#" + tagsArr[i]);
                }
            }

            for (final String tag : tagList) {
                clickableText.attach(tag, new ClickableText.ClickListener() {
                    @Override
                    public Object create() {
                        // Set when a span is built, because a TextView only passes clicks to
                        // ClickableSpans when it has a link movement method.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        return new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Tags of two characters or fewer, such as '#a', ignore the click;
                                // '#ab' searches for 'ab'.
                                if (tag != null && tag.length() > 2) {
                                    String tagWithoutRaut = tag.substring(1);
                                    switch (type) {
                                        // From these three timelines the click first switches to
                                        // the search tab, then asks search to open tag results.
                                        case FOLLOWING:
                                        case DISCOVER:
                                        case SHOTMOD:
                                            EventBus
                                                    .getDefault()
                                                    .postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.SEARCH));
                                            EventBus
                                                    .getDefault()
                                                    .postSticky(new SearchPagerFragment.OpenMenuEvent(SearchPagerFragment.SearchType.SHOT_TAGS, tagWithoutRaut));
                                            break;
                                        // Search is already showing here, so only the tag search
                                        // is posted; timeline types not listed in the switch
                                        // ignore the click.
                                        case SEARCHSHOT:
                                            EventBus
                                                    .getDefault()
                                                    .postSticky(new SearchPagerFragment.OpenMenuEvent(SearchPagerFragment.SearchType.SHOT_TAGS, tagWithoutRaut));
                                            break;
                                    }
                                }
                            }
                        };
                    }
                });
                // Attached after the click span to the same tag text, so each match gets both a
                // click handler and the link colour.
                clickableText.attach(tag, new ClickableText.ClickListener() {
                    @Override
                    public Object create() {
                        return new ForegroundColorSpan(activity.getResources().getColor(R.color.color_56B5F0));
                    }
                });
            }
        }

        textView.setText(clickableText);
    }
}

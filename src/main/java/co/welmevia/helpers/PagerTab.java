package co.welmevia.helpers;

import androidx.fragment.app.Fragment;

/**
 * Holds one pager page: a fixed title and fragment, plus a tag that starts null and can be set
 * later. TabsFragmentAdapter reads the title and fragment from it.
 */
public class PagerTab {

    private final CharSequence title;
    private String tag = null;
    private final Fragment fragment;

    public PagerTab(CharSequence title, Fragment fragment) {

        this.title = title;
        this.fragment = fragment;
    }

    public String getTag() {
        return tag;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}

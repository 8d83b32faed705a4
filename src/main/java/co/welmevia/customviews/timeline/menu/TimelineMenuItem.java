/*
 * Represents one timeline menu entry: an id, a key, an enabled flag and a Fragment class from
 * which createFragment builds a fresh instance on demand, optionally passing a Serializable under
 * the "challenge" bundle key. The last built fragment is kept so getFragment can return it, and
 * equality compares keys only.
 */
package co.welmevia.customviews.timeline.menu;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class TimelineMenuItem {
    private String menuId;
    private String key;
    private Class<? extends Fragment> fragmentClass;
    private Serializable arguments;
    private Fragment fragment;
    private boolean enabled;

    public TimelineMenuItem(String menuId, String key, boolean enabled, Class<? extends Fragment> fragmentClass) {
        this.menuId = menuId;
        this.key = key;
        this.enabled = enabled;
        this.fragmentClass = fragmentClass;
    }

    public Fragment createFragment() {
        try {
            // newInstance needs a public no-argument constructor; if it or setArguments throws,
            // the stack trace is printed and the previous fragment (null before any success) is
            // returned.
            fragment = this.fragmentClass.newInstance();
            // The bundle is attached only when the five-argument constructor supplied non-null
            // arguments.
            if (arguments != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("challenge", arguments);
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Class getFragmentClass() {
        return this.fragmentClass;
    }

    public String getMenuId() {
        return this.menuId;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the key alone, so two items with different menuId, flag or fragment
        // class but the same key count as equal; an argument with a null key never matches.
        if (o!=null) {
            TimelineMenuItem menuItem = (TimelineMenuItem) o;
            if (menuItem.getKey() != null && this.key.equals(menuItem.getKey())) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same as the four-argument constructor, but also keeps arguments, which createFragment
     * attaches to every fragment it builds.
     */
    public TimelineMenuItem(String menuId, String key, boolean enabled, Class<? extends Fragment> fragmentClass, Serializable arguments) {
        this.menuId = menuId;
        this.key = key;
        this.enabled = enabled;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}

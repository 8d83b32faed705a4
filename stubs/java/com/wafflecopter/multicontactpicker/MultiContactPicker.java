// Stand-in for MultiContactPicker: the Builder starts MultiContactPickerActivity; obtainResult reads the picked contacts.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiContactPicker {
    static final String EXTRA_RESULT = "multicontactpicker.result";
    static final String EXTRA_TITLE = "multicontactpicker.title";
    static final String EXTRA_CLOSE_ANIMATIONS = "multicontactpicker.closeAnimations";

    @SuppressWarnings("unchecked")
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> result = data == null ? null : (ArrayList<ContactResult>) data.getSerializableExtra(EXTRA_RESULT);
        return result != null ? result : new ArrayList<>();
    }

    /**
     * The list styling options (scroll bar, track, bubble, handle, search icon, loading type) and
     * j(boolean)/k(int), whose meaning the callers do not show, are accepted and change nothing.
     */
    public static class Builder {
        private final Activity activity;
        private String title;
        private int[] animations;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder hideScrollbar(boolean hide) { return this; }
        public Builder showTrack(boolean show) { return this; }
        public Builder searchIconColor(int color) { return this; }
        public Builder handleColor(int color) { return this; }
        public Builder bubbleColor(int color) { return this; }
        public Builder bubbleTextColor(int color) { return this; }
        public Builder setLoadingType(int type) { return this; }
        public Builder j(boolean value) { return this; }
        public Builder k(int value) { return this; }

        /** The stand-in always picks several contacts. */
        public Builder setChoiceMode(int mode) { return this; }

        /** The stand-in lists phone numbers, so PHONE is what it does anyway. */
        public Builder limitToColumn(LimitColumn column) { return this; }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setActivityAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            animations = new int[]{openEnter, openExit, closeEnter, closeExit};
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(activity, MultiContactPickerActivity.class).putExtra(EXTRA_TITLE, title);
            if (animations != null) intent.putExtra(EXTRA_CLOSE_ANIMATIONS, new int[]{animations[2], animations[3]});
            activity.startActivityForResult(intent, requestCode);
            if (animations != null) activity.overridePendingTransition(animations[0], animations[1]);
        }
    }
}

/*
 * Base for the per-shot editor pages shown in the editing pager. createFor chooses the concrete
 * editor from the shot type, and subclasses expose their shot and a way to undo its edits. The
 * static block runs once when the class loads and touches the app resources and the screen width.
 */
package co.welmevia.mediaeditor;

import android.content.res.Resources;

import app.model2.ShareMedia;
import app.model2.ShotType;
import app.ui.base.BaseFragment;
import app.util.ScreenUtils;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

public abstract class BaseShotEditorFragment extends BaseFragment {

    static {
        Resources resources = WAApplication.getAppInstance().getResources();
        resources.getDimensionPixelSize(R.dimen.shot_preview_height);
        ScreenUtils.getRealWidth();
    }

    /**
     * VIDEO_SHOT gets a video editor; any other type, including an unknown one, gets the image
     * editor.
     */
    public static BaseShotEditorFragment createFor(ShareMedia shot) {

        if (ShotType.VIDEO_SHOT == shot.getType()) {
            return VideoEditorFragment.newInstance(shot);
        } else {
            return ImageEditorFragment.newInstance(shot);
        }
    }

    abstract public ShareMedia getShot();

    abstract public void reset();

}

/*
 * Builds the pair of drag handles for a trim range and holds each handle's bitmap, cached size,
 * drag offset and position. Index 0 gets the left-handle drawable and index 1 the right. Instances
 * come only from createHandles, because the constructor and the setters for index and bitmap are
 * private. Callers then move the handles through the public position and offset setters.
 */
package co.welmevia.mediaeditor.videotrimmer.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.welmevia.app.R;

import java.util.List;
import java.util.Vector;

public class SelectHandle {

    /**
     * Assumes a non-empty list, as createHandles returns; an empty list makes get(0) throw. Both
     * sizes are read from the first handle alone.
     */
    public static int firstHandleHeight(List<SelectHandle> handles) {
        return handles.get(0).getHeight();
    }

    public static int firstHandleWidth(List<SelectHandle> handles) {
        return handles.get(0).getWidth();
    }

    public static List<SelectHandle> createHandles(Resources resources) {
        List<SelectHandle> handles = new Vector<SelectHandle>();
        for (int i = 0; i <2; i++) {
            SelectHandle handle = new SelectHandle();
            handle.setIndex(i);
            if (i == 0) {
                handle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.apptheme_text_select_handle_left));
            } else {
                handle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.apptheme_text_select_handle_right));
            }
            handles.add(handle);
        }
        return handles;
    }

    private int index;
    private Bitmap bitmap;
    /**
     * Width and height are filled by setBitmap from the decoded bitmap and stay zero until then.
     */
    private int width;
    private int height;

    private float dragOffset;

    private float posX = 0;
    private float posY = 0;

    private SelectHandle() {}

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    private int getHeight() {return height;}

    public int getIndex() {
        return index;
    }

    public float getDragOffset() {
        return dragOffset;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosX() {
        return posX;
    }

    public void setDragOffset(float dragOffset) {
        this.dragOffset = dragOffset;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }
}

/*
 * Shows one image of a timeline post and turns touches into tap callbacks. The constructor builds
 * two GestureDetectors, one for the whole item layout and one for an overlay view; bind loads the
 * image and attaches touch listeners that feed each detector. Both detectors read the listener
 * field only when a gesture fires, so setListener may be called before or after bind, and with a
 * null listener taps do nothing. clearMedia empties the image view.
 */
package co.welmevia.adapter.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model2.ShareMedia;
import app.image.ImageHelper;

import co.welmevia.app.R;

import java.io.File;

public class NestedImageHolder extends FeedItemHolder {
    /**
     * Protected so subclasses such as VideoHolder can hide and show this image as a thumbnail.
     */
    protected ImageView mediaView;
    private View overlayView;
    private RelativeLayout itemLayout;
    private TapListener listener;
    private GestureDetector mainDetector;
    private GestureDetector overlayDetector;


    public NestedImageHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
        mediaView = itemView.findViewById(R.id.ivMedia);
        overlayView = itemView.findViewById(R.id.viewDoubleTapDown);

        setupGestures(itemView.getContext());
    }

    private void setupGestures(Context context) {
        // Returning true from onDown makes the detector keep receiving the rest of the gesture;
        // without it the double-tap and single-tap callbacks would not fire.
        mainDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here reports onDoubleTap, while the same gesture on the overlay
                // reports onOverlayDoubleTap; single taps from either detector report onSingleTap.
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }
        });

        overlayDetector = new GestureDetector(overlayView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onOverlayDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bind(int position, ShareMedia share) {
        // A pending share is still local, so its file is loaded directly with Glide and
        // circle-cropped; otherwise ImageHelper loads the timeline image.
        if (share.isPending()) {
            File file = new File(share.getLocalMediaUrl());
            com.bumptech.glide.Glide.with(mediaView.getContext()).load(file).apply(new com.bumptech.glide.request.RequestOptions().circleCrop()).into(mediaView);
        } else {
            ImageHelper.loadTimelineImage(share, mediaView);
        }

        // The touch listeners are set again on each bind but only delegate to the detectors made
        // once in the constructor; returning the detector's result decides whether the view
        // consumes the event.
        itemLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainDetector.onTouchEvent(event);
            }
        });

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return overlayDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void clearMedia() {
        mediaView.setImageDrawable(null);
    }

    @Override
    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // Debug text of the identity hash and current adapter position, for example
        // NestedImageHolder{12345 3}.
        return "NestedImageHolder{" +
                hashCode() + " " +
                getAdapterPosition() + '}';
    }

}

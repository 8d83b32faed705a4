/*
 * Base for a full-screen image viewer. Subclasses supply the URL through imageUrl and can adjust
 * the Glide request through transformRequest. The image loads into a view with a progress spinner
 * and a failure text. Dragging the container fades it, and a completed swipe finishes the
 * activity.
 */
package co.welmevia.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welmevia.customviews.ImmersiveActivity;
import co.welmevia.helpers.DismissListener;
import co.welmevia.helpers.SwipeDismissTouchListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public abstract class ImageViewerBaseActivity extends ImmersiveActivity implements DismissListener, SwipeDismissTouchListener.DragListener {

    private FrameLayout dismissView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView failText;
    private SwipeDismissTouchListener gestureHandler;

    /**
     * Must run after onCreate, because it uses the views bound there. Memory and disk caching are
     * both turned off, so every call fetches the image again.
     */
    protected void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        RequestBuilder<Bitmap> request = Glide.with(imageView.getContext())
                .asBitmap()
                .load(imageUrl())
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                );

        request.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on to deliver the bitmap to the image view.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
                // Returning false also leaves the failure to the target's normal handling; only
                // the spinner and text are toggled here.
                return false;
            }
        });
        // The hook runs after the listener is attached; the default implementation returns the
        // request unchanged.
        transformRequest(request).into(imageView);
    }

    protected RequestBuilder<Bitmap> transformRequest(RequestBuilder<Bitmap> request) {
        return request;
    }

    protected abstract String imageUrl();

    @Override
    public void onDrag(float dragDistance, int shiftDistance) {
        // Computes alpha = 1 − |drag| / (4 · shift). For example, with shift 200 and drag 400 the
        // alpha is 1 − 400/800 = 0.5, and it reaches 0 when the drag is four times the shift.
        float alpha = 1 - 1f / shiftDistance / 4f * Math.abs(dragDistance);
        dismissView.setAlpha(alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer_base);

        dismissView = findViewById(R.id.fl_dismissView);
        imageView = findViewById(R.id.touchImgeView);
        progressBar = findViewById(R.id.progressBarLoading);
        failText = findViewById(R.id.txtFailLoad);
        // This activity is both the dismiss listener and the drag listener of the swipe handler.
        gestureHandler = new SwipeDismissTouchListener(dismissView, this, this);
        dismissView.setOnTouchListener(gestureHandler);
    }

    @Override
    public void onDismiss() {
        finish();
    }
}

/*
 * A row of five heart buttons used as a tappable rating. Each heart is an ImageView with an
 * empty-heart drawable laid over a Lottie animation, inside a RelativeLayout. The constructor
 * inflates the layout and binds the five groups into three parallel lists, so index i in each list
 * is the same heart. A tap reads the heart's index from its animation tag, redraws the whole row
 * through updateHearts, then reports the index and the tapped image's selected tag to the
 * HeartClickListener. setHeartCount hides hearts past the visible count and sets the listener and
 * whether taps are handled.
 */
package co.welmevia.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.welmevia.app.R;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class HeartViewLayoutProfil extends RelativeLayout {
    public RelativeLayout heartLayout0;
    public LottieAnimationView heartAnimation0;
    public ImageView heartImageView0;

    public RelativeLayout heartLayout1;
    public LottieAnimationView heartAnimation1;
    public ImageView heartImageView1;

    public RelativeLayout heartLayout2;
    public LottieAnimationView heartAnimation2;
    public ImageView heartImageView2;

    public RelativeLayout heartLayout3;
    public LottieAnimationView heartAnimation3;
    public ImageView heartImageView3;

    public RelativeLayout heartLayout4;
    public LottieAnimationView heartAnimation4;
    public ImageView heartImageView4;
    /**
     * Static, so one value is shared by every instance of this view. setHeartCount writes it and
     * hideHiddenHearts reads it; the default of 5 hides nothing.
     */
    public static int visibleCount = 5;
    /**
     * The three lists are filled in bindViews in heart order 0 to 4 and must stay index-aligned,
     * because updateHearts and hideHiddenHearts walk them by index.
     */
    List<LottieAnimationView> heartAnimations = new ArrayList<>();
    List<ImageView> heartImages = new ArrayList<>();
    List<RelativeLayout> heartLayouts = new ArrayList<>();
    View rootView;

    private HeartViewLayoutProfil.HeartClickListener clickListener;
    /**
     * When false, taps on hearts are ignored entirely, with no redraw and no callback.
     */
    boolean clickable = true;
    /**
     * Position passed to the previous updateHearts call, or -1 before the first call. It decides
     * whether a tap on heart 0 toggles that heart or selects it.
     */
    int lastPosition = -1;

    public HeartViewLayoutProfil(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this view, so bindViews
        // can find them by id.
        rootView = inflater.inflate(R.layout.dialog_heart_layout_profil, this);

        bindViews(rootView);

    }

    private void bindViews(View rootView) {
        this.heartImageView0 = rootView.findViewById(R.id.imageviewHeart0);
        this.heartAnimation0 = rootView.findViewById(R.id.lottieAnimationView0);
        this.heartLayout0 = rootView.findViewById(R.id.relativeLayoutHeart0);

        this.heartImageView1 = rootView.findViewById(R.id.imageviewHeart1);
        this.heartAnimation1 = rootView.findViewById(R.id.lottieAnimationView1);
        this.heartLayout1 = rootView.findViewById(R.id.relativeLayoutHeart1);


        this.heartImageView2 = rootView.findViewById(R.id.imageviewHeart2);
        this.heartAnimation2 = rootView.findViewById(R.id.lottieAnimationView2);
        this.heartLayout2 = rootView.findViewById(R.id.relativeLayoutHeart2);


        this.heartImageView3 = rootView.findViewById(R.id.imageviewHeart3);
        this.heartAnimation3 = rootView.findViewById(R.id.lottieAnimationView3);
        this.heartLayout3 = rootView.findViewById(R.id.relativeLayoutHeart3);


        this.heartImageView4 = rootView.findViewById(R.id.imageviewHeart4);
        this.heartAnimation4 = rootView.findViewById(R.id.lottieAnimationView4);
        this.heartLayout4 = rootView.findViewById(R.id.relativeLayoutHeart4);

        heartImages.add(heartImageView0);
        heartImages.add(heartImageView1);
        heartImages.add(heartImageView2);
        heartImages.add(heartImageView3);
        heartImages.add(heartImageView4);
        heartAnimations.add(heartAnimation0);
        heartAnimations.add(heartAnimation1);
        heartAnimations.add(heartAnimation2);
        heartAnimations.add(heartAnimation3);
        heartAnimations.add(heartAnimation4);
        heartLayouts.add(heartLayout0);
        heartLayouts.add(heartLayout1);
        heartLayouts.add(heartLayout2);
        heartLayouts.add(heartLayout3);
        heartLayouts.add(heartLayout4);

        // setupHeart runs after the lists are filled, because the click handler it installs calls
        // updateHearts, which walks the lists.
        setupHeart(heartImageView0, heartAnimation0, 0);
        setupHeart(heartImageView1, heartAnimation1, 1);
        setupHeart(heartImageView2, heartAnimation2, 2);
        setupHeart(heartImageView3, heartAnimation3, 3);
        setupHeart(heartImageView4, heartAnimation4, 4);

    }

    /**
     * Resets one heart to unselected: the image is visible, shows the empty-heart drawable and
     * carries a false Boolean tag. The animation's tag stores the heart index i, and the click
     * handler reads the index back from that tag.
     */
    public void setupHeart(ImageView imageView, final LottieAnimationView lottieAnimationView, final int i) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
        imageView.setTag(false);
        lottieAnimationView.setTag(i);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {

                    final int position = (int) lottieAnimationView.getTag();
                    updateHearts(position, VISIBLE, true);
                    // Read after updateHearts, so it reports the new state. It is true for any
                    // heart but 0; heart 0 may report false when the tap toggled it off.
                    boolean isSelected = (boolean) imageView.getTag();
                    if (clickListener != null) {
                        clickListener.onHeartClicked(position, isSelected);
                    }
                }
            }
        });


    }

    /**
     * Hides both the image and the container of hearts visibleCount through 4; with visibleCount
     * 3, hearts 3 and 4 become GONE. Hearts below the count are not touched, so this call only
     * ever hides.
     */
    public void hideHiddenHearts() {
        for (int i = visibleCount; i < heartLayouts.size(); i++) {
            heartImages.get(i).setVisibility(GONE);
            heartLayouts.get(i).setVisibility(GONE);
        }
    }

    /**
     * clickable and clickListener are read at tap time, so the order of these assignments relative
     * to hideHiddenHearts has no effect.
     */
    public void setHeartCount(int visibleHearts, Activity activity, HeartViewLayoutProfil.HeartClickListener clickListener, boolean clickable) {
        this.visibleCount = visibleHearts;
        this.clickable = clickable;
        hideHiddenHearts();
        this.clickListener = clickListener;
    }

    /**
     * Redraws every heart relative to currentPosition. Hearts before it become selected (animation
     * shown, image cleared, tag true) and hearts after it become unselected (animation INVISIBLE,
     * empty drawable, tag false). Example: a tap on heart 2 selects hearts 0 and 1, shows and
     * plays heart 2, and clears hearts 3 and 4, so three hearts end up filled.
     */
    public void updateHearts(int currentPosition, int lottieVisibility, boolean playLottie) {
        for (int i = 0; i < heartAnimations.size(); i++) {

            if (i < currentPosition) {
                //Selected
                heartAnimations.get(i).setVisibility(VISIBLE);
                heartImages.get(i).setImageDrawable(null);
                heartImages.get(i).setTag(true);

            } else if (i > currentPosition) {
                // UnSelected
                heartAnimations.get(i).setVisibility(INVISIBLE);
                heartImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
                heartImages.get(i).setTag(false);

            } else if (currentPosition == i) {

                //Toggling state
                heartAnimations.get(i).setVisibility(lottieVisibility);
                // Heart 0 after a higher position, say lastPosition 3, is handled like any other
                // heart, so the tap collapses the rating to one heart instead of toggling it.
                if (currentPosition > 0 || (currentPosition == 0 && lastPosition > 0)) {
                    // lottieVisibility chooses selected (VISIBLE) or unselected here; the click
                    // handler always passes VISIBLE.
                    if (lottieVisibility == VISIBLE) {
                        heartImages.get(i).setImageDrawable(null);
                        heartImages.get(i).setTag(true);
                        if (playLottie) heartAnimations.get(i).playAnimation();

                    } else {
                        heartImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
                        heartImages.get(i).setTag(false);
                        if (playLottie) heartAnimations.get(i).pauseAnimation();
                    }
                } else {
                    // First heart toggles its own current state

                    boolean isSelected = (boolean) heartImages.get(i).getTag();
                    // Heart 0 with lastPosition 0 or -1 flips its own tag, so repeated taps on the
                    // first heart switch between one heart and none. lottieVisibility is ignored
                    // on this path.
                    if (isSelected == false) {
                        heartImages.get(i).setImageDrawable(null);
                        heartImages.get(i).setTag(true);
                        heartAnimations.get(i).setVisibility(VISIBLE);
                        if (playLottie) heartAnimations.get(i).playAnimation();
                    } else {
                        heartImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_off_filled));
                        heartImages.get(i).setTag(false);
                        heartAnimations.get(i).setVisibility(GONE);
                        if (playLottie) heartAnimations.get(i).pauseAnimation();
                    }
                }
            }
        }

        // Stored after the loop so the next call can tell whether heart 0 is being tapped again.
        lastPosition = currentPosition;
    }

    /**
     * position is the tapped heart index, 0 to 4; selected is that heart's image tag after the
     * redraw.
     */
    public interface HeartClickListener {
        public void onHeartClicked(Integer position, Boolean selected);
    }
}

/*
 * Row of up to five hearts, each an ImageView over a Lottie animation inside its own container.
 * bindViews fills three index-aligned lists with these views and sets up each heart. configure
 * then sets how many hearts show, whether clicks count and who is told of them. A click passes the
 * heart's index to updateHearts, which fills the hearts below it, empties those above and decides
 * the clicked one. The index and that heart's new filled state are then reported. Each image's tag
 * holds a Boolean filled flag, and each animation's tag holds its index.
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

public class HeartViewLayout extends RelativeLayout {

    View rootView;
    /**
     * Static, so one configure call sets the count for every instance; 5 matches the number of
     * bound hearts.
     */
    public static int heartCount = 5;
    public ImageView heartImage0, heartImage1, heartImage2, heartImage3, heartImage4;
    public RelativeLayout heartContainer0, heartContainer1, heartContainer2, heartContainer3, heartContainer4;
    public LottieAnimationView heartAnim0, heartAnim1, heartAnim2, heartAnim3, heartAnim4;

    /**
     * Index i of each list refers to the same heart, from 0 to 4.
     */
    List<LottieAnimationView> heartAnims = new ArrayList<>();
    List<ImageView> heartImages = new ArrayList<>();
    List<RelativeLayout> heartContainers = new ArrayList<>();

    private HeartClickListener listener;
    boolean clickable = true;
    /**
     * -1 until the first updateHearts call; it is read to decide how a click on the first heart
     * behaves.
     */
    int lastSelected = -1;

    public HeartViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_heart_layout, this);
        bindViews(rootView);
    }

    /**
     * Binds view with unique identifier.
     *
     * @param rootView View in which layout inflated.
     */
    private void bindViews(View rootView) {
        heartImage0 = rootView.findViewById(R.id.imageviewHeart0);
        heartAnim0 = rootView.findViewById(R.id.lottieAnimationView0);
        heartContainer0 = rootView.findViewById(R.id.relativeLayoutHeart0);

        heartImage1 = rootView.findViewById(R.id.imageviewHeart1);
        heartAnim1 = rootView.findViewById(R.id.lottieAnimationView1);
        heartContainer1 = rootView.findViewById(R.id.relativeLayoutHeart1);

        heartImage2 = rootView.findViewById(R.id.imageviewHeart2);
        heartAnim2 = rootView.findViewById(R.id.lottieAnimationView2);
        heartContainer2 = rootView.findViewById(R.id.relativeLayoutHeart2);

        heartImage3 = rootView.findViewById(R.id.imageviewHeart3);
        heartAnim3 = rootView.findViewById(R.id.lottieAnimationView3);
        heartContainer3 = rootView.findViewById(R.id.relativeLayoutHeart3);

        heartImage4 = rootView.findViewById(R.id.imageviewHeart4);
        heartAnim4 = rootView.findViewById(R.id.lottieAnimationView4);
        heartContainer4 = rootView.findViewById(R.id.relativeLayoutHeart4);

        heartImages.add(heartImage0);
        heartImages.add(heartImage1);
        heartImages.add(heartImage2);
        heartImages.add(heartImage3);
        heartImages.add(heartImage4);

        heartAnims.add(heartAnim0);
        heartAnims.add(heartAnim1);
        heartAnims.add(heartAnim2);
        heartAnims.add(heartAnim3);
        heartAnims.add(heartAnim4);

        heartContainers.add(heartContainer0);
        heartContainers.add(heartContainer1);
        heartContainers.add(heartContainer2);
        heartContainers.add(heartContainer3);
        heartContainers.add(heartContainer4);

        setupHeart(heartImage0, heartAnim0, 0);
        setupHeart(heartImage1, heartAnim1, 1);
        setupHeart(heartImage2, heartAnim2, 2);
        setupHeart(heartImage3, heartAnim3, 3);
        setupHeart(heartImage4, heartAnim4, 4);

    }


    /**
     * This method set listeners and configurations for Heart imageview and Lottie animation view.
     *
     * @param heartImage ImageView in which heart fill is displayed.
     * @param heartAnim  Lottie animation view used for animation.
     */
    public void setupHeart(final ImageView heartImage, final LottieAnimationView heartAnim, int index) {
        heartImage.setVisibility(VISIBLE);
        heartImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_empty));
        // false marks the heart as empty; updateHearts sets it to true when the heart is filled.
        heartImage.setTag(false);

        heartAnim.setTag(index);

        heartImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    // The index is read back from the animation's tag.
                    int index = (Integer) heartAnim.getTag();
                    updateHearts(index, View.VISIBLE, true, false);

                    // Read after updateHearts, so it is the clicked heart's new state.
                    Boolean isShown = (Boolean) heartImage.getTag();
                    if (listener != null) {
                        listener.onHeartClick(index, isShown);
                    }
                }
            }
        });
    }


    /**
     * This method hides the extra heart's which are not included in heartCount.
     */
    public void hideExtraHearts() {
        // Hides hearts from heartCount up to the last bound heart, so 3 hides indices 3 and 4. A
        // count of 5 or more hides nothing, and hearts hidden earlier are not shown again.
        for (int i = heartCount; i < heartContainers.size(); i++) {
            heartImages.get(i).setVisibility(View.GONE);
            heartContainers.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * This method set's the configuration and listener to heart view.
     *
     * @param maxHearts
     * @param activity
     * @param heartClickListener
     */
    public void configure(int maxHearts, Activity activity, HeartClickListener heartClickListener, boolean clickable) {
        HeartViewLayout.heartCount = maxHearts;
        this.clickable = clickable;
        hideExtraHearts();
        this.listener = heartClickListener;
    }


    /**
     * This method is used to update the hearts based on provided hearts and filled hearts.
     *
     * @param selectedHearts
     * @param heartVisibility
     * @param updateAnim
     */
    public void updateHearts(int selectedHearts, int heartVisibility, boolean updateAnim, boolean updateImageOnly) {
        // selectedHearts is the index of the clicked heart. Clicking index 2 fills 0 and 1 here
        // and index 2 in the last branch, three hearts in all, while 3 and 4 are emptied.
        for (int i = 0; i < heartAnims.size(); i++) {
            if (i < selectedHearts) {
                heartAnims.get(i).setVisibility(VISIBLE);
                heartImages.get(i).setImageDrawable(null);
                heartImages.get(i).setTag(true);
            } else if (i > selectedHearts) {
                heartAnims.get(i).setVisibility(INVISIBLE);
                heartImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.heart_empty));
                heartImages.get(i).setTag(false);
            } else if (selectedHearts == i) {
                heartAnims.get(i).setVisibility(heartVisibility);
                // Any index above 0, index 0 after a higher selection, or a call with
                // updateImageOnly is set by heartVisibility. Otherwise the first heart toggles
                // below.
                if (selectedHearts > 0 || (selectedHearts == 0 && lastSelected > 0) || updateImageOnly) {
                    // Any value but VISIBLE empties the heart and, when updateAnim is set, pauses
                    // its animation.
                    if (heartVisibility != View.VISIBLE) {
                        heartImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.heart_empty));
                        heartImages.get(i).setTag(false);
                        if (updateAnim) {
                            heartAnims.get(i).pauseAnimation();
                        }
                    } else {
                        heartImages.get(i).setImageDrawable(null);
                        heartImages.get(i).setTag(true);
                        if (updateAnim) {
                            heartAnims.get(i).playAnimation();
                        }
                    }
                } else {
                    // First-heart toggle: from lastSelected -1, one click fills it and sets
                    // lastSelected to 0. The next click finds it filled, empties it and hides the
                    // animation.
                    if (!(Boolean) heartImages.get(i).getTag()) {
                        heartImages.get(i).setImageDrawable(null);
                        heartImages.get(i).setTag(true);
                        heartAnims.get(i).setVisibility(VISIBLE);
                        if (updateAnim) {
                            heartAnims.get(i).playAnimation();
                        }
                    } else {
                        heartImages.get(i).setImageDrawable(getResources().getDrawable(R.drawable.heart_empty));
                        heartImages.get(i).setTag(false);
                        heartAnims.get(i).setVisibility(GONE);
                        if (updateAnim) {
                            heartAnims.get(i).pauseAnimation();
                        }
                    }
                }
            }
        }

        // Kept for the next call's check on index 0.
        lastSelected = selectedHearts;
    }


    public interface HeartClickListener {
        /**
         * current is the clicked heart's filled flag after the update.
         */
        void onHeartClick(Integer index, Boolean current);
    }

}

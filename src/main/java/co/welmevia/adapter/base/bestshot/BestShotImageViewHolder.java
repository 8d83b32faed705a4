/*
 * Best-shot row that shows one preview image of a Share. Tapping the image opens the post pager
 * over the whole list at that share. Recycling clears the image so a reused row does not keep the
 * old picture.
 */
package co.welmevia.adapter.base.bestshot;

import android.view.View;
import android.widget.ImageView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.actions.AppActions;
import app.image.ImageHelper;
import app.model2.Share;

import java.util.List;

public class BestShotImageViewHolder extends BestShotAdapter {

    protected ImageView shareImage;

    public BestShotImageViewHolder(View v) {
        super(v);

        shareImage = (ImageView) v.findViewById(R.id.imageViewShare);


    }

    @Override
    public void bind(BaseChallengeViewHolder vHolder, final List<Share> list, int position) {
        super.bind(vHolder, list, position);

        final Share share = list.get(position);


        // Needs each share to carry at least one media item, because only index 0 is read.
        ImageHelper.loadPreviewImage(share.getMediaList().get(0), shareImage);

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list and share come from the final locals captured when this row was last
                // bound.
                AppActions.openPostPager(getHost(), list, share.getShareId(), "408556937");
            }
        });

    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        shareImage.setImageDrawable(null);
    }
}

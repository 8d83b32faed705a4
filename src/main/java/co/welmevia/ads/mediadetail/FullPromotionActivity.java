/*
 * Full-screen page for a single ShotPromo. show() puts the promo in the launch arguments under
 * "promotion" and asks the Navigator to start this activity, and onCreate reads it back to fill in
 * the text, the image and the buttons. The action button is wired up only when the promo has an
 * action whose type isn't NONE; otherwise it is hidden. The close button just finishes the
 * activity.
 */
package co.welmevia.ads.mediadetail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.welmevia.app.R;

import com.makeramen.roundedimageview.RoundedImageView;

import app.action.Action;
import app.action.ActionType;
import app.actions.ActionRouter;
import app.image.ImageHelper;
import app.model.shot.ShotPromo;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

public class FullPromotionActivity extends BaseActivity {
    private ImageView promoImage;
    private TextView promoText;
    private Button actionButton;
    private RoundedImageView closeButton;

    public static void show(Navigator host, ShotPromo promo) {
        // When the host or the promo is null, nothing is launched, so an activity started through
        // this method always finds a promo extra in onCreate.
        if (host != null && promo != null) {
            Bundle args = new Bundle();
            // The "promotion" key must match the lookup in onCreate, which casts the extra
            // straight to ShotPromo and dereferences it.
            args.putSerializable("promotion", promo);
            host.launchIntent(FullPromotionActivity.class, args, null, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_full_promotion);
        final ShotPromo promo = (ShotPromo) this.getIntent().getSerializableExtra("promotion");
        this.promoImage = (ImageView) this.findViewById(R.id.ivPromo);
        this.promoText = (TextView) this.findViewById(R.id.tvPromotionText);
        this.actionButton = (Button) this.findViewById(R.id.btnPromotion);
        this.closeButton = (RoundedImageView) this.findViewById(R.id.ivClose);
        this.promoText.setText(promo.getPromoText());
        final String url = promo.getMedia().getUrl();
        // Uses the full-size media URL when there is one and falls back to the plain URL when
        // getFullUrl returns null.
        ImageHelper.loadUrl(promo.getMedia().getFullUrl() != null ? promo.getMedia().getFullUrl() : url, promoImage);
        Action action = promo.getAction();
        if (action != null && action.getType() != ActionType.NONE) {
            this.actionButton.setText(promo.getAction().getText());
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The router gets the action, the promo image view and the promo text, and
                    // decides what to do from the action itself.
                    ActionRouter.handleActionView(FullPromotionActivity.this, promo.getAction(), FullPromotionActivity.this.promoImage, promo.getPromoText());
                }
            });
        } else {
            this.actionButton.setVisibility(View.GONE);
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullPromotionActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

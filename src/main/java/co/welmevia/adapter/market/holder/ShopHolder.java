/*
 * Fills a shop row in the market list: name, description, star rating, a reviews line, a location
 * line whose distance gets a bold span, a remote image, and an order button wired to the inherited
 * purchase listener. All values come from the MarketItem at the given position. onRecycle clears
 * the image so the next bind starts empty.
 */
package co.welmevia.adapter.market.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.market.model.MarketItem;
import app.image.ImageHelper;
import app.util.AppFonts;
import app.util.TypefaceSpan;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import lib.text.span.ClickableText;

import java.util.List;

public class ShopHolder extends ShopItemViewHolder {

    public ShopHolder(View itemView) {
        super(itemView);
        this.marketImage = itemView.findViewById(R.id.imageViewMarket);
        this.shopNameText = itemView.findViewById(R.id.textviewShopName);
        this.shopDetailText = itemView.findViewById(R.id.textviewShopDetail);
        this.ratingBar = itemView.findViewById(R.id.ratingBar);
        this.reviewText = itemView.findViewById(R.id.textviewReviewComments);
        this.locationText = itemView.findViewById(R.id.textviewLocation);
        this.orderButton = itemView.findViewById(R.id.buttonOrder);
    }

    private ImageView marketImage;
    private TextView shopNameText;
    private TextView shopDetailText;
    private RatingBar ratingBar;
    private TextView reviewText;
    private TextView locationText;
    private Button orderButton;

    @Override
    public void bind(BaseChallengeViewHolder holder, List<MarketItem> data, int position) {
        super.bind(holder, data, position);
        MarketItem shopItemData = data.get(position);
        shopNameText.setText(shopItemData.getName());
        shopDetailText.setText(shopItemData.getDescription());
        // The rate is converted to float for the RatingBar; the same rate object is also written
        // into the reviews text below.
        ratingBar.setRating(shopItemData.getRate().floatValue());
        // Rate and review count are joined by a middle dot and inserted into the reviews string
        // resource; a rate of 4.5 with 12 reviews gives the argument "4.5 · 12".
        String reviews = shopItemData.getRate() + " \u00b7 " + shopItemData.getReviewCount();
        reviewText.setText(getActivity().getResources().getString(R.string.reviews, reviews));
        String doubleDot = " \u00b7 ";
        // The location line is the distance, a middle dot, then the address; a distance of "1.2
        // km" gives "1.2 km · " followed by the address.
        String locationStr = shopItemData.getDistance() + doubleDot + shopItemData.getAddress();
        ClickableText clickableLocationString = new ClickableText(locationStr);
        // The distance text and a factory that builds a bold typeface span from the app fonts are
        // passed to applySpan.
        clickableLocationString.applySpan(shopItemData.getDistance(), new ClickableText.ClickListener() {
            @Override
            public Object createSpan() {
            return new TypefaceSpan(AppFonts.getInstance(getActivity()).sfBold);
            }
        });
        locationText.setText(clickableLocationString);
        ImageHelper.loadUrl(shopItemData.getPublicUrl(), marketImage);

        orderButton.setText(getActivity().getResources().getString(R.string.order));
        setPurchaseClickListener(shopItemData, orderButton);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        marketImage.setImageDrawable(null);
    }

}

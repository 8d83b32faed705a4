/*
 * Binds one purchasable market item to a list row: image, optional logo and name, description,
 * value and price, and a buy button wired through the inherited purchase listener. bind runs the
 * parent bind, sets the button label, then hands the item and its views to bindMarketItem, which
 * first clears every view and then fills them according to the item's market key. onRecycle drops
 * both image drawables so a reused row does not show the previous item's pictures.
 */
package co.welmevia.adapter.market.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.market.model.MarketItem;
import app.image.ImageHelper;
import app.util.AppUtils;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import java.util.List;

public class MarketItemHolder extends ShopItemViewHolder {

    public MarketItemHolder(View itemView) {
        super(itemView);
        this.marketImage = itemView.findViewById(R.id.imageViewMarket);
        this.itemLogo = itemView.findViewById(R.id.imageViewItemLogo);
        this.valueText = itemView.findViewById(R.id.textviewItemValue);
        this.priceText = itemView.findViewById(R.id.textViewPrice);
        this.buyButton = itemView.findViewById(R.id.buttonBuy);
        this.nameText = itemView.findViewById(R.id.textViewItemName);
        this.descText = itemView.findViewById(R.id.textViewItemDesc);
    }

    private ImageView marketImage;
    private TextView nameText;
    private TextView descText;
    private ImageView itemLogo;
    private TextView valueText;
    private TextView priceText;
    private Button buyButton;

    @Override
    public void bind(BaseChallengeViewHolder holder, List<MarketItem> data, int position) {
        super.bind(holder, data, position);
        buyButton.setText(getActivity().getResources().getString(R.string.buy));
        bindMarketItem(data.get(position), marketImage, itemLogo, nameText, buyButton , valueText, priceText);
    }

    /**
     * Rows are reused, so every view this method may change is reset to a neutral state first;
     * otherwise a logo, a hidden name or a large image height from the previous item would carry
     * over.
     */
    private void bindMarketItem(MarketItem item, ImageView marketImage, ImageView itemLogo,
                                TextView nameText, Button buyButton , TextView valueText, TextView priceText) {
        marketImage.setImageDrawable(null);
        itemLogo.setImageDrawable(null);
        itemLogo.setVisibility(View.VISIBLE);
        nameText.setText("");
        nameText.setVisibility(View.VISIBLE);
        valueText.setText("");
        priceText.setText("");
        // The default image height is the small dimension; only the WAT case below raises it to
        // the large one.
        marketImage.getLayoutParams().height = WAApplication.getAppInstance().getResources().getDimensionPixelSize(R.dimen.market_item_image_height_small);

        // A null key takes the else branch, because switching on a null enum throws a
        // NullPointerException.
        if (item.getMarketKey() != null) {
            // WAT shows its logo, the item name and a tall image; WOW shows only its logo; ETH
            // shows its logo with a fixed label; CASH hides the logo and shows the localized cash
            // label; any other key hides both.
            switch (item.getMarketKey()) {
                case WAT:
                    itemLogo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_icon_wat_16_px));
                    nameText.setText(item.getName());
                    marketImage.getLayoutParams().height = WAApplication.getAppInstance().getResources().getDimensionPixelSize(R.dimen.market_item_image_height_large);
                    break;
                case WOW:
                    itemLogo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_wow_w_white_16px));
                    nameText.setVisibility(View.GONE);
                    break;
                case ETH:
                    itemLogo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_icon_ethereum_16_px));
                    nameText.setText("Ethereum");
                    break;
            	case CASH:
                    itemLogo.setVisibility(View.GONE);
             		nameText.setText(getActivity().getString(R.string.cash));
            		break;
                default:
                    itemLogo.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                    break;
            }
        } else {
            itemLogo.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        }

        ImageHelper.loadUrl(item.getPublicUrl(), marketImage);

        // A null or empty description hides the description view so it takes no space.
        String descStr = item.getDescription();
        if(descStr != null && !descStr.isEmpty()){
            descText.setVisibility(View.VISIBLE);
            descText.setText(descStr);
        }else{
            descText.setVisibility(View.GONE);
        }

        // The value color depends on whether the public URL contains a fixed substring: a match
        // gets a dedicated color resource, anything else gets white. Setting it in both branches
        // keeps a recycled row from keeping the other color.
        if (item.getPublicUrl().contains("starbucks")) {
            valueText.setTextColor(getActivity().getResources().getColor(R.color.color_007140));
        } else {
            valueText.setTextColor(getActivity().getResources().getColor(R.color.white));
        }

        valueText.setText(item.getAmountStr());
        priceText.setText(AppUtils.formatDecimal(item.getPrice()));
        // Each bind installs a fresh purchase listener for this item on the same button.
        setPurchaseClickListener(item, buyButton);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        marketImage.setImageDrawable(null);
        itemLogo.setImageDrawable(null);
    }
}

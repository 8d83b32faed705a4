/*
 * A toolbar view with a back button and a title. Its title and a background flag are read from
 * styled attributes at construction, before the layout is inflated. By default, the back button
 * finishes the hosting activity; setOnBackButtonListener replaces that behavior.
 */
package co.welmevia.customviews.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.AttrIds;
import co.welmevia.app.R;

import app.ui.base.BaseActivity;

public class WAToolbarHeader extends RelativeLayout {

    private ImageView backButton;
    private TextView titleView;
    private String title = "";
    private Context context;



    /**
     * When false, init makes the toolbar container transparent. It defaults to true when the
     * attribute is absent.
     */
    private boolean showBackground = true;

    public WAToolbarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 1 is read as the title (null when unset, which setText shows as empty). Index 0 is
        // read as the background flag. The TypedArray must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes( attrs, AttrIds.walletAttrs, 0,0);
        title = a.getString(1);
        showBackground = a.getBoolean(0, true);
        a.recycle();
        // init runs after the attributes are read because it applies both title and
        // showBackground.
        init(context);
    }
    private void init(Context context) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_toolbar, this);
        this.context = context;

        RelativeLayout toolbarContainer = headerView.findViewById(R.id.toolbarContainer);
        if (!showBackground) {
            toolbarContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        backButton = headerView.findViewById(R.id.iv_back_grey);
        titleView = headerView.findViewById(R.id.tv_title_actionbar);

        backButton.setOnClickListener( new OnClickListener() {

            @Override public void onClick(View view) {

                // The back button finishes the host only when it is a BaseActivity; in any other
                // context, the default back tap does nothing.
                if (WAToolbarHeader.this.context instanceof BaseActivity) {
                  ((BaseActivity)WAToolbarHeader.this.context).finish();
                }
            }

        });
       titleView.setText(title);

    }

    /**
     * Replaces the default finish-on-back listener entirely, rather than adding to it.
     */
    public void setOnBackButtonListener(OnClickListener onBackButtonListener) {
        backButton.setOnClickListener(onBackButtonListener);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}

/*
 * A shadowed card that previews one share: the first media sized to the screen, the author's name
 * and picture, a time text, and an icon text filled by VoteViewBinder. bind must run before show,
 * because it stores the share and the LayoutOptions flags that updateVisibility and
 * setClickListeners read, and it builds the binder. show then makes the card visible and takes
 * focus so the back key can close it. hide runs from the back key, the close button or a media
 * tap; it notifies the ShareQuickViewListener and hides the card.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.actions.AppActions;
import app.actions.VoteViewBinder;
import app.image.ImageHelper;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.model3.UserProfile;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.ScreenUtils;

import co.welmevia.app.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dd.ShadowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ShareQuickViewLayout extends ShadowLayout {

    public interface ShareQuickViewListener {
        void onItemClicked(Share share);

        void onMenuClicked();

        void onHide();
    }

    private Context context;

    /**
     * inflate is called with this as root, so rootView is this view itself and its visibility is
     * the card's visibility.
     */
    private View rootView;
    private CircleImageView profileImage;
    private ImageView closeButton, playButton, multiMediaIcon, mediaImage, menuButton;
    private TextView userNameView, userTitleView, priceView, madeView;
    private RelativeLayout mediaLayout, bottomLayout;
    private LinearLayout userLayout, wowLayout;


    private VoteViewBinder quickViewAdapter;
    private LayoutOptions flags;
    private List<Share> shareItems;
    private Share shareItem;

    private ShareQuickViewListener listener;

    public ShareQuickViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Each flag hides one group when true: getSelected the menu button, getCompact the close
     * button, getEnabled the profile picture and user name, and getHideTitle the wow layout.
     */
    private void updateVisibility() {
        menuButton.setVisibility(flags.getSelected() ? GONE : VISIBLE);
        closeButton.setVisibility(flags.getCompact() ? GONE : VISIBLE);
        profileImage.setVisibility(flags.getEnabled() ? GONE : VISIBLE);
        userNameView.setVisibility(flags.getEnabled() ? GONE : VISIBLE);
        wowLayout.setVisibility(flags.getHideTitle() ? GONE : VISIBLE);
    }


    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout_share_quick_view, this);
        this.context = context;

        profileImage = rootView.findViewById(R.id.iv_profile);
        multiMediaIcon = rootView.findViewById(R.id.ivMultiMedia);
        closeButton = rootView.findViewById(R.id.ivClose);
        playButton = rootView.findViewById(R.id.ivVideoPlay);
        mediaImage = rootView.findViewById(R.id.iv_media);
        userNameView = rootView.findViewById(R.id.tvUserName);
        userTitleView = rootView.findViewById(R.id.tvUserTitle);
        priceView = rootView.findViewById(R.id.tvWoWPrice);
        madeView = rootView.findViewById(R.id.tvMade);
        madeView.setText(getResources().getString(R.string.made));
        mediaLayout = rootView.findViewById(R.id.rl_media);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        userLayout = rootView.findViewById(R.id.linearLayoutUser);
        menuButton = rootView.findViewById(R.id.ivMenu);
        wowLayout = rootView.findViewById(R.id.wowLayout);
        // Key events reach this listener only while rootView has focus, which show requests.
        rootView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                // Acting only on ACTION_UP means one back press hides the card once. The event is
                // consumed only when the card was visible.
                if ((event.getAction() == KeyEvent.ACTION_UP) && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getVisibility() == VISIBLE) {
                        hide();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setClickListeners() {
        // The media and user click handlers are installed only when their flag is true. Each
        // handler reads shareItem when clicked, so it uses the share from the latest bind.
        if (flags.getHideBadge()) {
            mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClicked(shareItem);
                    }
                    hide();
                }
            });
        }

        if (flags.getVisible()) {
            userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casts the context to Navigator, so the host must implement Navigator
                    // whenever the visible flag is set.
                    AppActions.openUserProfile(shareItem.getUser(), (Navigator) context);
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClicked();
                }
            }
        });
    }

    /**
     * Uses the first media for the picture and the play icon, so the share must have at least one
     * media. The multi-media icon shows when there are two or more.
     */
    private void bindData() {
        setClickListeners();
        setMedia(shareItem.getMediaList().get(0));
        playButton.setVisibility((shareItem.getMediaList().get(0).getType() == ShotType.VIDEO_SHOT) ? VISIBLE : GONE);
        multiMediaIcon.setVisibility((shareItem.getMediaList().size() > 1) ? VISIBLE : GONE);
        setAnotherUserProfile(shareItem.getUser());
        // A null, empty or blank pretty time hides the title line instead of showing empty text.
        if (shareItem.getPrettyTime() == null || shareItem.getPrettyTime().trim().isEmpty()) {
            userTitleView.setVisibility(GONE);
        } else {
            userTitleView.setVisibility(VISIBLE);
            userTitleView.setText(shareItem.getPrettyTime());
        }
        quickViewAdapter.showIconText(shareItem, priceView);
    }


    private void setAnotherUserProfile(UserProfile user) {
        // With no user or no username, the name and the picture are left as they were.
        if (user != null && user.getUsername() != null) {
            userNameView.setText(user.getUsername());
            ImageHelper.loadProfile(user, profileImage);
        }
    }


    /**
     * Landscape media (width greater than height) get a square box. Otherwise the height keeps the
     * media's aspect ratio, falling back to 16:9 when the width is 0 or less. Example with a 1080
     * px screen: imageWidth is 702, a 1080x1920 media gets 1920*702/1080 = 1248 px of height, and
     * a 1920x1080 media gets a 702x702 box.
     */
    private void setMedia(ShareMedia shareMedia) {
        int width = shareMedia.getWidth();
        int height = shareMedia.getHeight();

        int imageWidth;
        int imageHeight;

        // The preview takes 65% of the screen width
        if (width > height) {
            imageWidth = ScreenUtils.getRealWidth() * 65 / 100;
            imageHeight = imageWidth;
        } else {
            imageWidth = ScreenUtils.getRealWidth() * 65 / 100;
            imageHeight = (width > 0) ? (height * imageWidth / width) : (16 * imageWidth / 9);
        }

        mediaImage.getLayoutParams().width = imageWidth;
        mediaImage.getLayoutParams().height = imageHeight;

        mediaLayout.getLayoutParams().width = imageWidth;
        mediaLayout.getLayoutParams().height = imageHeight;

        // Only the bottom bar's width is matched, so it lines up under the image while its height
        // stays as laid out.
        bottomLayout.getLayoutParams().width = imageWidth;

        // The picture comes from the share's first preview URL, not from the ShareMedia passed in,
        // which is used here only for its size.
        String shotUrl = ImageHelper.getFirstPreviewUrl(shareItem);
        // The memory cache is skipped, and only the decoded resource is cached on disk.
        com.bumptech.glide.Glide.with(mediaImage.getContext())
                .load(shotUrl)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(mediaImage);
    }

    /**
     * The listener is notified before the card is hidden.
     */
    public void hide() {
        if (listener != null) {
            listener.onHide();
        }
        rootView.setVisibility(GONE);
    }


    /**
     * children is stored in shareItems. uriBase goes to the new VoteViewBinder that each bind
     * creates.
     */
    public void bind(Share shareItem, List<Share> children, LayoutOptions flags, String uriBase) {
        this.shareItem = shareItem;
        this.shareItems = children;
        this.flags = flags;
        quickViewAdapter = new VoteViewBinder((BaseActivity) this.context, uriBase);
        updateVisibility();
        bindData();
    }

    /**
     * Making the view focusable in touch mode lets requestFocus succeed after a touch, so the
     * back-key listener receives events.
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
    }

    public void setShareQuickViewListener(ShareQuickViewListener listener) {
        this.listener = listener;
    }
}

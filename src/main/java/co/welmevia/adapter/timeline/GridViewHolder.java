/*
 * Renders one timeline share as a grid cell: the first media item as the image and a height set
 * from that media's orientation. When voting is disabled for the share it also shows an overlay
 * with author, title, type icon and badges. bind recomputes the height, loads media and makes the
 * image open a post pager. It then either fills the overlay through bindDetails and bindClicks or
 * hides every overlay view, and it relies on the adapter from TimelineViewHolder being set
 * beforehand.
 */
package co.welmevia.adapter.timeline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.customviews.timeline.TimelineType;

import app.actions.AppActions;
import app.actions.HashtagLinker;
import app.actions.ShotHelper;
import app.actions.VoteViewBinder;
import app.image.ImageHelper;
import app.model2.Share;
import app.model2.ShotType;
import app.util.ScreenUtils;
import app.util.TimelineTags;

import java.util.List;

public class GridViewHolder extends TimelineViewHolder {

  private RelativeLayout gridLayout;
  private ImageView gridImage;
  private ImageView playIcon;
  private ImageView multiMediaIcon;
  private View topBackground;
  private View bottomBackground;
  private ImageView shotTypeIcon;
  private TextView locationText;
  private RelativeLayout profileLayout;
  private TextView newUserText;
  private TextView photoUserText;
  private TextView userTitleText;
  private ImageView wowIcon;
  private VoteViewBinder helper;

  private ImageView profileImage;
  private int gridHeight;

  public GridViewHolder(View itemView) {
    super(itemView);
    gridLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_msgrid);
    gridImage = (ImageView) itemView.findViewById(R.id.iv_grid);
    playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
    multiMediaIcon = (ImageView) itemView.findViewById(R.id.ivMultiMedia);
    topBackground = itemView.findViewById(R.id.topBackground);
    bottomBackground = itemView.findViewById(R.id.bottomBackground);
    shotTypeIcon = (ImageView) itemView.findViewById(R.id.ivShotType);
    locationText = (TextView) itemView.findViewById(R.id.tvPrettyLocation);
    profileLayout = (RelativeLayout) itemView.findViewById(R.id.rl_profile_layout);
    newUserText = (TextView) itemView.findViewById(R.id.tv_new_user);
    photoUserText = (TextView) itemView.findViewById(R.id.tv_photo_user);
    userTitleText = (TextView) itemView.findViewById(R.id.tv_user_title);
    wowIcon = (ImageView) itemView.findViewById(R.id.ivWow);
    profileImage = (ImageView) itemView.findViewById(R.id.iv_profile);
  }

  /**
   * The base height is half the real screen width; media with known positive dimensions gets 5/6
   * of that when landscape and 6/5 when not. With a width of 1080 that is 450 landscape, 648
   * portrait and 540 with no usable size.
   */
  private double computeGridHeight(Share share) {

    double height;
    double width = ScreenUtils.getRealWidth();

    if (share.getMediaList() != null
        && !share.getMediaList().isEmpty()
        && share.getMediaList().get(0).getWidth() > 0
        && share.getMediaList().get(0).getHeight() > 0) {

      if (share.getMediaList().get(0).isLandscape()) {
        height = width / 2d * 5d / 6d;
      } else {
        height = width / 2d * 6d / 5d;
      }
    } else {
      height = width / 2d;
    }

    return height;
  }

  @Override public void bind(final TimelineViewHolder holder, final List<Share> items,
      final int adapterPosition, List<Object> payloads) {
    final Share item = items.get(adapterPosition);

    // A new VoteViewBinder is built on every bind, tagged by the adapter's timeline type, and it
    // decides below whether the overlay is shown.
    helper = new VoteViewBinder(getHost(), TimelineTags.getTagForType(getAdapter().getTimelineType()));

    // The double height is truncated to whole pixels, then written into the cell's layout params.
    gridHeight = (int) computeGridHeight(item);
    applyGridHeight();

    if (item.getMediaList() != null && !item.getMediaList().isEmpty()) {
      ImageHelper.loadTimelineImage(item.getMediaList().get(0), gridImage);

      // Any media type other than a photo shows the play icon, and more than one media item shows
      // the multi-media icon.
      playIcon.setVisibility(
          item.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT ? View.GONE : View.VISIBLE);

      multiMediaIcon.setVisibility(item.getMediaList().size() > 1 ? View.VISIBLE : View.GONE);
    } else {
      // Without media, the image and both icons are cleared so a reused cell does not keep the
      // previous share's picture.
      gridImage.setImageDrawable(null);
      playIcon.setVisibility(View.GONE);
      multiMediaIcon.setVisibility(View.GONE);
    }

    // Opens the pager over the whole list at this share's id, using the position from bind time
    // rather than from the click.
    gridImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppActions.openPostPager(getHost(), items, items.get(adapterPosition).getShareId(),
            TimelineTags.getTagForType(getAdapter().getTimelineType()));
      }
    });

    // Overlay details and their clicks are bound only when voting is disabled; otherwise every
    // overlay view is hidden.
    if (helper.isVotingDisabled(item)) {
      bindDetails(item);
      bindClicks(holder, items, adapterPosition);
    } else {
      topBackground.setVisibility(View.GONE);
      bottomBackground.setVisibility(View.GONE);
      shotTypeIcon.setVisibility(View.GONE);
      locationText.setVisibility(View.GONE);
      userTitleText.setVisibility(View.GONE);
      photoUserText.setVisibility(View.GONE);
      profileImage.setVisibility(View.GONE);
      newUserText.setVisibility(View.GONE);
      wowIcon.setVisibility(View.GONE);
    }
  }

  private void bindClicks(TimelineViewHolder holder, List<Share> items, int adapterPosition) {
    // Location taps resolve the share at click time through ItemClickListener.
    locationText.setOnClickListener(new ItemClickListener(holder, items) {
      @Override public void onItemClick(Share share, int position) {
        super.onItemClick(share, position);
        // only open post for non-poi timelines
        if (getAdapter().getTimelineType() != TimelineType.POI) {
          AppActions.openPostTarget(share, getHost());
        }
      }
    });

    Share item = items.get(adapterPosition);
    // Owned shares clear the profile listener so a reused cell does not keep a previous share's
    // handler.
    if (!item.isOwned()) {
      profileLayout.setOnClickListener(new ItemClickListener(holder, items) {
        @Override public void onItemClick(Share share, int position) {
          AppActions.openUserProfile(share.getUser(), getHost());
        }
      });
    } else {
      profileLayout.setOnClickListener(null);
    }
  }

  /**
   * Setting the params again is what makes the changed height take effect on the next layout pass.
   */
  private void applyGridHeight() {
    ViewGroup.LayoutParams layoutParams = gridLayout.getLayoutParams();
    layoutParams.height = gridHeight;
    gridLayout.setLayoutParams(layoutParams);
  }

  private void bindDetails(Share item) {
    topBackground.setVisibility(View.VISIBLE);
    bottomBackground.setVisibility(View.VISIBLE);

    shotTypeIcon.setVisibility(View.VISIBLE);
    // ShotHelper supplies the drawable resource id of the white type icon for this share.
    shotTypeIcon.setImageDrawable(
        getHost().getResources().getDrawable(ShotHelper.getWhiteIconForShot(item)));
    locationText.setVisibility(View.VISIBLE);
    locationText.setText(AppActions.getAuthorHandle(item));

    // Hashtags in the trimmed title are linked for the adapter's timeline type; a null or empty
    // title hides the view.
    if (item.getTitle() != null && !item.getTitle().isEmpty()) {
      userTitleText.setVisibility(View.VISIBLE);
      HashtagLinker.linkHashtags(
          item.getTitle().trim(), userTitleText, getHost(), getAdapter().getTimelineType());
    } else {
      userTitleText.setVisibility(View.GONE);
    }

    if (item.getUser() != null) {
      photoUserText.setVisibility(View.VISIBLE);
      photoUserText.setText(item.getUser().getUsername());
    } else {
      photoUserText.setVisibility(View.GONE);
    }

    // The profile image is shown and loaded even when the share has no user.
    profileImage.setVisibility(View.VISIBLE);
    ImageHelper.loadProfile(item.getUser(), profileImage);

    newUserText.setVisibility(
        item.getUser() != null && item.getUser().isNewbee() ? View.VISIBLE : View.GONE);
    if (!item.isOwned()) {
      wowIcon.setVisibility(View.VISIBLE);
    } else {
      wowIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Clearing both images lets a reused cell start without the previous share's pictures.
   */
  @Override public void recycle() {
    super.recycle();
    profileImage.setImageDrawable(null);
    gridImage.setImageDrawable(null);
  }
}

/*
 * Shows one item of a shared post full screen with its author, caption, time, vote and wow
 * controls, playing it as a photo or as a video that rewinds and pauses at its end. onViewCreated
 * reads the Share, media position and source from the arguments and binds them. It fetches the
 * full Share from the API when user or reaction data is missing, and rebinds when a broadcast
 * delivers an equal Share. Overlay visibility lives in the static MediaDetailPager.initialized
 * flag, so toggling it on one page carries over to the others, and page moves are requested by
 * posting ViewPagerCountEvent on the default EventBus. trackOpened and trackClosed resume and
 * pause the video, and onDestroyView releases the player, cancels the fetch and unregisters the
 * receiver.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.ads.mediadetail.AdController;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.customviews.ShareMediaSelector;
import co.welmevia.customviews.TouchImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.actions.AppActions;
import app.actions.ReactionHandler;
import app.actions.ShareReceiver;
import app.actions.ShotCallback;
import app.actions.ShotHelper;
import app.actions.VoteViewBinder;
import app.api.ResponseCallback;
import app.challenge.Challenge;
import app.shot.HelpNode;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.dialog.DismissListener;
import app.dialog.ShotMenu;
import app.image.ImageHelper;
import app.model2.ReactionType;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.CoachMark;
import app.util.PrefsStore;
import app.util.VideoCache;

import media.player.core.video.ExoVideoPlayer;
import media.player.core.video.PlayerConfig;
import media.player.core.video.PlayerSetup;
import media.player.core.video.VideoPlayer;

import app.log.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MediaDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * position is the index into the Share's media list that this page shows; it must not be null,
	 * since putInt unboxes it.
	 */
	public static MediaDetailFragment newInstance(Share shot, String wowSrc, Integer position) {
		MediaDetailFragment fragment = new MediaDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(PrefsStore.SHARE_KEY, shot);
		args.putSerializable("WoWSrc", wowSrc);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Current Share, replaced by fetch results and by equal Shares from the broadcast receiver;
	 * the click handlers read it.
	 */
	private Share shot;
	private LinearLayout commentLayout;
	private LinearLayout userLayout;

	private RelativeLayout topBar;
	private RelativeLayout bottomBar;
	private ImageView menuButton;
	private ImageView backButton;
	private CircleImageView userAvatar;
	private CircleImageView watermarkView;
	private TextView captionView;
	private TextView timeView;
	private TextView shotCodeView;
	private TextView usernameView;
	private TextView locationView;
	private ShareMediaSelector shareSelector;
	/**
	 * Once true it stays true for this fragment, because setupTaskIcon only assigns it while it is
	 * false.
	 */
	private boolean taskVisible = false;

	/**
	 * Kept so onDestroyView can cancel a fetch still in flight.
	 */
	private Call<Share> shotCall;

	private LinearLayout dislikeLayout;
	private LinearLayout likeLayout;
	private ImageView wowAnimation;
	private ImageView taskIcon;

	/**
	 * Index of the media item shown here, taken from the "position" argument.
	 */
	private int shotIndex = 0;
	/**
	 * Guards autoPlay so media is set up only on the first bindShot, not again when a fetch or
	 * broadcast rebinds.
	 */
	private boolean photoLoaded;

	/**
	 * Non-null only after startVideo, which is how trackOpened and trackClosed tell a video page
	 * from a photo page.
	 */
	private String mediaUrl;
	private TouchImageView photoView;
	private PlayerView videoView;
	private VideoPlayer videoPlayer;
	private ProgressBar loadingBar;
	private ReactionHandler actionHelper;
	private VoteViewBinder stateHelper;
	private ShareReceiver shareReceiver;
	private ImageView wowIcon;
	private TextView priceView;
	private ImageView dislikeIcon;
	private ImageView likeIcon;
	private TextView likeCountView;
	private TextView dislikeCountView;
	private TextView commentCountView;
	/**
	 * The shot's Challenge; its name fills the location field while voting is not disabled.
	 */
	private Challenge countLabels;

	private void openComments() {
		if (!AppActions.requireLogin(getBaseActivity()))
			return;
		actionHelper.onCommentClick(shot);
	}

	/**
	 * undo true always dislikes and false toggles; onClick only passes false.
	 */
	private void dislike(boolean undo) {
		if (!AppActions.requireLogin(getBaseActivity()))
			return;

		if (undo) {
			actionHelper.dislike(shot);
		} else {
			actionHelper.toggleDislike(shot);
		}
	}

	/**
	 * A double tap uses like, which only likes, and a tap on the like button uses toggleLike,
	 * which toggles the like. Both need a logged-in user first.
	 */
	private void like(boolean fromDoubleTap) {
		if (!AppActions.requireLogin(getBaseActivity()))
			return;

		if (fromDoubleTap) {
			actionHelper.like(shot);
		} else {
			actionHelper.toggleLike(shot);
		}
	}

	/**
	 * On failure the alert's dismissal closes the activity; on success the fetched Share replaces
	 * the field and is rebound.
	 */
	private void fetchShot(Long shareId) {
		shotCall = api.getShare(shareId);
		shotCall.enqueue(new ResponseCallback<Share>(getBaseActivity()) {
			@Override
			protected void showError(String errTitle, String errMessage) {
				getHelper().showAlert(getString(R.string.error), getString(R.string.err_share_not_fetched),
						getString(R.string.ok), new DismissListener() {
							@Override
							public void dismiss() {
								finishActivity();
							}
						});
			}

			@Override
			public void onSuccess(Response<Share> response) {
				shot = response.body();
				bindShot(shot);
			}
		});
	}

	/**
	 * True when the Share lacks its user, username or reaction counts; onViewCreated then fetches
	 * the full Share.
	 */
	private boolean hasMissingInfo(Share shot) {
		return shot.getUser() == null || shot.getUser().getUsername() == null || shot.getReactionCounts() == null;
	}

	/**
	 * The watermark reads the shared flag, not the visibility argument, and takes its opposite:
	 * shown when the bars are meant hidden. When the video controller hides the bars, the
	 * watermark therefore still follows the flag.
	 */
	private void setOverlayVisibility(int visibility) {
		bottomBar.setVisibility(visibility);
		topBar.setVisibility(visibility);
		watermarkView.setVisibility(MediaDetailPager.initialized ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewName(ViewName.MediaDetail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_media_detail, container, false);
	}

	/**
	 * Like updates and wow cancellations redraw nothing here, dislikes and saved votes redraw the
	 * vote buttons, and wow and comment events redraw the wow badge.
	 */
	private ReactionHandler.ReactionListener voteListener = new ReactionHandler.ReactionListener() {
		@Override
		public void onLikeUpdated(Share s_) {
		}

		@Override
		public void onDislikeUpdated(Share s_) {
			updateVotes();
		}

		@Override
		public void onWowConfirmed(Share s_) {
			stateHelper.pulse(wowAnimation);
			updateActions();
		}

		@Override
		public void onWowCancelled(Share s_) {
		}

		@Override
		public void onCommentPosted(Share s_) {
			stateHelper.makeInvisible(wowAnimation);
			updateActions();

		}

		@Override
		public void onVoteSaved(Share s_) {
			updateVotes();
		}
	};

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		loadingBar = v.findViewById(R.id.progressBarLoading);

		likeCountView = v.findViewById(R.id.tv_like_md);
		dislikeCountView = v.findViewById(R.id.tv_dislike_md);
		priceView = v.findViewById(R.id.textviewWOWPrice);
		wowAnimation = v.findViewById(R.id.imageViewWOWAnimation);
		commentCountView = v.findViewById(R.id.tv_comment_md);
		likeLayout = v.findViewById(R.id.linearLayoutLike);
		likeLayout.setOnClickListener(this);
		dislikeLayout = v.findViewById(R.id.linearLayoutdisLike);
		dislikeLayout.setOnClickListener(this);
		commentLayout = v.findViewById(R.id.linearLayoutComment);
		commentLayout.setOnClickListener(this);
		userLayout = v.findViewById(R.id.linearLayoutUser);
		userLayout.setOnClickListener(this);
		topBar = v.findViewById(R.id.rl_top_md);
		bottomBar = v.findViewById(R.id.rl_bottom_md);

		photoView = v.findViewById(R.id.iv_photo);
		photoView.setIsZoomEnabled(false);
		photoView.setOnClickListener(this);
		photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				toggleOverlay();
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				// ask the pager to move one page forward
				MediaDetailPager.ViewPagerCountEvent vce = new MediaDetailPager.ViewPagerCountEvent();
				vce.offset = 1;
				org.greenrobot.eventbus.EventBus.getDefault().post(vce);

				like(true);
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});

		videoView = v.findViewById(R.id.vv_preview);
		// The video view gets its own detector; here a double tap only likes and does not move the
		// pager, unlike a double tap on the photo.
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				like(true);
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				toggleOverlay();
				return false;
			}
		});

		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		menuButton = v.findViewById(R.id.iv_menu_md);
		menuButton.setOnClickListener(this);

		likeIcon = v.findViewById(R.id.iv_like_md);
		dislikeIcon = v.findViewById(R.id.iv_dislike_md);
		wowIcon = v.findViewById(R.id.ivWow);
		wowIcon.setOnClickListener(this);
		taskIcon = v.findViewById(R.id.iv_task_icon);

		usernameView = v.findViewById(R.id.tv_username_md);
		captionView = v.findViewById(R.id.tv_caption);
		timeView = v.findViewById(R.id.tv_pretty_time);
		shotCodeView = v.findViewById(R.id.textViewShotCode);

		userAvatar = v.findViewById(R.id.iv_user_md);

		watermarkView = v.findViewById(R.id.ivWaterMarker);

		backButton = v.findViewById(R.id.imageViewBackButton);
		backButton.setOnClickListener(this);
		locationView = v.findViewById(R.id.tv_pretty_location);
		locationView.setOnClickListener(this);
		shareSelector = v.findViewById(R.id.shareMediaSelector);

		// The same source goes to both helpers. A missing argument, a missing entry or a null
		// wowSrc all fall back to the fixed default, since getString with a default returns it for
		// a null value too.
		String source = getArguments() != null ? getArguments().getString("WoWSrc", "75532016") : "75532016";
		actionHelper = new ReactionHandler(this, voteListener, source);
		stateHelper = new VoteViewBinder(this, source);

		// Registered below only when a usable Share is bound.
		shareReceiver = new ShareReceiver(getContext());

		// bind this shot
		if (getArguments() != null && getArguments().containsKey(PrefsStore.SHARE_KEY)) {
			shot = (Share) getArguments().getSerializable(PrefsStore.SHARE_KEY);

			shotIndex = getArguments().getInt("position");

			countLabels = shot != null ? shot.getChallenge() : null;

			// A Share without an id cannot be refetched, so it falls through to the error alert
			// like a missing Share.
			if (shot != null && shot.getShareId() != null) {
				bindShot(shot);

				// The partial Share is shown at once, and the fetch rebinds when the full one
				// arrives.
				if (hasMissingInfo(shot))
					fetchShot(shot.getShareId());

				shareReceiver.register(new ShotCallback() {
					@Override
					public void onShotSelected(Share shot_) {

						// Broadcasts for other Shares are ignored; the incoming object replaces
						// the field, so later clicks use the fresh data.
						if (shot != null && shot.equals(shot_)) {
							shot = shot_;
							bindShot(shot_);
						}
					}

					@Override
					public void onIdSelected(Long aLong) {
					}
				});
				// Skips the error alert below, which is reached only when the arguments hold no
				// usable Share.
				return;
			}
		}

		getHelper()
				.showAlert(getString(R.string.error), getString(R.string.err_share_not_fetched), getString(R.string.ok),
						new DismissListener() {
							@Override
							public void dismiss() {
								finishActivity();
							}
						});
	}

	/**
	 * Runs for the first bind, for fetch results and for broadcasts, and at each of these call
	 * sites the field shot and shot_ are the same object. Each step overwrites views rather than
	 * adding to them, and media setup happens once through photoLoaded. It returns early while the
	 * activity is missing or finishing.
	 */
	private void bindShot(Share shot_) {

		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		autoPlay();
		// isVotingDisabled picks between the open view (avatar, comments, username, caption,
		// author handle) and the hidden-author view, where those stay hidden or unset and the
		// challenge name is shown instead.
		if (stateHelper.isVotingDisabled(shot)) {
			showUserAvatar();
		} else {
			userAvatar.setVisibility(View.GONE);
		}

		setupShareSelector();

		if (stateHelper.isVotingDisabled(shot)) {
			commentLayout.setVisibility(View.VISIBLE);
			// Reaction counts take precedence over the plain comment count; with neither, the
			// earlier text stays.
			if (shot_.getReactionCounts() != null) {
				commentCountView.setText(shot_.getReactionCounts().get(ReactionType.COMMENTS).toString());
			} else if (shot_.getCommentCount() != null) {
				commentCountView.setText(shot_.getCommentCount().toString());
			}
		} else {
			commentLayout.setVisibility(View.GONE);
		}

		if (stateHelper.isVotingDisabled(shot)) {
			if (shot_.getUser() != null) {
				usernameView.setText(shot_.getUser().getUsername());
			}

			if (shot_.getTitle() != null) {
				String caption = shot_.getTitle();
				if (caption != null && !caption.isEmpty()) {
					captionView.setText(caption);
					captionView.setVisibility(View.VISIBLE);
				}
			}
		}

		if (stateHelper.isVotingDisabled(shot)) {
			locationView.setText(AppActions.getAuthorHandle(shot_));
		} else {
			locationView.setText(countLabels.getName());
		}

		if (shot_.getPrettyTime() != null) {
			timeView.setText(shot_.getPrettyTime());
		}
		// Shown for open shots, or for verified users on any shot; on a shot still open to voting,
		// the tap then leads to reporting instead of the shot menu.
		menuButton.setVisibility(stateHelper.isVotingDisabled(shot) || AppActions.isVerifiedUser() ? View.VISIBLE : View.INVISIBLE);

		updateActions();

		updateVotes();

		setupTaskIcon(shot_);

		// The label gets a leading '#' and the node rides in the view tag, so the listener reads
		// the node from the latest bind. With no active code, the views keep whatever an earlier
		// bind set.
		HelpNode shotCodeNode = ShotHelper.getActiveShotCode(shot_);
		if (shotCodeNode != null) {
			shotCodeView.setText("#" + shotCodeNode.getLabel());
			shotCodeView.setTag(shotCodeNode);
			shotCodeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					HelpNode node = (HelpNode) shotCodeView.getTag();
					if (stateHelper.isVotingDisabled(shot)) {
						TimelineOfTagActivity.launch(getBaseActivity(), node);
					}
				}
			});
		}

		// Reapplies the shared flag so a newly bound page matches the overlay state of the other
		// pages.
		setOverlayVisibility(MediaDetailPager.initialized ? View.VISIBLE : View.INVISIBLE);
	}

	private void updateActions() {
		stateHelper.updateBadge(shot, wowIcon, priceView, null);
	}

	private void updateVotes() {
		stateHelper.updateVoteButtonsWithDesign(shot, likeIcon, dislikeIcon, likeCountView, dislikeCountView, true);
	}

	/**
	 * Does nothing when the list is missing, when the position is out of range (position 2 with a
	 * two-item list), or when media was already set up. Other media types set the flag but show
	 * nothing.
	 */
	private void autoPlay() {
		if (shot.getMediaList() == null || shot.getMediaList().size() <= shotIndex || photoLoaded)
			return;
		// Set before loading, so a rebind during a slow load cannot start a second one.
		photoLoaded = true;
		if (shot.getMediaList().get(shotIndex).getType() == ShotType.PHOTO_SHOT) {
			showPhoto();
		}
		else if (shot.getMediaList().get(shotIndex).getType() == ShotType.VIDEO_SHOT) {
			startVideo();
		}
	}

	/**
	 * Both views stay hidden until Glide answers; success and failure alike hide the loading bar
	 * and show the photo view with the image or the error drawable.
	 */
	private void showPhoto() {

		if (photoView == null) {
			return;
		}

		photoView.setVisibility(View.GONE);
		videoView.setVisibility(View.INVISIBLE);

		final String url = ImageHelper.getPreviewUrl(shot.getMediaList().get(shotIndex));

		// Nothing from this load goes into or comes from Glide's memory cache; the disk cache
		// keeps only the transformed resource, not the source data.
		com.bumptech.glide.Glide.with(photoView.getContext()).load(url)
				.apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
				.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
			@Override
			public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
				if (photoView != null) {

					loadingBar.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
					photoView.setImageDrawable(resource);
				}
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				if (photoView != null) {
					loadingBar.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
					photoView.setImageDrawable(errorDrawable);
				}
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
			}
		});
	}

	/**
	 * The author's image goes into both the avatar and the watermark, which shows it while the
	 * overlay is hidden.
	 */
	private void showUserAvatar() {
		if (shot.getUser() != null) {
			userAvatar.setVisibility(View.VISIBLE);
			ImageHelper.loadProfile(shot.getUser(), userAvatar);
			ImageHelper.loadProfile(shot.getUser(), watermarkView);
		} else {
			userAvatar.setVisibility(View.GONE);
		}
	}

	/**
	 * For multi-item shots, the selector starts at this page's index. A picked index becomes a
	 * pager offset relative to this page: picking 3 while on 1 posts +2, and picking 0 from 2
	 * posts -2.
	 */
	private void setupShareSelector() {

		if (shot.getMediaList() != null && shot.getMediaList().size() > 1) {

			shareSelector.setVisibility(View.VISIBLE);
			shareSelector.setPosition(shotIndex);
			shareSelector.addMediaList(shot.getMediaList());
			shareSelector.setSelectorListener(new ShareMediaSelector.SelectorListener() {

				@Override
				public void onMediaSelected(ShareMedia media) {

				}

				@Override
				public void onMediaRemoved(ShareMedia media) {

				}

				@Override
				public void onPositionChanged(int index) {

					// Negative indexes are not forwarded.
					if (index >= 0) {
						MediaDetailPager.ViewPagerCountEvent vce = new MediaDetailPager.ViewPagerCountEvent();
						vce.offset = index - shotIndex;
						org.greenrobot.eventbus.EventBus.getDefault().post(vce);
					}
				}
			});
		} else {

			shareSelector.setVisibility(View.GONE);
		}
	}

	/**
	 * Turned on when playback starts or resumes, and off when it pauses or the page closes.
	 */
	private void setSpeakerphoneOn2(boolean on) {
		AudioManager audioManager = (AudioManager) getBaseActivity().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(on);
	}

	/**
	 * The player is built once and kept in the field; a later call only rewires the view, listener
	 * and visibility.
	 */
	private void startVideo() {

		if (videoPlayer == null) {
			mediaUrl = ImageHelper.getUrl(shot.getMediaList().get(shotIndex));
			PlayerConfig playerConfig = PlayerSetup.from(getActivity())
					.withCache(VideoCache.createCacheFactory());

			videoPlayer = new ExoVideoPlayer(playerConfig, Uri.parse(mediaUrl), "");
			videoPlayer.setAutoPrepare(true);
		}

		setSpeakerphoneOn2(true);

		videoView.hideController();
		// While the player's controls show, the top and bottom bars are hidden. When the controls
		// hide, the bars are shown again even if the shared flag had them hidden.
		videoView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
			@Override
			public void onVisibilityChange(int visibility) {
				if (visibility == View.VISIBLE) {
					setOverlayVisibility(View.INVISIBLE);
				} else {
					setOverlayVisibility(View.VISIBLE);
				}
			}
		});

		videoPlayer.attachTo(videoView);
		videoPlayer.addListener(new VideoPlayer.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {

			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {

				// Every buffering state, including rebuffering mid-play, shows the bar and logs a
				// load event.
				if (playbackState == Player.STATE_BUFFERING) {
					loadingBar.setVisibility(View.VISIBLE);

					Analytics.videoLoad(getViewName());
				} else {
					loadingBar.setVisibility(View.INVISIBLE);
					// Rewinding to 0 before pausing makes the next resume start from the beginning
					// instead of at the end.
					if (playbackState == Player.STATE_ENDED) {
						videoView.getPlayer().seekTo(0);
						pauseVideo();
					}
				}
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				// Errors are only logged and counted; no message is shown and the player is left
				// as it is.
				Logger.e(error);
				Analytics.videoError(getViewName());
			}

			@Override
			public void onPositionDiscontinuity(int reason) {
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			}

			@Override
			public void onSeekProcessed() {
			}


			@Override
			public void onCues(List<Cue> cues) {
			}

			@Override
			public void onMetadata(Metadata metadata) {
			}

			@Override
			public void onRenderedFirstFrame() {
			}

			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			}
		});

		photoView.setVisibility(View.INVISIBLE);
		videoView.setVisibility(View.VISIBLE);
	}

	/**
	 * This fragment's own receiver ignores ids, since its onIdSelected is empty.
	 */
	private void recordShotId(Long shotId) {
		ShareReceiver.sendShareIdBroadcast(getContext(), shotId);
	}

	/**
	 * Flips the static flag rather than a field of this page, so the new state is what other pages
	 * of this class apply in trackOpened and bindShot.
	 */
	private void toggleOverlay() {
		boolean newState = !MediaDetailPager.initialized;
		MediaDetailPager.initialized = newState;

		setOverlayVisibility(newState ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Because taskVisible only turns on, a later bind with a Share whose isTask is false keeps the
	 * icon shown. Each bind sets a new click listener, replacing the previous one.
	 */
	private void setupTaskIcon(Share shot_) {

		if (!taskVisible) {
			taskVisible = shot_.isTask();
		}

		taskIcon.setVisibility(taskVisible ? View.VISIBLE : View.GONE);
		taskIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			   CoachMark.showTextTooltip(taskIcon.getContext(), taskIcon, getBaseActivity().getResources().getString(R.string.report_or_upvote));
			}
		});
	}

	/**
	 * Login is checked before the voting check in onWowPurchaseRequested, so requireLogin runs
	 * even on shots where no purchase prompt follows.
	 */
	private void onWowClicked() {
		if (!AppActions.requireLogin(getBaseActivity()))
			return;

		onWowPurchaseRequested();
	}

	private void onWowPurchaseRequested() {
		// Shots whose author is hidden (voting still open) never open the wow purchase.
		if (stateHelper.isVotingDisabled(shot)) {
			actionHelper.promptWowPurchase(shot);
		}
	}

	/**
	 * Only video pages resume and unmute. While AdController.forceShow is set, the video is paused
	 * again right after resuming, so it stays paused.
	 */
	@Override
	public void trackOpened(boolean firstVisible) {
		super.trackOpened(firstVisible);

		if (mediaUrl != null) {
			resumeVideo();
			unmuteVideo();

			if (AdController.forceShow) {
				pauseVideo();
			}
		}

		setOverlayVisibility(MediaDetailPager.initialized ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void trackClosed(boolean pause) {
		// Photo pages do nothing here.
		super.trackClosed(pause);

		if (mediaUrl != null) {
			pauseVideo();
			// The page leaving the screen hands the speaker back even when playback was already
			// paused from the player's controls.
			setSpeakerphoneOn2(false);
		}
	}

	/**
	 * False before onViewCreated has set photoView.
	 */
	public boolean isPhotoZoomed() {
		return photoView != null && photoView.isZoomed();
	}

	/**
	 * Acts only on a player that is actually playing, so the speaker switch and the pause event
	 * happen once per real pause.
	 */
	void pauseVideo() {
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			videoPlayer.pause();
			setSpeakerphoneOn2(false);

			Analytics.videoPause(getViewName());
		}
	}

	/**
	 * Skipped while detached. The controls are hidden before playing so the video resumes without
	 * them on screen.
	 */
	void resumeVideo() {
		if (getActivity() == null)
			return;
		if (videoPlayer != null && !videoPlayer.isPlaying()) {
			videoView.hideController();
			setSpeakerphoneOn2(true);
			videoPlayer.play();

			Analytics.videoPlay(getViewName());
		}
	}

	/**
	 * Pausing first switches the speaker off and logs the pause before the player is freed;
	 * nulling the field lets a later startVideo build a new player.
	 */
	void releaseVideo() {
		if (videoPlayer != null) {
			pauseVideo();
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	/**
	 * 1.0 is full volume, and this class never lowers it.
	 */
	void unmuteVideo() {
		if (videoPlayer != null) {
			videoPlayer.setVolume(1.0F);
			Analytics.videoUnMute(getViewName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful result for this request refetches and rebinds the Share.
		if (requestCode == PrefsStore.CODE_701) {
			if (resultCode == Activity.RESULT_OK) {
				fetchShot(shot.getShareId());
			}
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves every view registered in onViewCreated, and dispatch goes by view
		// id.
		int i = view.getId();
		if (i == R.id.linearLayoutLike) {
			like(false);
		} else if (i == R.id.linearLayoutdisLike) {
			dislike(false);
		} else if (i == R.id.linearLayoutComment) {
			openComments();
		} else if (i == R.id.ivWow) {
			onWowClicked();
		} else if (i == R.id.iv_photo) {
			toggleOverlay();
		} else if (i == R.id.iv_menu_md) {

			if (stateHelper.isVotingDisabled(shot)) {
				// Once a menu action completes, the id is broadcast and the screen goes back.
				ShotMenu.showShotMenu((BaseActivity) getActivity(), shot, new ShotMenu.ShotActionListener() {
					@Override
					public void onComplete() {
						recordShotId(shot.getShareId());
						goBack();
					}
				});
			} else {
				// For shots still open to voting, the menu opens the report screen instead.
				ReportShotActivity.startWithShot(this, shot, false);
			}
		} else if (i == R.id.linearLayoutUser) {
			// Hidden authors' profiles (voting still open) are never opened.
			if (stateHelper.isVotingDisabled(shot))
				AppActions.openUserProfile(shot.getUser(), getBaseActivity());
		} else if (i == R.id.tv_pretty_location) {
			if (stateHelper.isVotingDisabled(shot)) {
				AppActions.openPostTarget(shot, getBaseActivity());
			}
		} else if (i == R.id.imageViewBackButton) {
			finishActivity();
		}
	}

	/**
	 * Glide.with throws for a destroyed activity, so the clear is wrapped and a failure is only
	 * logged.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {

			if (photoView.getContext() != null) {
				com.bumptech.glide.Glide.with(photoView.getContext()).clear(photoView);
			}

		} catch (Exception e) {
			Logger.e(e);
		}
		photoView.setImageDrawable(null);

		// Cancelling stops a pending fetch from delivering into this torn-down view.
		if (shotCall != null)
			shotCall.cancel();

		// Release pauses first, which also turns the speakerphone off.
		releaseVideo();
		shareReceiver.unregister();
	}
}

/*
 * Shows shares full-screen in a swipeable pager, with one page per media item of each share, and
 * closes on a vertical drag. open() passes the list through the static shareList field. onCreate
 * expands it into expandedList, with each page's media index in imageIndexes. When
 * auto-orientation is on, it also splits the pages into landscape and portrait lists, and
 * switchOrientation swaps between them. dispatchTouchEvent splits gestures: pinch and horizontal
 * swipes go to the pager, while vertical swipes on an unzoomed photo go to the dismiss listener.
 * The fragment cache is shared by the adapter and the touch code.
 */
package co.welmevia.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.welmevia.ads.mediadetail.AdController;
import co.welmevia.customviews.ImmersiveNavActivity;
import co.welmevia.helpers.DismissListener;
import co.welmevia.helpers.SwipeDismissTouchListener;
import co.welmevia.helpers.SwipeGestureDetector;

import app.actions.AppActions;
import app.ui.base.Navigator;
import app.settings.SettingKey;
import app.model2.Share;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class MediaDetailPager extends ImmersiveNavActivity implements DismissListener,
	SwipeDismissTouchListener.DragListener {

	/**
	 * Set by open() and read by onCreate, which works on a clone of it.
	 */
	public static ArrayList<Share> shareList;
	public static boolean initialized = true;


	private OrientationEventListener orientationListener;

    private SwipeGestureDetector.Direction swipeDirection;
    private SwipeGestureDetector swipeDetector;
    private ScaleGestureDetector scaleDetector;
    private androidx.core.view.GestureDetectorCompat gestureDetector;
    private boolean wasScaled;
    private AdController mediaDetailAds;

    private ViewPager viewPager;
    private FrameLayout dismissView;
	//contains current ordering (portrait / landscape)
    private List<Share> currentList;
    /**
     * One entry per media page. A share with three media items appears three times in a row.
     */
    private List<Share> expandedList;

    private MediaPagerAdapter pagerAdapter;
    private Long shareId;
    private int startPosition;
    private SwipeDismissTouchListener dismissTouchListener;
    int orientationMode;

	private List<Share>portraitList;
	private List<Share>landscapeList;
	/**
	 * Share id last selected in each list. onPageSelected updates them, and switchOrientation uses
	 * them to return to the same share after a swap.
	 */
	Long landscapeShareId = 0L;
	Long portraitShareId = 0L;

	/**
	 * Also set by switchOrientation, so the orientation listener's next reading in range unlocks
	 * sensor rotation without waiting for a second one.
	 */
	private boolean rotationPending = false;

	private boolean autoRotate = false;
    private String wowSource = "75532016";

    private List<Integer> imageIndexes = new ArrayList<>();

    /**
     * Fragments cached by pager position. Entries leave in destroyItem, and the whole cache is
     * cleared on an orientation swap because positions then refer to a different list.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

	/**
	 * A null list launches nothing.
	 */
	public static void open(Navigator navigator, List<Share> shares, Long shareid, String wowSource) {

		if (shares == null) {
			return;
		}

		MediaDetailPager.shareList = (ArrayList<Share>) shares;

		Bundle arguments = new Bundle();
        arguments.putLong("shareid", shareid);
        arguments.putString("WoWSrc", wowSource);

        navigator.launchIntent(MediaDetailPager.class, arguments, null, true);
    }

	/**
	 * A new gesture clears the swipe direction and scale flag left by the last one. The down event
	 * reaches both the pager and the dismiss listener, so either can take over the gesture.
	 */
	private void onTouchDown(MotionEvent evt) {
        swipeDirection = null;
        wasScaled = false;
        dispatchToPager(evt);
        dismissTouchListener.onTouch(dismissView, evt);
    }

	private void onTouchUp(MotionEvent evt) {
        dismissTouchListener.onTouch(dismissView, evt);
        dispatchToPager(evt);
    }

	private void routeTouch(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(evt);
        }

        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(evt);
        }
        scaleDetector.onTouchEvent(evt);
        gestureDetector.onTouchEvent(evt);
    }

    /**
     * Swaps the list the adapter reads, then moves to the remembered share's page after a short
     * delay. The move is posted so the adapter has rebuilt its pages first. If the share is not in
     * the new list, the pager goes to page 0.
     */
    public void switchOrientation(int orientation) {
		rotationPending = true;

		fragments.clear();

		if (orientation == PrefsStore.ORIENTATION_LANDSCAPE) {
             currentList = landscapeList;
             int index = AppActions.indexOfPost(currentList,landscapeShareId);
			orientationMode = PrefsStore.ORIENTATION_LANDSCAPE;
			pagerAdapter.notifyDataSetChanged();

			viewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (index != -1) {
                        viewPager.setCurrentItem(index);
                    }

					else
						viewPager.setCurrentItem(0);
				}
			}, 40);

        }
		else {
			currentList = portraitList;
            orientationMode = PrefsStore.ORIENTATION_PORTRAIT;
            int index = AppActions.indexOfPost(currentList, portraitShareId);
			pagerAdapter.notifyDataSetChanged();
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (index != -1){

                        viewPager.setCurrentItem(index);
                    }
                    else
                        viewPager.setCurrentItem(0);

                }
            }, 10);


        }
    }

    /**
     * An exception thrown by the pager is logged with the pointer count, and the event counts as
     * handled.
     */
    protected boolean dispatchToPager(MotionEvent evt) {
        try {
            return viewPager.dispatchTouchEvent(evt);
        } catch (Exception ex) {
            timber.log.Timber.i("Pointer Count: " + evt.getPointerCount());
            timber.log.Timber.e(ex);
            return true;
        }
    }

	@Override
	public void onDrag(float dx, int screenHeight) {

		// Opacity falls linearly with drag distance and reaches 0 at four screen heights. For
		// example, with screenHeight 2000 and dx 1000, opacity is 1 − (1/2000/4)·1000 = 0.875.
		float opacity = 1.0f - ((1.0f / screenHeight) / 4.0f) * Math.abs(dx);

		dismissView.setAlpha(opacity);
	}

	private class MediaPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
	    
	    private MediaPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
	    public Fragment getItem(int position) {
	        // The media index is found from the share's first page in each list. For shares A (2
	        // media) and B (1), expandedList is [A,A,B] and imageIndexes is [0,1,0]. Position 1 in
	        // expandedList gives 0 + 1 − 0 = 1, which selects media index 1. The same offset works
	        // in a filtered list, as long as a share's pages stay adjacent there too.
	        final Share share = currentList.get(position);

            Fragment fragment = fragments.get(position);

			if (fragment == null) {
                // imageIndexes runs parallel to expandedList; a share's pages are adjacent in both lists.
                fragment = MediaDetailFragment.newInstance(share, wowSource, imageIndexes.get(expandedList.indexOf(share) + position - currentList.indexOf(share)));
                fragments.put(position, fragment);
            }

		return fragment;

	    }

        @Override
        public void finishUpdate(ViewGroup container) {

            try {
                super.finishUpdate(container);
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }

        }

        // -2: no fixed position, so pages are rebuilt when the list changes
        @Override
        public int getItemPosition(Object object) {
			return -2;

        }

        @Override
        public int getCount() {
            return currentList.size();
        }
    }

    /**
     * Down and up events always reach the pager through routeTouch. Other events go on to the
     * pager or the dismiss listener only in the cases below.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
        routeTouch(evt);

        // A pinch or a second finger, seen before any swipe direction is known, goes to the pager
        // for zooming. It also marks the gesture as scaled, so a later vertical swipe in the same
        // gesture does not dismiss.
        if (swipeDirection == null
                && (scaleDetector.isInProgress() || evt.getPointerCount() > 1)) {
            wasScaled = true;
			timber.log.Timber.d("wasScaled set: true");
            return dispatchToPager(evt);
        }

        swipeDetector.onTouchEvent(evt);
        if (swipeDirection != null) {
            switch (swipeDirection) {
                case UP:
                case DOWN:
                    MediaDetailFragment fragment = (MediaDetailFragment) fragments.get(viewPager.getCurrentItem());

                    // A zoomed photo, a scaled gesture or a page not yet in the cache keeps
                    // vertical movement in the pager, where it pans instead of dismissing.
                    if (fragment == null || wasScaled || fragment.isPhotoZoomed()) {
						return dispatchToPager(evt);
                    }

                    return dismissTouchListener.onTouch(dismissView, evt);
                case LEFT:
                case RIGHT:
					return dispatchToPager(evt);
            }
        }

        // Moves not yet classified as a swipe are consumed without reaching the pager or the
        // dismiss listener.
        return true;
    }

    @Override
    public void onDismiss() {
        finish();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (autoRotate) {

            // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT; any other
            // value changes nothing.
            int diff = newConfig.orientation;
            if (diff == 2) {
                switchOrientation(PrefsStore.ORIENTATION_LANDSCAPE);
            }
            else if (diff == 1) {
                switchOrientation(PrefsStore.ORIENTATION_PORTRAIT);
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_detail_pager);

		if (shareList == null) {
			timber.log.Timber.e(new Throwable("sharelist null"));
			finish();
			return;
		}

		// The setting is stored as a string, so a missing or non-"true" value turns auto-rotation
		// off.
		autoRotate = Boolean.valueOf((String)PrefsStore.getSettings(this).get(SettingKey.MEDIADETAIL_AUTO_ORIENTATION.name()));

		expandedList = (List<Share>) shareList.clone();

		// one entry per media item, with the media index kept alongside
		List<Share> expandedTemp = new ArrayList<>();

		// Shares with a null media list get no pages here.
		for(int i = 0; i < expandedList.size();i++) {
			if (expandedList.get(i).getMediaList() != null) {
				for (int j = 0; j < expandedList.get(i).getMediaList().size();j++) {
					expandedTemp.add(expandedList.get(i));
					imageIndexes.add(j);
				}
			}
		}

		// When no share has media, the unexpanded copy is kept, each share with media index 0.
		if (expandedTemp.size() > 0)
		expandedList = expandedTemp;
		else {
			for (int i = 0; i < expandedList.size(); i++) {
				imageIndexes.add(0);
			}
		}

		shareId = getIntent().getLongExtra("shareid", -1);
        wowSource = getIntent().getStringExtra("WoWSrc");

		initialized = true;

		// Without a share id, the pager opens at page 0.
		if (shareId != -1) {
			startPosition = AppActions.indexOfPost(expandedList,shareId);

			// The lists are split only when the share is found, auto-rotation is on and the API
			// level is not 26. Otherwise all three lists are the same expanded list and no
			// orientation is locked.
			if (startPosition != -1 && autoRotate && Build.VERSION.SDK_INT != 26) {

				// The starting share's orientation picks which list opens first, and the screen is
				// locked to that orientation until the orientation listener unlocks it.
				int type = AppActions.getPostKind(expandedList.get(startPosition));
				landscapeList = AppActions.filterByPolarity(expandedList, PrefsStore.ORIENTATION_LANDSCAPE);
				portraitList = AppActions.filterByPolarity(expandedList, PrefsStore.ORIENTATION_PORTRAIT);


				if (type == PrefsStore.ORIENTATION_LANDSCAPE) {
					currentList = landscapeList;
					startPosition = AppActions.indexOfPost(currentList, shareId);

					landscapeShareId = shareId;
					orientationMode = PrefsStore.ORIENTATION_LANDSCAPE;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else {
					currentList = portraitList;
					startPosition = AppActions.indexOfPost(currentList, shareId);
					portraitShareId = shareId;
					orientationMode = PrefsStore.ORIENTATION_PORTRAIT;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
            }
			else {
				currentList = expandedList;
				landscapeList = currentList;
				portraitList = currentList;
			}
		} else {
			startPosition = 0;
		}

        dismissView = (FrameLayout) findViewById(R.id.fl_dismissView);
		viewPager = (ViewPager) findViewById(R.id.vp_media_detail);
        viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The page index is looked up in the list of the current mode, which matches
				// currentList after a swap.
				if (orientationMode == PrefsStore.ORIENTATION_LANDSCAPE) {
					landscapeShareId = landscapeList.get(position).getShareId();
				}

				else
					portraitShareId = portraitList.get(position).getShareId();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(startPosition);

        dismissTouchListener = new SwipeDismissTouchListener(dismissView, this,
                this);


		dismissView.setOnTouchListener(this.dismissTouchListener);


        mediaDetailAds = new AdController(this);

        swipeDetector = new SwipeGestureDetector(this) {
            @Override
            public void onSwipe(Direction direction) {
            	MediaDetailPager.this.swipeDirection = direction;

                // Each left swipe counts as an ad action, as does each page advance from an event.
                if (direction == Direction.LEFT) {
					mediaDetailAds.onAction();
                }
            }
        };

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener());

        gestureDetector = new androidx.core.view.GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent evt) {
                return false;
            }
        });

        // Once the device is turned into the 200–300 degree range, the screen is switched to free
        // sensor rotation and the listener is disabled, so this happens at most once per screen.
        orientationListener = new OrientationEventListener(this, 2) {

            @Override
            public void onOrientationChanged(int orientation) {
                // the first reading in this range is skipped; the next one unlocks sensor rotation
                if (orientation >= 200 && orientation <= 300) {
					if (rotationPending) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						orientationListener.disable();
					}

					rotationPending = true;
                }
            }
        };

		orientationListener.enable();
	}

	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onViewPagerCountUpper(ViewPagerCountEvent event) {
        // Moves forward by the event's offset from the current page. ViewPagerCountEvent defaults
        // this to one page.
        this.viewPager.setCurrentItem(viewPager.getCurrentItem() + event.offset);
		mediaDetailAds.onAction();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragments.clear();

        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (mediaDetailAds != null) {
            mediaDetailAds.releaseAll();
        }
    }

	/**
	 * Posted by other code to advance the pager. The offset defaults to 1.
	 */
	public static class ViewPagerCountEvent {
		public int offset = 1;
	}
}

/*
 * The activity lets the user review a captured or gallery-picked media item, choose a shot type,
 * and add more items from a gallery grid before saving them locally or handing them to
 * ShotMultiPostActivity. The static starters put the media and an optional challenge into the
 * launch bundle. The camera starters first build the media from the stored location. onCreate
 * reads those extras, wires the views, the gallery grid, the shot-type menu and the selector, and
 * then starts checksum and face work in the background for camera media. The shareMedia field is
 * the currently selected item, which the gallery and selector callbacks replace. shotPostData
 * collects the challenge, shot codes, location and media list for posting.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.customviews.ShareMediaGalleryGridView;
import co.welmevia.customviews.ShareMediaSelector;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.mediaeditor.MediaEditorPagerLayout;
import co.welmevia.shottags.ShotTypeMenuLayout;

import app.actions.AppActions;
import app.actions.ShotHelper;
import app.actions.VideoShotFilter;
import app.challenge.Challenge;
import app.shot.HelpNode;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.model2.GeoPoint;
import app.model2.GpsDetails;
import app.model2.PoiSummary;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.dialog.DismissListener;
import app.face.FaceCallback;
import app.face.FaceLoader;
import app.fileid.ExifStamp;
import app.fileid.FileChecksum;
import app.fileid.FileIdChecker;
import app.util.DateUtils2;
import app.util.MediaManager;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShotMultiSelectActivity extends BaseActivity implements View.OnClickListener {
    // Loads the native image processing library when the class is loaded.
    static {
        System.loadLibrary("NativeImageProcessor");
    }

    private ShareMediaSelector mediaSelector;
    private ShareMediaGalleryGridView galleryGrid;
    private ShotTypeMenuLayout shotTypeMenu;
    private MediaEditorPagerLayout mediaEditor;

    // Top Nav
    protected LinearLayout titleLayout;
    protected TextView titleText;
    protected ImageView upDownArrow;

    // Media Handle
    RelativeLayout mediaLayout;
    private ImageView galleryButton;
    private ImageView switchViewButton;

    private ImageView undoButton;
    private ImageView removeButton;
    private TextView addShotsText;
    /**
     * Shot index given to media added from the gallery. It is 0 unless the last chosen non-Save
     * shot code has properties, in which case it is that code's order.
     */
    private int mediaIndex;

    // Location Handle
    LinearLayout locationLayout;
    protected TextView locationText;
    protected ImageView locationImage;

    // Cancel / post controls
    TextView cancelText;
    TextView postText;

    /**
     * Set only by selectShotCode, which is not called for the Save code. It is null until a
     * non-Save code is chosen, and the post checks compare against it.
     */
    private HelpNode selectedShotCode;
    ShareMedia shareMedia;
    Challenge challenge;
    /**
     * Created fresh in onCreate. It gains the challenge there, shot codes in selectShotCode,
     * location in updateLocation, and the media list only when Post passes its checks.
     */
    Share shotPostData;

    /**
     * For media that already exists, such as a gallery pick. shareMedia must be non-null because
     * its type is logged after navigating.
     */
    public static void startWithShot(Navigator navigator, ShareMedia shareMedia, Challenge challenge, int requestCode) {
        Bundle b = new Bundle();
        b.putSerializable("challenge", challenge);
        b.putSerializable("shareMedia", shareMedia);
        navigator.navigateForResultWithFlags(ShotMultiSelectActivity.class, b, requestCode, true);
        timber.log.Timber.i("Gallery load " + shareMedia.getType());
    }

    public static void startRawImage(Navigator navigator,
                             String pathFromCamera, int width, int height,
                             Challenge challenge, int requestCode) {
        // A null result means no stored location; the alert is already showing, so nothing
        // launches and no analytics event is sent.
        ShareMedia shareMedia = createShareMedia(navigator, pathFromCamera, width, height, false, 0);
        if (shareMedia == null) return;
        Bundle b = new Bundle();
        b.putSerializable("challenge", challenge);
        b.putSerializable("shareMedia", shareMedia);
        navigator.navigateForResultWithFlags(ShotMultiSelectActivity.class, b, requestCode, true);
        timber.log.Timber.i("Raw Image load");
        Analytics.takePhotoShot();
    }

    public static void startRawVideo(Navigator navigator,
                             String pathFromCamera, int width, int height, int videoLength,
                             Challenge challenge, int requestCode) {
        ShareMedia shareMedia = createShareMedia(navigator, pathFromCamera, width, height, true, videoLength);
        if (shareMedia == null) return;
        Bundle b = new Bundle();
        b.putSerializable("challenge", challenge);
        b.putSerializable("shareMedia", shareMedia);
        navigator.navigateForResultWithFlags(ShotMultiSelectActivity.class, b, requestCode, true);
        timber.log.Timber.i("Raw Video load");
        Analytics.takeVideoShot();
    }

    /**
     * Builds camera media only when both a location and GPS details are stored. Otherwise it shows
     * a timeout warning and returns null, and every caller then aborts.
     */
    private static ShareMedia createShareMedia(Navigator navigator,
                                               String pathFromCamera, int width,
                                               int height, boolean isVideo, int videoLength) {
        GeoPoint geoPoint = PrefsStore.getLocation(navigator.getContext());
        GpsDetails gpsDetails = PrefsStore.getGpsDetails(navigator.getContext());

        if(geoPoint != null && gpsDetails != null){
            ShareMedia shareMedia = new ShareMedia();
            // The id is a random long; onCreate later writes it into the file's EXIF software tag
            // before checksumming.
            shareMedia.setShareMediaId(new Random().nextLong());
            shareMedia.setLocation(geoPoint);
            shareMedia.setGpsDetails(gpsDetails);

            shareMedia.setWidth(width);
            // For fresh camera media the current and original dimensions start out equal.
            shareMedia.setOriginalWidth(width);
            shareMedia.setHeight(height);
            shareMedia.setOriginalHeight(height);

            shareMedia.setLocalMediaUrl(pathFromCamera);
            shareMedia.setType(isVideo ? ShotType.VIDEO_SHOT : ShotType.PHOTO_SHOT);
            // Photo callers pass 0 here, so only videos carry a real length.
            shareMedia.getMediaProperty().setVideoLength(videoLength);
            shareMedia.setMediaDate(DateUtils2.now());
            // Marking the media as not from the gallery is what makes onCreate run checksum
            // generation and face detection for it.
            shareMedia.setFromGallery(false);

            return shareMedia;
        }else{
            navigator.getHelper().showCancelableAlert(navigator.getResources().getString(R.string.warning), navigator.getResources().getString(R.string.trying_location_timeout), navigator.getResources().getString(R.string.ok));
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view name is set before super.onCreate so it is already in place while the base
        // activity initializes.
        setViewName(ViewName.ShotMultiSelect);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shot_multi_select);
        shotPostData = new Share();

        shareMedia = (ShareMedia) getIntent().getSerializableExtra("shareMedia");
        challenge = (Challenge) getIntent().getSerializableExtra("challenge");
        shotPostData.setChallenge(challenge);

        // bindViews must run first because every setup step uses its view fields. The grid is set
        // up before the menu because the menu's selection callback calls galleryGrid. The selector
        // is attached to the editor before the first media is added.
        bindViews();
        setupGalleryGrid();
        setupShotTypeMenu();
        setupMediaSelector();
        mediaEditor.addShareMedia(shareMedia);

        if(!shareMedia.isFromGallery()) {
            // Captured in a final local so the callbacks keep updating this camera item even after
            // the shareMedia field moves to another selection.
            final ShareMedia cameraMedia = shareMedia;
            FileIdChecker.generateAsync(shareMedia.getLocalMediaUrl(), new FileIdChecker.GenerateListener() {
                @Override
                public void onGenerated(FileChecksum fileChecksum) {
                    // A non-empty error logs, shows an alert and finishes the activity when the
                    // alert is dismissed. The checksum is still attached below in both cases.
                    if (fileChecksum.getError() != null && !fileChecksum.getError().isEmpty()) {
                        timber.log.Timber.e(new Throwable("FCS Generate Error" + fileChecksum.getError()));
                        // This runs on the checksum thread; the alert opens on the UI thread.
                        runOnUiThread(() -> getHelper().showCancelableAlertWithCallback(getString(R.string.warning), getString(R.string.err_read_file), getString(R.string.close), new DismissListener() {
                            @Override
                            public void dismiss() {
                                ShotMultiSelectActivity.this.finish();
                            }
                        }));
                    }else{
                        timber.log.Timber.i("FCS success");
                    }

                    cameraMedia.addFileCs(fileChecksum);
                }
                @Override
                public void onStart() {
                    // Before the checksum is generated, the media id is stamped into the file's
                    // EXIF software tag.
                    ExifStamp.stampSoftwareTag(cameraMedia.getLocalMediaUrl(), cameraMedia.getShareMediaId().toString());
                }
            });
            // Detection runs only for photos whose face count is still -1; the detected count then
            // replaces it.
            if(shareMedia.getType() == ShotType.PHOTO_SHOT && shareMedia.getMediaProperty().getFaceCount() == -1) {
                FaceLoader.detect(this, shareMedia.getLocalMediaUrl(), new FaceCallback() {
                    @Override
                    public void onSuccess(int faceCount) {
                        timber.log.Timber.i("Face detected " + faceCount);
                        cameraMedia.getMediaProperty().setFaceCount(faceCount);
                        if(faceCount > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The menu is reloaded with the new face count only if the
                                    // camera item is still the selected one, because loadShotCodes
                                    // reads the current shareMedia.
                                    if (shareMedia == cameraMedia) setupShotTypeMenu();
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(Exception exp) {
                        timber.log.Timber.e(exp);
                    }
                });
            }
        }
        // shareMedia must carry a location here; both its latitude and longitude are read without
        // a null check.
        updateLocation();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CODE_720 is the request code used to start ShotMultiPostActivity. A successful post
        // there also closes this screen with RESULT_OK.
        if (requestCode == PrefsStore.CODE_720 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the gallery grid is shown, back returns to the editor instead of offering the
        // save-or-delete dialog.
        if(galleryGrid.isGalleryShown()){
            showMediaEditor();
        }else{
            showExitDialog(getString(R.string.save_original));
        }
    }

    private void showExitDialog(String message) {
        // onContinue saves every item in the editor and then finishes. onCancel finishes without
        // saving.
        getHelper().showOptionAlert(DialogManager.saveGallery, getResources().getString(R.string.warning), message, getResources().getString(R.string.save), getResources().getString(R.string.delete),false, new ChoiceListener() {
            @Override
            public void onCancel() {
                ShotMultiSelectActivity.this.finish();
            }

            @Override
            public void onContinue() {
                MediaManager.saveItems(mediaEditor.getShareMediaList());
                ShotMultiSelectActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imageViewSwitchView){
            timber.log.Timber.i("Switch Media Clicked");

            // Opens the current item in a full viewer: the photo filter screen for photos, the
            // video player for any other type.
            if(shareMedia.getType().equals(ShotType.PHOTO_SHOT)){
                ImageViewerPhotoFilterActivity.start(this, shareMedia);
            }else {
                VideoPlayerActivity.launchVideo(this, shareMedia);
            }
        }else
        if(v.getId() == R.id.linearLayoutTitleUpDown){
            if(shotTypeMenu.getShotTagViewState() == ShotTypeMenuLayout.ViewState.OPEN){
                shotTypeMenu.collapse();
                timber.log.Timber.i("ShotType Menu Arrow Clicked collapse");
            }else {
                shotTypeMenu.expand();
                timber.log.Timber.i("ShotType Menu Arrow Clicked open");
            }
        }else
        if(v.getId() == R.id.textViewPostUpdate){
            timber.log.Timber.i("Post Shot Clicked");
            // Video duration is checked before anything else. The limit is shown in whole seconds
            // by integer division, so a maxVideoMillis of 15500 prints "15".
            if(!VideoShotFilter.allWithinLimit(mediaEditor.getShareMediaList())){
                getHelper().showCancelableAlert(getString(R.string.warning),
                        getString(R.string.min_video_duration,
                                ""+(VideoShotFilter.maxVideoMillis/1000)), getString(R.string.ok));
                return;
            }

            // When offline, the user gets the save dialog instead of posting, so the media can
            // still be kept locally.
            if(!AppActions.isNetworkConnected(this)){
                showExitDialog(getString(R.string.no_connection) + "\n" + getString(R.string.save_post_text));
                return;
            }else
            if(shotTypeMenu.getSelectedShotCodes().getCodeKey().equals("Save")){
                MediaManager.saveItems(mediaEditor.getShareMediaList());
                finish();
            }else {
                boolean passes = false;

                // With a challenge, the selected code must equal the challenge's code before the
                // strict check runs; a mismatch only warns. Without a challenge, the strict check
                // runs directly.
                if(challenge != null) {
                    if (!challenge.getShotCode().equals(selectedShotCode)) {
                        timber.log.Timber.i("Challenge shot type warning " + (challenge.getShotCode().getCodeKey()));
                        String message = getString(R.string.challenge_shot_type_message,
                                challenge.getShotCode().getLabel());
                        getHelper().showCancelableAlert(
                                getString(R.string.warning),
                                message, getString(R.string.ok));
                        return;
                    } else {
                        passes = ShotHelper.passesStrictForAll(mediaEditor.getShareMediaList(), selectedShotCode);
                    }
                }else {
                    passes = ShotHelper.passesStrictForAll(mediaEditor.getShareMediaList(), selectedShotCode);
                }
                if(passes) {
                    // The media list is copied into the post data only once every check has
                    // passed, just before launching the post screen.
                    shotPostData.setMediaList(mediaEditor.getShareMediaList());
                    ShotMultiPostActivity.startForResult(this, shotPostData, PrefsStore.CODE_720);
                }else{
                    timber.log.Timber.i("Don't fit shot type requirements " + selectedShotCode.getCodeKey());
                    getHelper().showCancelableAlert(
                            getString(R.string.warning),
                            getString(R.string.dont_fit_shot_type_requirements,
                                    selectedShotCode.getLabel()),
                            getString(R.string.ok));
                }
            }
        }else
        if(v.getId() == R.id.imageViewShotGallery || v.getId() == R.id.tvAddShots){
            timber.log.Timber.i("Open Gallery Clicked");
            showGallery();
        }else
        if(v.getId() == R.id.imageViewRemove){
            timber.log.Timber.i("Remove Media " + shareMedia.getShareMediaId());
            // Removes the current item from both the post data and the editor. The remove button
            // is visible only while the selector holds more than one item.
            shotPostData.removeMedia(shareMedia);

            mediaEditor.removeShareMedia(shareMedia);
        }else
        if(v.getId() == R.id.textViewCancel) {
            timber.log.Timber.i("Cancel Media Clicked");
            if (galleryGrid.isGalleryShown()) {
                showMediaEditor();
            } else {
                showExitDialog(getString(R.string.save_original));
            }
        }else if(v.getId() == R.id.imageViewUndo) {
            timber.log.Timber.i("Undo Media Clicked");
            // Undo resets edits on the currently selected item only.
            mediaEditor.resetEdits(shareMedia);
        }
    }

    private void bindViews() {
        mediaEditor = (MediaEditorPagerLayout) findViewById(R.id.mediaEditorPagerLayout);

        titleText = (TextView) findViewById(R.id.textViewTitle);
        titleLayout = (LinearLayout) findViewById(R.id.linearLayoutTitleUpDown);
        titleLayout.setOnClickListener(this);

        upDownArrow = (ImageView)findViewById(R.id.imageViewUpDownArrow);
        // The arrow starts pointing down; onViewStateChanged flips it to match the menu state.
        upDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_light_gray));

        cancelText = (TextView) findViewById(R.id.textViewCancel);
        cancelText.setText(getResources().getString(R.string.cancel));
        cancelText.setOnClickListener(this);
        postText = (TextView) findViewById(R.id.textViewPostUpdate);
        postText.setText(getResources().getString(R.string.next));
        postText.setOnClickListener(this);

        shotTypeMenu = (ShotTypeMenuLayout) findViewById(R.id.shotTagViewLayout);

        mediaLayout = (RelativeLayout)findViewById(R.id.rl_media);
        locationLayout = (LinearLayout)findViewById(R.id.linearLayoutLocation);
        locationText = (TextView) findViewById(R.id.textviewLocation);
        locationImage = (ImageView)findViewById(R.id.imageViewLocation);

        mediaSelector = (ShareMediaSelector) findViewById(R.id.shareMediaEditorSelector);

        switchViewButton = (ImageView)findViewById(R.id.imageViewSwitchView);
        switchViewButton.setOnClickListener(this);

        galleryButton = (ImageView)findViewById(R.id.imageViewShotGallery);
        galleryButton.setOnClickListener(this);

        addShotsText = (TextView) findViewById(R.id.tvAddShots);
        addShotsText.setOnClickListener(this);
        addShotsText.setVisibility(View.VISIBLE);
        addShotsText.setText(getString(R.string.add_shots));

        removeButton = (ImageView) findViewById(R.id.imageViewRemove);
        removeButton.setOnClickListener(this);

        undoButton = (ImageView)findViewById(R.id.imageViewUndo);
        undoButton.setOnClickListener(this);
    }

    private void setupGalleryGrid() {
        galleryGrid = (ShareMediaGalleryGridView)findViewById(R.id.galleryGridLayout);

        // The grid starts hidden. showGallery and showMediaEditor swap it with the media and
        // location areas.
        galleryGrid.setVisibility(View.GONE);

        galleryGrid.setGalleryGridListener(new ShareMediaGalleryGridView.GalleryGridListener() {
            @Override
            public void onMediaSelected(ShareMedia shareMedia) {
                int index = mediaEditor.indexOfMedia(shareMedia);

                // With fewer than five selector items any pick is accepted. With five, only an
                // item the editor already holds at index 0 to 4 is accepted. A new item has index
                // -1 and gets the toast instead.
                if(mediaSelector.getCount() < 5 || (index < 5 && index > -1)) {
                    timber.log.Timber.i("Add ShareMedia " + shareMedia.getShareMediaId());
                    ShotMultiSelectActivity.this.shareMedia = shareMedia;
                    // The picked item becomes the current one and takes the shot index of the
                    // active shot code.
                    shareMedia.getMediaProperty().setShotIndex(mediaIndex);
                    mediaEditor.addShareMedia(ShotMultiSelectActivity.this.shareMedia);
                    showMediaEditor();
                }else {
                    getHelper().showLongToast(getResources().getString(R.string.cant_select_more_than_five_shots));
                }
            }
        });
    }

    private void showGallery() {
        galleryGrid.setVisibility(View.VISIBLE);
        mediaLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
    }

    private void showMediaEditor(){
        galleryGrid.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.VISIBLE);
        locationLayout.setVisibility(View.VISIBLE);
    }

    private void setupShotTypeMenu() {
        // The default code is the challenge's code when there is a challenge; otherwise it is
        // derived from the current media.
        String defaultShotCode =  (challenge != null ?
                challenge.getShotCode().getCodeKey() :
                ShotHelper.getDefaultShotType(shareMedia));
        shotTypeMenu.loadShotCodes(shareMedia, defaultShotCode,
                new ShotTypeMenuLayout.ShotTypeMenuListener() {
                    @Override
                    public void onShotCodeSelected(HelpNode node, int position) {
                        timber.log.Timber.i("Selected shotCodeKey: " + node.getCodeKey());
                        // The gallery is refreshed for the chosen node and the current item's
                        // orientation before the Save and non-Save branches split.
                        galleryGrid.showGallery(node, shareMedia.isLandscape());

                        // The Save branch does not call selectShotCode, so selectedShotCode and
                        // the post data's shot codes keep any earlier values.
                        if(node.getCodeKey().equalsIgnoreCase("Save")){
                            titleText.setText(getResources().getString(R.string.save));
                            ShotHelper.setShotTypeIcon(ShotMultiSelectActivity.this, "Save", locationImage);
                            postText.setText(getResources().getString(R.string.save));
                            hideAddShotControls();
                            galleryButton.setVisibility(View.GONE);
                        }else{
                            selectShotCode(node);
                            postText.setText(getResources().getString(R.string.next));
                            showAddShotControls();
                            galleryButton.setVisibility(View.VISIBLE);
                            // Example: a node with properties and order 2 gives mediaIndex 2. A
                            // node whose properties are null logs an error and keeps 0.
                            mediaIndex = 0;
                            if(node.getProperties() != null) {
                                mediaIndex = node.getOrder();
                            }else{
                                timber.log.Timber.e(new Throwable("ShotCode properties null" + node.getCodeKey()));
                            }
                            // The index is applied to the current item, and the editor's playback
                            // moves to the same position.
                            shareMedia.getMediaProperty().setShotIndex(mediaIndex);
                            mediaEditor.setPlaybackPosition(mediaIndex);
                        }
                    }

                    @Override
                    public void onViewStateChanged(ShotTypeMenuLayout.ViewState viewState) {
                        if(viewState == ShotTypeMenuLayout.ViewState.OPEN){
                            upDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_light_gray));
                        }else {
                            upDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_light_gray));
                        }

                        // The open or closed menu state is persisted, and the last line of this
                        // method restores it. Each reload, including the one after face detection,
                        // re-applies the saved state.
                        ConfigPrefs.setShotTypeMenuState(ShotMultiSelectActivity.this, viewState);
                    }
                });

        shotTypeMenu.setMenuState(ConfigPrefs.getShotTypeMenuState(this));
    }

    private void setupMediaSelector() {
        mediaEditor.setShareMediaSelector(mediaSelector);

        mediaSelector.setSelectorListener(new ShareMediaSelector.SelectorListener() {
            @Override
            public void onMediaSelected(ShareMedia shareMedia) {
                // The selector's pick becomes the current item used by switch view, remove and
                // undo.
                ShotMultiSelectActivity.this.shareMedia = shareMedia;
                //allow remove only if more than 1 shot
                if(mediaSelector.getCount() > 1){
                    mediaSelector.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                }else {
                    mediaSelector.setVisibility(View.GONE);
                    removeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMediaRemoved(ShareMedia shareMedia) {
            }

            @Override
            public void onPositionChanged(int i) {

            }
        });
    }

    /**
     * Replaces the post data's shot codes with a one-element list, so only the latest selection is
     * posted. The code's icon is shown in locationImage.
     */
    private void selectShotCode(HelpNode shotCode) {
        selectedShotCode = shotCode;
        titleText.setText(shotCode.getLabel());
        List<HelpNode> codes = new ArrayList<>();
        codes.add(shotCode);
        shotPostData.setShotCodes(codes);
        ShotHelper.setShotTypeIcon(this, shotCode.getCodeKey(), locationImage);
    }

    private void hideAddShotControls() {
        addShotsText.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
    }

    private void showAddShotControls() {
        addShotsText.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
    }

    private void updateLocation(){
        // Reverse-geocodes the media location; an empty address falls back to the saved locale.
        // The same text becomes the POI pretty name and the location label.
        String locale = LocationHelper.getAddress(shareMedia.getLocation().getLat(),shareMedia.getLocation().getLon());
        if(locale.isEmpty()){
            locale = LocationHelper.getSavedLocale();
        }
        PoiSummary poiSummary = new PoiSummary();
        poiSummary.setPrettyName(locale);
        shotPostData.setPoiSummary(poiSummary);
        locationText.setText(locale);
    }
}

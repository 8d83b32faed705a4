/*
 * Gathers the title, description, tags, shot codes, challenge, donation and location for a post
 * made of one or more media items, then hands the filled post to a subclass's submitPost. A
 * subclass must set post (and location, if a place was chosen) and call init after onCreate has
 * set the content view. init then finds the views, prefills them from the post or from the last
 * saved title and description, shows the first media item as a round thumbnail and starts the
 * title length counter. Tapping send runs validateInput, then collectAndSubmitPost copies the view
 * state into post, then submitPost. The first media item supplies the location text, location and
 * GPS details, so the media list must not be empty.
 */
package co.welmevia.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.ShotHelper;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.PlaceDetails;
import app.challenge.Challenge;
import app.model.donation.Donation;
import app.shot.HelpNode;
import app.ui.base.BaseActivity;
import app.model2.Comment2;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.PrefsStore;
import app.util.prefs.ConfigPrefs;

import co.welmevia.customviews.HashTagViewLayout;
import co.welmevia.helpers.LocationHelper;
import co.welmevia.shottags.ShotTagFlexLayout;

import java.util.List;

/**
 * Base activity for creating a post with one or more media items
 */
public abstract class ShotMultiPostBaseActivity extends BaseActivity implements View.OnClickListener {
    protected TextView locationText, titleCount, postButton, shotTagsHeader, titleText;
    protected ImageView shareImage, backButton, playIcon, locationIcon, multiMediaIcon;
    protected EditText titleInput;
    protected HashTagViewLayout hashTagLayout;
    protected ShotTagFlexLayout shotTagLayout;
    /**
     * The post being built; init reads it and collectAndSubmitPost fills it, so it must be
     * non-null before init runs.
     */
    protected Share post;
    /**
     * Place chosen for the post; when set, collectAndSubmitPost stores it as the title location.
     */
    protected PlaceDetails location;
    protected LinearLayout locationLayout;
    protected LocationSearchDialog postController;
    /**
     * Created in onCreate for subclasses to use; it is null before then.
     */
    protected ShotApiService apiService;

    /**
     * Setup location text
     */
    private void setupLocationText(){
        // A chosen title location wins and is shown as "@" plus its pretty name; otherwise the
        // address is looked up from the first media item's latitude and longitude.
        String location = post.getTitleLocation() != null? "@" + post.getTitleLocation().getPrettyName():
                LocationHelper.getAddress(post.getMediaList().get(0).getLocation().getLat(),
                        post.getMediaList().get(0).getLocation().getLon());
        locationText.setText(location);
    }

    /**
     * Setup the image
     */
    private void setupImage(){
        // Circle-cropped, and neither stored in nor read from Glide's memory cache.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .circleCrop().skipMemoryCache(true);

        // For a video, frame(0L) asks Glide for the frame at time zero as the thumbnail, and the
        // play icon is shown over it.
        if(post.getMediaList().get(0).getType().equals(ShotType.VIDEO_SHOT)){
            playIcon.setVisibility(View.VISIBLE);
            options = options.frame(0L);
        }else
            playIcon.setVisibility(View.GONE);

        // The multi-media badge appears only when there is more than one item; the thumbnail
        // always shows the first.
        multiMediaIcon.setVisibility(post.getMediaList().size() > 1 ? View.VISIBLE :  View.GONE);
        loadImage(shareImage,post.getMediaList().get(0).getLocalMediaUrl(), options);
    }

    /**
     * Finds all views and adds click listeners
     */
    private void findViews(){
        titleText = findViewById(R.id.textViewTitle);
        postButton = findViewById(R.id.textViewPost);
        backButton = findViewById(R.id.imageViewBack);
        locationIcon = findViewById(R.id.imageViewLocation);
        titleInput = findViewById(R.id.editTextShareTitle);
        shareImage = findViewById(R.id.imageViewShare);
        playIcon = findViewById(R.id.ivVideoPlay);
        multiMediaIcon = findViewById(R.id.ivMultiMedia);
        titleCount = findViewById(R.id.textViewEditTextShareTitleTextCount);
        hashTagLayout = findViewById(R.id.hashTagViewLayout);
        shotTagsHeader = findViewById(R.id.textviewShotTagsHeader);
        shotTagLayout = findViewById(R.id.subShotTagFlexLayout);
        locationLayout = findViewById(R.id.linearLayoutLocation);
        locationText = findViewById(R.id.textviewLocation);

        // Only these two views send clicks to onClick; any other id falls through to the default
        // branch.
        backButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        // Focus goes to the title input so it is ready for typing when the screen opens.
        titleInput.requestFocus();

        titleInput.setHint(getResources().getString(R.string.hint_title));
        postButton.setText(R.string.send);
    }

    /**
     * Loading images to ImageViews
     */
    private void loadImage(ImageView imageView, String uri, com.bumptech.glide.request.RequestOptions options){
        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * Implements the logic to submit the post
     */
    protected abstract void submitPost();

    /**
     * Collects the data from the views into the post
     */
    private void collectAndSubmitPost() {
        if(post == null)
            return;

        // A missing view or an empty input sets the title to an empty string, so the title is
        // never null after this step.
        if(titleInput != null && !titleInput.getText().toString().isEmpty())
            post.setTitle(titleInput.getText().toString());
        else
            post.setTitle("");//default to empty

        // A body comment is created if absent, so its text can be set below and read again when
        // the last description is saved.
        if(post.getBodyComment() == null)
            post.setBodyComment(new Comment2());

        // The description is copied only when it is within the limit; otherwise the post's
        // previous body comment text and description stay.
        if(hashTagLayout.getText() != null && hashTagLayout.isTextWithinLimit()) {
            post.getBodyComment().setText(hashTagLayout.getText().toString());
            post.setDescription(hashTagLayout.getText().toString());
        }

        //copy over location from the first media
        post.setLocation(post.getMediaList().get(0).getLocation());
        post.setGpsDetails(post.getMediaList().get(0).getGpsDetails());

        //tags
        List<String> tags = shotTagLayout.getSelectedTagList();
        post.setTags(tags);

        //privacy & shotcodes
        List<HelpNode> selectedNodes = shotTagLayout.getSelectedShotCodeList();
        // Visibility is worked out from the selected shot codes by ShotHelper, and the same list
        // is stored as the post's shot codes.
        post.setPrivacy(ShotHelper.getShotVisibility(selectedNodes));
        post.setShotCodes(selectedNodes);

        //challenges
        Challenge challenge = shotTagLayout.getSelectedChallenges();
        // A challenge and its id, and below a donation and its id, are set only when one is
        // selected; otherwise any value already on the post is kept.
        if(challenge != null){
            post.setChallenge(challenge);
            post.setChallengeId(shotTagLayout.getSelectedChallenges().getChallengeId());
        }
        //donations
        Donation donation = shotTagLayout.getSelectedDonation();
        if(donation != null) {
            post.setDonation(donation);
            post.setDonationId(donation.getDonationId());
        }

        if(location != null){
            // When the chosen place's poi id equals -1, it is cleared before the place is stored as
            // the title location.
            if(location.getPoiId() != null && location.getPoiId().equals(-1L))
                location.setPoiId(null);

            // Without a chosen place, the post keeps whatever title location it already had.
            post.setTitleLocation(location);
        }

        // The post is stamped with the stored user and the localized "now" string, then the post
        // and each media item are marked pending.
        post.setUser(PrefsStore.getUser(this));
        post.setPrettyTime(getString(R.string.now));
        post.setPendingFlag(true);

        for(ShareMedia shareMedia: post.getMediaList())
            shareMedia.setPending(true);

        //save the last title and description
        // The saved title and description are what bindPostData prefills next time when
        // orientation is true.
        ConfigPrefs.setLastTitle(post.getTitle(), this);
        ConfigPrefs.setLastDescription(post.getBodyComment().getText(), this);
    }

    /**
     * Binds data to views
     *
     * @param orientation whether to prefill the last used title and description
     */
    private void bindPostData(boolean orientation){
        // The post's own title wins and the cursor goes to its end; the saved last title is used
        // only when the post has none and orientation is true, and it is selected so typing
        // replaces it.
        if (post.getTitle() != null && !post.getTitle().isEmpty()) {
            titleInput.setText(post.getTitle());
            titleInput.setSelection(post.getTitle().length());
        }else if(orientation){
            String title = ConfigPrefs.getLastTitle(this);
            titleInput.setText(title);
            if (title.length() > 0)
                titleInput.selectAll();
        }

        // With orientation false the text stays null, so hashTagLayout gets no saved description.
        String text = null;
        if (orientation) {
            text = ConfigPrefs.getLastDescription(this);
        }
        hashTagLayout.initialize(this, post, text);

        // The active shot code supplies the screen title, the icon shown in locationIcon and the
        // tag header, where any "#" is removed from its label.
        HelpNode activeNode = ShotHelper.getActiveShotCode(post);
        titleText.setText(activeNode.getLabel());
        ShotHelper.setShotTypeIcon(this, activeNode.getCodeKey(), locationIcon);
        shotTagsHeader.setText(getString(R.string.shottags_for, activeNode.getLabel().replace("#", "")));
    }

    /**
     * View setup
     * Finds the views, binds the post data and sets up
     * the image, the location text and the text limits
     */
    protected void init(boolean orientation) {
        // findViews must run first, since every later step reads the fields it assigns.
        findViews();
        bindPostData(orientation);
        setupImage();
        setupLocationText();
        setupTextLimits();
    }

    /**
     * Adds text length limits to the title
     */
    public void setupTextLimits(){
        // The counter's starting colors are kept so it can turn back from red once the title is
        // short enough again.
        ColorStateList origColor = titleCount.getTextColors();

        //add filter to prevent entering '@' and '#' in here
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The inserted text is rejected only when it is itself part of "@#", such as a
                // single typed "@" or "#"; returning null keeps the text as entered.
                if(source != null && "@#".contains("" + source)){
                    return "";
                }
                return null;
            }
        };
        titleInput.setFilters(new InputFilter[] { filter });

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The counter shows how many of the 40 characters are left, e.g. a 45-character
                // title shows -5 in red.
                int customTextLeft = 40 - titleInput.length();
                titleCount.setText("" + customTextLeft);

                //set color depending on left text
                if(customTextLeft < 0){
                    titleCount.setTextColor(Color.RED);
                }else{
                    titleCount.setTextColor(origColor);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
    }

    /**
     * Validate that everything is in bounds and warn users if its not okay
     */
    protected boolean validateInput(){
        // Both limits must hold, e.g. a 41-character title fails here; when both fail, only the
        // title alert is shown because of the else-if.
        if(titleInput.length() <= 40 && hashTagLayout.isTextWithinLimit())
            return true;

        if(titleInput.length() > 40) {
            getHelper().showCancelableAlert(getString(R.string.error), getString(R.string.shot_title_greaters,
                    "40"), getString(R.string.ok));
        }else if(!hashTagLayout.isTextWithinLimit()){
            getHelper().showCancelableAlert(getString(R.string.error), getString(R.string.body_comment_greaters,
                    "300"), getString(R.string.ok));

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.textViewPost:
                // The post is filled from the views only after validation passes, and before
                // submitPost reads it.
                if(validateInput()) {
                    collectAndSubmitPost();
                    submitPost();
                }
                break;
            case R.id.imageViewBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set here, so a subclass must call init only after this method has
        // run.
        setContentView(R.layout.activity_shot_multi_post_base);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
    }
}

/*
 * Lets the signed-in user edit their stored profile: name, email, bio, gender, birthday, a phone
 * number confirmed by SMS code, a username chosen in another screen, and a new photo. The profile
 * is read from PrefsStore when the screen is created and used to fill the fields. Other screens
 * return results through onActivityResult, which fans each one out to handlers that filter by
 * request code. Saving with a new photo first compresses it, then uploads it, then sends the
 * update, then fetches the profile again. The refreshed profile is stored locally, sticky EventBus
 * events are posted so headers and tabs refresh, and the screen closes with RESULT_OK.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import co.welmevia.adapter.StringSpinnerAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.analytics.events.Profile;
import co.welmevia.customviews.header.WAProfileHeader;
import co.welmevia.service.upload.GcsUploader;
import co.welmevia.service.upload.UploadCallback;
import co.welmevia.service.upload.UploadManager;
import co.welmevia.service.upload.UploadRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.phone.PhoneRequest;
import app.model.phone.ValidationRequest;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.dialog.DismissListener;
import app.dialog.FormListener;
import app.image.ImageHelper;
import app.compress.CompressListener;
import app.compress.CompressPreset;
import app.compress.ImageSize;
import app.compress.VideoCompressor;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.util.AppUtils;
import app.util.DateUtils2;
import app.util.MediaFiles;
import app.actions.AppActions;
import app.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra read in onCreate; when true, the camera opens as soon as the screen is built,
     * as requested through launchForResult.
     */
    public static String EXTRA_OPEN_PROFILE_CAMERA = "openProfileCamera";
    private TextView userNameView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private TextView bioCountView;
    private TextView phoneView;
    private TextView titleView;
    private Button saveButton;
    private TextView changePhotoView;
    private Spinner genderSpinner;
    private StringSpinnerAdapter genderAdapter;
    private TextView birthdayView;
    /**
     * Request code used when starting SetUsernameActivity; onUsernameResult only accepts results
     * carrying this same code.
     */
    private int setUsernameRequestCode = 1002;
    /**
     * Set when the username changes or a save succeeds, so a back press still reports RESULT_OK to
     * the caller.
     */
    private boolean profileUpdated = false;
    /**
     * Value returned by the photo upload; when non-null, saveProfile sends it as the photo id in
     * place of the stored one.
     */
    private String uploadedImageUrl = null;
    /**
     * Latest profile update request, kept so the progress dialog's cancel button can cancel it.
     */
    private Call<String> pendingCall;
    /**
     * Uploader for the current photo, kept so the cancel button can stop it.
     */
    private UploadManager uploader;
    /**
     * Set by cancel in the progress dialog so a compression or upload still running does not go on
     * to upload or save.
     */
    private volatile boolean uploadCancelled = false;

    /**
     * Handles the photo picked or taken in the camera screen: its file path becomes a content Uri
     * through this app's FileProvider ("<package>.provider") and is passed to the cropper with a
     * 1:1 ratio. A missing intent, path or media source shows a generic error and logs what was
     * received.
     */
    private void onProfileImageResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == PrefsStore.CODE_722 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                imagePath = data.getStringExtra("path");
                mediaSource = (MediaFiles.MediaSource) data.getSerializableExtra("mediaSource");
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);
                if (imagePath != null && mediaSource != null) {
                    timber.log.Timber.i("Profile Image local "+mediaSource+" path"+imagePath);
                    CropImage.ActivityBuilder builder = CropImage.activity(FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                    // The crop outline is a rectangle on Android P and later and an oval on older
                    // versions; with a 1:1 ratio either outline yields a square image.
                    builder.setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL);
                    builder.setAspectRatio(1, 1);
                    builder.start(this);
                } else {
                    getHelper().showError(getString(R.string.err_unexpected));
                    timber.log.Timber.e(new Throwable("Profile Image local "+mediaSource+" path "+imagePath));
                }
            } else {
                getHelper().showError(getString(R.string.err_unexpected));
                timber.log.Timber.e(new Throwable("Profile Image local "+mediaSource+" path "+imagePath));
            }
        }
    }

    /**
     * Callback for the request that sends an SMS code to a phone number; it keeps the number so
     * the code typed later is checked against that same number.
     */
    final class PhoneVerificationCallback extends ResponseCallback<Void> {
        final EditProfileActivity activity;
        final String phone;
        PhoneVerificationCallback(EditProfileActivity activity, Navigator navigator, String phone) {
            super(navigator);
            this.activity = activity;
            this.phone = phone;
        }

        @Override
        protected void showError(String title, String message) {
            super.showError(title, message);
            activity.getHelper().hideLoading();
        }

        /**
         * The code was sent: the helper shows a notice and opens the code entry dialog, whose
         * listener holds this callback to reach the activity and phone.
         */
        @Override
        public void onSuccess(Response<Void> response) {
            activity.getHelper().hideLoading();
            activity.getHelper().showError(activity.getApplicationContext().getString(R.string.string_notification_code_send));
            activity.getHelper().showCodeEntry(new CodeEntryListener(this));
        }

        @Override
        protected void handleNetworkError(Throwable error) {
            super.handleNetworkError(error);
            activity.getHelper().hideLoading();
        }
    }

    /**
     * Listens to the code entry dialog; a cancel closes the dialog and is logged to analytics, and
     * a typed code is checked on the server.
     */
    final class CodeEntryListener implements FormListener {
        final PhoneVerificationCallback callback;
        CodeEntryListener(PhoneVerificationCallback cb) {
            callback = cb;
        }

        @Override
        public void onCancel() {
            callback.activity.getHelper().dismissDialog();
            Analytics.profileSetValidationCode(Profile.State.Values.Cancel);
        }

        /**
         * An empty code only shows a prompt and keeps the dialog open; any other text goes to
         * submitValidationCode with the stored phone.
         */
        @Override
        public void onTextEntered(String text) {
            if (text.isEmpty()) {
                callback.activity.getHelper().showError(callback.activity.getApplicationContext().getString(R.string.string_valide_tel_code));
            } else {
                callback.activity.submitValidationCode(callback.phone, text);
            }
        }

        @Override
        public void onConfirm(String p1, String p2) {
        }

        @Override
        public void onDateSelected(org.threeten.bp.OffsetDateTime date) {
            // not in use
        }
    }

    private EditText bioEditText;
    private CircleImageView profileImage;
    private ShotApiService apiService;
    private UserProfile profile;
    private MediaFiles.MediaSource mediaSource;
    private String imagePath = null;
    /**
     * Only true after the server accepts a code; saveProfile reads the phone field only then, and
     * otherwise resends the stored phone.
     */
    private Boolean phoneVerified = false;
    /**
     * Three labels for the gender spinner, filled in initSpinners; positions 0 and 1 are real
     * values and 2 means not set.
     */
    private String[] genderOptions = new String[3];
    private final TextWatcher bioWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
        }

        // Shows how many characters remain under 100, e.g. 30 characters typed shows 70.
        @Override
        public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            int biographyCount = 100 - bioEditText.length();
            bioCountView.setText(String.format(AppUtils.getAppLocale(), "%d", biographyCount));
        }

        @Override
        public void afterTextChanged(Editable p1) {
        }
    };
    /**
     * Must run after initComponents has found genderSpinner, and before populateFields so
     * setSelection has items to pick from.
     */
    private void initSpinners() {
        genderOptions[0] = getResources().getString(R.string.sex_adapter_string1);
        genderOptions[1] = getResources().getString(R.string.sex_adapter_string2);
        genderOptions[2] = getResources().getString(R.string.sex_adapter_string3);
        genderAdapter = new StringSpinnerAdapter(getApplicationContext(), Arrays.asList(genderOptions));
        genderSpinner.setAdapter(genderAdapter);
    }

    /**
     * Creates the API service, loads the stored profile, looks up every view and attaches the
     * click and touch handlers; the later setup steps depend on the fields it fills.
     */
    private void initComponents() {
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Every later step reads this profile, so it is loaded before any handler can fire.
        profile = PrefsStore.getUser(getApplicationContext());

        phoneView = ((TextView) findViewById(R.id.tvPhoneNumber));
        phoneView.setHint(getResources().getString(R.string.phone_number));
        profileImage = ((CircleImageView) findViewById(R.id.iv_profile_ep));
        profileImage.setOnClickListener(this);
        userNameView = ((TextView) findViewById(R.id.textViewUserName));
        userNameView.setText(getResources().getString(R.string.username));

        bioEditText = (findViewById(R.id.editTextBiography));
        bioEditText.addTextChangedListener(bioWatcher);
        bioCountView = (TextView) findViewById(R.id.textViewTextBiographytCount);
        titleView = (TextView) findViewById(R.id.textViewTitleActionbar);

        // Sets the counter once now, since the watcher only runs on later edits.
        int biographyCount = 100 - bioEditText.length();
        bioCountView.setText(String.format(AppUtils.getAppLocale(), "%d", biographyCount));
        titleView.setText(getResources().getString(R.string.edit_profile));
        firstNameEdit = ((EditText) findViewById(R.id.editTextFirstName));
        firstNameEdit.setHint(getResources().getString(R.string.firstname));
        lastNameEdit = ((EditText) findViewById(R.id.editTextLastName));
        lastNameEdit.setHint(getResources().getString(R.string.lastname));
        emailEdit = ((EditText) findViewById(R.id.editTextEmail));
        emailEdit.setHint(getResources().getString(R.string.email));
        genderSpinner = ((Spinner) findViewById(R.id.spinnerCinsiyet));

        changePhotoView = (TextView) findViewById(R.id.textViewChangeProfilPhoto);
        changePhotoView.setText(getResources().getString(R.string.change_profile_picture));
        changePhotoView.setOnClickListener(this);
        birthdayView = findViewById(R.id.textviewBirthday);
        birthdayView.setHint(getString(R.string.enter_birthday));
        // Touching the birthday opens a date picker, not the keyboard; the listener consumes the
        // touch and acts only on ACTION_DOWN, so one tap opens one picker.
        birthdayView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    org.threeten.bp.OffsetDateTime current = null;
                    // A stored "1990-05-17" is split on "-" and becomes 1990-05-17 at midnight UTC
                    // as the picker's start date; if parsing fails, current stays null and the
                    // picker opens with no date.
                    if (profile.getBirthdayStr() != null) {
                        try {
                            String[] parts = profile.getBirthdayStr().split("-");
                            current = org.threeten.bp.OffsetDateTime.of(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]),
                                    Integer.valueOf(parts[2]), 0, 0, 0, 0, org.threeten.bp.ZoneOffset.UTC);
                        } catch (Exception ex) {
                            // ignore invalid date
                        }
                    }
                    getHelper().showDatePicker(getString(R.string.birthday), current, new FormListener() {
                        @Override
                        public void onCancel() {
                            getHelper().dismissDialog();
                        }

                        @Override
                        public void onTextEntered(String p1) {
                        }

                        @Override
                        public void onConfirm(String p1, String p2) {
                        }

                        // The date is stored on the profile as yyyy-MM-dd, which saveProfile
                        // sends, and shown as yyyy/MM/dd; a null date only closes the dialog.
                        @Override
                        public void onDateSelected(org.threeten.bp.OffsetDateTime date) {
                            if (date != null) {
                                profile.setBirthdayStr(DateUtils2.formatWithPattern(date, "yyyy-MM-dd"));
                                birthdayView.setText(DateUtils2.formatWithPattern(date, "yyyy/MM/dd"));
                            }
                            getHelper().dismissDialog();
                        }
                    });
                }
                // Returning true consumes every touch on this view, so it never takes focus.
                return true;
            }
        });

        findViewById(R.id.imageViewBack).setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.buttonSave);
        saveButton.setText(getResources().getString(R.string.save));
        saveButton.setOnClickListener(this);

        // Touching the phone field opens a text entry dialog; a non-empty number closes it and
        // requests an SMS code, while an empty entry leaves the dialog open.
        phoneView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getHelper().showTextEntry(null, new FormListener() {
                        @Override
                        public void onCancel() {
                            getHelper().dismissDialog();
                        }

                        @Override
                        public void onTextEntered(String text) {
                            if (text != null && !text.isEmpty()) {
                                getHelper().dismissDialog();
                                sendPhoneCode(text);
                            }
                        }

                        @Override
                        public void onConfirm(String p1, String p2) {
                        }

                        @Override
                        public void onDateSelected(org.threeten.bp.OffsetDateTime date) {
                            // not in use
                        }
                    }, true);
                }
                return true;
            }
        });

        // Touching the username starts SetUsernameActivity with the current name; the new name
        // comes back through onUsernameResult.
        userNameView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SetUsernameActivity.startForResult(EditProfileActivity.this, profile.getUsername(),
                            setUsernameRequestCode);
                }
                return true;
            }
        });
    }

    /**
     * Sends the typed code for the user and phone; only a success shows the number in the phone
     * field and marks it verified. An error or network failure clears phoneVerified and hides the
     * loading dialog.
     */
    final void submitValidationCode(final String phone, String code) {
        ValidationRequest request = new ValidationRequest(phone, code);
        getHelper().showLoading(getString(R.string.please_wait));
        apiService.checkValidationCode(profile.getId(), request)
                .enqueue(new ResponseCallback<Void>(this) {
                    @Override
                    protected void showError(String title, String message) {
                        super.showError(title, message);
                        getHelper().hideLoading();
                        phoneVerified = false;
                        Analytics.profileSetValidationCode(Profile.State.Values.Failed);
                    }

                    // The code entry dialog stays open until this success closes it, so a wrong
                    // code can be retyped.
                    @Override
                    public void onSuccess(Response<Void> response) {
                        phoneView.setText(phone);
                        getHelper().hideLoading();
                        phoneVerified = true;
                        getHelper().dismissDialog();
                        getHelper().showError(getApplicationContext().getString(R.string.string_notification_code_is_correct));
                        Analytics.profileSetValidationCode(Profile.State.Values.Success);
                    }

                    @Override
                    protected void handleNetworkError(Throwable error) {
                        super.handleNetworkError(error);
                        getHelper().hideLoading();
                        phoneVerified = false;
                    }
                });
    }

    /**
     * Takes the cropper's result; a successful crop replaces imagePath with the cropped file, so
     * the cropped image is what gets shown and uploaded.
     */
    private void onCropResult(int requestCode, int resultCode, Intent data) {
        // 203: crop activity request code, 204: crop activity error result
        if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                imagePath = resultUri.getPath();
                loadProfileImage();
            } else if (resultCode == 204 && data != null) {
                Exception error = CropImage.getActivityResult(data).getError();
                timber.log.Timber.e(error);
                getHelper().showError(getString(R.string.err_unexpected));
            }
        }
    }

    private void finishEditing() {
        finish();
    }

    /**
     * First step of saving with a new photo: check the network, show the cancellable progress,
     * compress the image, then hand it to uploadImage, which calls saveProfile. The cancel flag is
     * cleared here so an earlier cancel does not block this run.
     */
    private void uploadImageThenSave() {
        if (!AppActions.isNetworkConnected(this)) {
            getHelper().showError(getString(R.string.no_connection));
            return;
        }
        uploadCancelled = false;
        showProgress();
        String srcPath = imagePath;
        // The compressed copy is written next to the source under a suffixed name, so the source
        // file stays as it is.
        String outPath = MediaFiles.appendCompressedSuffix(srcPath);
        VideoCompressor.compress540p(this, srcPath, outPath, new CompressListener() {
            @Override
            public void onError(Exception e) {
                // Runs on the compression thread, which ends after this call.
                runOnUiThread(() -> {
                    hideProgress();
                    getHelper().showError(getString(R.string.err_failed_upload));
                });
                timber.log.Timber.e(e);
            }

            @Override
            public void onSuccess(String s, long l, CompressPreset compressPreset, ImageSize imageSize) {
                // The user cancelled while compressing; no upload is started, and the progress
                // dialog was already closed by the cancel button.
                if (uploadCancelled) {
                    return;
                }
                // The request is built from the compressor's output path, duration, preset and
                // measured size, with imagePath as its name and the media source in its mime type.
                UploadRequest request = new UploadRequest();
                request.setName(imagePath);
                request.setPath(s);
                request.setLocation(compressPreset);
                request.setDuration(l);
                request.setMimeType("ProfileImage"+mediaSource);
                request.setWidth(imageSize.getWidth());
                request.setHeight(imageSize.getHeight());
                uploadImage(request);
            }
        });
    }

    /**
     * Shows the cancellable progress dialog unless one is already up, so the call in saveProfile
     * after an upload reuses the same dialog.
     */
    private void showProgress() {
        if (!getHelper().isLoading()) {
            getHelper().showCancellableLoading(getString(R.string.profile_updating),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface p1, int p2) {
                            // Cancel sets the flag checked by the compression and upload
                            // callbacks, stops a running upload and cancels the update request if
                            // one was sent.
                            uploadCancelled = true;
                            if (uploader != null) {
                                uploader.stop();
                            }
                            if (pendingCall != null) {
                                pendingCall.cancel();
                            }
                        }
                    });
        }
    }

    private void hideProgress() {
        getHelper().hideLoading();
    }

    /**
     * Uploads the compressed photo; on success the value returned in the request's caption is
     * stored and saveProfile runs, unless the user cancelled in the meantime.
     */
    private void uploadImage(UploadRequest request) {
        uploader = new GcsUploader(this);
        uploader.uploadProfilePhoto(request, new UploadCallback() {
                @Override
                public void onSuccess(UploadRequest r) {
                    if (uploadCancelled) {
                        return;
                    }
                    uploadedImageUrl = r.getCaption();
                    saveProfile();
                }

                @Override
                public void onError(String error) {
                    hideProgress();
                    getHelper().showError(error);
                }
            });
    }

    /**
     * Builds a complete update from the fields and the stored profile, sends it, then fetches the
     * profile again so the stored copy matches the server. Runs directly when there is no new
     * photo, or after uploadImage.
     */
    private void saveProfile() {
        UserProfile update = new UserProfile();
        update.setUsername(userNameView.getText().toString().trim());
        update.setFirstname(firstNameEdit.getText().toString().trim());
        update.setLastname(lastNameEdit.getText().toString().trim());
        update.setEmail(emailEdit.getText().toString().trim());
        if (phoneVerified) {
            update.setPhone(phoneView.getText().toString().trim());
        } else {
            // no change
            update.setPhone(profile.getPhone());
        }
        // The photo fields are copied from the stored profile so they are sent unchanged unless an
        // upload replaces the id below.
        update.setPhotoUrl(profile.getTitle());
        update.setPhotoFullUrl(profile.getImageUrl());
        update.setPhotoAwsId(profile.getSubtitle());
        update.setAbout(bioEditText.getText().toString().trim());
        // Only positions 0 and 1 are sent; position 2 leaves gender unset in the update.
        int genderSelect = genderSpinner.getSelectedItemPosition();
        if (genderSelect == 0 || genderSelect == 1) {
            update.setGender(genderSelect);
        }
        update.setBirthdayStr(profile.getBirthdayStr());
        if (uploadedImageUrl != null) {
            update.setPhotoAwsId(uploadedImageUrl);
        }

        // With a new photo the dialog is already showing and this call keeps it; without one it
        // opens the dialog here.
        showProgress();
        pendingCall = apiService.updateProfile(update);
        pendingCall.enqueue(new ResponseCallback<String>(this) {
                @Override
                protected void showError(String title, String message) {
                    hideProgress();
                    super.showError(title, message);
                }

                // The update succeeded; its body is kept to show in the email dialog, and the
                // profile is fetched again to get the server's current state.
                @Override
                public void onSuccess(Response<String> response) {
                    final String result = response.body();
                    // refresh the profile data
                    apiService.getProfile().enqueue(new ResponseCallback<UserSummary>(EditProfileActivity.this) {
                        @Override
                        protected void showError(String title, String message) {
                            hideProgress();
                            super.showError(title, message);
                        }

                        @Override
                        public void onSuccess(Response<UserSummary> resp) {
                            hideProgress();
                            UserSummary userSummary = resp.body();
                            // The refreshed profile replaces the one in memory and is posted to
                            // the profile header before it is saved locally.
                            profile = userSummary.getUser();
                            EventBus.getDefault().postSticky(new WAProfileHeader.UserPhotoEvent(profile));
                            ProfileFragment.TabCountsEvent event = new ProfileFragment.TabCountsEvent();
                            event.selectedTab = event.tabMapValue;
                            EventBus.getDefault().postSticky(event);
                            // ensure the user data is saved to local storage
                            PrefsStore.saveUser(profile, EditProfileActivity.this);
                            // Marks the edit as done so a later back press also returns RESULT_OK.
                            profileUpdated = true;
                            EventBus.getDefault().postSticky(new WAProfileHeader.UserHeaderEvent());
                            // If the returned email is non-null and differs from the one just
                            // sent, the server's message is shown and the screen closes only when
                            // that dialog is dismissed. Otherwise it closes right away.
                            if (profile.getEmail() != null && !profile.getEmail().equals(update.getEmail())) {
                                Analytics.profileUpdateEmail(Profile.State.Values.Success);
                                getHelper().showMessageDialog(getString(R.string.string_email_control_header),
                                    result, getString(R.string.string_done), new DismissListener() {
                                        @Override
                                        public void dismiss() {
                                            setResult(RESULT_OK);
                                            finishEditing();
                                        }
                                    });
                            } else {
                                setResult(RESULT_OK);
                                finishEditing();
                            }
                        }

                        @Override
                        protected void handleNetworkError(Throwable error) {
                            hideProgress();
                            super.handleNetworkError(error);
                        }
                    });
                }

                @Override
                protected void handleNetworkError(Throwable error) {
                    hideProgress();
                    super.handleNetworkError(error);
                }
            });
    }

    private void openCamera() {
        Analytics.navigate(ViewName.EditProfile, ViewName.Camera);
        CameraProfileActivity.launch(this);
    }

    /**
     * Asks the server to text a code to this number; phoneVerified is cleared first, so the number
     * is not saved until its code is accepted.
     */
    private void sendPhoneCode(String phone) {
        phoneVerified = false;
        PhoneRequest request = new PhoneRequest(phone);
        getHelper().showLoading(getString(R.string.please_wait));
        apiService.sendValidationCode(profile.getId(), request)
                .enqueue(new PhoneVerificationCallback(this, this, phone));
    }

    /**
     * Shows the local image with Glide's memory and disk caches off, so a new crop at a path used
     * before is not hidden by a cached copy.
     */
    private void loadProfileImage() {
        if (imagePath != null) {
            Glide.with(this).load(imagePath).apply(new RequestOptions().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).into(profileImage);
        }
    }

    /**
     * Takes the name returned by SetUsernameActivity; a non-empty name updates the view, marks the
     * profile changed and posts a sticky tab event. A missing or empty name is only logged.
     */
    private void onUsernameResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == setUsernameRequestCode && resultCode == Activity.RESULT_OK) {
            String valid = null;
            if (data != null) {
                valid = data.getStringExtra(PrefsStore.USERNAME_KEY);
                if (valid != null && !valid.isEmpty()) {
                    profileUpdated = true;
                    userNameView.setText(valid);
                    ProfileFragment.TabCountsEvent event = new ProfileFragment.TabCountsEvent();
                    event.selectedTab = event.tabMapValue;
                    EventBus.getDefault().postSticky(event);
                    return;
                }
            }
            timber.log.Timber.e(new Throwable("setUserNameResult "+valid));
        }
    }

    /**
     * Copies the stored profile into the views and puts each cursor at the end of its text.
     */
    private void populateFields() {
        userNameView.setText(profile.getUsername());
        firstNameEdit.setText(profile.getFirstname());
        firstNameEdit.setSelection(firstNameEdit.getText().length());
        lastNameEdit.setText(profile.getLastname());
        lastNameEdit.setSelection(lastNameEdit.getText().length());
        emailEdit.setText(profile.getEmail());
        emailEdit.setSelection(emailEdit.getText().length());

        phoneView.setText(profile.getPhone());

        bioEditText.setText(profile.getAbout());
        bioEditText.setHint(getResources().getString(R.string.string_bio));
        bioEditText.setSelection(bioEditText.getText().length());
        // No gender selects position 2 (not set); 1 selects position 1; any other value selects
        // position 0.
        if (profile.getGender() == null) {
            genderSpinner.setSelection(2);
        } else if (profile.getGender() == 1) {
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(0);
        }
        ImageHelper.loadProfile(profile, profileImage);
        if (profile.getBirthdayStr() != null) {
            // The stored yyyy-MM-dd date is shown with slashes, the same look the date picker
            // uses.
            birthdayView.setText(profile.getBirthdayStr().replace("-", "/"));
        }
    }

    /**
     * Each handler checks its own request code, so a result reaches only the one that asked for
     * it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onProfileImageResult(requestCode, resultCode, data);
        onCropResult(requestCode, resultCode, data);
        onUsernameResult(requestCode, resultCode, data);
    }

    /**
     * Reports RESULT_OK when the username changed or a save succeeded, so the caller can reload.
     */
    @Override
    public void onBackPressed() {
        if (profileUpdated) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        finishEditing();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageViewBack) {
            onBackPressed();
        } else if (id == R.id.buttonSave) {
            // With a pending photo path the photo is compressed and uploaded before saving;
            // otherwise the profile is saved at once.
            if (imagePath != null) {
                uploadImageThenSave();
            } else {
                saveProfile();
            }
        } else if (id == R.id.iv_profile_ep || id == R.id.textViewChangeProfilPhoto) {
            openCamera();
        }
    }

    /**
     * initComponents must run first, because the spinner setup and populateFields use the views
     * and profile it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewName(ViewName.EditProfile);
        setContentView(R.layout.activity_edit_profile);
        initComponents();
        initSpinners();
        populateFields();
        if (getIntent().getBooleanExtra(EXTRA_OPEN_PROFILE_CAMERA, false)) {
            openCamera();
        }
    }

    /**
     * Starts the screen through the navigator without passing the extra, so the camera does not
     * open on its own.
     */
    public static void launch(final Navigator navigator) {
        navigator.launchIntent(EditProfileActivity.class, null, null, true);
    }

    /**
     * Starts the screen for a result; openProfileCamera is stored under EXTRA_OPEN_PROFILE_CAMERA
     * and read in onCreate.
     */
    public static void launchForResult(final Navigator navigator, boolean openProfileCamera, int requestCode) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_OPEN_PROFILE_CAMERA, openProfileCamera);
        navigator.navigateForResultWithFlags(EditProfileActivity.class, extras, requestCode, true);
    }
}

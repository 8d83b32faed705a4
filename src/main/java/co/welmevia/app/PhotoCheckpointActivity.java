/*
 * Lets the user take a selfie while a code from the server is shown, then checks, compresses,
 * uploads and submits that photo, and closes the screen once the server accepts it. onCreate
 * fetches the code: for the current session, or, when the "isFromJoin" extra is set, with the
 * token of the join result stored in PrefsStore. The camera result in onActivityResult supplies
 * the photo path and checksum that submitCheckpoint needs. submitCheckpoint then chains a file
 * check, 1080p compression, an upload through uploadPhoto, and sendCheckpoint or
 * sendCheckpointToUser depending on isFromJoin. A static isLaunching flag is set by both start
 * methods and cleared in onDestroy, so start calls are ignored while an instance exists.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model.auth.ChallengeResponse;
import app.photo.PhotoRequest;
import app.photo.PhotoResult;
import app.compress.CompressListener;
import app.compress.CompressPreset;
import app.compress.ImageSize;
import app.compress.VideoCompressor;
import app.dialog.DismissListener;
import app.fileid.FileChecksum;
import app.fileid.FileIdChecker;
import app.fileid.ProcessResult;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.MediaFiles;
import app.actions.AppActions;
import app.util.PrefsStore;

import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.service.upload.S3Uploader;
import co.welmevia.service.upload.UploadCallback;
import co.welmevia.service.upload.UploadManager;
import co.welmevia.service.upload.UploadRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.log.Logger;

import retrofit2.Call;
import retrofit2.Response;

public class PhotoCheckpointActivity extends BaseActivity {
    private ImageView imageViewBack;
    private Button buttonTakePhoto;
    private Button buttonSend;
    private TextView textViewDescription;
    private TextView textViewSelfieCode;
    private ImageView imageViewSelfieCode;
    private ShotApiService apiService;
    /**
     * Stays null until a camera result arrives; submitCheckpoint only warns while it is null, and
     * the file is deleted after a successful submit.
     */
    private String photoPath = null;
    /**
     * Filled by whichever load method ran; it is passed to the file check and, in the join flow,
     * sent with the submitted photo.
     */
    private String selfieCode;
    // prevents the screen from being opened twice at the same time
    private static boolean isLaunching;
    /**
     * Comes from the camera result and is checked together with the code and the path in
     * submitCheckpoint.
     */
    private FileChecksum fileChecksum;
    /**
     * Chooses the endpoint for loading the code, the upload method and the submit call.
     */
    private Boolean isFromJoin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.PhotoCheckpoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_checkpoint);
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no intent or no extras, the description falls back to an empty string and
        // isFromJoin stays false.
        String description = getIntent() != null && getIntent().getExtras() != null ? getIntent().getStringExtra("description") : "";
        if(getIntent() != null && getIntent().getExtras() != null){
            isFromJoin = getIntent().getExtras().getBoolean("isFromJoin",false);
        }

        textViewDescription = (TextView) findViewById(R.id.tvDescription);

        textViewDescription.setText(description);

        textViewSelfieCode = (TextView) findViewById(R.id.tvSelfieCode);
        imageViewSelfieCode = (ImageView) findViewById(R.id.ivCodeSelfie);

        buttonTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
        buttonTakePhoto.setText(getResources().getString(R.string.photo_checkpoint_take_selfie));
        buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraProfileActivity.startForResult(PhotoCheckpointActivity.this);
            }
        });

        buttonSend = (Button) findViewById(R.id.btnSend);
        buttonSend.setText(getResources().getString(R.string.photo_checkpoint_send));
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCheckpoint();
            }
        });

        // In the join flow the code can only be requested with the stored join token; if no join
        // result is stored, no code is loaded and selfieCode stays null.
        if (!isFromJoin) {

            loadSelfieCode();
        }else{

            ChallengeResponse cr =PrefsStore.getJoinResult(WAApplication.getAppContext());

            if(cr!=null) {
                loadSelfieCodeForUser(cr.getToken());
            }
        }
    }

    /**
     * Any server or network error goes to showError, whose dialog finishes the activity, so the
     * screen does not stay open without a code.
     */
    private void loadSelfieCode() {
        Call<PhotoRequest> selfieCodeRequest = apiService.getCheckpointPhoto();
        selfieCodeRequest.enqueue(new ResponseCallback<PhotoRequest>(this) {
            @Override
            protected void showError(String title, String text) {
                PhotoCheckpointActivity.this.showError(text);
            }

            @Override
            protected void onSuccess(Response<PhotoRequest> response) {
                super.onSuccess(response);

                PhotoRequest pr = response.body();
                selfieCode = pr.getCode();
                textViewSelfieCode.setText(selfieCode);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                PhotoCheckpointActivity.this.showError(getString(R.string.no_connection));
            }
        });
    }

    /**
     * Same handling as loadSelfieCode, but the code is requested with the join token instead of
     * for the current session.
     */
    private void loadSelfieCodeForUser(String token) {
        Call<PhotoRequest> selfieCodeRequest = apiService.getJoinPhoto(token);
        selfieCodeRequest.enqueue(new ResponseCallback<PhotoRequest>(this) {
            @Override
            protected void showError(String title, String text) {
                PhotoCheckpointActivity.this.showError(text);
            }

            @Override
            protected void onSuccess(Response<PhotoRequest> response) {
                super.onSuccess(response);

                PhotoRequest pr = response.body();
                selfieCode = pr.getCode();
                textViewSelfieCode.setText(selfieCode);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                PhotoCheckpointActivity.this.showError(getString(R.string.no_connection));
            }
        });
    }

    /**
     * Ignored while isLaunching is true; the flag is cleared only in onDestroy, so a second call
     * before the first instance is destroyed does nothing.
     */
    public static void startWithDescription(Navigator navigator, String description) {
        if( isLaunching == false ){

            isLaunching = true;

            Bundle extras = new Bundle();
            extras.putString("description",description);
            navigator.launchIntent(PhotoCheckpointActivity.class, extras, null, true);
        }
    }

    /**
     * Same launch guard as startWithDescription, and it also passes the isFromJoin flag that
     * switches every server call to the join endpoints.
     */
    public static void startFromJoin(Navigator navigator, String description,Boolean isFromJoin) {
        if( isLaunching == false ){

            isLaunching = true;

            Bundle extras = new Bundle();
            extras.putString("description",description);
            extras.putBoolean("isFromJoin",isFromJoin);
            navigator.launchIntent(PhotoCheckpointActivity.class, extras, null, true);
        }
    }

    /**
     * The path is stored even when it is null. Glide's memory and disk caches are skipped so that
     * a new capture written to the same path is loaded fresh.
     */
    private void showPhoto(String path) {
        this.photoPath = path;
        if( path != null ){
            Glide
                    .with(this)
                    .load(path)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .into(imageViewSelfieCode);
        }
    }

    /**
     * Dismissing the dialog finishes the activity, so every error routed here ends the screen.
     */
    private void showError(String text) {
        // The file check and compression report on their own threads; dialogs open on the UI thread.
        runOnUiThread(() -> getHelper().showDialog(getString(R.string.warning), text, getString(R.string.ok), new DismissListener() {
            @Override
            public void dismiss() {
                finish();
            }
        }));
    }


    /**
     * The first click with no photo only warns. Otherwise, with a network, it shows progress and
     * starts the check, compress, upload and submit chain; progress is hidden on each failure path
     * or when the submit succeeds.
     */
    private void submitCheckpoint() {
        if( photoPath == null ){
            getHelper().showWarning(getString(R.string.warning) , getString(R.string.photo_checkpoint_take_selfie_warning) , getString(R.string.ok));
        } else {
            if( AppActions.isNetworkConnected( this ) ){
                getHelper().showProgress(getString(R.string.please_wait));
                // Checks the captured file against the selfie code and the checksum from the
                // camera; no match or a read failure hides progress and closes the screen through
                // showError.
                FileIdChecker.checkSingleFile("check", selfieCode, photoPath, fileChecksum, new FileIdChecker.CheckListener() {
                    @Override
                    public void onNoMatch() {
                        runOnUiThread(() -> getHelper().hideProgress());
                        showError(getString(R.string.err_checkpoint_rules));
                    }
                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(() -> getHelper().hideProgress());
                        showError(getString(R.string.err_read_file));
                    }
                    @Override
                    public void onMatch(ProcessResult result) {
                        // The compressed copy is written next to the original under a suffixed
                        // name; the request keeps the original path as its name and the compressed
                        // file as its path.
                        VideoCompressor.compress1080p(PhotoCheckpointActivity.this, photoPath, MediaFiles.appendCompressedSuffix(photoPath), new CompressListener() {
                            @Override
                            public void onError(Exception e) {
                                getHelper().hideProgress();
                                showError(getString(R.string.err_failed_upload));
                                Logger.e(e);
                            }
                            @Override
                            public void onSuccess(String file, long duration, CompressPreset preset, ImageSize size) {
                                UploadRequest ur = new UploadRequest();
                                ur.setName( photoPath );
                                ur.setPath(file);
                                ur.setLocation(preset);
                                ur.setDuration(duration);
                                ur.setMimeType("PhotoCheckpoint");
                                ur.setWidth(size.getWidth());
                                ur.setHeight(size.getHeight());
                                uploadPhoto(ur);
                            }
                        });
                    }
                });
            } else {
                getHelper().showError(getString(R.string.no_connection));
            }
        }
    }

    /**
     * The join flow uploads through uploadUserPhoto and the normal flow through uploadCheckpoint.
     * On success, the request's caption and path are passed to the matching submit call.
     */
    private void uploadPhoto(UploadRequest ur) {
        UploadManager manager = new S3Uploader(getContext());
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onSuccess(UploadRequest ur) {
                // With no stored join result here, nothing is submitted.
                if(isFromJoin) {
                    ChallengeResponse cr= PrefsStore.getJoinResult(WAApplication.getAppContext());
                    if(cr!=null) {
                        sendCheckpointToUser(cr.getToken(), ur.getCaption(), ur.getPath());
                    }
                }else{
                    sendCheckpoint(ur.getCaption(), ur.getPath());
                }
            }
            @Override
            public void onError(String errorMessage) {
                Logger.d("PhotoCheckPoint upload " + errorMessage);
                getHelper().hideProgress();
                // This uses the helper's own showError, not this class's, so the screen stays open
                // and the user can press send again.
                getHelper().showError(getString(R.string.err_failed_upload));
            }
        };
        if (isFromJoin)
            manager.uploadUserPhoto(ur, callback);
        else
            manager.uploadCheckpoint(ur, callback);
    }

    /**
     * The upload's caption is sent as the photo id. On success it deletes both the compressed copy
     * and the original capture, hides progress and finishes; on an error, the base handling runs,
     * progress is hidden and the screen stays open.
     */
    private void sendCheckpoint(String photoAwsId, String path) {
        PhotoResult photo = new PhotoResult();
        photo.setPhotoAwsId(photoAwsId);
        Call<Void> sendCheckpoint = apiService.submitCheckpointPhoto( photo );
        sendCheckpoint.enqueue(new ResponseCallback<Void>(this) {
            @Override
            protected void showError(String title, String text) {
                super.showError(title, text);
                getHelper().hideProgress();
            }

            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                MediaFiles.deleteFile( path );
                MediaFiles.deleteFile( photoPath );
                getHelper().hideProgress();
                finish();
            }
            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                getHelper().hideProgress();
            }
        });
    }

    /**
     * The join variant also sends the selfie code and authenticates with the join token; its
     * success and error handling match sendCheckpoint.
     */
    private void sendCheckpointToUser(String token , String photoAwsId, String path) {
        PhotoRequest photo = new PhotoRequest();
        photo.setCode(selfieCode);
        photo.setPhotoAwsId(photoAwsId);
        Call<Void> sendCheckpoint = apiService.submitJoinPhoto(token, photo);
        sendCheckpoint.enqueue(new ResponseCallback<Void>(this) {
            @Override
            protected void showError(String title, String text) {
                super.showError(title, text);
                getHelper().hideProgress();
            }

            @Override
            protected void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                MediaFiles.deleteFile( path );
                MediaFiles.deleteFile( photoPath );
                getHelper().hideProgress();
                finish();
            }
            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                getHelper().hideProgress();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Zero equals Activity.RESULT_CANCELED; returning here keeps any earlier photo and
        // checksum in place.
        if( resultCode == 0 ){ // photo capture was cancelled
            return;
        }
        // Only a result for this request code with data replaces the checksum and the photo, so
        // the checksum always belongs to the last accepted capture.
        if ( requestCode == PrefsStore.CODE_723 && resultCode == Activity.RESULT_OK && data != null) {
            fileChecksum = (FileChecksum) data.getSerializableExtra("fileCheckSum");
            int width = data.getIntExtra("width",0);
            int height = data.getIntExtra("height",0);
            showPhoto( data.getStringExtra("path") );
        }
    }

    /**
     * Clears the static guard so the next start call can open the screen again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLaunching = false;
    }
}

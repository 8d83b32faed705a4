package app.image.aws;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectTagging;
import com.amazonaws.services.s3.model.SetObjectTaggingRequest;
import com.amazonaws.services.s3.model.Tag;

import app.actions.AppActions;
import app.log.Logger;
import app.upload.UploadCredentials;
import app.upload.UploadSession;
import co.welmevia.application.WAApplication;

import java.util.List;

/**
 * S3 access with an upload session's temporary credentials: the transfer utility that uploads, and
 * the tags put on an uploaded object. The latest session's client and utility are kept for tagging.
 */
public class S3TransferHelper {

    private static AmazonS3Client client;
    private static TransferUtility transferUtility;

    public static TransferUtility createTransferUtility(UploadSession session) {
        UploadCredentials credentials = session.getCredentials();
        client = new AmazonS3Client(new BasicSessionCredentials(credentials.getAccessKeyId(),
                credentials.getSecretKey(), credentials.getSessionToken()));
        String region = AppActions.getCachedSettings().getRegion();
        if (region != null) {
            client.setRegion(Region.getRegion(region));
        }
        if (System.getProperty("welmevia.s3.url") != null) { client.setEndpoint(System.getProperty("welmevia.s3.url")); client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build()); }
        transferUtility = TransferUtility.builder()
                .s3Client(client)
                .context(WAApplication.getAppContext())
                .build();
        return transferUtility;
    }

    /**
     * Tags the object uploaded under key, in the bucket its upload went to, on a background
     * thread. Failures are only logged.
     */
    public static void applyTags(final String key, final List<Tag> tags) {
        final AmazonS3Client s3 = client;
        final TransferUtility utility = transferUtility;
        new Thread(() -> {
            try {
                for (TransferObserver upload : utility.getTransfersWithType(TransferType.UPLOAD)) {
                    if (key.equals(upload.getKey())) {
                        s3.setObjectTagging(new SetObjectTaggingRequest(upload.getBucket(), key, new ObjectTagging(tags)));
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }).start();
    }
}

/*
 * Runs ML Kit face detection on an already decoded bitmap and reports only the number of faces
 * found, logging the time elapsed since the caller's start timestamp. Each call builds a new
 * detector and closes it in whichever listener fires, success or failure.
 */
package app.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

public class FaceProcessor {

    public static void detectFaces(Bitmap resizedImage, final FaceCallback callback, final long currentTime) {
        //////////////////////////////FACE DETECION//////////////////////////////

        InputImage image = InputImage.fromBitmap(resizedImage, 0);

        FaceDetectorOptions.Builder options = new FaceDetectorOptions.Builder();

        options.setLandmarkMode(1);
        options.setContourMode(1);
        options.setClassificationMode(1);
        options.setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST);
        // The minimum face size is relative to the image width, so faces narrower than 5% of it
        // are not searched for.
        options.setMinFaceSize(.05f);

        final FaceDetector detector = FaceDetection.getClient(options.build());
        detector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                long timeSpend = System.currentTimeMillis() - currentTime;
                                timber.log.Timber.i("Face Detected: " + faces.size() + " time: " + timeSpend);
                                // Closing here and in the failure listener releases the detector
                                // whatever the outcome, since it is not kept past this call.
                                detector.close();
                                callback.onSuccess(faces.size());
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                detector.close();
                                callback.onError(e);
                            }
                        });
    }
}

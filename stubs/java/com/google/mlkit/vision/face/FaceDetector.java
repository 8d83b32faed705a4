// Stand-in for ML Kit's FaceDetector: finds faces with the framework's android.media.FaceDetector on a background thread.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int MAX_FACES = 16;
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        final TaskCompletionSource<List<Face>> result = new TaskCompletionSource<>();
        Thread t = new Thread(() -> {
            try {
                result.setResult(detect(image.getBitmap()));
            } catch (Throwable e) {
                result.setException(e instanceof Exception ? (Exception) e : new Exception(e));
            }
        }, "FaceDetector");
        t.setDaemon(true);
        t.start();
        return result.getTask();
    }

    /** The framework detector needs RGB_565 and an even width; a face is about two eye distances wide. */
    private List<Face> detect(Bitmap source) {
        Bitmap b = source.copy(Bitmap.Config.RGB_565, false);
        if (b.getWidth() % 2 != 0) b = Bitmap.createBitmap(b, 0, 0, b.getWidth() - 1, b.getHeight());
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int n = new android.media.FaceDetector(b.getWidth(), b.getHeight(), MAX_FACES).findFaces(b, found);
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < n; i++)
            if (2 * found[i].eyesDistance() >= options.minFaceSize * b.getWidth()) faces.add(new Face());
        return faces;
    }
}

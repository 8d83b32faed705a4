// Stand-in for ML Kit's FaceDetector: finds faces by their look in the bitmap's pixels on a background thread (a skin-toned oval with dark eyes and mouth).
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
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

    /** Holds no native resources here, so there is nothing to release. */
    public void close() {
    }

    /** A face is a connected blob of skin-toned pixels at least the minimum face size wide, 0.8 to 2 times as tall as wide,
     *  filling half its box or more, with dark pixels in the upper half of its oval (eyes) and in the lower half (mouth). */
    private List<Face> detect(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h], stack = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        boolean[] seen = new boolean[w * h];
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < px.length; i++) {
            if (seen[i] || !skin(px[i])) continue;
            int n = 0, top = 0, x0 = w, x1 = 0, y0 = h, y1 = 0;
            seen[i] = true;
            stack[top++] = i;
            while (top > 0) {
                int p = stack[--top], x = p % w, y = p / w;
                n++;
                x0 = Math.min(x0, x);
                x1 = Math.max(x1, x);
                y0 = Math.min(y0, y);
                y1 = Math.max(y1, y);
                for (int q : new int[]{x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w})
                    if (q >= 0 && q < px.length && !seen[q] && skin(px[q])) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
            }
            int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
            if (bw >= options.minFaceSize * w && bh >= 0.8f * bw && bh <= 2 * bw && 2 * n >= bw * bh
                    && dark(px, w, x0, y0, bw, bh, true) && dark(px, w, x0, y0, bw, bh, false)) faces.add(new Face());
        }
        return faces;
    }

    /** Skin tone: Cb 77..127 and Cr 133..173 in YCbCr. */
    private static boolean skin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        double cb = 128 - 0.1687 * r - 0.3313 * g + 0.5 * b, cr = 128 + 0.5 * r - 0.4187 * g - 0.0813 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Whether at least 1% of the upper or lower half of the oval in the box is dark. */
    private static boolean dark(int[] px, int w, int x0, int y0, int bw, int bh, boolean upper) {
        int dark = 0, all = 0;
        for (int y = upper ? y0 : y0 + bh / 2; y < (upper ? y0 + bh / 2 : y0 + bh); y++)
            for (int x = x0; x < x0 + bw; x++) {
                float dx = (x - x0 - bw / 2f) / (bw / 2f), dy = (y - y0 - bh / 2f) / (bh / 2f);
                if (dx * dx + dy * dy > 1) continue;
                all++;
                int c = px[y * w + x];
                if (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 80000) dark++;
            }
        return dark * 100 >= all;
    }
}

package app.face;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.j_2;
import com.bumptech.glide.load.o.d.m_2;
import com.bumptech.glide.p.g_2;

import java.util.Locale;

/**
 * Loads an image file into a bitmap and hands it to FaceProcessor, retrying failed loads.
 */
public class FaceLoader {

    /**
     * Shared by every detect call and never lowered here. A success sets it to 10, so any later
     * load failure goes straight to onError.
     */
    private static int retryCount     = 0;

    public static void detect(final Context context, final String path, final FaceCallback callback) {
        u.a.a.g("Face Detect start");
        final long currentTime = System.currentTimeMillis();

        final j.a.a.a.a handler        = new j.a.a.a.a();
        // Re-entering detect starts a new load with a fresh start time and listener. Only
        // retryCount carries over between attempts.
        final Runnable dettectRunnable = new Runnable() {
            @Override
            public void run() {
                FaceLoader.detect(context, path, callback);
            }
        };

        h_2<Bitmap> requestGlide = com.bumptech.glide.b.u(context).f();
        requestGlide.D0(path);
        requestGlide = requestGlide.b(new com.bumptech.glide.p.h_2()
            .V(500, 500)
            .e0(true)
            .k(m_2.b)
            .j(j_2.b));
        requestGlide.x0(new g_2<Bitmap>() {

            @Override
            public boolean d(GlideException e, Object model, com.bumptech.glide.p.l.j_2<Bitmap> target, boolean isFirstResource) {
                String message = String.format(Locale.ROOT, "onException( %s, %s, %s)", model, target, isFirstResource);
                u.a.a.c(e, message, e);
                // Counts 0 to 9 retry, so one first try plus ten retries. The eleventh failure
                // reports the error.
                if (FaceLoader.retryCount < 10) {
                    handler.a(dettectRunnable, 5L);
                } else {
                    callback.onError(e);
                }
                ++FaceLoader.retryCount;
                return false;
            }

            @Override
            public boolean f(Bitmap resource, Object model, com.bumptech.glide.p.l.j_2<Bitmap> target, com.bumptech.glide.load.a dataSource, boolean isFirstResource) {
                // Blocks further retries once a bitmap has arrived.
                FaceLoader.retryCount = 10;
                handler.b(dettectRunnable);
                FaceProcessor.detectFaces(resource, callback, currentTime);
                return false;
            }
        });

        requestGlide.G0();
    }
}

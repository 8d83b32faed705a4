// Stand-in for Android-Image-Cropper's CropImageActivity: shows the centre crop at the asked aspect ratio; OK writes it to a JPEG file and returns its file Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            cropped = crop(decode(getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE)), getIntent().getIntArrayExtra(CropImage.EXTRA_ASPECT));
        } catch (Exception e) {
            fail(e);
            return;
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> save());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Decodes the image, sampled down so that its longer side is near MAX_SIDE. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / MAX_SIDE);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // No EXIF orientation is applied, so the crop follows the stored pixel orientation,
            // while the library rotates by EXIF first.
            Bitmap b = BitmapFactory.decodeStream(in, null, o);
            if (b == null) throw new IOException("Cannot decode " + uri);
            return b;
        }
    }

    private static Bitmap crop(Bitmap b, int[] aspect) {
        int w = b.getWidth(), h = b.getHeight(), cw = w, ch = h;
        if (aspect != null && aspect[0] > 0 && aspect[1] > 0) {
            if ((long) w * aspect[1] > (long) h * aspect[0]) cw = (int) ((long) h * aspect[0] / aspect[1]);
            else ch = (int) ((long) w * aspect[1] / aspect[0]);
        }
        return Bitmap.createBitmap(b, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private void save() {
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}

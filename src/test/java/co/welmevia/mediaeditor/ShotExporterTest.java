/*
 * Tests ShotExporter.applyFilters on an 8×8 bitmap of one sky colour. A default ShareMedia leaves
 * the pixel unchanged, saturation 0 makes its three channels equal, added brightness 40 raises red
 * above that grey, and the second named filter changes the pixel.
 */
package co.welmevia.mediaeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.model2.ShareMedia;

import co.welmevia.mediaeditor.filters.FilterUtils;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShotExporterTest {
    private static final int SKY = Color.rgb(40, 110, 200);

    /**
     * Each call encodes and decodes a fresh bitmap through lossless PNG, so every filter run gets
     * its own input, as a decoded photo, with the exact SKY colour.
     */
    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(SKY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        return BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    @Test
    public void theShotsFilterAndAdjustmentsChangeItsPixels() {
        ShareMedia shot = new ShareMedia();
        assertEquals(SKY, ShotExporter.applyFilters(shot, photo()).getPixel(3, 3));
        shot.getMediaProperty().setSaturation(0);
        int grey = ShotExporter.applyFilters(shot, photo()).getPixel(3, 3);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // Brightness is added on top of the saturation 0 already set on the same media, so the
        // comparison is against the grey result.
        shot.getMediaProperty().setBrightness(40);
        assertTrue(Color.red(ShotExporter.applyFilters(shot, photo()).getPixel(3, 3)) > Color.red(grey));

        ShareMedia filtered = new ShareMedia();
        // The second entry of the app's filter list is applied by name to an otherwise unedited
        // media.
        filtered.getMediaProperty().setFilterName(FilterUtils.getFilters(RuntimeEnvironment.getApplication()).get(1).getName());
        assertNotEquals(SKY, ShotExporter.applyFilters(filtered, photo()).getPixel(3, 3));
    }
}

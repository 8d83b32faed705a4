// The start (README): launches the app from its launcher under Robolectric against the replacement backend, prints the texts on screen and writes a screenshot.
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.welmevia.app.WelmeVia;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.backend().state().seed();
        // Waits up to a minute for the chain of screens to reach WelmeVia; null means no next
        // screen opened in time.
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 60000);
        if (main == null) throw new AssertionError("WelmeVia did not start");
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Launcher.collectTexts(root, texts);
        System.out.println("Screen " + main.getClass().getSimpleName() + ": " + texts);
        String path = System.getProperty("screenshot", "target/welmevia.png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}

/*
 * Launches the main screen through the host Launcher against the backend stubs and checks three
 * starts. A normal start shows the bottom bar with Home selected. A forced update stops the launch
 * and leaves the update dialog. A request signed with a changed key is refused, and the refusal
 * reaches the user as a toast. The forcedUpdate flag lives in the shared backend state, so restore
 * clears it after every test.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.device.DeviceInfo;
import app.model3.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void restore() {
        Host.backend().state().forcedUpdate = false;
    }

    @Test
    public void launcherReachesWelmeViaWithTheBottomBarAndHome() {
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        assertNotNull(main);
        // All five bottom-bar icons must be visible, not only Home.
        for (int id : new int[]{R.id.iv_home, R.id.iv_search_menu, R.id.iv_media, R.id.iv_notification, R.id.iv_task}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertTrue(main.findViewById(R.id.iv_home).isSelected());
        // Home's fragment is taken as the first fragment of the activity's manager, so this holds
        // only while MainPagerFragment is the first one added.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home instanceof MainPagerFragment);
        assertTrue(((MainPagerFragment) home).isTabSelected(WelmeVia.NavTab.HOME));
    }

    @Test
    public void aForcedUpdateStopsTheStartWithTheUpdateDialog() {
        Host.backend().state().forcedUpdate = true;
        // Null from the launcher means WelmeVia was never reached within 5 s, since the update
        // dialog holds the start.
        assertNull(Launcher.launch(null, WelmeVia.class, 5000));
        List<String> texts = new ArrayList<>();
        Launcher.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_app_message)));
    }

    @Test
    public void aRequestWithAWrongSignatureIsRefusedAndShown() {
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        String key = System.getProperty("welmevia.rqs.key");
        // The suffix makes the signing key differ from the backend's. The finally block puts the
        // old value back even when an assertion fails.
        System.setProperty("welmevia.rqs.key", key + "-rotated");
        try {
            // Clearing toasts first keeps a toast from the launch from ending the wait below.
            ShadowToast.reset();
            DeviceInfo info = new DeviceInfo();
            info.setDeviceOs(DeviceType.ANDROID);
            // One update-check call is enough to send a signed request; the ResponseCallback bound
            // to main is what turns the refusal into a toast.
            RetrofitClient.getRetrofit().create(ShotApiService.class).checkAppUpdate(info)
                    .enqueue(new ResponseCallback<Boolean>(main));
            assertTrue(Launcher.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
            // The toast is matched case-insensitively on the word signature.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("signature"));
        } finally {
            System.setProperty("welmevia.rqs.key", key);
        }
    }
}

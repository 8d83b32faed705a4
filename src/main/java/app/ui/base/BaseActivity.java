/*
 * Base activity that implements Navigator for launching other activities, routes activity and
 * permission results to one registered callback each, and forwards lifecycle events to an optional
 * LifecycleListener. onCreate builds the ApiService from the shared Retrofit client, so api is
 * null until a subclass has called super.onCreate. Between onStart and onStop the instance is
 * registered on the default EventBus, and onResume and onPause report the view as opened and
 * closed to Analytics using viewName and the class's simple name. Contexts are wrapped through
 * ViewPump and Restring, and the DialogManager's dialogs are dismissed on destroy.
 */
package app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.ViewPumpAppCompatDelegate;
import androidx.lifecycle.LifecycleOwner;

import app.ui.api.ApiService;
import app.api.RetrofitClient;
import app.dialog.DialogManager;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.analytics.events.ContentView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements LifecycleOwner, Navigator {

    public static class EmptyMessage {}

    protected ApiService api;

    /**
     * Reported on each resume and pause; null until setViewName is called.
     */
    private ViewName viewName = null;

    /**
     * Single slots: setting a new listener or callback replaces the previous one, and each is
     * checked for null before use.
     */
    private LifecycleListener listener;
    private PermissionCallback permissionCallback;
    /**
     * Created at field initialisation with this activity; onDestroy dismisses its alert, progress
     * and validation dialogs.
     */
    private DialogManager helper = new DialogManager(this);
    private ActivityResultCallback resultCallback;

    /**
     * Built lazily on the first getDelegate call and reused afterwards.
     */
    private AppCompatDelegate delegate = null;

    /**
     * Request code for every requestPermissionsWithCallback call; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private int permissionRequestCode = 976;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void navigateTo(Class clazz) {
        // Same as launchWithData with no extras and no data URI, so this is a plain, non-singleTop
        // start.
        launchWithData(clazz, null, null);
    }

    @Override
    public void launchIntent(Class clazz, Bundle extras, Uri data, boolean singleTop) {
        Intent intent = new Intent(getContext(), clazz);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance of the target already at the top of the task
        // instead of creating another one.
        if (singleTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (data != null) {
            intent.setData(data);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @Override
    public void navigateWithExtras(Class clazz, Bundle extras) {
        launchWithData(clazz, extras, null);
    }

    @Override
    public void setLifecycleListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        // Lazy so that super.getDelegate() is wrapped once; every later call returns the same
        // ViewPumpAppCompatDelegate, whose wrapper hands each base context to
        // Restring.wrapContext.
        if (delegate == null) {
            // Wraps the default delegate so that contexts are passed through k.a.a.e.f
            delegate = new ViewPumpAppCompatDelegate(super.getDelegate(), this, base -> dev.b3nedikt.restring.Restring.wrapContext((Context) base));
        }
        return delegate;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void navigateForResultWithExtras(Class clazz, Bundle extras, int code) {
        navigateForResultWithFlags(clazz, extras, code, false);
    }

    @Override
    public void navigateForResultWithFlags(Class clazz, Bundle extras, int code, boolean clearTop) {
        Intent intent = new Intent(getContext(), clazz);
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target forward and
        // finishes the activities above it, rather than stacking a new one.
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, code);
    }

    @Override
    public boolean isActive() {
        // Counts as active until finish() has been called; a paused or stopped activity still
        // returns true.
        return !isFinishing();
    }

    @Override
    public void navigateForResult(Class clazz, int code) {
        navigateForResultWithExtras(clazz, null, code);
    }

    @Override
    public void setTransition(int in, int out) {
        overridePendingTransition(in, out);
    }

    @Override
    public void setResultCallback(ActivityResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancellation, and also a success without data, goes to onCancel; e.g. RESULT_OK with
        // data == null calls onCancel, not onResult. Only the callback last set by
        // setResultCallback is notified, whatever the request code.
        if (resultCode == RESULT_CANCELED || data == null) {
            if (resultCallback != null) {
                resultCallback.onCancel();
            }
        }
        else {
            if (resultCallback != null) {
                resultCallback.onResult(requestCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = RetrofitClient.getRetrofit().create(ApiService.class);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so none stays attached to the window of an
        // activity that is going away.
        helper.dismissAlert();
        helper.dismissProgress();
        helper.dismissValidation();
        super.onDestroy();
        if (listener != null) {
            listener.onDestroyed();
        }
    }

    @Override
    protected void onPause() {
        // Closed is reported before super.onPause, mirroring onResume, where Opened is also sent
        // before the super call.
        Analytics.contentView(this, viewName, getClass().getSimpleName(), ContentView.Visibility.Values.Closed);
        super.onPause();
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0) {
                // The first non-granted entry reports denial once and returns; e.g. grantResults
                // [GRANTED, DENIED] stops at index 1 with onPermissionDenied, so
                // onPermissionGranted runs only when every entry is GRANTED.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (permissionCallback != null) {
                            permissionCallback.onPermissionDenied();
                        }
                        return;
                    }
                }
                if (permissionCallback != null) {
                    permissionCallback.onPermissionGranted();
                }
            }
            else {
                // An empty result array, which the platform delivers when the request is
                // interrupted, counts as a denial.
                if (permissionCallback != null) {
                    permissionCallback.onPermissionDenied();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Analytics.contentView(this, viewName, getClass().getSimpleName(), ContentView.Visibility.Values.Opened);
        super.onResume();
        if (listener != null) {
            listener.onResumed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits subscriptions to the started
        // period; EventBus throws if the same subscriber is registered twice without
        // unregistering.
        EventBus.getDefault().register(this);
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStopped();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmptyMessage(final EmptyMessage message) {
        // Do not delete this even though it's empty
    }

    @Override
    public DialogManager getHelper() {
        return helper;
    }

    @Override
    public void requestPermissionsWithCallback(String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        // Runtime permission requests exist only from API 23 (M); below it no request is made and
        // permissionCallback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, permissionRequestCode);
        }
    }

    public ViewName getViewName() {
        return viewName;
    }

    /**
     * Plain, non-singleTop launch; navigateTo and navigateWithExtras both route through here.
     */
    public void launchWithData(Class clazz, Bundle extras, Uri data) {
        launchIntent(clazz, extras, data, false);
    }

    public void setViewName(ViewName viewName) {
        this.viewName = viewName;
    }

    @Override
    public Context getContext() {
        // The activity is its own context, which launchIntent and navigateForResultWithFlags use
        // to build intents.
        return this;
    }

}

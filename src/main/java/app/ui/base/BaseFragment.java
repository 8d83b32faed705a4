/*
 * Base fragment offering the same Navigator operations as BaseActivity, but through its host
 * activity: launches build an intent from the fragment's context, then apply a slide_up/stay
 * transition on the host, and are skipped when the fragment has no context. Activity and
 * permission results go to one callback each, lifecycle events go to an optional
 * LifecycleListener, and the fragment is registered on the default EventBus between onStart and
 * onStop. The resumed and firstVisible flags combine onResume/onPause with setUserVisibleHint so
 * that opened and closed analytics follow the fragment's actual visibility. Dialogs come from the
 * host BaseActivity's DialogManager.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.api.ApiService;
import app.api.RetrofitClient;
import app.dialog.DialogManager;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.analytics.events.ContentView;
import co.welmevia.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements Navigator {

    public static class EmptyMessage {}

    protected ApiService api;

    /**
     * Host, kept only when it is a BaseActivity; set in onAttach and cleared in onDetach, so
     * getBaseActivity returns null outside that window or under any other host.
     */
    private BaseActivity activity;
    private LifecycleListener listener;
    private ActivityResultCallback resultCallback;
    private PermissionCallback permissionCallback;

    private ViewName viewName = null;

    /**
     * True between onResume and onPause; tells setUserVisibleHint whether a visibility change
     * should be tracked now, and keeps onResume from reporting Opened twice.
     */
    private boolean resumed = false;
    /**
     * Stays true until the first opened event, whose trackOpened call receives it, and is then
     * cleared.
     */
    private boolean firstVisible = true;

    /**
     * Same code that BaseActivity uses; only results carrying this code reach permissionCallback.
     */
    private int permissionRequestCode = 976;

    @Override
    public void navigateTo(Class clazz) {
        navigateWithData(clazz, null, null);
    }

    @Override
    public void launchIntent(Class clazz, Bundle extras, Uri data, boolean singleTop) {
        Context context = getContext();
        // Without a context, i.e. while the fragment is not attached, the launch is skipped and
        // nothing is reported.
        if (context != null) {
            Intent intent = new Intent(context, clazz);
            if (singleTop) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (data != null) {
                intent.setData(data);
            }
            startActivity(intent);
            if (getActivity() != null) {
                // Applied right after startActivity so the new screen slides up while the host
                // stays in place.
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        }
    }

    @Override
    public void navigateWithExtras(Class clazz, Bundle extras) {
        navigateWithData(clazz, extras, null);
    }

    @Override
    public void setLifecycleListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void navigateForResultWithExtras(Class clazz, Bundle extras, int requestCode) {
        navigateForResultWithFlags(clazz, extras, requestCode, false);
    }

    @Override
    public void navigateForResultWithFlags(Class clazz, Bundle extras, int requestCode, boolean clearTop) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, clazz);
            if (clearTop) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Fragment.startActivityForResult routes the result back to this fragment's
            // onActivityResult, so resultCallback here receives it; the transition is then set on
            // the host through setTransition.
            startActivityForResult(intent, requestCode);
            setTransition(R.anim.slide_up, R.anim.stay);
        }
    }

    @Override
    public boolean isActive() {
        // Active while added to an activity, unlike BaseActivity, which checks isFinishing
        // instead.
        return super.isAdded();
    }

    @Override
    public void navigateForResult(Class clazz, int code) {
        navigateForResultWithExtras(clazz, null, code);
    }

    @Override
    public void setTransition(int in, int out) {
        if (getActivity() != null) {
            getActivity().overridePendingTransition(in, out);
        }
    }

    @Override
    public void setResultCallback(ActivityResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED or missing data both lead to onCancel; only onResult receives the
        // request code.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other hosts leave activity null, so getBaseActivity returns null for them.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = RetrofitClient.getRetrofit().create(ApiService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroyed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onPause() {
        // The listener hears about the pause before super.onPause; clearing resumed stops later
        // setUserVisibleHint calls from tracking while paused, and Closed is reported only if the
        // fragment was visible.
        if (listener != null) {
            listener.onPaused();
        }
        resumed = false;
        if (getUserVisibleHint()) {
            trackClosed(true);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Same rule as the activity: one non-granted entry means denial, and an empty array,
            // from an interrupted request, also means denial.
            if (grantResults.length > 0) {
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
                if (permissionCallback != null) {
                    permissionCallback.onPermissionDenied();
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (listener != null) {
            listener.onResumed();
        }
        super.onResume();
        // Opened is reported once per resume and only while visible; e.g. the first resume while
        // visible calls trackOpened(true), and a later resume after a pause calls
        // trackOpened(false). If hidden at resume, setUserVisibleHint(true) reports it later.
        if (!resumed && getUserVisibleHint()) {
            trackOpened(firstVisible);
            firstVisible = false;
        }
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; the empty subscriber below is what lets this
        // registration succeed.
        EventBus.getDefault().register(this);
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onStop() {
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
        BaseActivity activity = (BaseActivity) getActivity();
        // Dialogs are shared with the host activity; null is returned while the fragment is
        // detached.
        return activity == null ? null : activity.getHelper();
    }

    @Override
    public void requestPermissionsWithCallback(String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        // Fragment.requestPermissions delivers the outcome to this fragment's
        // onRequestPermissionsResult; unlike BaseActivity, no API-level check is made here.
        requestPermissions(permissions, permissionRequestCode);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public ViewName getViewName() {
        return viewName;
    }

    // Tracks visibility changes (e.g. pager pages) only while the fragment is resumed
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Changes before the first resume are only stored by super; onResume then reports Opened
        // if the hint is visible by that time.
        if (resumed) {
            if (getUserVisibleHint()) {
                // e.g. while resumed and shown for the first time: trackOpened(true); shown again
                // later: trackOpened(false); hidden: trackClosed(false), whereas onPause reports
                // trackClosed(true).
                if (firstVisible) {
                    trackOpened(true);
                    firstVisible = false;
                }
                else {
                    trackOpened(false);
                }
            }
            else {
                trackClosed(false);
            }
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;

    }

    public boolean isUserVisible() {
        return getUserVisibleHint();
    }

    public void navigateWithData(Class clazz, Bundle extras, Uri data) {
        launchIntent(clazz, extras, data, false);
    }

    public void goBack() {
        if (getActivity() != null) {
            // The host's back handling runs first, and the host is then finished whatever that
            // handling did.
            getActivity().onBackPressed();
            finishActivity();
        }
    }

    /**
     * Called from onResume and setUserVisibleHint; reports Opened for this fragment's viewName and
     * simple class name.
     */
    public void trackOpened(boolean firstVisible) {
        Analytics.contentView(getActivity(), viewName, getClass().getSimpleName(), ContentView.Visibility.Values.Opened);
    }

    public void trackClosed(boolean pause) {
        Analytics.contentView(getActivity(), viewName, getClass().getSimpleName(), ContentView.Visibility.Values.Closed);
    }

    /**
     * viewName is read at each tracking call, so a value set after resume applies only to later
     * events.
     */
    public void setViewName(ViewName viewName) {
        this.viewName = viewName;
    }
}

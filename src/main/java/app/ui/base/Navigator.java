/*
 * Common navigation surface implemented by BaseActivity and BaseFragment, so screen logic can
 * start activities, await results, request permissions, reach dialogs and observe lifecycle
 * without knowing which of the two hosts it. Results and permission outcomes reach the single
 * callback most recently registered through setResultCallback or requestPermissionsWithCallback.
 */
package app.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import app.dialog.DialogManager;

public interface Navigator {

    void navigateTo(Class clazz);
    void launchIntent(Class clazz, Bundle extras, Uri data, boolean singleTop);
    void navigateWithExtras(Class clazz, Bundle extras);

    Context getContext();
    Resources getResources();

    void navigateForResultWithExtras(Class clazz, Bundle extras, int code);
    void navigateForResultWithFlags(Class clazz, Bundle extras, int code, boolean clearTop);
    boolean isActive();
    void navigateForResult(Class clazz, int code);
    void setTransition(int in, int out);
    void setResultCallback(ActivityResultCallback callback);

    void setLifecycleListener(LifecycleListener listener);
    DialogManager getHelper();

    void requestPermissionsWithCallback(String[] permissions, PermissionCallback callback);
}

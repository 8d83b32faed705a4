/*
 * Receives a started activity's result with its request code, or its cancellation.
 */
package app.ui.base;

import android.content.Intent;

public interface ActivityResultCallback {
    void onResult(int requestCode, Intent data);
    void onCancel();
}

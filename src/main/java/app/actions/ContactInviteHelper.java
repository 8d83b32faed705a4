/*
 * Starts an SMS invite flow from the device contacts. If the contacts permission is missing, a
 * confirm dialog comes first: accepting it requests the permission, and a grant opens the
 * multi-contact picker. If the permission is already held, the picker opens directly. The picker
 * result comes back through the activity's result callback, and the chosen contacts and the invite
 * message go to SmsInviteActivity. ContactPermissionListener and its inner callback carry the
 * activity and message through each asynchronous step.
 */
package app.actions;

import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import app.dialog.ChoiceListener;
import app.log.Logger;
import app.ui.base.ActivityResultCallback;
import app.ui.base.BaseActivity;
import app.ui.base.PermissionCallback;
import app.util.PermissionUtils;

import co.welmevia.app.R;
import co.welmevia.app.SmsInviteActivity;

import java.util.ArrayList;

public class ContactInviteHelper {
    
    /**
     * Entry point of the flow; the message is passed unchanged to the invite screen. Cancelling
     * the dialog ends the flow without showing anything.
     */
    public static void requestContactsThenPick(BaseActivity activity, String message) {
        if(!PermissionUtils.hasContactsPermission()){
            activity.getHelper().showConfirmDialog(
                    "",
                    activity.getResources().getString(R.string.warning),
                    activity.getResources().getString(R.string.contact_permission_message),
                    activity.getResources().getString(R.string.accept), activity.getResources().getString(R.string.cancel), false,
                    new ContactPermissionListener(activity, message));
        } else {
            openContactPicker(activity, message);
        }
    }
    
    /**
     * Launches the picker under request code 789 and then registers a result callback on the same
     * activity. Only a result carrying that code is treated as a contact selection, so other
     * results reaching this callback are ignored.
     */
    static void openContactPicker(BaseActivity activity, String message){
        final com.wafflecopter.multicontactpicker.MultiContactPicker.Builder contacts = new com.wafflecopter.multicontactpicker.MultiContactPicker.Builder(activity);
        contacts.hideScrollbar(false);
        contacts.showTrack(true);
        contacts.searchIconColor(-1);
        contacts.setChoiceMode(0);
        contacts.handleColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        contacts.bubbleColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        contacts.bubbleTextColor(Color.WHITE);
        contacts.setTitleText(activity.getResources().getString(R.string.share_contacts));
        contacts.setLoadingType(0);
        // Limits the picker to the phone column; the selection feeds an SMS invite.
        contacts.limitToColumn(com.wafflecopter.multicontactpicker.LimitColumn.PHONE);
        contacts.setActivityAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        contacts.j(false);
        contacts.k(0);
        contacts.showPickerForResult(789);
        
        activity.setResultCallback(new ActivityResultCallback() {
            @Override
            public void onCancel() {
            
            }
            
            @Override
            public void onResult(int requestCode, Intent data) {
                if (requestCode == 789) {
                    // obtainResult gives a raw ArrayList of the picked contacts, which is passed
                    // on with the original message.
                    ArrayList selectedContacts = com.wafflecopter.multicontactpicker.MultiContactPicker.obtainResult(data);
                    Logger.debug("Selected contacts count :" + selectedContacts.size());
                    SmsInviteActivity.startWithContacts(activity, selectedContacts, message);
                }
            }
        });
    }
    
    /**
     * Holds the activity and message while the dialog and then the permission request run, so the
     * picker can later be opened with them.
     */
    final static class ContactPermissionListener implements ChoiceListener {
        
        final BaseActivity activity;
        final String message;
        
        ContactPermissionListener(BaseActivity activity, String message){
            this.activity = activity;
            this.message = message;
        }
        
        @Override
        public void onContinue() {
            PermissionUtils.requestContactsPermission(this.activity,new ContactPermissionCallback(this));
        }
        
        @Override
        public void onCancel() {
        
        }
        
        class ContactPermissionCallback implements PermissionCallback {
            final ContactPermissionListener listener;
            ContactPermissionCallback(ContactPermissionListener listener){
                this.listener = listener;
            }
            @Override
            public void onPermissionDenied() {
                // A denial ends the flow with a short message.
                this.listener.activity.getHelper().showMessage("Denied");
            }
            
            @Override
            public void onPermissionGranted() {
                openContactPicker(
                        this.listener.activity, this.listener.message);
            }
        }
    }
}

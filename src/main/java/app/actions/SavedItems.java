/*
 * Keeps a list of donations in config preferences and matches other lists against it, using
 * Donation.equals for every comparison.
 */
package app.actions;

import android.content.Context;

import co.welmevia.application.WAApplication;

import app.model.donation.Donation;
import app.util.prefs.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

public class SavedItems {

    public static void addSaved(Context context, Donation donation) {
        if (donation == null) return;
        List<Donation> donations = ConfigPrefs.getLastDonationList(context);
        if (donations == null)
            donations = new ArrayList<>();
        // Duplicates are skipped, and storage is written only when something was added.
        if (!donations.contains(donation)) {
            donations.add(donation);
            ConfigPrefs.setLastDonationList(context, donations);
        }
    }

    public static List<Donation> filterSaved(List<Donation> donationList) {
        List<Donation> savedList = SavedItems.getSaved(WAApplication.getAppInstance());
        List<Donation> resultList = new ArrayList<>();
        // The result keeps saved order and the stored instances: saved A, B, C against given C, A
        // yields A, C. A null list on either side yields an empty list.
        if (savedList != null && donationList != null) {
            for (Donation savedDon : savedList) {
                for (Donation donation : donationList) {
                    if (savedDon.equals(donation)) {
                        resultList.add(savedDon);
                        break;
                    }
                }
            }
        }

        return resultList;
    }

    public static List<Donation> getSaved(Context context) {
        return ConfigPrefs.getLastDonationList(context);
    }

}

/*
 * Click listener for a rate-the-app dialog: it dismisses the dialog, then opens this app's Play
 * Store details page, sending the intent to the Play Store app when that is installed.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

public class RateAppClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public RateAppClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // Any exception, such as no activity able to handle the intent, is printed and ignored.
        try {
            String packageName = activity.getPackageName();
            // A null package name leaves the intent with no data URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, packageName == null ? null
                    : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

            PackageManager pm = activity.getPackageManager();
            boolean hasMarket = false;
            // Scans the installed applications for the Play Store package and stops at the first
            // match.
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                if (info.packageName.equals("com.android.vending")) {
                    hasMarket = true;
                    break;
                }
            }
            // Without the Play Store the intent stays unbound, so the system picks a handler for
            // the https link, such as a browser.
            if (hasMarket) {
                intent.setPackage("com.android.vending");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

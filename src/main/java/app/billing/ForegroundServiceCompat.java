/*
 * Builds a PendingIntent that starts a service. It uses PendingIntent.getForegroundService on API
 * 26 (Android O) and above, where that method exists, and PendingIntent.getService on older
 * versions.
 */
package app.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ForegroundServiceCompat {

    public static final boolean FOREGROUND_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static PendingIntent createServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (FOREGROUND_SUPPORTED) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        } else {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
    }
}

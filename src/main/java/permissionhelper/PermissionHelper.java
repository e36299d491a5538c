/*
 * Wraps the EasyPermissions helper made for one host activity and forwards rationale checks and
 * permission requests to it. The rationale request turns button string resource ids into text
 * before handing them on.
 */
package permissionhelper;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission requests for one activity, through EasyPermissions' helper (its rationale
 * dialog included).
 */
public class PermissionHelper {
    public final Activity host;
    /**
     * Fully qualified because this class has the same simple name as the library type.
     */
    private final pub.devrel.easypermissions.helper.PermissionHelper<? extends Activity> helper;

    private PermissionHelper(Activity host) {
        this.host = host;
        this.helper = pub.devrel.easypermissions.helper.PermissionHelper.newInstance(host);
    }

    public static PermissionHelper newInstance(Activity host) {
        return new PermissionHelper(host);
    }

    public Context getContext() {
        return helper.getContext();
    }

    public boolean shouldShowRationale(String perm) {
        return helper.shouldShowRequestPermissionRationale(perm);
    }

    /** Shows the rationale with the given button texts, then asks for the permissions. */
    public void requestPermissions(String rationale, int positiveButton, int negativeButton, int requestCode,
                                   String... perms) {
        Context context = getContext();
        // The -1 fills the theme argument of the library call, so no custom dialog style is asked
        // for.
        helper.requestPermissions(rationale, context.getString(positiveButton), context.getString(negativeButton),
                -1, requestCode, perms);
    }

    /**
     * Skips any rationale and asks the system directly; the answer comes back to the activity
     * under requestCode.
     */
    public void requestPermissions(int requestCode, String... perms) {
        helper.directRequestPermissions(requestCode, perms);
    }
}

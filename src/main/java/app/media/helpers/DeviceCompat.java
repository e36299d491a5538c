/*
 * Works out once, when the class loads, whether the device's Build.MODEL is absent from a fixed
 * set of four HTC One model names, and keeps the answer in one constant.
 */
package app.media.helpers;

import java.util.HashSet;
import java.util.Set;

import videoplayer.mediaplayer.hdplayer.MyApplication;

public class DeviceCompat {
    public static final boolean isNotHtcOneModel;

    static {
        Set<String> models = new HashSet<String>();
        models.add("HTC One V");
        models.add("HTC One S");
        models.add("HTC One X");
        models.add("HTC One XL");

        isNotHtcOneModel = !models.contains(android.os.Build.MODEL);
        MyApplication.instance.getPackageManager().hasSystemFeature("android.software.leanback");
    }


}

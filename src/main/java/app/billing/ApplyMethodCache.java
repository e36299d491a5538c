package app.billing;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

/**
 * Looks up {@link SharedPreferences.Editor#apply()} by reflection.
 */
public class ApplyMethodCache {

    public static final Method applyMethod = findApplyMethod();

    @Nullable
    private static Method findApplyMethod() {

        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }

        return null;
    }

}

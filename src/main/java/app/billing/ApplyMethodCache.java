/*
 * Resolves SharedPreferences.Editor.apply() once, when the class initialises, and keeps it in
 * applyMethod. If the lookup throws NoSuchMethodException, the field stays null, so callers must
 * check it before invoking.
 */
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
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }

        return null;
    }

}

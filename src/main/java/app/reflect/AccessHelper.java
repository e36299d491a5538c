package app.reflect;

import com.google.gson.internal.j_2;

import java.lang.reflect.AccessibleObject;

/**
 * Java reflection helper class
 */
public abstract class AccessHelper {

    // Picks the implementation for the running Java version
    public static final AccessHelper INSTANCE = j_2.a < 9 ? new LegacyAccessHelper() : new ModernAccessHelper();

    /**
     * The legacy implementation calls setAccessible(true); INSTANCE is chosen once at class load.
     */
    public abstract void makeAccessible(AccessibleObject object);
}

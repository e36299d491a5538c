package app.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Reflection helper class for Java versions below 9
 */
public final class LegacyAccessHelper extends AccessHelper {

    @Override
    public void makeAccessible(AccessibleObject object) {
        // Can throw SecurityException when a security manager denies access.
        object.setAccessible(true);
    }
}

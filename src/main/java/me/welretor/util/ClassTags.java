/*
 * Tags are the class's simple name without its package; getTag only forwards to forClass.
 */
package me.welretor.util;

/**
 * Log tags named after classes.
 */
public final class ClassTags {

    private ClassTags() {
    }

    public static String forClass(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static String getTag(Class<?> cls) {
        return forClass(cls);
    }
}

package me.welretor.util;

/**
 * Log tags for classes, as {@link ClassTags} gives them.
 */
public final class TagUtils {

    private TagUtils() {
    }

    public static String tagFor(Class<?> cls) {
        return ClassTags.forClass(cls);
    }
}

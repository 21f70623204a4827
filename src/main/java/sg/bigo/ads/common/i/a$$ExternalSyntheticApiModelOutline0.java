/*
 * Static helpers, each forwarding its arguments to a single constructor or call: a RadialGradient
 * with long colour values, a lookup on a ClassValueCtorCache$cache$1, or a FileSystemException or
 * NoSuchFileException built from file, other file and reason.
 */
package sg.bigo.ads.common.i;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class a$$ExternalSyntheticApiModelOutline0 {
    public static RadialGradient m(float startX, float startY, float startRadius, float endX, float endY, float endRadius, long[] colors, float[] stops, Shader.TileMode tileMode) {
        return new RadialGradient(startX, startY, startRadius, endX, endY, endRadius, colors, stops, tileMode);
    }

    /**
     * Returns whatever get yields for cls.
     */
    public static Object m(ClassValueCtorCache$cache$1 cache, Class cls) {
        return cache.get(cls);
    }

    public static FileSystemException m(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    public static NoSuchFileException m_4(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    /**
     * Has an empty body and does nothing.
     */
    public static void m() {}
}

// Stand-in for the obfuscated image loader's RequestOptions (e.e.a.u.g_2): mutable, each call returns this.
package e.e.a.u;

import e.e.a.q.k.h_2;

public class g_2 {
    public int placeholder;
    public int error;
    public int fallback;
    public int width;
    public int height;

    /** diskCacheStrategyOf: images are not cached on disk here. */
    public static g_2 b(h_2 strategy) {
        return new g_2();
    }

    /** placeholder */
    public g_2 e(int resId) {
        placeholder = resId;
        return this;
    }

    /** error */
    public g_2 c(int resId) {
        error = resId;
        return this;
    }

    /** fallback (no source) */
    public g_2 b(int resId) {
        fallback = resId;
        return this;
    }

    /** override: decode no larger than needed for this size */
    public g_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** a display option without effect here */
    public g_2 b() {
        return this;
    }
}

// Stand-in for the obfuscated image loader's entry class (e.e.a.f_2 = Glide): with(Context).
package e.e.a;

import android.content.Context;

public class f_2 {
    /** with(Context): a request for one image, loaded as a Bitmap. */
    public static BitmapRequest f(Context context) {
        return new BitmapRequest(context);
    }
}

// Stand-in for the obfuscated image loader's SimpleTarget (e.e.a.u.j.l_2): receives the loaded image.
package e.e.a.u.j;

import android.graphics.drawable.Drawable;

import e.e.a.u.k.f_2;

public abstract class l_2<Z> {
    /** onResourceReady */
    public abstract void a(Z resource, f_2<? super Z> transition);

    /** onLoadFailed */
    public void c(Drawable errorDrawable) {
    }

    /** onLoadStarted */
    public void a_7(Drawable placeholder) {
    }
}

// Stand-in for the obfuscated image loader's DiskCacheStrategy (e.e.a.q.k.h_2).
package e.e.a.q.k;

public class h_2 {
    /** ALL */
    public static final h_2 a = new h_2();
}

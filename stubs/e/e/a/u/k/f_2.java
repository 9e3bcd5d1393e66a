// Stand-in for the obfuscated image loader's Transition (e.e.a.u.k.f_2): no animations here, always null.
package e.e.a.u.k;

public interface f_2<R> {
}

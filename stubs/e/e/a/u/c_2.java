// Stand-in for the obfuscated image loader's Request type (e.e.a.u.c_2), kept in a view's tag.
package e.e.a.u;

public interface c_2 {
}

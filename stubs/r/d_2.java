// Stand-in for the obfuscated Retrofit Callback type (r.d_2 = retrofit2.Callback).
package r;

public interface d_2<T> {
    /** onResponse */
    void a(b_2<T> call, l_2<T> response);

    /** onFailure */
    void a(b_2<T> call, Throwable t);
}

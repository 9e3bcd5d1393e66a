// Stand-in for the obfuscated Retrofit Response type (r.l_2 = retrofit2.Response): wraps one.
package r;

import retrofit2.Response;

public class l_2<T> {
    private final Response<T> response;

    public l_2(Response<T> response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean e() {
        return response.isSuccessful();
    }

    /** body */
    public T a() {
        return response.body();
    }
}

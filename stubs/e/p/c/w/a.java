// Stand-in for the obfuscated Gson TypeToken (e.p.c.w.a = com.google.gson.reflect.TypeToken): extends Gson's own.
package e.p.c.w;

import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class a<T> extends TypeToken<T> {
    protected a() {
    }

    /** getType */
    public Type b() {
        return getType();
    }
}

// Stand-in for the obfuscated Retrofit Call type (r.b_2 = retrofit2.Call): wraps a retrofit2.Call.
package r;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public interface b_2<T> {
    /** enqueue: runs the request, then calls back on Retrofit's callback executor. */
    void a(d_2<T> callback);

    /** Lets a Retrofit service method return {@code b_2<T>}. */
    class AdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != b_2.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final CallAdapter<Object, ?> delegate = (CallAdapter<Object, ?>) retrofit.nextCallAdapter(this,
                    new ParameterizedType() {
                        public Type[] getActualTypeArguments() { return new Type[]{bodyType}; }
                        public Type getRawType() { return Call.class; }
                        public Type getOwnerType() { return null; }
                    }, annotations);
            return new CallAdapter<Object, b_2<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public b_2<Object> adapt(Call<Object> raw) {
                    final Call<Object> call = (Call<Object>) delegate.adapt(raw);
                    return new b_2<Object>() {
                        @Override
                        public void a(final d_2<Object> callback) {
                            final b_2<Object> self = this;
                            call.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> c, Response<Object> response) {
                                    callback.a(self, new l_2<>(response));
                                }

                                @Override
                                public void onFailure(Call<Object> c, Throwable t) {
                                    callback.a(self, t);
                                }
                            });
                        }
                    };
                }
            };
        }
    }
}

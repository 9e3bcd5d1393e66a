package base.study.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    interface EchoApi {
        @GET("api/echo")
        LiveData<LoadResult<String>> echo(@Query("q") String q);
        @GET
        r.b_2<String> get(@Url String url);
    }

    @Test
    public void requestsReachTheStandInWithPathAndQueryKept() throws Exception {
        BackendServer.start();
        BackendServer.route("/api/echo", req -> req.method + " " + req.path + "?q=" + req.param("q"));
        EchoApi api = ApiClient.builder("https://app.school.example/").create(EchoApi.class);
        LiveData<LoadResult<String>> live = api.echo("a b");
        String[] got = new String[1];
        api.get("https://learn.school.example/api/echo?q=x").a(new r.d_2<String>() {
            public void a(r.b_2<String> call, r.l_2<String> response) {
                got[0] = response.e() + " " + response.a();
            }
            public void a(r.b_2<String> call, Throwable t) {
                got[0] = t.toString();
            }
        });
        for (int i = 0; i < 500 && (got[0] == null || live.getValue().isLoading()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("GET /api/echo?q=a b", live.getValue().data);
        assertEquals("true GET /api/echo?q=x", got[0]);
    }
}

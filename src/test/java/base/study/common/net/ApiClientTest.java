package base.study.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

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

    private static void waitFor(AtomicReference<?> ref, LiveData<?> live) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null && (live == null || !((LoadResult<?>) live.getValue()).isSuccess()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestsReachTheStandInWithPathAndQueryKept() throws Exception {
        BackendServer.start();
        BackendServer.route("/api/echo", req -> req.method + " " + req.path + "?q=" + req.param("q"));
        EchoApi api = ApiClient.builder("https://app.school.example/").create(EchoApi.class);

        LiveData<LoadResult<String>> live = api.echo("a b");
        live.observeForever(r -> { });
        waitFor(new AtomicReference<>(), live);
        assertEquals("GET /api/echo?q=a b", live.getValue().data);

        AtomicReference<String> body = new AtomicReference<>();
        api.get("https://learn.school.example/api/echo?q=x").a(new r.d_2<String>() {
            @Override
            public void a(r.b_2<String> call, r.l_2<String> response) {
                body.set(response.e() + " " + response.a());
            }

            @Override
            public void a(r.b_2<String> call, Throwable t) {
                body.set(t.toString());
            }
        });
        waitFor(body, null);
        assertEquals("true GET /api/echo?q=x", body.get());
    }
}

/*
 * The test asserts how OkHttpMainThreadCallback handles a result whose onResponse is called on a
 * worker thread. Nothing may reach the subclass on that thread. After the main looper runs,
 * onMainThreadResponse must have run on the main thread, and the IOException it throws must then
 * arrive at onMainThreadFailure, also on the main thread.
 */
package id.co.norvarel.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpMainThreadCallbackTest {

    @Test
    public void resultsReachTheMainThread() throws Exception {
        final Request request = new Request.Builder().url("http://localhost/").build();
        final Call call = new OkHttpClient().newCall(request);
        // A hand-built 200 response. No network request is made; the Call is only passed through
        // to the callbacks.
        final Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        final List<String> events = new ArrayList<>();
        final OkHttpMainThreadCallback callback = new OkHttpMainThreadCallback() {
            @Override
            public void onMainThreadFailure(Call c, IOException e) {
                events.add("failure " + e.getMessage() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onMainThreadResponse(Call c, Response r) throws IOException {
                events.add("response " + r.code() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                // Throwing here is what should produce the second event: the failure callback with
                // this message.
                throw new IOException("read failed");
            }
        };

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(call, response);
            }
        });
        worker.start();
        // join guarantees the worker has returned. The still-empty list then shows the results
        // were queued for the main thread rather than run on the worker.
        worker.join();
        assertTrue(events.isEmpty());

        // Running the queued main-looper tasks delivers both events in order, the response first
        // and then the failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertEquals("response 200 main=true", events.get(0));
        assertEquals("failure read failed main=true", events.get(1));
    }
}

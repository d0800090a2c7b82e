package id.co.norvarel.classes;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback whose outcome is handed to the main thread, so the subclass may touch views.
 * The response body is not read here; the subclass reads it on the main thread.
 */
public abstract class OkHttpMainThreadCallback implements Callback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onMainThreadFailure(Call call, IOException e);

    public abstract void onMainThreadResponse(Call call, Response response) throws IOException;

    @Override
    public void onFailure(final Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onMainThreadFailure(call, e);
            }
        });
    }

    /**
     * An IOException thrown while the subclass reads the response goes to onMainThreadFailure.
     */
    @Override
    public void onResponse(final Call call, final Response response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onMainThreadResponse(call, response);
                } catch (IOException e) {
                    onMainThreadFailure(call, e);
                }
            }
        });
    }
}

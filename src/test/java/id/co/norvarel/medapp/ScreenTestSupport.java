package id.co.norvarel.medapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import id.co.norvarel.apistub.ApiStubServer;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.ProfileModel;
import id.co.norvarel.medapp.models.UserModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the screen tests: a fresh stand-in server for each test on one port for the whole run (APIClient reads its
 * URL once), a fresh StoreManager, and waiting on the main looper for the answers that arrive on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {

    static {
        if (System.getProperty("medapp.stubPort") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("medapp.stubPort", String.valueOf(socket.getLocalPort()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String base = "http://localhost:" + System.getProperty("medapp.stubPort");
            System.setProperty("medapp.baseUrl", base + "/api");
            System.setProperty("medapp.photoBaseUrl", base + "/photo/");
        }
    }

    protected ApiStubServer server;

    @Before
    public void startServerAndClearStore() throws Exception {
        server = ApiStubServer.start(Integer.getInteger("medapp.stubPort"));
        clearStore();
    }

    /** Also after each test: the store outlives the test, and tests outside this base expect a fresh one. */
    @After
    public void stopServerAndClearStore() throws Exception {
        server.stop();
        clearStore();
    }

    private static void clearStore() throws Exception {
        Field manager = StoreManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        // FileProvider keeps each authority's roots in a static cache; every test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Restarts the server on the seed with `from` replaced by `to` (to serve other data). */
    protected void restartServer(String from, String to) throws Exception {
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        String text = Files.readString(ApiStubServer.DEFAULT_SEED);
        assertTrue(text.contains(from));
        Files.writeString(seed, text.replace(from, to));
        server = ApiStubServer.start(Integer.getInteger("medapp.stubPort"), seed);
        Files.delete(seed);
    }

    /** The user's pull to refresh: the spinner shown and the layout's listener told. */
    protected static void refresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** One of the stand-in server's lists ("hospitals", "informations", ...), to change what it serves next. */
    @SuppressWarnings("unchecked")
    protected List<JsonObject> stubList(String name) throws Exception {
        Field store = ApiStubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field list = store.getType().getDeclaredField(name);
        list.setAccessible(true);
        return (List<JsonObject>) list.get(store.get(server));
    }

    /**
     * Logs the seed member budi@example.com in as LoginActivity and OTPActivity do (login, the OTP from the outbox,
     * verify, profile) and keeps the user and profile in the store as OTPActivity does.
     */
    protected void logIn() throws IOException {
        post("/aad/login", null, "Username", "budi@example.com", "Password", "Budi#2024");
        String otp = server.outbox.get(server.outbox.size() - 1).body().replaceAll("\\D", "");
        String verified = post("/aad/verify_otp", null, "Username", "budi@example.com", "Password", "Budi#2024", "OTP", otp);
        UserModel user = new UserModel(verified);
        String profile = post("/aad/get_member_profile", user.getAccessToken(), "MemberNo", "M0001", "BirthDate", "1985-04-12");
        StoreManager.getManager().setLoggedInUser(user);
        StoreManager.getManager().setLoggedInUserProfile(new ProfileModel(profile));
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
    }

    /** A multipart POST to the stand-in, as APIClient sends them; the body of the answer. */
    protected String post(String path, String token, String... fields) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).post(body.build());
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The text of a TextView (or EditText) of the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the MaterialDialog showing now (DialogUtils and AlertDialogWrapper build them), or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

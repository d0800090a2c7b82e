package id.co.norvarel.medapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import id.co.norvarel.apistub.ApiStubServer;
import id.co.norvarel.medapp.classes.StoreManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Field manager = StoreManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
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

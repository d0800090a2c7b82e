/*
 * Sends every backend request the app makes and hands each answer to the caller's callback
 * asynchronously. Each endpoint is BASE_URL plus a fixed path. Most methods go through Ion and
 * receive the body as a string together with the response, wrapped in StatusCheckCallback so that
 * a missing result or a 503 opens the maintenance screen instead of reaching the caller. The three
 * uploads that attach files with OkHttp's multipart builder use a copy of httpClient with a longer
 * call timeout. setupSSLPinning installs a TrustKit trust manager into the default Ion instance
 * only, and the OkHttp client is not touched by it. Calls that need a session read the logged-in
 * user from StoreManager when the call is made and add a Bearer header only if one exists.
 */
package id.co.norvarel.medapp.classes;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import com.datatheorem.android.trustkit.TrustKit;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import id.co.norvarel.classes.OkHttpMainThreadCallback;
import id.co.norvarel.medapp.MaintenanceActivity;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Meant to be used through getClient, which hands out one shared instance. The endpoint URLs are
 * instance fields, so they are computed from BASE_URL once, when that instance is built.
 */
public class APIClient {
    /**
     * Every endpoint below is BASE_URL plus a path. Changing this value moves all Ion and OkHttp
     * calls at once, and setupSSLPinning also reads its host. The system property medapp.baseUrl
     * replaces it, e.g. with the stand-in server on this machine.
     */
    public static final String BASE_URL = System.getProperty("medapp.baseUrl", "https://sampleclinic.example/api");

    /**
     * Ends with a slash, so a photo file name can be appended directly without adding a separator.
     * The system property medapp.photoBaseUrl replaces it.
     */
    public static final String PHOTO_BASE_URL = System.getProperty("medapp.photoBaseUrl", "https://aadapi.sampleclinic.example/AADWebAPI/Data/Sampleclinic/Photo/");

    /**
     * Created on the first getClient call and returned unchanged on every later call.
     */
    private static APIClient apiClient;
    /**
     * Base client for the OkHttp uploads. Those methods call newBuilder on it for each request.
     * This changes only the call timeout, and the derived clients keep the same connection pool
     * and dispatcher, so this instance itself is never altered.
     */
    public final OkHttpClient httpClient;
    protected Context context;

    /**
     * Uses OkHttp's defaults, which set no overall call timeout. Only the upload methods add one,
     * on their own derived clients.
     */
    public APIClient() {
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Only the call that creates the instance changes StrictMode, and it changes the policy of
     * whichever thread made that call. Later calls return the existing instance and leave every
     * thread's policy alone.
     */
    public static APIClient getClient() {
        if (apiClient == null) {
            // permitAll lifts all of StrictMode's disk and network checks on the current thread.
            // Work on that thread is then no longer flagged or stopped by the default detections.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            apiClient = new APIClient();
        }

        return apiClient;
    }

    /**
     * Pins TLS for Ion requests to the host in BASE_URL. It parses the host, asks TrustKit for
     * that host's trust manager and builds a TLS context around it. It then hands both the context
     * and the trust manager to the default Ion instance's SSL middleware. Ion requests made before
     * this runs do not go through that middleware setup. A malformed BASE_URL is rethrown
     * unchecked, while algorithm and key-management failures reach the caller as the declared
     * checked exceptions.
     */
    public void setupSSLPinning(Context applicationContext) throws NoSuchAlgorithmException, KeyManagementException {
        URI baseUri = null;
        try {
            baseUri = new URI(BASE_URL);
            // TrustKit must be initialised before getInstance() is called below, so this line has
            // to stay ahead of the trust manager lookup. It takes one initialisation per process:
            // a MainActivity created again (after login, on an invalid-token relaunch) skips it.
            try {
                // getInstance throws IllegalStateException until TrustKit has been initialised.
                // The catch turns that into a one-time initialisation, which is what lets this
                // method run more than once per process.
                TrustKit.getInstance();
            } catch (IllegalStateException notInitialized) {
                // Reads the pin configuration from the app's network security configuration, which
                // is why the application context is needed.
                TrustKit.initializeWithNetworkSecurityConfiguration(applicationContext);
            }
            // The array has a single element: the trust manager TrustKit returns for the BASE_URL
            // host. Certificates for other hosts are judged by that same manager.
            TrustManager[] trustManagers = {TrustKit.getInstance().getTrustManager(baseUri.getHost())};
            SSLContext sslc = SSLContext.getInstance("TLS");
            // A null key-manager argument means the client offers no certificate of its own. A
            // null random source leaves the platform default in use.
            sslc.init(null, trustManagers, null);
            Ion ionInstance = Ion.getDefault(applicationContext);
            // Sets up Ion's TLS context first. The two calls below then give the middleware the
            // pinned context and trust managers built above.
            ionInstance.configure().createSSLContext("TLS");
            ionInstance.getHttpClient().getSSLSocketMiddleware().setSSLContext(sslc);
            // Both the SSL context and the trust managers are set on the middleware, so
            // certificate checks there use the pinned manager.
            ionInstance.getHttpClient().getSSLSocketMiddleware().setTrustManagers(trustManagers);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    // Opens the maintenance screen when there is no response or the server answers 503.
    public class StatusCheckCallback<T> implements FutureCallback<Response<T>> {
        /**
         * May be null. In that case onCompleted does nothing at all, not even the maintenance
         * redirect.
         */
        private final FutureCallback<Response<T>> originalCallback;
        /**
         * Used only to start the maintenance activity. It is kept apart from the outer instance's
         * context field.
         */
        private final Context context;

        public StatusCheckCallback(Context context, FutureCallback<Response<T>> callback) {
            this.context = context;
            this.originalCallback = callback;
        }


        @Override
        public void onCompleted(Exception e, Response<T> result) {
            if (originalCallback != null) {
                // A null result counts the same as a 503. In that case the exception e is never
                // shown to the caller, and the original callback is not called.
                if (result == null || (result != null && result.getHeaders().code() == 503)) {
                    try {
                        Intent maintenanceIntent = new Intent(context, MaintenanceActivity.class);
                        // NEW_TASK is needed because the context need not be an Activity. Together
                        // with CLEAR_TASK, the current task is emptied, so the maintenance screen
                        // becomes its only activity and Back cannot return to the screen that made
                        // the request.
                        maintenanceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(maintenanceIntent);
                    } catch (Exception ex) {
                        // A failure to start the maintenance screen is only logged. The wrapped
                        // callback is still not called, so the caller hears nothing for this
                        // request.
                        Log.d("error", ex.getMessage());
                    }
                } else {
                    // Every other status, including other 4xx and 5xx codes, reaches the caller
                    // together with any exception, and the caller must inspect the code itself.
                    originalCallback.onCompleted(e, result);
                }
            }
        }
    }

    private final String POST_GCM_TOKEN_URL = BASE_URL + "/apptoken";
    /**
     * Posts each entry of fields as a form body parameter, so the map's keys become the form field
     * names. An empty map sends an empty form.
     */
    public void postGcmToken(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {

        // Ion.with(context) binds the request to that context, so the request follows the
        // context's lifecycle in Ion.
        Builders.Any.B builder = Ion.with(context).load("POST", POST_GCM_TOKEN_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setBodyParameter(entry.getKey(), entry.getValue());
        }

        // withResponse makes the callback receive the status and headers as well as the string
        // body. StatusCheckCallback needs these to read the 503 code.
        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_INFORMATIONS_URL = BASE_URL + "/informations";
    /**
     * Sends each parameter as a query string pair, so an empty map requests the bare URL. No
     * Authorization header is added, and the wrapped callback applies the maintenance redirect.
     */
    public void getInformations(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_INFORMATIONS_URL);

        // Ion encodes the keys and values when it builds the URL, so callers pass raw values.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_PROMOTIONS_URL = BASE_URL + "/promotions";
    /**
     * A query-string GET like getInformations, aimed at the promotions path. No session header is
     * sent.
     */
    public void getPromotions(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_PROMOTIONS_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_PROMOTION_CITIES_URL = BASE_URL + "/promotions/cities";
    /**
     * A query-string GET on the promotions cities path. It works the same way as getPromotions
     * apart from the URL.
     */
    public void getPromotionCities(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_PROMOTION_CITIES_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_PROMOTION_CATEGORIES_URL = BASE_URL + "/promotions/categories";
    /**
     * A query-string GET on the promotions categories path, with no Authorization header.
     */
    public void getPromotionCategories(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_PROMOTION_CATEGORIES_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_POINT_INFORMATION_URL = BASE_URL + "/point/information";
    /**
     * Takes no parameters, so the request is always the bare URL with no query string and no
     * session header.
     */
    public void getPointInformation(
            Context context,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_POINT_INFORMATION_URL);

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_MEMBER_POINT_URL = BASE_URL + "/point/member_point";
    /**
     * Query-string GET for member points. Any member identifier must travel in parameters, because
     * no Authorization header is added here.
     */
    public void getMemberPoint(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_MEMBER_POINT_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_REDEEM_PRIZES_URL = BASE_URL + "/point/prizes";
    /**
     * Takes no parameters and adds no header. Every call sends the same request.
     */
    public void getRedeemPrizes(
            Context context,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_REDEEM_PRIZES_URL);

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String UPLOAD_POINT_CLAIM_URL = BASE_URL + "/point/upload";
    /**
     * Unlike the Ion methods, this builds a multipart/form-data body with OkHttp and enqueues it
     * on a client derived from httpClient. Its answer goes straight to the given callback, with no
     * maintenance redirect for a 503. No Authorization header is sent, and context is not read.
     */
    public void uploadPointClaim(
            Context context,
            Map<String, String> parameters,
            Map<String, File> files,
            OkHttpMainThreadCallback callback
    ) {
        // FORM sets the body type to multipart/form-data. Text fields come first in map order,
        // then the file parts.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // A file that does not exist is skipped without any error. The request is still sent
            // without that part, so the server sees the field missing rather than empty.
            if (file.exists()) {
                // The part's filename is the file's own name, not the map key. Every file part
                // carries the same media type string shown here, whatever the file contains.
                multipartBodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("File/*"), file));
            }
        }

        RequestBody formBody = multipartBodyBuilder.build();


        Request request = new Request.Builder()
                .url(UPLOAD_POINT_CLAIM_URL)
                .post(formBody)
                .build();

        // callTimeout bounds the whole call, from connecting through uploading to reading the
        // answer, at 30 seconds. A large upload on a slow link fails once that limit is reached.
        OkHttpClient customHttpClient = httpClient.newBuilder().callTimeout(30, TimeUnit.SECONDS).build();

        // enqueue runs the call on OkHttp's dispatcher threads and returns at once. The callback
        // hears either onFailure or onResponse.
        customHttpClient.newCall(request).enqueue(callback);
    }

    private final String REDEEM_POINT_URL = BASE_URL + "/point/redeem";
    /**
     * Posts fields as a URL-encoded form. It is handled like postGcmToken, including the
     * maintenance redirect, and sends no session header.
     */
    public void redeemPoint(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {

        Builders.Any.B builder = Ion.with(context).load("POST", REDEEM_POINT_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setBodyParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_BANNER_URL = BASE_URL + "/banner";
    /**
     * A query-string GET for banners with no session header.
     */
    public void getBanner(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_BANNER_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_PHONES_URL = BASE_URL + "/phones";
    /**
     * A query-string GET on the phones path, with no Authorization header.
     */
    public void getPhones(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_PHONES_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_DOCUMENTS_URL = BASE_URL + "/Document";
    /**
     * A query-string GET that also carries the session token when a user is logged in. Without a
     * logged-in user the same request goes out with no Authorization header, and the server
     * decides how to answer.
     */
    public void getDocuments(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_DOCUMENTS_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        // The user is looked up twice, once for the check and once for the token. The header uses
        // the form "Bearer " followed by the stored access token.
        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_CITIES_URL = BASE_URL + "/cities";
    /**
     * Takes a map of lists so that one key can repeat in the query. For example {"id": ["1", "2"]}
     * gives ?id=1&id=2.
     */
    public void getCities(
            Context context,
            Map<String, List<String>> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_CITIES_URL);

        builder.addQueries(parameters);

        // The caller's callback is set directly rather than wrapped. A 503 or a missing result
        // therefore reaches the caller instead of opening the maintenance screen.
        builder.asString()
                .withResponse()
                .setCallback(callback);
    }

    private final String GET_HOSPITAL_URL = BASE_URL + "/hospitals";
    /**
     * A query-string GET for the hospitals list with no session header.
     */
    public void getHospitals(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_HOSPITAL_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_HOSPITAL_NEARBY_URL = BASE_URL + "/hospitals/nearby";
    /**
     * A query-string GET on the nearby-hospitals path. Any location values must be supplied
     * through parameters.
     */
    public void getNearbyHospitals(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_HOSPITAL_NEARBY_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_MEDICILLIN_PROVIDER_URL = BASE_URL + "/hospitals/sampleclinic_provider";
    /**
     * A query-string GET on the provider path shown in the URL field above, built like
     * getHospitals.
     */
    public void getMedicillinProvider(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_MEDICILLIN_PROVIDER_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_PROVIDER_BY_CITY_URL = BASE_URL + "/hospitals/sampleclinic_provider_by_city";
    /**
     * A query-string GET on the providers-by-city path, with no Authorization header.
     */
    public void getProvidersByCity(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_PROVIDER_BY_CITY_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_PROVIDER_BY_CITY_BY_POLICY_NO_URL = BASE_URL + "/hospitals/sampleclinic_provider_by_city_by_policy_no";
    /**
     * A query-string GET on the providers-by-city-and-policy-number path. The policy number, if
     * needed, must be among the parameters.
     */
    public void getProvidersByCityByPolicyNo(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_PROVIDER_BY_CITY_BY_POLICY_NO_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String POST_FEEDBACK_URL = BASE_URL + "/testimonial";
    /**
     * Posts fields as a URL-encoded form to the testimonial path, with no session header.
     */
    public void postFeedback(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {

        Builders.Any.B builder = Ion.with(context).load("POST", POST_FEEDBACK_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setBodyParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_APP_INFO_URL = BASE_URL + "/appinfo";
    /**
     * A query-string GET for app information, wrapped for the maintenance redirect like the other
     * Ion calls.
     */
    public void getAppInfo(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_APP_INFO_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String SEND_PANIC_EMAIL_URL = BASE_URL + "/panic/email";
    /**
     * Posts fields as a URL-encoded form to the panic email path, with no session header.
     */
    public void sendPanicEmail(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {

        Builders.Any.B builder = Ion.with(context).load("POST", SEND_PANIC_EMAIL_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setBodyParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String SEND_PANIC_EMAIL_V2_URL = BASE_URL + "/panic/email_v2";

    private final String GET_MY_HEALTH_LAST_SYNC_URL = BASE_URL + "/myhealth/last_sync";
    /**
     * A query-string GET on the health last-sync path. No Authorization header is added, so any
     * user identity must be in parameters.
     */
    public void getMyHealthLastSync(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_MY_HEALTH_LAST_SYNC_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_MY_HEALTH_DATA_URL = BASE_URL + "/myhealth/get";
    /**
     * A query-string GET for health data, built the same way as getMyHealthLastSync.
     */
    public void getMyHealthData(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_MY_HEALTH_DATA_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String PUT_MY_HEALTH_DATA_URL = BASE_URL + "/myhealth/put";
    /**
     * Uses POST with a URL-encoded form body, despite the put in its name. No session header is
     * sent.
     */
    public void putMyHealthData(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {

        Builders.Any.B builder = Ion.with(context).load("POST", PUT_MY_HEALTH_DATA_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setBodyParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_FEATURE_URL = BASE_URL + "/feature";
    /**
     * A query-string GET on the feature path, with no session header.
     */
    public void getFeature(
            Context context,
            Map<String, String> parameters,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("GET", GET_FEATURE_URL);

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.addQuery(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_DISCLAIMER_URL = BASE_URL + "/disclaimer";
    /**
     * Uses POST, not GET. setMultipartParameter makes the body multipart/form-data instead of a
     * URL-encoded form, and the session header is added when a user is logged in.
     */
    public void getDisclaimer(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_DISCLAIMER_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_LOGIN_URL = BASE_URL + "/aad/login";
    /**
     * Posts the credentials in fields as multipart form parameters. No Authorization header is
     * sent, since no session exists yet.
     */
    public void getLogin(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LOGIN_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_LOGIN_V2_URL = BASE_URL + "/aad/loginv2";
    /**
     * Same as getLogin except for the loginv2 path.
     */
    public void getLoginV2(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LOGIN_V2_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_LOGOUT_URL = BASE_URL + "/aad/logout";
    /**
     * Multipart POST that includes the current token when one exists. This method does not clear
     * the stored user, so that is left to the caller.
     */
    public void logOut(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LOGOUT_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_VERIFY_OTP_URL = BASE_URL + "/aad/verify_otp";
    /**
     * Multipart POST of the OTP fields with no session header.
     */
    public void verifyOTP(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_VERIFY_OTP_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_RESEND_OTP_URL = BASE_URL + "/aad/resend_otp";
    /**
     * Multipart POST to the resend path, with no session header.
     */
    public void resendOTP(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_RESEND_OTP_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String UPDATE_MEMBER_NO_URL = BASE_URL + "/aad/update_member_no";
    /**
     * Multipart POST with no Authorization header, even though other member calls send one.
     */
    public void updateMemberNo(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", UPDATE_MEMBER_NO_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_MEMBER_PROFILE_URL = BASE_URL + "/aad/get_member_profile";
    /**
     * Multipart POST that adds the Bearer token when a user is logged in.
     */
    public void getMemberProfile(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_MEMBER_PROFILE_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String EDIT_MEMBER_PROFILE_URL = BASE_URL + "/aad/edit_member_profile";
    /**
     * Like uploadPointClaim, but it also adds the Bearer token when a user is logged in, and the
     * call timeout is ten minutes instead of 30 seconds. The answer goes to the callback without
     * the maintenance redirect.
     */
    public void editMemberProfile(
            Context context,
            Map<String, String> parameters,
            Map<String, File> files,
            OkHttpMainThreadCallback callback
    ) {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // Files that do not exist are skipped here too, so the profile can be edited without
            // sending a photo part.
            if (file.exists()) {
                multipartBodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("File/*"), file));
            }
        }

        RequestBody formBody = multipartBodyBuilder.build();


        Request.Builder request = new Request.Builder()
                .url(EDIT_MEMBER_PROFILE_URL)
                .post(formBody);

        if (StoreManager.getManager().getLoggedInUser() != null) {
            // addHeader is called on the builder before build. It must stay ahead of the build
            // call below, or the header would be missing from the request that is sent.
            request.addHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        Request fullyBuildtedRequest = request
                .build();

        // Ten minutes covers the entire call, upload included. Only this derived client carries
        // that limit.
        OkHttpClient customHttpClient = httpClient.newBuilder().callTimeout(10, TimeUnit.MINUTES).build();

        customHttpClient.newCall(fullyBuildtedRequest).enqueue(callback);
    }

    private final String GET_LIST_FAMILY_URL = BASE_URL + "/aad/get_list_family";
    /**
     * Multipart POST with the Bearer token when a user is logged in.
     */
    public void getFamilyMembers(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LIST_FAMILY_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_LIST_BANK_URL = BASE_URL + "/aad/get_master_bank";
    /**
     * Multipart POST for the bank list, adding the Bearer token when a user is logged in.
     */
    public void getBanks(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LIST_BANK_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    /**
     * In milliseconds: 300000 ms is 5 minutes. It is applied to this request only, through Ion's
     * setTimeout.
     */
    private final int GET_MEMBER_PLANS_TIMEOUT = 300000;
    private final String GET_MEMBER_PLANS_URL = BASE_URL + "/aad/get_member_plan";
    public void getMemberPlans(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_MEMBER_PLANS_URL);
        // The timeout is set on the builder before the parameters and headers are added, and it
        // covers only this request.
        builder.setTimeout(GET_MEMBER_PLANS_TIMEOUT);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_MEMBER_BENEFITS_URL = BASE_URL + "/aad/get_member_benefit";
    /**
     * Multipart POST with the Bearer token when available, using Ion's default timeout.
     */
    public void getMemberBenefits(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_MEMBER_BENEFITS_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_HISTORY_CLAIMS_URL = BASE_URL + "/aad/get_history_claim";
    /**
     * Multipart POST for claim history, adding the token when a user is logged in.
     */
    public void getHistoryClaims(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_HISTORY_CLAIMS_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_LIST_PROVIDER_URL = BASE_URL + "/aad/get_list_provider";
    /**
     * Multipart POST for the provider list, sending the token when a user is logged in.
     */
    public void getListProviders(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LIST_PROVIDER_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String REGISTER_URL = BASE_URL + "/aad/register";
    /**
     * Multipart POST of the registration fields with no Authorization header.
     */
    public void register(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", REGISTER_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String FORGOT_PASSWORD_URL = BASE_URL + "/aad/forgot_password";
    /**
     * Multipart POST with no session header, since the user has no session yet.
     */
    public void forgotPassword(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", FORGOT_PASSWORD_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String CHANGE_PASSWORD_URL = BASE_URL + "/aad/change_password";
    /**
     * Multipart POST that carries the token when a user is logged in. Which password fields to
     * send is left to the caller.
     */
    public void changePassword(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", CHANGE_PASSWORD_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_CLAIMED_HOSPITALS_URL = BASE_URL + "/aad/get_hospital_claim";
    /**
     * Multipart POST, adding the token when a user is logged in.
     */
    public void getClaimedHospitals(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_CLAIMED_HOSPITALS_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_CLAIM_LIST_HOSPITAL_URL = BASE_URL + "/aad/get_claim_list_hospital";
    /**
     * Multipart POST, with the Bearer token when available.
     */
    public void getClaimListHospital(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_CLAIM_LIST_HOSPITAL_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_CLAIM_DETAILS_URL = BASE_URL + "/aad/get_claim_detail";
    /**
     * Multipart POST for a claim's details. The claim identifier must be in fields.
     */
    public void getClaimDetails(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_CLAIM_DETAILS_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_LIST_PROVIDER_CITY_URL = BASE_URL + "/aad/get_list_provider_city";

    /**
     * Multipart POST for provider cities, adding the token when a user is logged in.
     */
    public void getListProviderCity(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_LIST_PROVIDER_CITY_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final int ADD_CLAIM_TIMEOUT = 300000;
    private final String ADD_CLAIM_URL = BASE_URL + "/aad/add_claim";
    /**
     * An OkHttp multipart upload with a ten-minute call timeout and the Bearer token when
     * available. It takes a plain okhttp3.Callback, so its methods run on OkHttp's dispatcher
     * thread, and a 503 reaches it directly.
     */
    public void addClaim(
            Context context,
            Map<String, String> parameters,
            Map<String, File> files,
            Callback callback
    ) {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // A missing file is dropped without notice, as in the other OkHttp uploads.
            if (file.exists()) {
                multipartBodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("File/*"), file));
            }
        }

        RequestBody formBody = multipartBodyBuilder.build();


        Request.Builder request = new Request.Builder()
                .url(ADD_CLAIM_URL)
                .post(formBody);

        if (StoreManager.getManager().getLoggedInUser() != null) {
            request.addHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        Request fullyBuildtedRequest = request
                .build();

        // callTimeout sets this call's limit at ten minutes.
        OkHttpClient customHttpClient = httpClient.newBuilder().callTimeout(10, TimeUnit.MINUTES).build();

        customHttpClient.newCall(fullyBuildtedRequest).enqueue(callback);
    }

    private final int EDIT_MEMBER_POLIS_TIMEOUT = 180000;
    private final String EDIT_MEMBER_POLIS_URL = BASE_URL + "/aad/edit_member_polis";
    /**
     * Uploads files through Ion rather than OkHttp, so it keeps the maintenance redirect. Files
     * are attached as given, with no check that they exist.
     */
    public void editMemberPolis(
            Context context,
            Map<String, String> fields,
            Map<String, File> files,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", EDIT_MEMBER_POLIS_URL);
        // 180000 ms is 3 minutes. It applies to this request only.
        builder.setTimeout(EDIT_MEMBER_POLIS_TIMEOUT);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, File> entry : files.entrySet()) {
            // Each map key becomes the multipart field name, and the file is attached under it.
            builder.setMultipartFile(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String ADD_FAMILY_URL = BASE_URL + "/aad/add_family";
    /**
     * Same shape as editMemberPolis but with Ion's default timeout. Files are attached without
     * checking that they exist.
     */
    public void addFamily(
            Context context,
            Map<String, String> fields,
            Map<String, File> files,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", ADD_FAMILY_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, File> entry : files.entrySet()) {
            builder.setMultipartFile(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    private final String GET_EMAIL_URL = BASE_URL + "/aad/get_email_address";
    /**
     * Multipart POST with the token when a user is logged in.
     */
    public void getEmail(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_EMAIL_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        if (StoreManager.getManager().getLoggedInUser() != null) {
            builder.setHeader("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }

    /**
     * Posts to the same URL as getEmail, but never adds an Authorization header. The server gets
     * the same path and the fields only.
     */
    public void sendEmail(
            Context context,
            Map<String, String> fields,
            FutureCallback<Response<String>> callback
    ) {
        Builders.Any.B builder = Ion.with(context).load("POST", GET_EMAIL_URL);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.setMultipartParameter(entry.getKey(), entry.getValue());
        }

        builder.asString()
                .withResponse()
                .setCallback(new StatusCheckCallback<>(context, callback));
    }
}

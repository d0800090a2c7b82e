package id.co.norvarel.apistub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Login as LoginActivity and OTPActivity do it (multipart forms): OTP from the outbox, verify, then a
 * member call with the bearer token; and the refusals the screens handle.
 */
public class ApiStubServerTest {
    private final OkHttpClient http = new OkHttpClient();
    private ApiStubServer server;

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void otpLoginGivesTokenForMemberCalls() throws Exception {
        assertEquals("Invalid username or password", post("/aad/login", null, "Username", "budi@example.com", "Password", "wrong").get("message").getAsString());
        assertEquals("User not found", post("/aad/login", null, "Username", "nobody@example.com", "Password", "x").get("message").getAsString());
        assertEquals("Invalid access token", post("/aad/get_member_profile", null, "MemberNo", "M0001", "BirthDate", "1985-04-12").get("message").getAsString());

        assertEquals("success", post("/aad/login", null, "Username", "budi@example.com", "Password", "Budi#2024").get("status").getAsString());
        ApiStubServer.Mail mail = server.outbox.get(server.outbox.size() - 1);
        assertEquals("budi@example.com", mail.to());
        JsonObject verified = post("/aad/verify_otp", null, "Username", "budi@example.com", "Password", "Budi#2024", "OTP", mail.body().replaceAll("\\D", ""));
        assertEquals("success", verified.get("status").getAsString());
        JsonArray data = verified.getAsJsonArray("Data");
        String token = verified.get("AccessToken").getAsString();
        String memberNo = data.get(2).getAsJsonArray().get(1).getAsString(), birthDate = data.get(4).getAsJsonArray().get(1).getAsString();

        JsonObject profile = post("/aad/get_member_profile", token, "MemberNo", memberNo, "BirthDate", birthDate, "Platform", "android");
        assertEquals("success", profile.get("status").getAsString());
        assertEquals("Budi Santoso", profile.get("Name").getAsString());

        post("/aad/logout", token, "MemberNo", memberNo, "AccessToken", token);
        assertEquals("Invalid access token", post("/aad/get_member_profile", token, "MemberNo", memberNo, "BirthDate", birthDate).get("message").getAsString());
    }

    private JsonObject post(String path, String token, String... fields) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).post(body.build());
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = http.newCall(request.build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.header("Content-Type").contains("application/json"));
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}

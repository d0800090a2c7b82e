// Stands in for the insurer's API server: its store (members, accounts, policies, claims, hospitals,
// content) and the answer of every endpoint that the app calls.
package id.co.norvarel.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import id.co.norvarel.apistub.ApiStubServer.Req;
import id.co.norvarel.apistub.ApiStubServer.Resp;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * /aad answers are 200 JSON: an object {status, message, Data} (status "success" or "failed"; Data a
 * list of [name, value] rows) or, for lists, a bare array. Other paths answer 200 with the object or
 * array, and an error code with {message} otherwise. Dates: /aad ones as yyyy-MM-dd'T'HH:mm:ss, the
 * others as yyyy-MM-dd.
 */
final class ApiStubStore {
    private static final String[] PROFILE_KEYS = {"Name", "BirthDate", "BornPlace", "Gender", "MaritalStatus", "Address",
            "Phone", "Mobile", "Bank", "BankAccountNo", "BankAccountName", "Membership"};

    private final ApiStubServer server;
    private final List<JsonObject> policies, members, accounts, claims, hospitals, informations, promotions,
            categories, banners, phones, documents, prizes, banks;
    private final JsonObject disclaimer, appInfo, pointInformation;
    /** Access token to account e-mail. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, JsonObject> myHealth = new HashMap<>();
    private final Map<String, Long> myHealthTimes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    ApiStubStore(ApiStubServer server, String seedJson) {
        this.server = server;
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        policies = list(seed, "policies");
        members = list(seed, "members");
        accounts = list(seed, "accounts");
        claims = list(seed, "claims");
        hospitals = list(seed, "hospitals");
        informations = list(seed, "informations");
        promotions = list(seed, "promotions");
        categories = list(seed, "promotionCategories");
        banners = list(seed, "banners");
        phones = list(seed, "phones");
        documents = list(seed, "documents");
        prizes = list(seed, "prizes");
        banks = list(seed, "banks");
        disclaimer = seed.getAsJsonObject("disclaimer");
        appInfo = seed.getAsJsonObject("appInfo");
        pointInformation = seed.getAsJsonObject("pointInformation");
    }

    /** Thrown to end a request with the answer it carries. */
    static final class Fail extends RuntimeException {
        final Resp resp;

        Fail(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }

    synchronized Resp handle(Req r) throws IOException {
        String path = r.path.startsWith("/api/") ? r.path.substring(4) : r.path;
        try {
            return route(r, r.method + " " + path);
        } catch (Fail f) {
            return f.resp;
        }
    }

    private Resp route(Req r, String route) throws IOException {
        if (route.startsWith("GET /files/")) return file(route.substring(11));
        if (route.startsWith("GET /photo/")) {
            byte[] photo = photos.get(route.substring(11));
            if (photo == null) throw error(404, "Photo not found");
            return new Resp(200, "image/jpeg", photo);
        }
        switch (route) {
            // Accounts and login
            case "POST /aad/register": {
                if (find(accounts, "Email", r.get("Email")) != null) throw fail("Email is already registered");
                JsonObject m = member(r.get("MemberNo"), r.get("BirthDate"));
                if (find(accounts, "MemberNo", s(m, "MemberNo")) != null) throw fail("This member already has an account");
                JsonObject a = new JsonObject();
                for (String k : new String[]{"Email", "Password", "Name", "MemberNo"}) a.addProperty(k, r.get(k));
                accounts.add(a);
                server.mail(r.get("Email"), "Registration", "Welcome " + r.get("Name") + ", your account for member " + r.get("MemberNo") + " is ready.");
                return done("Registration successful, please log in");
            }
            case "POST /aad/login": {
                JsonObject a = login(r);
                sendOtp(a);
                return done("The OTP code has been sent to " + s(a, "Email"));
            }
            case "POST /aad/resend_otp": {
                JsonObject a = unlocked(account(r.get("Username")));
                sendOtp(a);
                return done("The OTP code has been sent to " + s(a, "Email"));
            }
            case "POST /aad/verify_otp": {
                JsonObject a = login(r);
                if (!a.has("otp") || !s(a, "otp").equals(r.get("OTP"))) {
                    int failures = a.has("failures") ? a.get("failures").getAsInt() + 1 : 1;
                    a.addProperty("failures", failures);
                    if (failures >= 5) {
                        a.addProperty("lockedUntil", System.currentTimeMillis() + 30 * 60 * 1000);
                        a.remove("otp");
                        a.remove("failures");
                    }
                    throw fail("Invalid OTP code");
                }
                a.remove("otp");
                a.remove("failures");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, s(a, "Email"));
                JsonObject m = find(members, "MemberNo", s(a, "MemberNo"));
                JsonObject o = envelope("success", "Login successful");
                o.addProperty("AccessToken", token);
                o.add("Data", rows("Email", s(a, "Email"), "Name", s(a, "Name"), "MemberNo", s(a, "MemberNo"),
                        "AccessToken", token, "BirthDate", m == null ? "" : day(s(m, "BirthDate"))));
                return ok(o);
            }
            case "POST /aad/update_member_no": {
                JsonObject a = account(r.get("Email"));
                JsonObject m = member(r.get("MemberNo"), r.get("BirthDate"));
                if (!s(m, "CardNo").equals(r.get("CardNo"))) throw fail("Member not found");
                a.addProperty("MemberNo", s(m, "MemberNo"));
                return done("Member number saved");
            }
            case "POST /aad/forgot_password": {
                JsonObject a = account(r.get("Username"));
                String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
                a.addProperty("Password", password);
                server.mail(s(a, "Email"), "New password", "Your new password is " + password);
                return done("A new password has been sent to your email");
            }
            case "POST /aad/change_password": {
                JsonObject a = auth(r);
                if (!s(a, "Email").equalsIgnoreCase(r.get("Username"))) throw fail("Invalid username");
                if (!s(a, "Password").equals(r.get("Password"))) throw fail("Current password is wrong");
                a.addProperty("Password", r.get("NewPassword"));
                return done("Password changed");
            }
            case "POST /aad/logout": {
                tokens.remove(bearer(r));
                tokens.remove(r.get("AccessToken"));
                return done("Logout successful");
            }
            case "POST /aad/get_email_address": {
                JsonObject a = find(accounts, "MemberNo", s(family(auth(r), r.get("MemberNo")), "MemberNo"));
                if (a == null) throw fail("No account is registered for this member");
                JsonObject o = envelope("success", "");
                o.addProperty("Email", s(a, "Email"));
                return ok(o);
            }

            // Members and policies
            case "POST /aad/get_member_profile": {
                JsonObject m = family(auth(r), r.get("MemberNo"));
                if (!sameDay(s(m, "BirthDate"), r.get("BirthDate"))) throw fail("Member not found");
                JsonObject o = envelope("success", "");
                profile(m).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
                return ok(o);
            }
            case "POST /aad/edit_member_profile":
            case "POST /aad/edit_member_polis":
                edit(family(auth(r), r.get("MemberNo")), r);
                return done("Profile updated");
            case "POST /aad/add_family": {
                JsonObject own = family(auth(r), r.get("MemberNo").isEmpty() ? s(account(r), "MemberNo") : r.get("MemberNo"));
                JsonObject m = new JsonObject();
                String no;
                do no = String.format("M%04d", ++seq); while (find(members, "MemberNo", no) != null);
                m.addProperty("MemberNo", no);
                m.addProperty("PolicyNo", s(own, "PolicyNo"));
                m.addProperty("CardNo", String.format("8000%012d", random.nextInt(1_000_000_000)));
                for (String k : PROFILE_KEYS) m.addProperty(k, "");
                m.addProperty("Photo", "");
                m.addProperty("Point", 0);
                edit(m, r);
                members.add(m);
                JsonObject o = envelope("success", "Family member added");
                o.add("Data", rows("MemberNo", no));
                return ok(o);
            }
            case "POST /aad/get_list_family": {
                JsonObject own = family(auth(r), r.get("MemberNo"));
                if (!s(own, "PolicyNo").equals(r.get("PolicyNo"))) throw fail("Policy not found");
                return ok(array(members.stream().filter(m -> s(m, "PolicyNo").equals(s(own, "PolicyNo"))).map(this::profile)));
            }
            case "POST /aad/get_master_bank":
                auth(r);
                return ok(array(banks.stream()));
            case "POST /aad/get_member_plan": {
                JsonObject m = family(auth(r), r.get("MemberNo")), policy = policy(m);
                JsonArray out = new JsonArray();
                for (JsonElement e : policy.getAsJsonArray("Plans")) {
                    JsonObject plan = e.getAsJsonObject(), row = plan.deepCopy();
                    String status = LocalDate.now().toString().compareTo(day(s(policy, "PolicyEndDate"))) <= 0 ? "Active" : "Inactive";
                    if (!any(r.get("Coverage"), s(plan, "ProductType")) || !any(r.get("Status"), status)) continue;
                    double used = claims(m).filter(c -> s(c, "Coverage").equals(s(plan, "ProductType")))
                            .mapToDouble(c -> c.get("Paid").getAsDouble()).sum();
                    row.remove("Benefits");
                    row.addProperty("PolicyNo", s(m, "PolicyNo"));
                    row.addProperty("MemberNo", s(m, "MemberNo"));
                    row.addProperty("Name", s(m, "Name"));
                    row.addProperty("Usage", used);
                    row.addProperty("accepted", String.valueOf(used));
                    row.addProperty("Status", status);
                    out.add(row);
                }
                return ok(out);
            }
            case "POST /aad/get_member_benefit": {
                JsonObject m = family(auth(r), r.get("MemberNo"));
                JsonObject plan = find(list(policy(m), "Plans"), "PPlan", r.get("PPlan"));
                if (plan == null) throw fail("Plan not found");
                return ok(array(list(plan, "Benefits").stream().map(b -> {
                    JsonObject row = b.deepCopy();
                    row.addProperty("PolicyNo", s(m, "PolicyNo"));
                    for (String k : new String[]{"PPlan", "BAmount", "PlanName"}) row.add(k, plan.get(k));
                    return row;
                })));
            }
            case "GET /feature": {
                JsonObject policy = find(policies, "PolicyNo", r.get("policy_no"));
                if (policy == null) throw error(404, "Policy not found");
                return ok(policy.get("features"));
            }
            case "POST /disclaimer": {
                JsonObject out = disclaimer.deepCopy(), policy = find(policies, "PolicyNo", r.get("policy_no"));
                if (policy != null) {
                    JsonObject types = new JsonObject();
                    for (JsonObject plan : list(policy, "Plans")) {
                        JsonElement text = disclaimer.getAsJsonObject("productTypes").get(s(plan, "ProductType"));
                        if (text != null) types.add(s(plan, "ProductType"), text);
                    }
                    out.add("productTypes", types);
                }
                return ok(out);
            }
            case "GET /Document": {
                String policyNo = r.get("policy_no");
                JsonObject a = account(r), own = a == null ? null : find(members, "MemberNo", s(a, "MemberNo"));
                if (!policyNo.isEmpty() && (own == null || !policyNo.equals(s(own, "PolicyNo")))) throw error(401, "Invalid access token");
                return ok(array(documents.stream().filter(d -> s(d, "policyNo").isEmpty() || s(d, "policyNo").equals(policyNo)).map(d -> {
                    JsonObject o = d.deepCopy();
                    o.remove("text");
                    return o;
                })));
            }

            // Claims
            case "POST /aad/get_history_claim": {
                JsonObject m = claimant(r);
                return ok(array(claims(m).filter(c -> any(r.get("ClaimDate"), day(s(c, "ClaimDate")))
                        && any(r.get("Hospital"), s(c, "Hospital")) && any(r.get("Coverage"), s(c, "Coverage"))
                        && any(r.get("Status"), s(c, "Status"))).map(c -> {
                    JsonObject o = c.deepCopy();
                    o.remove("Details");
                    return o;
                })));
            }
            case "POST /aad/get_hospital_claim":
                return ok(array(claims(claimant(r)).map(c -> s(c, "Hospital")).distinct().map(h -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("Hospital", h);
                    return o;
                })));
            case "POST /aad/get_claim_list_hospital": {
                String from = r.get("StartDate"), to = r.get("EndDate");
                return ok(array(claims(claimant(r)).filter(c -> (any(from, "") || day(s(c, "ClaimDate")).compareTo(from) >= 0)
                        && (any(to, "") || day(s(c, "ClaimDate")).compareTo(to) <= 0) && any(r.get("Status"), s(c, "Status")))
                        .map(c -> day(s(c, "ClaimDate")) + "|" + s(c, "Hospital")).distinct().map(k -> {
                            JsonObject o = new JsonObject(), h = find(hospitals, "name", k.substring(11));
                            o.addProperty("ClaimDate", k.substring(0, 10) + "T00:00:00");
                            o.addProperty("Hospital", k.substring(11));
                            o.addProperty("HospitalType", h == null ? "" : s(h, "hospitalTypeName"));
                            return o;
                        })));
            }
            case "POST /aad/get_claim_detail": {
                JsonObject m = family(auth(r), r.get("MemberNo"));
                JsonObject c = claims(m).filter(x -> s(x, "ClaimNo").equals(r.get("ClaimNo"))).findFirst().orElseThrow(() -> fail("Claim not found"));
                if (c.getAsJsonArray("Details").isEmpty()) throw fail("The claim is still being processed");
                return ok(array(list(c, "Details").stream().map(d -> {
                    JsonObject o = d.deepCopy();
                    o.addProperty("ClaimNo", s(c, "ClaimNo"));
                    o.addProperty("MemberNo", s(c, "MemberNo"));
                    return o;
                })));
            }
            case "POST /aad/add_claim": {
                JsonObject m = family(auth(r), r.get("MemberNo"));
                String no = String.format("CLM%06d", claims.size() + 1);
                JsonObject c = new JsonObject();
                for (String k : new String[]{"ReporterName", "SubmissionClaimType", "TypeOfHospitalization", "Hospital", "FileList"}) c.addProperty(k, r.get(k));
                c.addProperty("ClaimNo", no);
                c.addProperty("MemberNo", s(m, "MemberNo"));
                c.addProperty("MemberName", s(m, "Name"));
                c.addProperty("ClaimDate", LocalDate.now() + "T00:00:00");
                c.addProperty("Coverage", r.get("ClaimType"));
                c.addProperty("ClaimType", "Reimburse");
                c.addProperty("Status", "Hold");
                c.addProperty("Billed", Double.parseDouble("0" + r.get("Nominal").replaceAll("[^0-9]", "")));
                c.addProperty("Paid", 0);
                c.add("Details", new JsonArray());
                claims.add(c);
                if (r.files.containsKey("FileAttachment")) server.claimZips.put(no, r.files.get("FileAttachment"));
                JsonObject o = envelope("success", "Claim submitted");
                o.add("Data", rows("ClaimNo", no));
                return ok(o);
            }

            // Hospitals
            case "POST /aad/get_list_provider_city": {
                List<String> cities = hospitals.stream().map(h -> s(h, "cityName")).distinct().sorted().toList();
                int offset = Math.max(1, Integer.parseInt("0" + r.get("Offset"))), limit = Integer.parseInt("0" + r.get("Limit"));
                JsonArray out = new JsonArray();
                for (int i = offset - 1; i < cities.size() && (limit == 0 || i < offset - 1 + limit); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", String.valueOf(i + 1));
                    o.addProperty("Name", cities.get(i));
                    out.add(o);
                }
                return ok(out);
            }
            case "GET /hospitals/nearby": {
                double lat, lng;
                try {
                    lat = Double.parseDouble(r.get("lat"));
                    lng = Double.parseDouble(r.get("lng"));
                } catch (NumberFormatException e) {
                    throw error(400, "lat and lng are required");
                }
                return ok(array(hospitals.stream().filter(h -> provider(h, r)).map(h -> {
                    JsonObject o = hospital(h);
                    o.addProperty("distance", Math.round(km(lat, lng, h.get("latitude").getAsDouble(), h.get("longitude").getAsDouble()) * 100) / 100.0);
                    return o;
                }).sorted(Comparator.comparingDouble(o -> o.get("distance").getAsDouble())).limit(20)));
            }
            case "GET /hospitals/sampleclinic_provider_by_city_by_policy_no":
                return ok(array(hospitals.stream().filter(h -> provider(h, r) && s(h, "cityName").equalsIgnoreCase(r.get("city")))
                        .sorted(by("name")).map(this::hospital)));

            // Content
            case "GET /informations":
                return ok(array(limit(informations.stream().filter(i -> any(r.get("type"), s(i, "type")) && listed(r.get("media"), s(i, "media"))
                        && (r.get("page").isEmpty() || i.getAsJsonArray("pages").contains(new JsonPrimitive(r.get("page")))))
                        .sorted(by("postedAt").reversed()), r.get("limit"))));
            case "GET /promotions": {
                String from = r.get("start_date"), to = r.get("end_date");
                Comparator<JsonObject> order = switch (r.get("sort_by")) {
                    case "city" -> by("city");
                    case "category" -> by("promotionCategoryName");
                    case "date" -> by("periodStart");
                    default -> by("periodStart").reversed();
                };
                return ok(array(limit(promotions.stream().map(p -> {
                    JsonObject o = p.deepCopy();
                    o.addProperty("promotionCategoryName", s(find(categories, "_id", s(p, "promotionCategoryId")), "name"));
                    return o;
                }).filter(p -> listed(r.get("media"), s(p, "media")) && any(r.get("city"), s(p, "city"))
                        && any(r.get("promotion_category_id"), s(p, "promotionCategoryId"))
                        && (from.isEmpty() || s(p, "periodEnd").compareTo(from) >= 0) && (to.isEmpty() || s(p, "periodStart").compareTo(to) <= 0))
                        .sorted(order), r.get("limit"))));
            }
            case "GET /promotions/cities": {
                List<String> cities = promotions.stream().map(p -> s(p, "city")).distinct().sorted().toList();
                JsonArray out = new JsonArray();
                for (int i = 0; i < cities.size(); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(i + 1));
                    o.addProperty("name", cities.get(i));
                    out.add(o);
                }
                return ok(out);
            }
            case "GET /promotions/categories":
                return ok(array(categories.stream()));
            case "GET /banner":
                return ok(banners.stream().filter(b -> s(b, "page").equals(r.get("page")) && listed(r.get("media"), s(b, "media")))
                        .findFirst().orElseThrow(() -> error(404, "No banner for this page")));
            case "GET /phones":
                return ok(array(phones.stream()));
            case "GET /appinfo": {
                if (!appInfo.has(r.get("type"))) throw error(404, "Unknown info type");
                JsonObject o = new JsonObject();
                o.addProperty("type", r.get("type"));
                o.add("content", appInfo.get(r.get("type")));
                return ok(o);
            }

            // Points
            case "GET /point/information":
                return ok(pointInformation);
            case "GET /point/member_point": {
                JsonObject m = memberNo(r.get("member_no")), o = new JsonObject();
                o.addProperty("member_no", s(m, "MemberNo"));
                o.add("point", m.get("Point"));
                return ok(o);
            }
            case "GET /point/prizes":
                return ok(array(prizes.stream()));
            case "POST /point/redeem": {
                JsonObject m = memberNo(r.get("member_no")), prize = find(prizes, "_id", r.get("point_prize_id"));
                if (prize == null) throw error(404, "Prize not found");
                int left = m.get("Point").getAsInt() - prize.get("point").getAsInt();
                if (left < 0) throw error(400, "Not enough points");
                m.addProperty("Point", left);
                server.mail(r.get("email"), "Point redemption", r.get("name") + " redeemed " + s(prize, "prize") + ". Points left: " + left);
                JsonObject o = message("Your prize will be sent to you");
                o.addProperty("point", left);
                return ok(o);
            }
            case "POST /point/upload":
                memberNo(r.get("member_no"));
                server.pointClaims.add(new ApiStubServer.Upload(Map.copyOf(r.p), Map.copyOf(r.files)));
                return ok(message("Your point claim has been received"));

            // Kept and sent things
            case "POST /testimonial":
                server.feedback.add(Map.copyOf(r.p));
                return ok(message("Thank you for your feedback, " + r.get("name")));
            case "POST /apptoken":
                server.gcmTokens.remove(r.get("old_token"));
                server.gcmTokens.put(r.get("token"), r.get("member_no"));
                return ok(message("Token saved"));
            case "POST /panic/email": {
                List<String> to = Arrays.stream(r.get("emails").split(",")).map(String::trim).filter(e -> !e.isEmpty()).toList();
                if (to.isEmpty()) throw error(400, "No e-mail address given");
                to.forEach(e -> server.mail(e, "Emergency message from " + r.get("name"), r.get("message")));
                return ok(message("Emergency e-mail sent to " + to.size() + " contact(s)"));
            }

            // My Health sync: put keeps the JSON object sent as data, get gives it back
            case "GET /myhealth/last_sync": {
                JsonObject o = new JsonObject();
                o.addProperty("member_no", s(memberNo(r.get("member_no")), "MemberNo"));
                o.addProperty("timestamp", myHealthTimes.getOrDefault(r.get("member_no"), 0L));
                return ok(o);
            }
            case "GET /myhealth/get":
                memberNo(r.get("member_no"));
                return ok(myHealth.getOrDefault(r.get("member_no"), new JsonObject()));
            case "POST /myhealth/put": {
                memberNo(r.get("member_no"));
                JsonElement data;
                try {
                    data = JsonParser.parseString(r.get("data"));
                } catch (RuntimeException e) {
                    data = null;
                }
                if (data == null || !data.isJsonObject()) throw error(400, "data must be a JSON object");
                long now = System.currentTimeMillis() / 1000;
                myHealth.put(r.get("member_no"), data.getAsJsonObject());
                myHealthTimes.put(r.get("member_no"), now);
                JsonObject o = message("My Health data saved");
                o.addProperty("timestamp", now);
                return ok(o);
            }
            default:
                throw error(404, "Not found: " + route);
        }
    }

    // Answers

    private static Resp ok(JsonElement e) {
        return Resp.json(200, e);
    }

    private static JsonObject envelope(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("Data", new JsonArray());
        return o;
    }

    private static Resp done(String message) {
        return ok(envelope("success", message));
    }

    /** A refusal from an /aad endpoint: 200 JSON, as the screens read it. */
    static Fail fail(String message) {
        return new Fail(ok(envelope("failed", message)));
    }

    static Fail error(int code, String message) {
        return new Fail(Resp.json(code, message(message)));
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonArray rows(String... nameValues) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < nameValues.length; i += 2) {
            JsonArray row = new JsonArray();
            row.add(nameValues[i]);
            row.add(nameValues[i + 1]);
            rows.add(row);
        }
        return rows;
    }

    private static JsonArray array(Stream<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private Resp file(String name) throws IOException {
        for (JsonObject d : documents) {
            if (s(d, "file_url").endsWith("/files/" + name)) return new Resp(200, "text/plain; charset=utf-8", s(d, "text").getBytes(UTF_8));
        }
        if (!name.endsWith(".png")) throw error(404, "File not found");
        // A plain picture in a colour taken from the name.
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x3F7FBF ^ (name.hashCode() & 0x3F3F3F));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }

    // Accounts and members

    private JsonObject account(String email) {
        JsonObject a = find(accounts, "Email", email);
        if (a == null) throw fail("User not found");
        return a;
    }

    private JsonObject unlocked(JsonObject a) {
        if (a.has("lockedUntil") && a.get("lockedUntil").getAsLong() > System.currentTimeMillis()) {
            throw fail("Please wait 30 minutes before requesting a new email");
        }
        return a;
    }

    private JsonObject login(Req r) {
        JsonObject a = unlocked(account(r.get("Username")));
        if (!s(a, "Password").equals(r.get("Password"))) throw fail("Invalid username or password");
        return a;
    }

    private void sendOtp(JsonObject a) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        a.addProperty("otp", otp);
        server.mail(s(a, "Email"), "OTP", "Your OTP code is " + otp);
    }

    private static String bearer(Req r) {
        return r.authorization != null && r.authorization.startsWith("Bearer ") ? r.authorization.substring(7) : "";
    }

    /** The account of the request's bearer token, or null. */
    private JsonObject account(Req r) {
        return find(accounts, "Email", tokens.get(bearer(r)));
    }

    private JsonObject auth(Req r) {
        JsonObject a = account(r);
        if (a == null) throw fail("Invalid access token");
        return a;
    }

    /** The member with this number on the policy of the account's own member. */
    private JsonObject family(JsonObject account, String memberNo) {
        JsonObject own = find(members, "MemberNo", s(account, "MemberNo")), m = find(members, "MemberNo", memberNo);
        if (own == null || m == null || !s(m, "PolicyNo").equals(s(own, "PolicyNo"))) throw fail("Member not found");
        return m;
    }

    private JsonObject claimant(Req r) {
        JsonObject m = family(auth(r), r.get("MemberNo"));
        if (!sameDay(s(m, "BirthDate"), r.get("BirthDate"))) throw fail("Member not found");
        return m;
    }

    private JsonObject member(String memberNo, String birthDate) {
        JsonObject m = find(members, "MemberNo", memberNo);
        if (m == null || !sameDay(s(m, "BirthDate"), birthDate)) throw fail("Member not found");
        return m;
    }

    private JsonObject memberNo(String memberNo) {
        JsonObject m = find(members, "MemberNo", memberNo);
        if (m == null) throw error(404, "Member not found");
        return m;
    }

    private JsonObject policy(JsonObject member) {
        return find(policies, "PolicyNo", s(member, "PolicyNo"));
    }

    /** A member as ProfileModel reads it: the member's keys and those of the policy. */
    private JsonObject profile(JsonObject m) {
        JsonObject p = m.deepCopy(), policy = policy(m), a = find(accounts, "MemberNo", s(m, "MemberNo"));
        p.remove("Point");
        for (String k : new String[]{"TpaID", "CompanyName", "PolicyStartDate", "PolicyEndDate"}) p.add(k, policy.get(k));
        String birth = day(s(m, "BirthDate"));
        p.addProperty("Age", birth.length() < 10 ? 0 : Period.between(LocalDate.parse(birth), LocalDate.now()).getYears());
        p.addProperty("Email", a == null ? "" : s(a, "Email"));
        return p;
    }

    private void edit(JsonObject m, Req r) {
        for (String k : PROFILE_KEYS) {
            if (r.p.containsKey(k)) m.addProperty(k, k.equals("BirthDate") && r.get(k).length() >= 10 ? day(r.get(k)) + "T00:00:00" : r.get(k));
        }
        byte[] photo = r.files.get("PhotoFile");
        if (photo != null && photo.length > 0) {
            // A new name per upload, so no cached picture is shown for it.
            String name = s(m, "MemberNo") + "-" + (++seq) + ".jpg";
            photos.put(name, photo);
            m.addProperty("Photo", name);
        }
    }

    private Stream<JsonObject> claims(JsonObject member) {
        return claims.stream().filter(c -> s(c, "MemberNo").equals(s(member, "MemberNo")))
                .sorted(by("ClaimDate").reversed());
    }

    // Hospitals and content

    /** A provider for the policy sent (or the TPA id sent); every hospital when neither is. */
    private boolean provider(JsonObject h, Req r) {
        JsonObject policy = find(policies, "PolicyNo", r.get("policy_no"));
        String tpa = policy != null ? s(policy, "TpaID") : r.get("tpa_id");
        return tpa.isEmpty() || h.getAsJsonArray("tpa").contains(new JsonPrimitive(tpa));
    }

    private JsonObject hospital(JsonObject h) {
        JsonObject o = h.deepCopy();
        o.remove("tpa");
        JsonArray coordinate = new JsonArray();
        coordinate.add(h.get("latitude"));
        coordinate.add(h.get("longitude"));
        o.add("coordinate", coordinate);
        return o;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // Small helpers

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        o.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        return items.stream().filter(o -> s(o, key).equalsIgnoreCase(value)).findFirst().orElse(null);
    }

    private static Comparator<JsonObject> by(String key) {
        return Comparator.comparing(o -> s(o, key));
    }

    /** A filter value matches when it is empty, "%" or "ALL", or equal to the value. */
    private static boolean any(String filter, String value) {
        return filter.isEmpty() || filter.equals("%") || filter.equalsIgnoreCase("ALL") || filter.equalsIgnoreCase(value);
    }

    /** A comma-separated filter matches when it is empty or names the value. */
    private static boolean listed(String filter, String value) {
        return filter.isEmpty() || Arrays.asList(filter.split(",")).contains(value);
    }

    private static Stream<JsonObject> limit(Stream<JsonObject> items, String limit) {
        return limit.isEmpty() ? items : items.limit(Integer.parseInt(limit));
    }

    private static String day(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    private static boolean sameDay(String a, String b) {
        return a.length() >= 10 && b.length() >= 10 && a.regionMatches(0, b, 0, 10);
    }
}

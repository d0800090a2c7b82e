/*
 * Exercises the hospital screens under Robolectric: the city tab, the nearby tab, a city's
 * hospital list and a hospital's detail, all fed by stubbed server lists from ScreenTestSupport.
 * Lists fill asynchronously, so every check polls with waitUntil and reads rows by inflating them
 * from the adapter. The city list has one banner row before its cities, and the nearby and by-city
 * lists have two leading rows before their hospitals. search drives the action bar SearchView, and
 * location is faked through the shadow LocationManager.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HospitalModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HospitalTest extends ScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The cities with provider hospitals under the banner; the search box filters them; a city opens its hospitals. */
    @Test
    public void cityTabListsProviderCitiesUnderTheBanner() {
        // The city tab shows four rows: the banner at 0, then Bandung, Jakarta and Surabaya.
        HospitalActivity activity = Robolectric.buildActivity(HospitalActivity.class).setup().get();
        ListView cities = waitForList(activity, R.id.fragment_city_list_view, 4);
        assertEquals("Cari rumah sakit rekanan terdekat", rowText(cities, 0, R.id.li_banner_title_text_view));
        assertEquals("Bandung", rowText(cities, 1, R.id.li_city_name_text_view));
        assertEquals("Surabaya", rowText(cities, 3, R.id.li_city_name_text_view));

        // Matching ignores case and the banner row always stays. JAK leaves the banner plus
        // Jakarta, medan matches no city and leaves only the banner, and an empty query restores
        // all four rows.
        search(activity, R.id.hospital_menu_item_search, "JAK");
        waitUntil(() -> cities.getAdapter().getCount() == 2);
        assertEquals("Jakarta", rowText(cities, 1, R.id.li_city_name_text_view));
        search(activity, R.id.hospital_menu_item_search, "medan");
        waitUntil(() -> cities.getAdapter().getCount() == 1);
        search(activity, R.id.hospital_menu_item_search, "");
        waitUntil(() -> cities.getAdapter().getCount() == 4);
        // Position 2 is Jakarta in the unfiltered list. The extra carries the upper-case key
        // JAKARTA, not the display name.
        cities.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HospitalByCityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JAKARTA", next.getStringExtra("cityName"));
    }

    /** After a rotation the search box still filters the cities shown. */
    @Test
    public void searchFiltersTheCitiesAfterRotation() {
        ActivityController<HospitalActivity> controller = Robolectric.buildActivity(HospitalActivity.class).setup();
        // The list is awaited both before and after recreate, so the query runs against the
        // rebuilt fragment and its new adapter.
        waitForList(controller.get(), R.id.fragment_city_list_view, 4);
        controller.recreate();
        ListView cities = waitForList(controller.get(), R.id.fragment_city_list_view, 4);
        search(controller.get(), R.id.hospital_menu_item_search, "JAK");
        waitUntil(() -> cities.getAdapter().getCount() == 2);
    }

    /** The member's provider hospitals near the device, nearest first with the server's distance, under the disclaimer. */
    @Test
    public void nearbyTabListsTheClosestHospitalsFirstAndTheSearchFiltersOnlyThisTab() throws Exception {
        // Logging in and turning GPS on with a fix near Bandung make the nearby tab list the
        // member's hospitals by distance from that point.
        logIn();
        LocationManager locations = locationOn(true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-6.9, 107.6));
        HospitalActivity activity = Robolectric.buildActivity(HospitalActivity.class).setup().get();
        ListView cities = waitForList(activity, R.id.fragment_city_list_view, 4);
        ((TabLayout) activity.findViewById(R.id.activity_hospital_tab_layout)).getTabAt(1).select();
        // Six rows: the leading row, the disclaimer at 1, then four hospitals at 2 to 5. RS
        // Harapan Bandung is nearest to the first fix and shows a distance of 1.5.
        ListView nearby = waitForList(activity, R.id.fragment_hospital_nearby_list_view, 6);
        assertEquals("Daftar rumah sakit dapat berubah sewaktu-waktu. Hubungi layanan pelanggan sebelum berkunjung.",
                rowText(nearby, 1, R.id.li_hospital_disclaimer_text_view));
        assertEquals("RS Harapan Bandung", rowText(nearby, 2, R.id.li_nearby_hospital_name_text_view));
        assertEquals("1.5", rowText(nearby, 2, R.id.li_nearby_distance_text_view));
        assertEquals("RS Surya Surabaya", rowText(nearby, 5, R.id.li_nearby_hospital_name_text_view));

        // A new fix near central Jakarta must reorder the list without leaving the tab. RS Medika
        // Jakarta moves to the top with 1.2, followed by Klinik Pratama Kemang.
        shadowOf(locations).simulateLocation(location(-6.2, 106.84));
        waitUntil(() -> "RS Medika Jakarta".equals(rowText(nearby, 2, R.id.li_nearby_hospital_name_text_view)));
        assertEquals("1.2", rowText(nearby, 2, R.id.li_nearby_distance_text_view));
        assertEquals("Klinik Pratama Kemang", rowText(nearby, 3, R.id.li_nearby_hospital_name_text_view));

        // "rs " with a trailing space matches the three RS hospitals but not Klinik Pratama
        // Kemang, leaving two leading rows plus three. The city tab keeping its four rows shows
        // that the query applies only to the visible tab.
        search(activity, R.id.hospital_menu_item_search, "rs ");
        waitUntil(() -> nearby.getAdapter().getCount() == 5);
        assertEquals(4, cities.getAdapter().getCount());
    }

    /** With location off the tab asks to turn it on and leads to the location settings. */
    @Test
    public void nearbyTabAsksToTurnOnLocationWhenItIsOff() {
        // Permissions are granted but both providers are off, so the tab must show its GPS prompt.
        // The prompt's button opens the system location settings.
        locationOn(false);
        HospitalActivity activity = Robolectric.buildActivity(HospitalActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.activity_hospital_tab_layout)).getTabAt(1).select();
        // The prompt is looked up by its text, ignoring case, among the shown views of the
        // activity's window.
        waitUntil(() -> find(activity.getWindow().getDecorView(), app.getString(R.string.hospital_gps_required)) != null);
        find(activity.getWindow().getDecorView(), app.getString(R.string.hospital_open_gps_settings)).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** One city's hospitals, for the member's policy once logged in, searchable; the detail needs a login. */
    @Test
    public void hospitalsOfACityAreSearchableAndOpenTheDetailAfterLogin() throws Exception {
        HospitalByCityActivity activity = openCity("BANDUNG");
        // Bandung shows two leading rows and two hospitals. The query harapan keeps only RS
        // Harapan Bandung, which then sits at row 2.
        ListView hospitals = waitForList(activity, R.id.activity_hospital_by_city_list_view, 4);
        assertEquals("Klinik Sehat Bandung", rowText(hospitals, 2, R.id.li_hospital_name_text_view));
        assertEquals("RS Harapan Bandung", rowText(hospitals, 3, R.id.li_hospital_name_text_view));
        search(activity, R.id.hospital_by_city_menu_item_search, "harapan");
        waitUntil(() -> hospitals.getAdapter().getCount() == 3);
        // While logged out, opening a hospital asks for a login, and the dialog's positive button
        // leads to LoginActivity.
        hospitals.performItemClick(null, 2, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_please_login_text), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // After login the Jakarta list holds Klinik Pratama Kemang and RS Medika Jakarta. The
        // hospital travels as a Gson JSON string. show_distance is false against a default of
        // true, so the list must set it explicitly.
        Intent detail = openDetail("JAKARTA", 3, "Klinik Pratama Kemang", "RS Medika Jakarta");
        assertEquals("RS Medika Jakarta", StoreManager.getManager().getGson()
                .fromJson(detail.getStringExtra("hospital"), HospitalModel.class).getName());
        assertFalse(detail.getBooleanExtra("show_distance", true));
    }

    /** A search, then a pull to refresh: a hospital the server has added since shows when it matches the search. */
    @Test
    public void aRefreshAfterASearchShowsTheNewHospital() throws Exception {
        HospitalByCityActivity activity = openCity("BANDUNG");
        ListView hospitals = waitForList(activity, R.id.activity_hospital_by_city_list_view, 4);
        // The query rs leaves only RS Harapan Bandung, since Klinik Sehat Bandung has no rs,
        // giving three rows.
        search(activity, R.id.hospital_by_city_menu_item_search, "rs");
        waitUntil(() -> hospitals.getAdapter().getCount() == 3);
        // The copy keeps every field of RS Harapan Bandung except its name, so it belongs to
        // Bandung and matches rs. Appending it to the stub list lets the refresh below pick it up.
        JsonObject added = stubList("hospitals").get(2).deepCopy(); // RS Harapan Bandung
        added.addProperty("name", "RS Baru Bandung");
        stubList("hospitals").add(added);
        // After the pull to refresh the search must still apply. Both RS hospitals plus the
        // leading rows make four rows, with RS Baru Bandung at row 2 ahead of RS Harapan Bandung.
        refresh(activity.findViewById(R.id.activity_hospital_by_city_swipe_refresh_layout));
        waitUntil(() -> hospitals.getAdapter().getCount() == 4);
        assertEquals("RS Baru Bandung", rowText(hospitals, 2, R.id.li_hospital_name_text_view));
    }

    /** The hospital's data with its rooms and prices; call, route and share work without Google Play services. */
    @Test
    public void detailShowsRoomsAndPricesAndCallsRoutesAndShares() throws Exception {
        logIn();
        HospitalDetailActivity activity = Robolectric.buildActivity(HospitalDetailActivity.class,
                openDetail("JAKARTA", 3, "Klinik Pratama Kemang", "RS Medika Jakarta")).setup().get();
        // Without Google Play services under Robolectric, the detail screen first shows its
        // not-available dialog, which is dismissed before the page is checked.
        MaterialDialog noPlay = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.google_service_is_not_available), noPlay.getContentView().getText().toString());
        noPlay.dismiss();
        assertEquals("Jl. Sudirman 20", ((TextView) activity.findViewById(R.id.activity_hospital_detail_address_text_view)).getText().toString());
        // The distance block is hidden because the list passed show_distance as false.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_hospital_detail_container_distance_linear_layout).getVisibility());
        ViewGroup rooms = activity.findViewById(R.id.activity_hospital_detail_rooms_linear_layout);
        // The rooms layout has seven children, and child 4 is Kamar Inap VIP at Rp 1,800,000.
        // Prices use a Rp prefix with comma thousands separators, as child 6's Rp 18,000,000
        // shows.
        assertEquals(7, rooms.getChildCount());
        assertEquals("Kamar Inap VIP", text(rooms.getChildAt(4), R.id.layout_hospital_detail_room_name_text_view));
        assertEquals("Rp 1,800,000", text(rooms.getChildAt(4), R.id.layout_hospital_detail_room_price_text_view));
        assertEquals("Rp 18,000,000", text(rooms.getChildAt(6), R.id.layout_hospital_detail_room_price_text_view));

        activity.findViewById(R.id.activity_hospital_detail_call_container_linear_layout).performClick();
        // Without CALL_PHONE the first tap requests the permission. The denial is fed back by hand
        // and must raise the permission toast. The request itself shows up as a started activity
        // with the request-permissions action.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_call_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Once the permission is granted, the same tap dials the hospital's number with
        // ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.activity_hospital_detail_call_container_linear_layout).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0215550101", call.getDataString());

        // The route opens a maps directions URL whose daddr is the hospital's latitude and
        // longitude. Share sends the name and the address on two lines.
        activity.findViewById(R.id.activity_hospital_detail_route_container_linear_layout).performClick();
        assertEquals("http://maps.google.com/maps?f=d&daddr=-6.2088,106.8456", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.activity_hospital_detail_share_container_linear_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("RS Medika Jakarta\nJl. Sudirman 20", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private HospitalByCityActivity openCity(String city) {
        // Opens a by-city list the same way the city tab does, with the city key in the cityName
        // extra.
        return Robolectric.buildActivity(HospitalByCityActivity.class,
                new Intent(app, HospitalByCityActivity.class).putExtra("cityName", city)).setup().get();
    }

    /** Opens the city's list and taps its last hospital; the intent it starts. */
    private Intent openDetail(String city, int row, String... names) {
        HospitalByCityActivity activity = openCity(city);
        // The list must hold the given names plus two leading rows, and the name at row must be
        // the last one given, so row and names have to agree. The tap must start
        // HospitalDetailActivity.
        ListView hospitals = waitForList(activity, R.id.activity_hospital_by_city_list_view, names.length + 2);
        assertEquals(names[names.length - 1], rowText(hospitals, row, R.id.li_hospital_name_text_view));
        hospitals.performItemClick(null, row, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private LocationManager locationOn(boolean on) {
        // Grants both location permissions, switches GPS as asked and always turns the network
        // provider off, so GPS alone decides whether a fix is available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return locations;
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time rather than left at zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static ListView waitForList(Activity activity, int id, int count) {
        // Polls until the fragment's ListView exists and its adapter holds exactly count rows.
        // findViewById can return null before the fragment is attached.
        waitUntil(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter().getCount() == count);
        return activity.findViewById(id);
    }

    static String rowText(ListView list, int position, int id) {
        Adapter adapter = list.getAdapter();
        // Returns null past the end instead of throwing, so waitUntil conditions can poll a list
        // that is still filling. Passing a null convertView makes getView inflate a fresh row.
        return position < adapter.getCount() ? text(adapter.getView(position, null, list), id) : null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the action bar's search item and types the query into its SearchView. */
    static void search(Activity activity, int itemId, String query) {
        // Waits for either the menu item or an already expanded SearchView and clicks the item
        // only when none is shown. It then sets the query without submitting, so filtering must
        // follow text changes alone.
        View decor = activity.getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(itemId) != null || searchView(decor) != null);
        if (searchView(decor) == null) decor.findViewById(itemId).performClick();
        waitUntil(() -> searchView(decor) != null);
        searchView(decor).setQuery(query, false);
    }

    private static SearchView searchView(View view) {
        // Searches depth-first for the first SearchView that is currently shown, skipping hidden
        // ones.
        if (view instanceof SearchView && view.isShown()) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view whose text is the one given, or null. */
    static View find(View view, String text) {
        // Searches depth-first. Only shown TextViews count and the text match ignores case, so a
        // label rendered in other case is still found.
        if (view instanceof TextView && view.isShown() && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

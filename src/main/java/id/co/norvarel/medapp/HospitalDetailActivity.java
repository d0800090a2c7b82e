/*
 * Shows the details of one hospital that arrives as JSON in the launching intent's "hospital"
 * extra. onCreate parses that JSON with StoreManager's shared Gson and fills the header text
 * views. It then appends one row per service and per priced room through addRoomView, and places a
 * map marker when Google Play services is available. Three click handlers read the same parsed
 * hospital: the call row dials its telephone once CALL_PHONE is granted, the share row sends plain
 * text or a JPEG map snapshot through a FileProvider, and the route row opens directions in Google
 * Maps. The options menu handles up navigation and a disclaimer dialog.
 */
package id.co.norvarel.medapp;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HospitalModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class HospitalDetailActivity extends AppCompatActivity {

    /**
     * Camera zoom used when the map centers on the hospital marker.
     */
    private final float ZOOM_LEVEL = 12f;
    /**
     * Authority handed to FileProvider.getUriForFile when sharing the snapshot. The provider is
     * looked up by this string, so it has to match the FileProvider authority the app declares.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";
    /**
     * Keeps at most one decimal digit and no grouping, so 12.34 is shown as "12.3" and 5.0 as "5".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("###.#");

    /**
     * Set once in onCreate from the "hospital" extra, then read by the map callback, every click
     * handler and the row-building steps.
     */
    private HospitalModel hospital;
    private ProfileModel loggedInUserProfile;

    // Items
    private TextView hospitalTypeNameTextView;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView cityNameTextView;
    private TextView distanceTextView;
    private TextView disclaimerTextView;
    private LinearLayout roomsLinearLayout;
    private LinearLayout callLinearLayout;
    private LinearLayout shareLinearLayout;
    private LinearLayout routeLinearLayout;
    private LinearLayout distanceContainerLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read data from intent
        Bundle bundle = getIntent().getExtras();
        // With no extras there is no hospital to show, so the screen closes before any layout is
        // set.
        if (bundle == null) {
            finish();
            return;
        }

        // Any exception while reading or parsing the JSON is caught and logged under the "error"
        // tag, and onCreate carries on.
        try {
            String hospitalData = bundle.getString("hospital");
            hospital = StoreManager.getManager().getGson().fromJson(hospitalData, HospitalModel.class);
        } catch (Exception e) {
            Log.d("error", String.valueOf(e));
        }

        // Set title
        setTitle(R.string.activity_title_hospital);

        // Shows the up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Show activity layout
        setContentView(R.layout.activity_hospital_detail);

        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Store view reference
        hospitalTypeNameTextView = findViewById(R.id.activity_hospital_detail_hospital_type_text_view);
        nameTextView = findViewById(R.id.activity_hospital_detail_hospital_name_text_view);
        addressTextView = findViewById(R.id.activity_hospital_detail_address_text_view);
        cityNameTextView = findViewById(R.id.activity_hospital_detail_city_text_view);
        distanceTextView = findViewById(R.id.activity_hospital_detail_distance_text_view);
        disclaimerTextView = findViewById(R.id.activity_hospital_detail_disclaimer_text_view);
        roomsLinearLayout = findViewById(R.id.activity_hospital_detail_rooms_linear_layout);
        callLinearLayout = findViewById(R.id.activity_hospital_detail_call_container_linear_layout);
        shareLinearLayout = findViewById(R.id.activity_hospital_detail_share_container_linear_layout);
        routeLinearLayout = findViewById(R.id.activity_hospital_detail_route_container_linear_layout);
        distanceContainerLinearLayout = findViewById(R.id.activity_hospital_detail_container_distance_linear_layout);

        // The distance row is hidden unless the launcher passes "show_distance" as true. The null
        // check on getDistance below can hide it again, so the row shows only when the flag is set
        // and a distance exists.
        if (bundle.getBoolean("show_distance", false)) {
            distanceContainerLinearLayout.setVisibility(View.VISIBLE);
        } else {
            distanceContainerLinearLayout.setVisibility(View.GONE);
        }

        // Bind data to view
        hospitalTypeNameTextView.setText(hospital.getHospitalTypeName());
        nameTextView.setText(hospital.getName());
        addressTextView.setText(hospital.getAddress());
        cityNameTextView.setText(hospital.getCityName());
        // An empty city name hides the city view. Because equals is called on the getter's result,
        // the model must supply a non-null city name.
        if (hospital.getCityName().equals("")) {
            cityNameTextView.setVisibility(View.GONE);
        }
        if (hospital.getDistance() != null) {
            distanceTextView.setText(distanceFormat.format(hospital.getDistance()));
        } else {
            distanceContainerLinearLayout.setVisibility(View.GONE);
        }

        // Show swipe and rooms (non kamar)
        addRoomView(getString(R.string.hospital_detail_swipe_text), getString(hospital.isSwipeF() ? R.string.hospital_detail_available_text : R.string.hospital_detail_unavailable_text));
        // The three service rows carry an available or unavailable label rather than a price, and
        // they come before any room rows.
        addRoomView(getString(R.string.hospital_detail_out_patient_text), getString(hospital.isOutPatient() ? R.string.hospital_detail_available_text : R.string.hospital_detail_unavailable_text));
        addRoomView(getString(R.string.hospital_detail_in_patient_text), getString(hospital.isInPatient() ? R.string.hospital_detail_available_text : R.string.hospital_detail_unavailable_text));

        // Show rooms
        for (HospitalModel.HospitalRoomsModel room : hospital.getKamarInap()) {
            // Room rows follow in list order: getKamarInap, then getKamarBersalin, then
            // getKamarBersalinCaesar. Each name string is filled with the room, and each price is
            // formatted with default-locale grouping and no decimals, so 1500000.0 becomes "Rp
            // 1,500,000" in an English locale.
            addRoomView(getString(R.string.hospital_detail_kamar_inap_room_name, room.getRoom()), String.format("Rp %,.0f", room.getPrice()));
        }
        for (HospitalModel.HospitalRoomsModel room : hospital.getKamarBersalin()) {
            addRoomView(getString(R.string.hospital_detail_kamar_bersalin_room_name, room.getRoom()), String.format("Rp %,.0f", room.getPrice()));
        }
        for (HospitalModel.HospitalRoomsModel room : hospital.getKamarBersalinCaesar()) {
            addRoomView(getString(R.string.hospital_detail_kamar_bersalin_caesar_room_name, room.getRoom()), String.format("Rp %,.0f", room.getPrice()));
        }

        // Check if google play services is available
        int isGoogleAPIAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Without Play services an error dialog is shown instead of setting up the map, and the
        // fragment gets no marker or camera move.
        if (isGoogleAPIAvailable != ConnectionResult.SUCCESS) {
            DialogUtils.showErrorDialog(this, getString(R.string.google_service_is_not_available));
        } else {
            // Show hospital location in google map
            SupportMapFragment gmap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_hospital_detail_google_map_fragment);
            gmap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The marker and camera move happen only when a coordinate exists. Latitude
                    // and longitude are narrowed to float before the LatLng is built.
                    if (hospital.getCoordinate() != null) {
                        googleMap.addMarker(new MarkerOptions().position(new LatLng(hospital.getLatitude().floatValue(), hospital.getLongitude().floatValue())).title(hospital.getName()));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(hospital.getLatitude().floatValue(), hospital.getLongitude().floatValue()), ZOOM_LEVEL));
                    }
                }
            });
        }

        // When hospital call container has been clicked
        callLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions.check requests CALL_PHONE if it is not yet held, then calls
                // onGranted or onDenied. The null argument means no rationale text is given.
                Permissions.check(HospitalDetailActivity.this, Manifest.permission.CALL_PHONE, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // and trim removes surrounding spaces from the stored number. Any
                            // exception, including one from a null telephone, is shown in an
                            // exception dialog.
                            intent.setData(Uri.parse("tel:" + hospital.getTelephone().trim()));
                            startActivity(intent);
                        } catch (Exception e) {
                            DialogUtils.showExceptionDialog(HospitalDetailActivity.this, e);
                        }
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(context, R.string.permission_call_phone, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Hospital snapshot and share container clicked
        shareLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play services are checked again at click time. Without them only the name and
                // address are shared as plain text.
                int isGoogleAPIAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(HospitalDetailActivity.this);
                if (isGoogleAPIAvailable != ConnectionResult.SUCCESS) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hospital_detail_share_content_text, hospital.getName(), hospital.getAddress()));
                    startActivity(intent);
                } else {
                    // Show hospital location in google map
                    SupportMapFragment gmap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_hospital_detail_google_map_fragment);
                    // The callbacks are chained as map ready, then map loaded, then snapshot. This
                    // way the snapshot is taken only after the map has finished rendering rather
                    // than while tiles are still blank.
                    gmap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {
                            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {
                                    googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                        @Override
                                        public void onSnapshotReady(Bitmap snapshot) {
                                            // The file name is fixed, so each share overwrites the
                                            // previous snapshot in the app's document directory.
                                            String path = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/hospital_detail_snapshot.jpeg";
                                            File file = new File(path);
                                            try {
                                                FileOutputStream out = new FileOutputStream(file);
                                                // Writes the bitmap as JPEG at quality 90.
                                                snapshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                out.flush();
                                                // The stream is flushed and closed before the intent
                                                // is sent, so the receiving app reads the complete
                                                // file.
                                                out.close();

                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_SEND);
                                                intent.setType("image/jpeg");
                                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hospital_detail_share_content_text, hospital.getName(), hospital.getAddress()));
                                                // The receiver gets a content URI built by the
                                                // FileProvider instead of a raw file path. The share
                                                // text goes along as EXTRA_TEXT.
                                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(HospitalDetailActivity.this, IMAGE_FILE_PROVIDER, new File(path)));
                                                startActivity(intent);
                                            } catch (FileNotFoundException e) {
                                                DialogUtils.showExceptionDialog(HospitalDetailActivity.this, e);
                                            } catch (IOException e) {
                                                DialogUtils.showExceptionDialog(HospitalDetailActivity.this, e);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });

        routeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The daddr parameter carries the hospital's latitude and longitude as "lat,lng".
                // The component set below routes the intent to the Google Maps app's activity
                // instead of letting the system pick a handler.
                String uri = "http://maps.google.com/maps?f=d&daddr=" + hospital.getLatitude() + "," + hospital.getLongitude();
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                mapIntent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
                startActivity(mapIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hospital_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the disclaimer item opens a dialog whose button listener does
        // nothing. Both cases still fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.hospital_detail_menu_item_disclaimer) {
            DialogUtils.showDialog(this, getString(R.string.menu_disclaimer), getString(R.string.hospital_detail_disclaimer_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Do nothing
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one row against roomsLinearLayout with attachToRoot false, so the parent's layout
     * params apply but the row is added explicitly at the end. Rows therefore appear in call
     * order. It is used for both availability labels and room prices.
     */
    public void addRoomView(String roomName, String roomPrice) {
        // Add a room item to rooms linear layout
        View roomView = getLayoutInflater().inflate(R.layout.layout_hospital_detail_room, roomsLinearLayout, false);
        // Store room layout view item
        TextView roomNameTextView = roomView.findViewById(R.id.layout_hospital_detail_room_name_text_view);
        TextView roomPriceTextView = roomView.findViewById(R.id.layout_hospital_detail_room_price_text_view);
        // Bind data to view
        roomNameTextView.setText(roomName);
        roomPriceTextView.setText(roomPrice);
        // Add view to layout
        roomsLinearLayout.addView(roomView);
    }
}

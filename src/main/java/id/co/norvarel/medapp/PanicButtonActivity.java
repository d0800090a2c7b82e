/*
 * Sends a panic alert from the stored panic button profile to its emergency contacts. A tap first
 * checks the phone number, then doPanicButton decides whether a location is needed, and
 * sendPanicButtonDataWithLocation opens an SMS composer per contact and posts one email request
 * through APIClient. When the profile asks for a location, onResume registers this activity as
 * LocationListener on the enabled providers, onPause removes it, and currentLocation holds the
 * latest fix. If no fix is known, the user may send without one or wait; waiting sets
 * shouldSendEmailToEmergencyContacts so the next onLocationChanged performs the send.
 */
package id.co.norvarel.medapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.material.snackbar.Snackbar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.EmergencyContactModel;
import id.co.norvarel.medapp.models.PanicButtonModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PanicButtonActivity extends AppCompatActivity implements LocationListener {

    /**
     * Loaded in onCreate from StoreManager; every later step reads the contacts, profile text and
     * add-location flag from it.
     */
    private PanicButtonModel panicButton;
    private ImageView panicButtonAccessImageView;
    private ProgressDialog sendProgressDialog;
    private Snackbar locationRequiredSnackBar;

    private LocationManager locationManager;
    /**
     * Latest known fix, null until a provider reports one or has a last known location; it is not
     * cleared on pause, so a fix from an earlier resume stays usable.
     */
    private Location currentLocation;

    /**
     * Set only while the user has chosen to wait for a location, so that the next
     * onLocationChanged sends. It is cleared at the start of every send, and when the user
     * cancels the wait, so later updates do not send.
     */
    private boolean shouldSendEmailToEmergencyContacts;

    private final int REQUEST_LOCATION_UPDATES_MIN_TIME = 30000; //30 detik
    private final int REQUEST_LOCATION_UPDATES_MIN_DISTANCE = 10; // 10 meter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        panicButton = StoreManager.getManager().getPanicButton();
        // Without a completed setup the user is sent to the setup screen and this screen is
        // closed.
        if (!panicButton.isHasBeenSetup()) {
            Intent intent = new Intent(this, PanicButtonSetupActivity.class);
            startActivity(intent);
            finish();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        currentLocation = null;
        // Starts false so updates arriving before the user picks the wait option only refresh
        // currentLocation.
        shouldSendEmailToEmergencyContacts = false;

        setTitle(R.string.activity_title_panic_button);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_panic_button_access);

        panicButtonAccessImageView = (ImageView)findViewById(R.id.panic_button_image_view);
        panicButtonAccessImageView.setOnClickListener(panicButtonOnClickListener);

        // One dialog instance serves both the wait for a location and the email request, so
        // showing it again only keeps the same dialog up.
        sendProgressDialog = new ProgressDialog(PanicButtonActivity.this);
        sendProgressDialog.setTitle(R.string.progress_loading);
        sendProgressDialog.setMessage(getString(R.string.panic_button_progress_message_text));
        sendProgressDialog.setIndeterminate(true);
        // Cancelable so the user can back out of a send that hangs or of the wait for a location.
        // The cancel listener then drops a pending wait and aborts every pending Ion request of
        // this context, including the email request.
        sendProgressDialog.setCancelable(true);
        sendProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                shouldSendEmailToEmergencyContacts = false;
                Ion.getDefault(PanicButtonActivity.this).cancelAll();
            }
        });

        // request permission location
        Permissions.check(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // A denial only shows a hint; the screen stays usable, and the location request
                // method then does nothing because its permission check fails.
                Toast.makeText(context, R.string.permission_location_text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location listening runs only while the screen is resumed and only when the profile asks
        // to include the location.
        if (panicButton.isAddMyLocation()) {
            requestLocationUpdatesAndGetCurrentLocationIfPossible();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters this listener from every provider, so no update arrives while paused, which
        // also stops a pending wait for a location from sending.
        locationManager.removeUpdates(this);

        super.onPause();
    }

    /**
     * Registers this activity for updates from each enabled provider, network and GPS, and seeds
     * currentLocation from their last known fixes. Both fine and coarse permission must be
     * granted, or nothing happens. GPS is checked second, so when both have a last fix the GPS one
     * wins. It may be called again while already registered, as the wait button does.
     */
    public void requestLocationUpdatesAndGetCurrentLocationIfPossible() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Stays empty only when neither provider is enabled, which is what triggers the
            // snackbar below.
            String locationProviderName = "";

            // If it's enabled then we'll get the location update from the NETWORK_PROVIDER
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationProviderName = LocationManager.NETWORK_PROVIDER;

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REQUEST_LOCATION_UPDATES_MIN_TIME, REQUEST_LOCATION_UPDATES_MIN_DISTANCE, this);
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation != null) {
                    currentLocation = lastLocation;
                }
            }

            // Or let's check if the GPS_PROVIDER is enabled or not, and we'll get the location update from there
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationProviderName = LocationManager.GPS_PROVIDER;

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST_LOCATION_UPDATES_MIN_TIME, REQUEST_LOCATION_UPDATES_MIN_DISTANCE, this);
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastLocation != null) {
                    currentLocation = lastLocation;
                }
            }

            // If there's no provider available then show snack bar offering the user to turn on Location (under of the screen)
            if (locationProviderName.equals("")) {
                // Indefinite so the prompt stays until onProviderEnabled dismisses it or the user
                // acts on it.
                locationRequiredSnackBar = Snackbar.make(findViewById(android.R.id.content), R.string.panic_button_location_service_required, Snackbar.LENGTH_INDEFINITE);
                locationRequiredSnackBar.setAction(R.string.panic_button_location_service_turn_on, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                locationRequiredSnackBar.show();
            }
        }
    }

    public void doPanicButton() {
        if (panicButton.isAddMyLocation()) {
            if (currentLocation == null) {

                // With no fix yet, the user chooses: the positive button sends without a location,
                // the negative one shows the progress dialog and arms the flag so the first update
                // sends.
                new AlertDialogWrapper.Builder(PanicButtonActivity.this).setTitle(R.string.dialog_info_text).setMessage(R.string.panic_button_location_not_found).setPositiveButton(R.string.panic_button_send_anyway_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPanicButtonData();
                    }
                }).setNegativeButton(R.string.panic_button_wait_for_location_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendProgressDialog.show();
                        shouldSendEmailToEmergencyContacts = true;
                        // This may copy a last known fix into currentLocation, but that alone does
                        // not send; only onLocationChanged does.
                        requestLocationUpdatesAndGetCurrentLocationIfPossible();
                    }
                }).show();

            }
            else {
                // The location is passed as latitude and longitude joined by a comma, e.g. -6.2
                // and 106.8 give "-6.2,106.8".
                sendPanicButtonDataWithLocation(currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            }
        } else {
            sendPanicButtonData();
        }
    }

    /**
     * An empty string means no location; the send method leaves the location lines out for it.
     */
    public void sendPanicButtonData() {
        sendPanicButtonDataWithLocation("");
    }

    /**
     * Builds one SMS per named contact with a phone number and one email request for all named
     * contacts with an email, using the given location string or none when it is empty.
     */
    public void sendPanicButtonDataWithLocation(String location) {
        // Cleared first so a later location update cannot start a second send.
        shouldSendEmailToEmergencyContacts = false;

        sendProgressDialog.show();

        String emergencyLocation = location;
        ArrayList<String> emails = new ArrayList<>();
        ArrayList<String> userTargets = new ArrayList<>();
        int ecIndex = 1;
        String message;
        // lakukan looping list emergency contact
        try {
            // Lists every contact with a 1-based index, so the second contact gets index 2,
            // including contacts with an empty name; this block is shared by every SMS.
            String emergencyText = "";
            for (EmergencyContactModel contact : panicButton.getContactsModel()) {
                emergencyText += getString(R.string.panic_button_message_emergency_name, ecIndex, contact.getName());
                emergencyText += getString(R.string.panic_button_message_emergency_phone, ecIndex, contact.getHandphone());
                ecIndex++;
            }

            if (!emergencyLocation.equals("")) {
                // append my location
                emergencyText += getString(R.string.panic_button_message_my_location, emergencyLocation);
            }

            // Contacts with an empty name get no SMS, no email and no place in the email greeting.
            for (EmergencyContactModel contact : panicButton.getContactsModel()) {
                if (!contact.getName().equals("")) {
                    // nama target untuk email
                    userTargets.add(contact.getName());

                    // lakukan kirim sms
                    if (!contact.getHandphone().equals("")) {
                        // The rhesus value "plus" is shown as "+", and any other value as "-".
                        message = getString(R.string.panic_button_message_text, contact.getName(), panicButton.getName(), panicButton.getAddress(), CommonUtils.formatDisplayDate(panicButton.getBirthDate()), panicButton.getBloodType(), panicButton.getRhType().equals("plus") ? "+" : "-", panicButton.getPhoneNumber(), panicButton.getMessage(), emergencyText, panicButton.getName());

                        try {
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                            // One composer is started per contact with a phone number, so the user
                            // confirms each message in the messaging app.
                            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            smsIntent.setData(Uri.parse("smsto:" + contact.getHandphone().trim()));
                            smsIntent.putExtra("sms_body", message);
                            startActivity(smsIntent);
                        } catch (Exception e) {
                            // A failure to start the composer for one contact only shows a toast;
                            // the loop goes on with the next contact.
                            Toast.makeText(getApplicationContext(), "Failed to compose SMS. " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    // tambahkan ini ke daftar kirim email
                    if (!contact.getEmail().equals("")) {
                        emails.add(contact.getEmail());
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception ends the contact loop early; the email step below still runs
            // with the addresses gathered so far.
            e.printStackTrace();
        }

        // lakukan kirim email
        String senderName = panicButton.getName();

        // lakukan looping list emergency contact
        if (emails.size() > 0) {
            // The contact block is rebuilt because the email uses the map-link form of the
            // location line instead of the plain one.
            ecIndex = 1;
            String emergencyText = "";
            for (EmergencyContactModel contact : panicButton.getContactsModel()) {
                emergencyText += getString(R.string.panic_button_message_emergency_name, ecIndex, contact.getName());
                emergencyText += getString(R.string.panic_button_message_emergency_phone, ecIndex, contact.getHandphone());
                ecIndex++;
            }

            if (!emergencyLocation.equals("")) {
                // append my location with google map link url
                emergencyText += getString(R.string.panic_button_message_my_location_with_google_map, emergencyLocation);
            }

            // The greeting names all targets joined by commas, e.g. "first,second", and newlines
            // become <br> tags so line breaks survive in the message.
            message = getString(R.string.panic_button_message_text, TextUtils.join(",", userTargets), panicButton.getName(), panicButton.getAddress(), CommonUtils.formatDisplayDate(panicButton.getBirthDate()), panicButton.getBloodType(), panicButton.getRhType().equals("plus") ? "+" : "-", panicButton.getPhoneNumber(), panicButton.getMessage(), emergencyText, panicButton.getName());
            message = message.replaceAll("(\r\n|\n)", "<br>");

            HashMap<String, String> params = new HashMap<>();
            params.put("name", senderName);
            // Recipients travel in one comma-separated field, so a single request covers every
            // contact with an email.
            params.put("emails", TextUtils.join(",", emails));
            params.put("message", message);

            APIClient.getClient().sendPanicEmail(PanicButtonActivity.this, params, new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    // Dismissed first so every outcome below leaves the progress dialog closed.
                    sendProgressDialog.dismiss();

                    if (e != null) {
                        DialogUtils.showErrorDialog(PanicButtonActivity.this, R.string.panic_button_error_send_email);
                        return;
                    }

                    // A 200 reply without an X-App header is treated as a failure, like a
                    // transport error.
                    if (result.getHeaders().code() == 200 && result.getHeaders().getHeaders().get("X-App") == null) {
                        DialogUtils.showErrorDialog(PanicButtonActivity.this, R.string.panic_button_error_send_email);
                        return;
                    }

                    // Only a 200 reply with a JSON content type counts as success and shows the
                    // confirmation layout; any other reply is passed with its body to
                    // showAPIExceptionDialog.
                    if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        new AlertDialogWrapper.Builder(PanicButtonActivity.this).setPositiveButton(getString(R.string.dialog_ok_button_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setView(getLayoutInflater().inflate(R.layout.layout_panic_button_confirmation, null)).show();
                    } else {
                        DialogUtils.showAPIExceptionDialog(PanicButtonActivity.this, result.getResult());
                    }
                }
            });
        } else {
            // Without an email there is no reply to dismiss the progress dialog.
            sendProgressDialog.dismiss();
        }
    }

    private View.OnClickListener panicButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // A null phone number prompts to update the setup first; choosing yes opens setup
            // without sending, choosing later still runs doPanicButton.
            if (panicButton.getPhoneNumber() == null) {
                new AlertDialogWrapper.Builder(PanicButtonActivity.this).setTitle(R.string.dialog_info_text).setMessage(R.string.panic_button_update_phone_number_settings).setPositiveButton(R.string.dialog_yes_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PanicButtonActivity.this, PanicButtonSetupActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.panic_button_update_phone_number_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doPanicButton();
                    }
                }).show();
            }
            else {
                doPanicButton();
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // Every update refreshes currentLocation, whether or not a send is pending.
        currentLocation = location;

        if (shouldSendEmailToEmergencyContacts) {
            sendPanicButtonDataWithLocation(currentLocation.getLatitude() + "," + currentLocation.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Null until a provider was found disabled; isShown avoids dismissing a snackbar that is
        // already gone.
        if (locationRequiredSnackBar != null) {
            if (locationRequiredSnackBar.isShown()) {
                locationRequiredSnackBar.dismiss();
            }
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Registers for the newly enabled provider alongside any earlier registrations and
            // takes its last fix if it has one.
            locationManager.requestLocationUpdates(provider, REQUEST_LOCATION_UPDATES_MIN_TIME, REQUEST_LOCATION_UPDATES_MIN_DISTANCE, this);
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                currentLocation = lastLocation;
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Show message to request turning on Location
        locationRequiredSnackBar = Snackbar.make(findViewById(android.R.id.content), R.string.panic_button_location_service_required, Snackbar.LENGTH_INDEFINITE);
        // A new snackbar replaces the reference each time, so onProviderEnabled dismisses only the
        // latest one.
        locationRequiredSnackBar.setAction(R.string.panic_button_location_service_turn_on, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        locationRequiredSnackBar.show();
    }
}

/*
 * Shows three partner tiles that each open an outside service. The first tries a deep link into
 * the partner's app and, if no activity handles it, falls back to the web: a fixed link when no
 * profile is logged in, or a referral URL built from the logged-in profile and shown in
 * WebViewActivity. The second launches the partner app by package or opens a store link, and the
 * third always opens a fixed web link.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PartnerActivity extends AppCompatActivity {

    private ImageView halodocMenuImageView;
    private ImageView livewellMenuImageView;
    private ImageView gooddoctorMenuImageView;
    private ProfileModel loggedInUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_partner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Loads stored data before the first tile's fallback reads the logged-in profile from
        // StoreManager.
        StoreManager.getManager().load(this);

        setContentView(R.layout.activity_partner);

        halodocMenuImageView = findViewById(R.id.partner_halodoc_menu_image_view);
        halodocMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("halodoc://home/?utm_source=ADIRA_APPS&utm_medium=deeplink&utm_campaign=medicillin"));
                // Pinned to one package, so resolveActivity below finds a match only when that app
                // is installed and handles the link.
                intent.setPackage("com.linkdokter.halodoc.android");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager packageManager = getPackageManager();
                Log.d("Available", String.valueOf(packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)));
                // A null result means nothing can handle the deep link, so the web fallbacks below
                // are used.
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                } else {
                    // Read at click time rather than in onCreate, so the current profile is used.
                    loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
                    if (loggedInUserProfile == null) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://halodoc.onelink.me/cQvV/b743456b"));
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        return;
                    }

                    String referralUrl = "";
                    try {
                        // Each profile field is URL-encoded in UTF-8 so spaces and symbols stay
                        // inside one query value, e.g. a space becomes "+".
                        String policyNumber = URLEncoder.encode(loggedInUserProfile.getPolicyNumber(), StandardCharsets.UTF_8.name());
                        String memberNumber = URLEncoder.encode(loggedInUserProfile.getMemberNumber(), StandardCharsets.UTF_8.name());
                        String fullName = URLEncoder.encode(loggedInUserProfile.getName(), StandardCharsets.UTF_8.name());
                        String phoneNumber = URLEncoder.encode(loggedInUserProfile.getMobile(), StandardCharsets.UTF_8.name());
                        // The birth date is formatted as day/month/year with Locale.US, so its
                        // digits are ASCII, then encoded, turning each "/" into %2F.
                        String dob = URLEncoder.encode(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(loggedInUserProfile.getBirthDate()), StandardCharsets.UTF_8.name());

                        referralUrl = "https://www.halodoc.com/insurance/link?provider=Medicillin&provider_id=YOUR_HALODOC_PROVIDER_ID&";
                        referralUrl = referralUrl + "policy_num=" + policyNumber;
                        referralUrl = referralUrl + "&member_num=" + memberNumber;
                        referralUrl = referralUrl + "&full_name=" + fullName;
                        referralUrl = referralUrl + "&dob=" + dob;
                        referralUrl = referralUrl + "&phone_num=" + phoneNumber;
                    } catch (UnsupportedEncodingException e) {
                        // On an encoding failure referralUrl stays empty and WebViewActivity is
                        // still opened with it.
                        e.printStackTrace();
                    }

                    Intent intent3 = new Intent(PartnerActivity.this, WebViewActivity.class);
                    // The address is passed under the "url" extra key.
                    intent3.putExtra("url", referralUrl);
                    startActivity(intent3);
                }
            }
        });

        livewellMenuImageView = findViewById(R.id.partner_livewell_menu_image_view);
        livewellMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                // Returns null when the package is not installed or has no launcher activity,
                // which selects the store link instead.
                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.zurich.livewell");
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    Uri uri = Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=com.zurich.livewell");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
            }
        });

        gooddoctorMenuImageView = findViewById(R.id.partner_gooddoctor_menu_image_view);
        gooddoctorMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No installed-app check here; the link is always opened as a view intent.
                Uri uri = Uri.parse("https://gooddoctor.onelink.me/Cmiw/hdxt6ypg");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

}

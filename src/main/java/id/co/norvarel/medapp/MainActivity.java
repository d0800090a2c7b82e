/*
 * Runs the home screen. It loads saved state from StoreManager and may open the login or intro
 * screens first. It sets up SSL pinning, wraps the content in a sliding menu with a menu on each
 * side, and wires the grid icons and menu entries to their screens. News and promotions are
 * fetched together through APIClient, and the pull-to-refresh spinner stops only after both
 * callbacks have set their flags. A shared notificationCount rises for each unread item fetched
 * and falls as items are opened; read ids are kept in StoreManager as lists of at most three. A
 * local "UserLoggedIn" broadcast and onResume refresh the account views, and health data syncs
 * through MyHealthSyncManager after a login or when auto sync is on and the last sync is over a
 * day old.
 */
package id.co.norvarel.medapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.bitmap.Transform;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.MyHealthSyncManager;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.InformationModel;
import id.co.norvarel.medapp.models.ProfileModel;
import id.co.norvarel.medapp.models.PromotionModel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity{

    private SlidingMenu sidebarSlidingMenu;
    private ImageView leftMenuImageView;

    private RelativeLayout profileRow;
    private ImageView profileIconImageView;
    private TextView profileInitialNameTextView;
    private TextView profileTextView;
    private Button loginButton;
    private Button logoutButton;
    private ProgressDialog logoutProgressDialog;

    private ImageView myHealthMenuImageView;
    private ImageView insuranceMenuImageView;
    private ImageView medicalMenuImageView;
    private ImageView hospitalMenuImageView;
    private ImageView panicButtonMenuImageView;
    private ImageView partnerButtonMenuImageView;
    private ImageView chatButtonMenuButton;

    private ImageView notificationNewImageView;

    private TextView accountProfileTextView;
    private TextView bmiTextView;
    private TextView theWaterTextView;

    private LinearLayout promotionsContainerLinearLayout;

    private RecyclerView newsListView;

    private MyHealthSyncManager myHealthSyncManager;
    private NewsAdapter newsAdapter;

    private ArrayList<InformationModel> newsList;
    private ArrayList<PromotionModel> promotions;

    private BroadcastReceiver userLoggedInBroadcastReceiver;

   private LinearLayout newsContainerLinearLayout;
   private ProgressBar newsProgressBar;
   private ProgressBar promotionProgressBar;

    private SwipeRefreshLayout rightSidebarSwipeRefreshLayout;

    private ImageView rightMenuImageView;

    private final long AUTO_UPDATE_SIDEBAR_TIME_THRESHOLD = 300;
    /**
     * In seconds: 86400 is 24 hours. syncMyHealthIfNeeded compares it with the current time in
     * seconds minus the stored last-sync timestamp.
     */
    private final long AUTO_SYNC_MY_HEALTH_TIME_THRESHOLD = 86400;
    /**
     * Count of unread news and promotions. Each fetch callback adds one per item whose id is not
     * in the read lists, and each first open of an item subtracts one, never going below zero.
     * Pull-to-refresh resets it to zero before both fetches count again.
     */
    private int notificationCount = 0;

    /**
     * Ids of opened news items, loaded from StoreManager in onCreate and changed in place by click
     * handlers. Before an add, the oldest entry (index 0) is dropped once three are held. The
     * whole list is written back and saved after each change.
     */
    private ArrayList<String> readNewsIds;
    /**
     * Same rules as readNewsIds, but for promotions. Both the per-row click handler and the "view
     * all promotions" handler update this list.
     */
    private ArrayList<String> readPromotionIds;

    private int myHealthDashboardTranslateY;
    /**
     * Set by the news and promotion callbacks, even when the request fails, and cleared together
     * in onRefresh. The swipe spinner stops only when both are true, so it stays visible until the
     * slower of the two requests returns.
     */
    boolean newsFetched = false;
    boolean promotionsFetched = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this screen was launched with the subject "invalid-token", LoginActivity opens on
        // top. onCreate does not stop here, so this screen is still built underneath and returned
        // to after login.
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            String subject = extras.getString(Intent.EXTRA_SUBJECT);
            if("invalid-token".equals(subject)){
                Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        }

        // Must run before any StoreManager read below: the first-load flag, the logged-in profile
        // and the read-id lists all come from this load.
        StoreManager.getManager().load(this);

        // The flag is cleared and saved before IntroActivity starts, so the intro shows only on
        // the first launch even if the app stops while it is open. The tour entry in the menu can
        // still open it later.
        if (StoreManager.getManager().isFirstLoad()) {
            StoreManager.getManager().setFirstLoad(false);
            StoreManager.getManager().save(this);

            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);
        }

        // A pinning failure only shows the exception message in an error dialog. Creation carries
        // on and the screen is still built.
        try {
            APIClient.getClient().setupSSLPinning(this);
        } catch (Exception e) {
            DialogUtils.showErrorDialog(this, e.getMessage());
        }

        setContentView(R.layout.activity_main);

        View rightSidebarBasicLayoutView = getLayoutInflater().inflate(R.layout.layout_sliding_menu, null);
        sidebarSlidingMenu = (SlidingMenu) rightSidebarBasicLayoutView.findViewById(R.id.left_sidebar_sliding_menu);
        // LEFT_RIGHT together with setMenu and setSecondaryMenu gives one menu on each side.
        // TOUCHMODE_FULLSCREEN lets a drag anywhere over the content open them.
        sidebarSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        sidebarSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // SLIDING_CONTENT makes the content already set by setContentView slide, which is why
        // setContentView runs before this call.
        sidebarSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        sidebarSlidingMenu.setMenu(R.layout.layout_left_sidebar);
        sidebarSlidingMenu.setSecondaryMenu(R.layout.layout_right_sidebar);

        // The grid icons belong to activity_main and are found on the activity. The menu entries
        // below are found through rightSidebarBasicLayoutView, the inflated menu layout.
        myHealthMenuImageView = (ImageView) findViewById(R.id.main_my_health_menu_image_view);
        insuranceMenuImageView = (ImageView) findViewById(R.id.main_insurance_menu_image_view);
        medicalMenuImageView = (ImageView) findViewById(R.id.main_medical_menu_image_view);
        hospitalMenuImageView = (ImageView) findViewById(R.id.main_hospital_menu_image_view);
        panicButtonMenuImageView = (ImageView) findViewById(R.id.main_panic_button_menu_image_view);
        partnerButtonMenuImageView = (ImageView) findViewById(R.id.main_partner_button_menu_image_view);
        chatButtonMenuButton = (ImageView) findViewById(R.id.main_chat_dashboard_value_button);

        leftMenuImageView = (ImageView)findViewById(R.id.left_menu_image_view);

        TextView homeTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_home_text_view);
        profileRow = (RelativeLayout) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_profile_row);
        profileIconImageView = (ImageView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_profile_icon_image_view);
        profileInitialNameTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_profile_initial_name_text_view);
        profileTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_profile_text_view);
        ImageView profileSettingIconImageView = (ImageView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_profile_setting_icon_image_view);
        TextView insuranceTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_insurance_text_view);
        TextView myHealthTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_my_health_text_view);

        TextView hospitalTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_hospital_text_view);
        TextView medicalTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_medicall_text_view);
        TextView partnerTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_partner_text_view);
        TextView panicButtonTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_panic_button_text_view);

        loginButton = (Button) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_login_button);
        logoutButton = (Button) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_logout_button);

        TextView aboutTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_about_text_view);
        TextView tourTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_tour_medicillin_text_view);

        TextView privacyTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_privacy_text_view);
        TextView disclaimerTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_disclaimer_text_view);

        TextView feedbackTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_feedback_text_view);
        TextView settingTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_setting_text_view);
        rightSidebarSwipeRefreshLayout = (SwipeRefreshLayout) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_swipe_refresh_layout);
        promotionProgressBar = (ProgressBar) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_promotions_progress_bar);
        promotionsContainerLinearLayout = (LinearLayout) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_promotions_container_linear_layout);
        TextView viewPromotionIndexTextView = (TextView) rightSidebarBasicLayoutView.findViewById(R.id.layout_sidebar_view_promotion_index_text_view);

        // A layout manager and adapter are only attached once the first news response has been
        // parsed in fetchNews.
        newsListView = (RecyclerView) findViewById(R.id.activity_main_news_list_view);

        myHealthSyncManager = new MyHealthSyncManager();
        newsList = new ArrayList<>();

        // Initialize promotions
        promotions = new ArrayList<>();
        notificationCount = 0;

        // newDrawable plus mutate gives this button its own drawable state. The WHITE MULTIPLY
        // filter therefore does not reach other views that use ic_chat.
        Drawable chatBtnIcon = getResources().getDrawable(R.drawable.ic_chat).getConstantState().newDrawable();
        chatBtnIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        chatButtonMenuButton.setImageDrawable(chatBtnIcon);

        // Same two-way choice as updateLoggedInUserUIViews, which also runs at the end of onCreate
        // and again in every onResume.
        ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();

        if (profile != null) {
            // A non-empty URL loads the photo with Ion without its cache, shows ic_profile_blank
            // while loading or on error, and rounds the bitmap through PictureManager. An empty
            // URL falls back to a text initial.
            if (!profile.getImageUrl().equals("")) {
                Ion.with(this)
                        .load(profile.getImageUrl())
                        .noCache()
                        .withBitmap()
                        .placeholder(R.drawable.ic_profile_blank)
                        .error(R.drawable.ic_profile_blank)
                        .transform(new Transform() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                return PictureManager.getRoundedCornerBitmap(bitmap);
                            }

                            @Override
                            public String key() {
                                // Ion uses key() to tell transformed bitmaps apart in its cache.
                                // Both profile loaders in this class return the same key.
                                return "UserImageIon";
                            }
                        })
                        .intoImageView(profileIconImageView);
                // As in updateLoggedInUserUIViews: the row shows, the photo in place of the initial.
                profileRow.setVisibility(View.VISIBLE);
                profileInitialNameTextView.setVisibility(View.GONE);
            } else {
                profileRow.setVisibility(View.VISIBLE);
                profileIconImageView.setImageResource(0);
                // The first character of the name becomes the avatar: for example, "Rina" shows
                // "R". substring(0, 1) needs a name at least one character long.
                profileInitialNameTextView.setText(profile.getName().substring(0, 1));
                profileInitialNameTextView.setVisibility(View.VISIBLE);
            }

            profileTextView.setText(profile.getName());

            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            // Logged out: the row is hidden and the icon reset, so no earlier user's photo or
            // initial is left behind.
            profileRow.setVisibility(View.GONE);
            profileIconImageView.setImageResource(R.drawable.sidebarabout);
            profileInitialNameTextView.setVisibility(View.GONE);
            profileTextView.setText(getString(R.string.sidebar_profile_text));

            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }

        // These lists are read once here and then changed in place by click handlers, which write
        // them back through StoreManager.
        readNewsIds = StoreManager.getManager().getReadNewsIds();
        readPromotionIds = StoreManager.getManager().getReadPromotionIds();

        rightSidebarSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is reset because both fetches count unread items again. Clearing
                // both flags makes the spinner wait for both new responses.
                notificationCount = 0;
                newsFetched = false;
                promotionsFetched = false;
                fetchNews();
                fetchPromotions();
            }
        });
        profileSettingIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_error_text)
                            .setMessage(R.string.dialog_please_login_text)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create().show();
                } else {
                    sidebarSlidingMenu.toggle();
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        // My Health and the other grid icons without a login check open their screens directly,
        // leaving the menu as it is.
        myHealthMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MyHealthActivity.class);
                startActivity(intent);
            }
        });



        // Insurance needs a logged-in profile. Without one, a dialog offers LoginActivity; Cancel
        // only closes the dialog.
        insuranceMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_error_text)
                            .setMessage(R.string.dialog_please_login_text)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create().show();
                } else {
                    Intent intent = new Intent(MainActivity.this, InsuranceActivity.class);
                    startActivity(intent);
                }
            }
        });

        medicalMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MedicallActivity.class);
                startActivity(intent);
            }
        });

        hospitalMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HospitalActivity.class);
                startActivity(intent);
            }
        });

        panicButtonMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panic-button choice depends on the stored setup flag: before setup the setup
                // screen opens, after it the panic screen.
                if (!StoreManager.getManager().getPanicButton().isHasBeenSetup()) {
                    Intent setupIntent = new Intent(MainActivity.this, PanicButtonSetupActivity.class);
                    startActivity(setupIntent);
                } else {
                    Intent panicButtonIntent = new Intent(MainActivity.this, PanicButtonActivity.class);
                    startActivity(panicButtonIntent);
                }
            }
        });

        partnerButtonMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PartnerActivity.class);
                startActivity(intent);
            }
        });

        chatButtonMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged out, ChatUserFormActivity opens. Logged in, the chat screen opens at once
                // with the stored profile's email in its extras.
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {

                    Intent intent = new Intent(MainActivity.this, ChatUserFormActivity.class);
                    startActivity(intent);

                } else {
                    ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();

                    Intent intent = new Intent(MainActivity.this, com.peldavik.multichannel.sample.widget.MainActivity.class);
                    intent.putExtra("name", profile.getEmail());
                    intent.putExtra("email", profile.getEmail());
                    startActivity(intent);

                }
            }
        });

        leftMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() opens the menu when it is closed and closes it when it is open.
                sidebarSlidingMenu.toggle();
            }
        });

        homeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
            }
        });
        profileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_error_text)
                            .setMessage(R.string.dialog_please_login_text)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create().show();
                } else {
                    sidebarSlidingMenu.toggle();
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Logged out, the login-prompt dialog shows and the menu stays open. Logged in, the menu
        // closes and ProfileActivity opens. This listener replaces any earlier one set on the same
        // view.
        profileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_error_text)
                            .setMessage(R.string.dialog_please_login_text)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create().show();
                } else {
                    sidebarSlidingMenu.toggle();
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same behaviour as the profile text: a login prompt when logged out, otherwise close the
        // menu and open ProfileActivity.
        profileSettingIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_error_text)
                            .setMessage(R.string.dialog_please_login_text)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create().show();
                } else {
                    sidebarSlidingMenu.toggle();
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });

        myHealthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu entries close the menu first, so it is already shut when the user comes
                // back from the opened screen.
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, MyHealthActivity.class);
                startActivity(intent);
            }
        });

        hospitalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, HospitalActivity.class);
                startActivity(intent);
            }
        });

        medicalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, MedicallActivity.class);
                startActivity(intent);
            }
        });

        partnerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, PartnerActivity.class);
                startActivity(intent);
            }
        });

        insuranceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the insurance grid icon, this entry closes the menu before the login
                // check, so the login prompt appears over the closed menu.
                sidebarSlidingMenu.toggle();
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_error_text)
                            .setMessage(R.string.dialog_please_login_text)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create().show();
                } else {
                    Intent intent = new Intent(MainActivity.this, InsuranceActivity.class);
                    startActivity(intent);
                }
            }
        });

        panicButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                // Same setup check as the grid's panic icon, after closing the menu.
                if (!StoreManager.getManager().getPanicButton().isHasBeenSetup()) {
                    Intent intent = new Intent(MainActivity.this, PanicButtonSetupActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, PanicButtonActivity.class);
                    startActivity(intent);
                }
            }
        });

        settingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // Only reachable while logged in, because the logout button is hidden otherwise. The
        // member number and access token are read from the stored profile and user, so both must
        // be present.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();

                // Indeterminate and not cancelable, so the screen is blocked until the logout
                // callback dismisses it.
                logoutProgressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.progress_loading), getString(R.string.progress_loading), true, false);

                HashMap<String, String> fields = new HashMap<>();
                fields.put("MemberNo", StoreManager.getManager().getLoggedInUserProfile().getMemberNumber());
                fields.put("AccessToken", StoreManager.getManager().getLoggedInUser().getAccessToken());

                APIClient.getClient().logOut(MainActivity.this, fields, new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // Dismissed before checking the result, so the dialog closes on failure as
                        // well as success.
                        logoutProgressDialog.dismiss();

                        // On a request error the stored session is left as it was, and the user
                        // stays logged in.
                        if (e != null) {
                            DialogUtils.showExceptionDialog(MainActivity.this, e);
                            return;
                        }

                        // Both the user and the profile are cleared and saved, so a restart also
                        // starts logged out. updateLoggedInUserUIViews then shows the login button
                        // and hides the profile row.
                        StoreManager.getManager().setLoggedInUser(null);
                        StoreManager.getManager().setLoggedInUserProfile(null);
                        StoreManager.getManager().save(MainActivity.this);
                        Toast.makeText(MainActivity.this, getString(R.string.main_logout_success_text), Toast.LENGTH_LONG).show();

                        updateLoggedInUserUIViews();
                    }
                });
            }
        });

        aboutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        tourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                startActivity(intent);
            }
        });
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        disclaimerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, DisclaimerActivity.class);
                startActivity(intent);
            }
        });

        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();
                Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        // Opening the promotion index counts as reading every loaded promotion: each one is marked
        // read, its id is recorded, and the counter drops once for each id not seen before.
        viewPromotionIndexTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidebarSlidingMenu.toggle();

                for (PromotionModel promotion : promotions) {
                    promotion.setRead(true);

                    if (!readPromotionIds.contains(promotion.get_id())) {
                        // Keeps the list at three at most. With [p1, p2, p3] stored and p4 new, p1
                        // is removed and the list becomes [p2, p3, p4].
                        if (readPromotionIds.size() >= 3) {
                            readPromotionIds.remove(0);
                        }

                        readPromotionIds.add(promotion.get_id());
                        notificationCount--;

                        if (notificationCount < 0) {
                            notificationCount = 0;
                        }
                    }
                }

                // The rows here are the ones fetchPromotions added, each inflated from
                // li_sidebar_promotion, so every row has a "new" label to hide.
                for (int i = 0; i < promotionsContainerLinearLayout.getChildCount(); i++) {
                    View promotionView = promotionsContainerLinearLayout.getChildAt(i);
                    TextView promotionNewTextView = (TextView)promotionView.findViewById(R.id.sidebar_promotion_new_text_view);
                    promotionNewTextView.setVisibility(View.GONE);
                }

                // Saved before the index screen starts, so the read state lasts even if the app
                // stops there.
                StoreManager.getManager().setReadPromotionIds(readPromotionIds);
                StoreManager.getManager().save(MainActivity.this);

                startActivity(new Intent(MainActivity.this, ChoosePromotionActivity.class));
            }
        });


        // On each login broadcast the account views refresh and health data syncs at once, without
        // the auto-sync setting or the one-day threshold that onResume applies.
        userLoggedInBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLoggedInUserUIViews();
                syncMyHealth();
            }
        };

        // LocalBroadcastManager delivers only inside this app's process. onDestroy unregisters
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(userLoggedInBroadcastReceiver, new IntentFilter("UserLoggedIn"));

        // The first fetches run with both flags false. Their callbacks set the flags, and the stop
        // call on a spinner that is not spinning has no visible effect.
        fetchNews();
        fetchPromotions();
        updateLoggedInUserUIViews();
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Runs on every return to this screen, so logins or logouts made elsewhere show here. The
        // sync call is limited by auto sync and the one-day threshold.
        updateLoggedInUserUIViews();
        updateMyHealthDashboardUIViews();
        syncMyHealthIfNeeded();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate; a screen destroyed (rotation, relaunch) must stop reacting to
        // logins, or it stays alive and syncs again beside its successor.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userLoggedInBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Reads the profile from StoreManager on every call, so it always shows the latest saved
     * state: a photo or initial with the logout button, or the default text with the login button.
     */
    public void updateLoggedInUserUIViews () {
        ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();

        if (profile != null) {
            if (!profile.getImageUrl().equals("")) {
                Ion.with(this)
                        .load(profile.getImageUrl())
                        .noCache()
                        .withBitmap()
                        .placeholder(R.drawable.ic_profile_blank)
                        .error(R.drawable.ic_profile_blank)
                        .transform(new Transform() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                return PictureManager.getRoundedCornerBitmap(bitmap);
                            }

                            @Override
                            public String key() {
                                return "UserImageIon";
                            }
                        })
                        .intoImageView(profileIconImageView);
                // The row is shown for a photo too (it is hidden while logged out), and the photo
                // takes the place of the initial.
                profileRow.setVisibility(View.VISIBLE);
                profileInitialNameTextView.setVisibility(View.GONE);
            } else {
                profileRow.setVisibility(View.VISIBLE);
                profileIconImageView.setImageResource(0);
                profileInitialNameTextView.setText(profile.getName().substring(0, 1));
                profileInitialNameTextView.setVisibility(View.VISIBLE);
            }

            profileTextView.setText(profile.getName());

            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            profileRow.setVisibility(View.GONE);
            profileIconImageView.setImageResource(R.drawable.sidebarabout);
            profileInitialNameTextView.setVisibility(View.GONE);
            profileTextView.setText(getString(R.string.sidebar_profile_text));

            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }
    }

    public void updateMyHealthDashboardUIViews () {
        StoreManager.getManager().getMyHealthSettings();
        StoreManager.getManager().getDb();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();

        String today = sdf.format(date);
    }

    /**
     *
     * Method for fetching news list
     */
    public void fetchNews () {

        // Get news list
        HashMap<String, String> fields = new HashMap<>();
        // Asks for three news items meant for the app, with media values "website_app" and "app".
        fields.put("limit", String.valueOf(3));
        fields.put("type", "news");
        fields.put("media", "website_app,app");

        APIClient.getClient().getInformations(this, fields, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The flag is set before the error check, so a failed request still lets the
                // spinner stop once promotions also return.
                newsFetched = true;
                if(newsFetched && promotionsFetched){
                    rightSidebarSwipeRefreshLayout.setRefreshing(false);
                }
                // Errors return silently: the list and adapter from the last successful fetch stay
                // on screen.
                if (e != null) {
                    return;
                }

                // Only a 200 response with a JSON content type is parsed. String.valueOf turns a
                // missing header into the text "null", which fails the check instead of throwing.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // Saved in seconds on each successful news or promotions response.
                    StoreManager.getManager().setSidebarLastUpdatedTimestamp(System.currentTimeMillis() / 1000);
                    StoreManager.getManager().save(MainActivity.this);

                    Gson gson = StoreManager.getManager().getGson();
                    Type type = new TypeToken<List<InformationModel>>(){}.getType();

                    newsList.clear();
                    // The field now points to the newly parsed list, and a new adapter is built
                    // around it below, so the RecyclerView never keeps the old list.
                    newsList = gson.fromJson(result.getResult(), type);
                    Log.d("NEWS LIST", newsList.toString());

                    // Show news using recycler view
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    newsListView.setLayoutManager(linearLayoutManager);
                    newsAdapter = new NewsAdapter(newsList, getApplicationContext());
                    newsListView.setAdapter(newsAdapter);
                    newsAdapter.notifyDataSetChanged();


                    // Counts unread news: for three items with one id already in readNewsIds, that
                    // item is marked read and the counter rises by two.
                    for (final InformationModel news : newsList) {
                        if (readNewsIds.contains(news.get_id())) {
                            news.setRead(true);
                        } else {
                            notificationCount++;
                        }
                    }
                    for (final InformationModel news : newsList) {
                        View newsView = getLayoutInflater().inflate(R.layout.li_sidebar_news, null);
                        final TextView newsNewTextView = (TextView)newsView.findViewById(R.id.sidebar_news_new_text_view);
                        TextView newsTitleTextVew = (TextView)newsView.findViewById(R.id.sidebar_news_title_text_view);

                        newsNewTextView.setVisibility(news.isRead() ? View.GONE : View.VISIBLE);
                        newsTitleTextVew.setText(news.getTitle());

                        newsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sidebarSlidingMenu.toggle();

                                if (!readNewsIds.contains(news.get_id())) {
                                    if (readNewsIds.size() >= 3) {
                                        readNewsIds.remove(0);
                                    }

                                    readNewsIds.add(news.get_id());
                                    notificationCount--;

                                    if (notificationCount < 0) {
                                        notificationCount = 0;
                                    }
                                }

                                newsNewTextView.setVisibility(View.GONE);

                                StoreManager.getManager().setReadNewsIds(readNewsIds);
                                StoreManager.getManager().save(MainActivity.this);

                                Gson gson = StoreManager.getManager().getGson();
                                Intent newsIntent = new Intent(MainActivity.this, NewsDetailActivity.class);
                                newsIntent.putExtra("news", gson.toJson(news));
                                startActivity(newsIntent);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     *
     * Method for fetching promotions list
     */
    public void fetchPromotions () {
        // Get promotions list

        if (rightSidebarSwipeRefreshLayout.isRefreshing() == false) {
            promotionProgressBar.setVisibility(View.VISIBLE);
            promotionsContainerLinearLayout.removeAllViews();

        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("limit", String.valueOf(3));
        fields.put("media", "website_app,app");

        APIClient.getClient().getPromotions(this, fields, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Hidden on every outcome, error or success, because it was shown before the
                // request.
                promotionProgressBar.setVisibility(View.GONE);
                promotionsFetched = true;
                if(newsFetched && promotionsFetched){
                    rightSidebarSwipeRefreshLayout.setRefreshing(false);
                }

                if (e != null) {
                    return;
                }

                // Same response check as fetchNews: only a 200 JSON reply is parsed. Otherwise the
                // container stays as it was, which after a normal load is empty.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    StoreManager.getManager().setSidebarLastUpdatedTimestamp(System.currentTimeMillis() / 1000);
                    StoreManager.getManager().save(MainActivity.this);

                    // Cleared again here, because during a refresh the rows were kept until now.
                    // Without this, a refresh would add a second copy of every row.
                    promotionsContainerLinearLayout.removeAllViews();

                    Gson gson = StoreManager.getManager().getGson();
                    Type type = new TypeToken<List<PromotionModel>>(){}.getType();
                    // Replacing the field also updates what the "view all promotions" handler
                    // marks as read.
                    promotions = gson.fromJson(result.getResult(), type);

                    // Same counting as for news. For example, three promotions with none read add
                    // three to notificationCount.
                    for (final PromotionModel promotion : promotions) {
                        if (readPromotionIds.contains(promotion.get_id())) {
                            promotion.setRead(true);
                        } else {
                            notificationCount++;
                        }
                    }

                    // Each promotion gets a row with merchant name and promo text, and a "new"
                    // label shown only while the promotion is unread.
                    for (final PromotionModel promotion : promotions) {
                        View promotionView = getLayoutInflater().inflate(R.layout.li_sidebar_promotion, null);
                        final TextView promotionNewTextView = (TextView)promotionView.findViewById(R.id.sidebar_promotion_new_text_view);
                        TextView promotionMerchantNameTextView = (TextView)promotionView.findViewById(R.id.sidebar_promotion_merchant_name_text_view);
                        TextView promotionPromoTextTextView = (TextView)promotionView.findViewById(R.id.sidebar_promotion_promo_text_text_view);

                        promotionNewTextView.setVisibility(promotion.isRead() ? View.GONE : View.VISIBLE);
                        promotionMerchantNameTextView.setText(promotion.getMerchantName());
                        promotionPromoTextTextView.setText(promotion.getPromoText());

                        promotionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sidebarSlidingMenu.toggle();

                                // Only the first open of a promotion records it and lowers the
                                // counter. Opening an already-read promotion leaves both the list
                                // and the count unchanged.
                                if (!readPromotionIds.contains(promotion.get_id())) {
                                    if (readPromotionIds.size() >= 3) {
                                        readPromotionIds.remove(0);
                                    }

                                    readPromotionIds.add(promotion.get_id());
                                    notificationCount--;

                                    if (notificationCount < 0) {
                                        notificationCount = 0;
                                    }
                                }

                                promotionNewTextView.setVisibility(View.GONE);

                                StoreManager.getManager().setReadPromotionIds(readPromotionIds);
                                StoreManager.getManager().save(MainActivity.this);

                                Gson gson = StoreManager.getManager().getGson();
                                Intent promotionIntent = new Intent(MainActivity.this, PromotionDetailActivity.class);
                                // The promotion is passed to the detail screen as JSON from the
                                // StoreManager Gson instance, under the key "promotion".
                                promotionIntent.putExtra("promotion", gson.toJson(promotion));
                                startActivity(promotionIntent);
                            }
                        });

                        promotionsContainerLinearLayout.addView(promotionView);
                    }
                }
            }
        });
    }

    /**
     *
     * Sync my health if auto sync is on and the last sync is older than the threshold
     */
    public void syncMyHealthIfNeeded () {
        boolean shouldSync = false;

        // Sync only when auto sync is enabled in the stored My Health settings.
        if(StoreManager.getManager().getMyHealthSettings().isAutoSync()){
            shouldSync = true;
        }

        // For example, last sync 1,000 and now 90,000 seconds: the gap is 89,000, which is over
        // 86,400, so sync runs. A gap of exactly 86,400 does not.
        if (shouldSync && ((System.currentTimeMillis() / 1000) - StoreManager.getManager().getMyHealthLastSyncTimestamp() > AUTO_SYNC_MY_HEALTH_TIME_THRESHOLD)) {
            syncMyHealth();
        }
    }

    /**
     *
     * Initiate sync process of my health
     */
    public void syncMyHealth () {
        ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();

        // Logged out, nothing happens and no message shows. Logged in, sync runs for the profile's
        // member number.
        if (profile != null) {
            myHealthSyncManager.sync(this, profile.getMemberNumber(), new MyHealthSyncManager.MyHealthSyncCompleteListener() {
                @Override
                public void onComplete(Exception e, boolean success) {
                    // The outcome shows in a Snackbar on the content root. An exception shows its
                    // localized message, a success also refreshes the dashboard, and a failure
                    // without an exception shows the generic error text.
                    if (e != null) {
                        Snackbar.make(findViewById(android.R.id.content), e.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    if (success) {
                        Snackbar.make(findViewById(android.R.id.content), R.string.main_my_health_sync_success_text, Snackbar.LENGTH_LONG).show();
                        updateMyHealthDashboardUIViews();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), R.string.main_my_health_sync_error_text, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void sendTokenToServer(final String token) {
        // send token to the server for recording
        HashMap<String, String> fields = new HashMap<>();
        fields.put("os", "android");
        fields.put("token", token);

        // The stored token must not be null here, since equals is called on it.
        String currentToken = StoreManager.getManager().getGcmToken();

        // When a different, non-empty token was stored before, it is sent as old_token together
        // with the new one.
        if (!currentToken.equals("") && !currentToken.equals(token)) {
            fields.put("old_token", currentToken);
        }

        ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();

        if (profile != null) {
            // The member number is added only while logged in, so a logged-out registration sends
            // only os, token and any old_token.
            fields.put("member_no", profile.getMemberNumber());
        }

        APIClient.getClient().postGcmToken(getApplicationContext(), fields, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The token is recorded as sent and saved only on a 200 response with no error.
                // Any other outcome leaves the stored token unchanged.
                if (e == null && result.getHeaders().code() == 200) {
                    StoreManager.getManager().setGcmTokenSent(true);
                    StoreManager.getManager().setGcmToken(token);
                    StoreManager.getManager().save(MainActivity.this);
                }

                // Sent on success and on failure, so listeners always learn that the attempt
                // finished.
                broadcastTokenRegistrationComplete();
            }
        });
    }

    private void broadcastTokenRegistrationComplete () {
        // A local broadcast with action "GCMTokenRegistrationComplete" and no extras.
        Intent checkGcmTokenIntent = new Intent("GCMTokenRegistrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(checkGcmTokenIntent);
    }

    /**
     * Backs the news RecyclerView with the list it is given. As an inner class it uses
     * MainActivity.this to load images and start the detail screen.
     */
    class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
        List<InformationModel> list = Collections.emptyList();
        Context context;

        public NewsAdapter(List<InformationModel> list, Context context) {
            this.list = list;
            this.context = context;
        }
        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row its layout params,
            // while RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_news, parent, false);
            // create ViewHolder
            NewsViewHolder viewHolder = new NewsViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, final int position) {
            holder.newsTitle.setText(list.get(position).getTitle());
            // Glide loads each item's image into the recycled ImageView, replacing what that view
            // showed for an earlier item.
            Glide.with(MainActivity.this).load(list.get(position).getImageUrl()).into(holder.newsImage);
            // The click uses the position captured at bind time. The item is passed to
            // NewsDetailActivity as JSON under the key "news", the same key the sidebar news rows
            // use.
            holder.newsReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Gson gson = StoreManager.getManager().getGson();
                    Intent newsIntent = new Intent(MainActivity.this.getApplicationContext(),NewsDetailActivity.class);
                    newsIntent.putExtra("news", gson.toJson(list.get(position)));
                    startActivity(newsIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Looks up the image, title and "read more" views once per row view, so binding can reuse them
     * without searching again.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        TextView newsTitle,newsReadMore;

        NewsViewHolder(View itemview){
            super(itemview);
            newsImage = (ImageView)itemview.findViewById(R.id.li_news_logo_image_view);
            newsTitle = (TextView)itemview.findViewById(R.id.li_news_name_text_view);
            newsReadMore = (TextView)itemview.findViewById(R.id.li_news_read_more_text_view);
        }

    }
}

/*
 * Runs a four-page wizard that collects the panic button data and writes it to the shared store.
 * All four pages live in one layout, and only one page container is visible at a time. currentPage
 * records which one, so the Next handlers and onBackPressed change visibility, action bar titles
 * and the counter together. Data starts from the panic button fetched from StoreManager in
 * onCreate: page 2 writes the personal fields and blood choices into it, page 3 edits a fixed list
 * of three contact slots that is handed to it on Next, and page 4 adds the message, marks it as
 * set up, stores it and saves. Contacts can be typed in or filled from the system contact picker
 * once READ_CONTACTS is granted.
 */
package id.co.norvarel.medapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.EmergencyContactModel;
import id.co.norvarel.medapp.models.PanicButtonModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PanicButtonSetupActivity extends AppCompatActivity {

    /**
     * Number of contact slots. It sizes emergencyContacts and the number of indicator images built
     * on page 3, so the two stay equal and every indicator tag is a valid list index.
     */
    private static final int EMERGENCY_CONTACT_LIMIT = 3;
    /**
     * Request code for the READ_CONTACTS request. onRequestPermissionsResult opens the picker only
     * for results that carry this code.
     */
    private static final int PICK_CONTACT_REQUEST_CODE = 100;

    /**
     * Visible page, from 1 to 4. Each Next handler adds one and onBackPressed subtracts one, so it
     * must change together with container visibility; page 1 is the only value where back leaves
     * the activity.
     */
    private int currentPage = 1;

    /**
     * Launcher for the system contact picker. It is registered in onCreate, before the activity
     * starts, as the Activity Result API requires, and its callback passes the chosen contact to
     * setContactFromData.
     */
    private ActivityResultLauncher<Void> contactPickerResultLauncher;

    /**
     * Page containers, one per page; exactly one of them is shown at a time.
     */
    private LinearLayout page1ContainerLinearLayout;
    private Button page1SetupButton;

    private ScrollView page2ContainerScrollView;
    private EditText page2NameEditText;
    private EditText page2AddressEditText;
    private EditText page2BirthDateEditText;
    private EditText page2PhoneNumberEditText;
    private TextView page2BloodTypeATextView;
    private TextView page2BloodTypeBTextView;
    private TextView page2BloodTypeABTextView;
    private TextView page2BloodTypeOTextView;
    private TextView page2RhTypePlusTextView;
    private TextView page2RhTypeMinusTextView;
    private Button page2NextButton;

    private ScrollView page3ContainerScrollView;
    private LinearLayout page3ContactIndicatorLinearLayout;
    private EditText page3NameEditText;
    private EditText page3HandPhoneEditText;
    private EditText page3EmailEditText;
    private ImageButton page3ImportContactButton;
    private Button page3NextButton;
    private Button page3SaveContactButton;

    private ScrollView page4ContainerScrollView;
    private EditText page4MessageEditText;
    private CheckBox page4AddMyLocationCheckbox;
    private Button page4SaveButton;

    /**
     * Holds exactly EMERGENCY_CONTACT_LIMIT entries from onCreate on. Slots are replaced with set
     * and never added or removed, and a slot whose name is empty counts as unused.
     */
    private ArrayList<EmergencyContactModel> emergencyContacts;
    /**
     * Panic button fetched from StoreManager in onCreate. Page handlers write into it, and the
     * page 4 save hands it back to the store.
     */
    private PanicButtonModel panicButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_panic_button_setup);

        // Assumes the theme supplies an action bar, since getSupportActionBar is used without a
        // null check here and on every page change.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_panic_button_setup);

        // Views are looked up once. All four page containers come from the same layout, and only
        // their visibility decides which page shows.
        page1ContainerLinearLayout = findViewById(R.id.panic_button_setup_page_1_linear_layout);
        page1SetupButton = findViewById(R.id.panic_button_setup_page_1_setup_button);

        page2ContainerScrollView = findViewById(R.id.panic_button_setup_page_2_scroll_view);
        page2NameEditText = findViewById(R.id.panic_button_setup_page_2_name_edit_text);
        page2AddressEditText = findViewById(R.id.panic_button_setup_page_2_address_edit_text);
        page2BirthDateEditText = findViewById(R.id.panic_button_setup_page_2_birthday_edit_text);
        page2PhoneNumberEditText = findViewById(R.id.panic_button_setup_page_2_phone_number_edit_text);
        page2BloodTypeATextView = findViewById(R.id.panic_button_setup_page_2_blood_type_a_text_view);
        page2BloodTypeBTextView = findViewById(R.id.panic_button_setup_page_2_blood_type_b_text_view);
        page2BloodTypeABTextView = findViewById(R.id.panic_button_setup_page_2_blood_type_ab_text_view);
        page2BloodTypeOTextView = findViewById(R.id.panic_button_setup_page_2_blood_type_o_text_view);
        page2RhTypePlusTextView = findViewById(R.id.panic_button_setup_page_2_rh_type_plus_text_view);
        page2RhTypeMinusTextView = findViewById(R.id.panic_button_setup_page_2_rh_type_minus_text_view);
        page2NextButton = findViewById(R.id.panic_button_setup_page_2_next_button);

        page3ContainerScrollView = findViewById(R.id.panic_button_setup_page_3_scroll_view);
        page3ContactIndicatorLinearLayout = findViewById(R.id.panic_button_setup_page_3_contact_indicator_linear_layout);
        page3NameEditText = findViewById(R.id.panic_button_setup_page_3_name_edit_text);
        page3HandPhoneEditText = findViewById(R.id.panic_button_setup_page_3_handphone_edit_text);
        page3EmailEditText = findViewById(R.id.panic_button_setup_page_3_email_edit_text);
        page3NextButton = findViewById(R.id.panic_button_setup_page_3_next_button);
        page3ImportContactButton = findViewById(R.id.panic_button_setup_page_3_import_contact_button);
        page3SaveContactButton = findViewById(R.id.panic_button_setup_page_3_save_contact_button);

        page4ContainerScrollView = findViewById(R.id.panic_button_setup_page_4_scroll_view);
        page4MessageEditText = findViewById(R.id.panic_button_setup_page_4_message_edit_text);
        page4AddMyLocationCheckbox = findViewById(R.id.panic_button_setup_page_4_add_my_location_check_button);
        page4SaveButton = findViewById(R.id.panic_button_setup_page_4_save_button);

        emergencyContacts = new ArrayList<>();

        //fill with 3 empty contacts, so every slot can be read and replaced
        for (int i = 0; i < EMERGENCY_CONTACT_LIMIT; i++){
            emergencyContacts.add(new EmergencyContactModel("", "", ""));
        }

        panicButton = StoreManager.getManager().getPanicButtonCopy();
        // Copies name, handphone and email from at most the first three stored contacts into the
        // slots; the size check skips any extra contacts. For example, two stored contacts fill
        // slots 0 and 1, and slot 2 stays blank.
        for (int i = 0; i < panicButton.getContactsModel().size(); i++) {
            if (emergencyContacts.size() > i) {
                EmergencyContactModel originalContact = emergencyContacts.get(i);
                originalContact.setName(panicButton.getContactsModel().get(i).getName());
                originalContact.setHandphone(panicButton.getContactsModel().get(i).getHandphone());
                originalContact.setEmail(panicButton.getContactsModel().get(i).getEmail());
            }
        }

        page2NameEditText.setText(panicButton.getName());
        page2AddressEditText.setText(panicButton.getAddress());
        // The birth date field carries the Date itself in its tag and shows it formatted in its
        // text, and page 2 Next reads the tag back. With no stored date the tag stays unset, and
        // the empty text blocks Next until a date is picked.
        if (panicButton.getBirthDate() != null) {
            page2BirthDateEditText.setText(CommonUtils.formatDisplayDate(panicButton.getBirthDate()));
            page2BirthDateEditText.setTag(panicButton.getBirthDate());
        } else {
            page2BirthDateEditText.setText("");
        }
        page2PhoneNumberEditText.setText(panicButton.getPhoneNumber());

        page4MessageEditText.setText(panicButton.getMessage());
        page4AddMyLocationCheckbox.setChecked(panicButton.isAddMyLocation());

        // Besides showing page 2, this offers to overwrite the page 2 fields with the logged-in
        // profile when one exists. Choosing No keeps the values loaded from the stored panic
        // button.
        page1SetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportActionBar().setTitle(R.string.panic_button_setup_page_2_string_title);
                getSupportActionBar().setSubtitle(R.string.panic_button_setup_page_2_string_title_description);

                page1ContainerLinearLayout.setVisibility(View.GONE);
                page2ContainerScrollView.setVisibility(View.VISIBLE);

                // Counting up here and in the later Next handlers keeps currentPage matching the
                // visible container for onBackPressed.
                currentPage += 1;

                if (StoreManager.getManager().getLoggedInUserProfile() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PanicButtonSetupActivity.this);
                    builder.setTitle(R.string.panic_button_use_logged_in_profile_confirmation_title);
                    builder.setMessage(R.string.panic_button_use_logged_in_profile_confirmation_message);
                    builder.setPositiveButton(R.string.dialog_yes_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The profile is read from the store when Yes is tapped. The tag is
                            // set alongside the text, as for a picked date, so Next reads this
                            // profile's Date.
                            ProfileModel loggedInProfile = StoreManager.getManager().getLoggedInUserProfile();
                            page2NameEditText.setText(loggedInProfile.getName());
                            page2AddressEditText.setText(loggedInProfile.getAddress());
                            page2BirthDateEditText.setTag(loggedInProfile.getBirthDate());
                            page2BirthDateEditText.setText(CommonUtils.formatDisplayDate(loggedInProfile.getBirthDate()));
                            page2PhoneNumberEditText.setText(loggedInProfile.getMobile());
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_no_button_text, null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Gaining focus opens the date picker the same way a tap does, so reaching the field by
        // focus also shows the dialog.
        page2BirthDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    page2BirthDateEditText.performClick();
                }
            }
        });

        page2BirthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held in the tag, or on today when no date has been
                // chosen.
                Calendar currentCalendar = Calendar.getInstance();

                if (page2BirthDateEditText.getTag() != null) {
                    currentCalendar.setTime((Date) page2BirthDateEditText.getTag());
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(PanicButtonSetupActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like GregorianCalendar's, so year,
                        // month and day pass straight through. The resulting Date is midnight in
                        // the default time zone.
                        Calendar dateSelectedCal = new GregorianCalendar(year, month, dayOfMonth);
                        Date dateSelected = dateSelectedCal.getTime();

                        page2BirthDateEditText.setTag(dateSelected);
                        page2BirthDateEditText.setText(CommonUtils.formatDisplayDate(dateSelected));
                    }
                }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DATE));

                datePickerDialog.show();
            }
        });

        // Each blood type label writes its value into panicButton at once and recolors all four
        // labels, highlighting the chosen one and greying the others, so the highlighted label
        // always matches the stored value.
        page2BloodTypeATextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicButton.setBloodType("A");

                page2BloodTypeATextView.setBackgroundColor(getResources().getColor(R.color.zurich_dark_blue, getTheme()));
                page2BloodTypeBTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeABTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeOTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeATextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
                page2BloodTypeBTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeABTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeOTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
            }
        });

        page2BloodTypeBTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicButton.setBloodType("B");

                page2BloodTypeBTextView.setBackgroundColor(getResources().getColor(R.color.zurich_dark_blue, getTheme()));
                page2BloodTypeATextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeABTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeOTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeATextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeBTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
                page2BloodTypeABTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeOTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
            }
        });

        page2BloodTypeABTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicButton.setBloodType("AB");

                page2BloodTypeABTextView.setBackgroundColor(getResources().getColor(R.color.zurich_dark_blue, getTheme()));
                page2BloodTypeATextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeBTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeOTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeATextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeBTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeABTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
                page2BloodTypeOTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
            }
        });

        page2BloodTypeOTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicButton.setBloodType("O");

                page2BloodTypeOTextView.setBackgroundColor(getResources().getColor(R.color.zurich_dark_blue, getTheme()));
                page2BloodTypeATextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeBTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeABTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2BloodTypeATextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeBTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeABTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2BloodTypeOTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
            }
        });

        // The Rh labels work the same way, storing the values plus and minus.
        page2RhTypePlusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicButton.setRhType("plus");

                page2RhTypePlusTextView.setBackgroundColor(getResources().getColor(R.color.zurich_dark_blue, getTheme()));
                page2RhTypeMinusTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2RhTypePlusTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
                page2RhTypeMinusTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
            }
        });

        page2RhTypeMinusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicButton.setRhType("minus");

                page2RhTypeMinusTextView.setBackgroundColor(getResources().getColor(R.color.zurich_dark_blue, getTheme()));
                page2RhTypePlusTextView.setBackgroundColor(getResources().getColor(R.color.grey, getTheme()));
                page2RhTypePlusTextView.setTextColor(getResources().getColor(R.color.darker_grey, getTheme()));
                page2RhTypeMinusTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
            }
        });

        // The stored blood type and Rh type must be non-null here. An empty string means nothing
        // has been chosen yet. The clicks run after the listeners above are attached, so the
        // stored choice is highlighted.
        if (panicButton.getBloodType().equalsIgnoreCase("A")) {
            page2BloodTypeATextView.performClick();
        } else if (panicButton.getBloodType().equalsIgnoreCase("B")) {
            page2BloodTypeBTextView.performClick();
        } else if (panicButton.getBloodType().equalsIgnoreCase("AB")) {
            page2BloodTypeABTextView.performClick();
        } else if (panicButton.getBloodType().equalsIgnoreCase("O")) {
            page2BloodTypeOTextView.performClick();
        }

        if (panicButton.getRhType().equalsIgnoreCase("plus")) {
            page2RhTypePlusTextView.performClick();
        } else if (panicButton.getRhType().equalsIgnoreCase("minus")) {
            page2RhTypeMinusTextView.performClick();
        }

        // Validation stops at the first empty item, in screen order, and shows one error dialog.
        // The text fields are written into panicButton only after every check passes.
        page2NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page2NameEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_name);
                    return;
                }

                if (page2AddressEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_address);
                    return;
                }

                if (page2BirthDateEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_birth_date);
                    return;
                }

                if (page2PhoneNumberEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_phone_number);
                    return;
                }

                // Blood and Rh types are read from panicButton rather than from the views, because
                // the label clicks store them there at once.
                if (panicButton.getBloodType().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_blood_type);
                    return;
                }

                if (panicButton.getRhType().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_blood_type_rh);
                    return;
                }

                getSupportActionBar().setTitle(R.string.panic_button_setup_page_3_string_title);
                getSupportActionBar().setSubtitle(R.string.panic_button_setup_page_3_string_title_description);

                panicButton.setName(page2NameEditText.getText().toString());
                panicButton.setAddress(page2AddressEditText.getText().toString());
                // The Date comes from the tag, not the text. The non-empty text check above guards
                // this cast, because every path that sets the text also sets the tag.
                panicButton.setBirthDate((Date) page2BirthDateEditText.getTag());
                panicButton.setPhoneNumber(page2PhoneNumberEditText.getText().toString());

                // Indicators are rebuilt on every entry to page 3, since going back to page 2 and
                // pressing Next runs this handler again. Clearing first keeps exactly three
                // indicators.
                page3ContactIndicatorLinearLayout.removeAllViews();

                for (int i = 0; i < EMERGENCY_CONTACT_LIMIT; i++) {
                    View indicatorView = getLayoutInflater().inflate(R.layout.layout_profile_indicator, null);
                    ImageView contactImageView = indicatorView.findViewById(R.id.layout_profile_indicator_contact_image_view);
                    // The slot index travels in the image tag, and the shared click listener reads
                    // it to choose the contact slot.
                    contactImageView.setTag(i);
                    contactImageView.setOnClickListener(contactImageViewOnClickListener);

                    page3ContactIndicatorLinearLayout.addView(indicatorView);

                    // Selecting slot 0 fills the page 3 form and puts an index on the save
                    // button's tag. The save handler casts that tag to int, so a slot has to be
                    // selected before saving.
                    if (i == 0) {
                        contactImageView.performClick();
                    }
                }

                page2ContainerScrollView.setVisibility(View.GONE);
                page3ContainerScrollView.setVisibility(View.VISIBLE);

                currentPage += 1;
            }
        });

        // PickContact takes no input, hence the Void type and launch(null), and returns the
        // content Uri of the chosen contact.
        contactPickerResultLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.PickContact(),
                        new ActivityResultCallback<Uri>() {
                            @Override
                            public void onActivityResult(Uri contactUri) {
                                // A cancelled picker returns no Uri, and the form is left as it is.
                                if (contactUri != null) {
                                    setContactFromData(contactUri);
                                }
                            }
                        });

        page3ImportContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestPermissions returns at once, and the answer arrives later in
                // onRequestPermissionsResult. So the second check below passes only when the
                // permission was already granted; after a fresh grant, that callback opens the
                // picker instead.
                boolean permissionsGiven = ActivityCompat.checkSelfPermission(PanicButtonSetupActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                // Request permission if not granted
                if (!permissionsGiven) {
                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                    ActivityCompat.requestPermissions(PanicButtonSetupActivity.this, permissions, PICK_CONTACT_REQUEST_CODE);
                }

                permissionsGiven = ActivityCompat.checkSelfPermission(PanicButtonSetupActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                if (permissionsGiven) {
                    contactPickerResultLauncher.launch(null);
                }
            }
        });

        // Writes the form into the slot whose index the selected indicator put in this button's
        // tag, replacing that slot with a new model. All three fields are required, so this button
        // never stores a half-filled contact.
        page3SaveContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page3NameEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_emergency_contact_name);
                    return;
                }

                if (page3HandPhoneEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_emergency_contact_phone);
                    return;
                }

                if (page3EmailEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_emergency_contact_email);
                    return;
                }

                int contactIndex = (int) v.getTag();
                EmergencyContactModel contactModel = new EmergencyContactModel();
                contactModel.setName(page3NameEditText.getText().toString());
                contactModel.setHandphone(page3HandPhoneEditText.getText().toString());
                contactModel.setEmail(page3EmailEditText.getText().toString());

                // Replacing by index keeps the list at three entries.
                emergencyContacts.set(contactIndex, contactModel);

                DialogUtils.showSuccessDialog(PanicButtonSetupActivity.this, R.string.panic_button_success_save_contact);
                return;
            }
        });

        // Needs at least one slot with a name. Only contacts already saved into the list count,
        // not unsaved text in the form. For example, slots named, empty, empty pass, while three
        // empty slots show the error.
        page3NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOneOfContactFilled = false;
                for (int i = 0; i < emergencyContacts.size(); i++) {
                    EmergencyContactModel contactModel = emergencyContacts.get(i);

                    if (contactModel.getName().equals("")) {
                        //empty slot, not counted
                    } else {
                        isOneOfContactFilled = true;
                    }
                }

                if (!isOneOfContactFilled) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_emergency_no_contact);
                    return;
                }

                getSupportActionBar().setTitle(R.string.panic_button_setup_page_4_string_title);
                getSupportActionBar().setSubtitle(R.string.panic_button_setup_page_4_string_title_description);

                // Passes all three slots to panicButton, empty ones included.
                panicButton.setContactsModel(emergencyContacts);

                page3ContainerScrollView.setVisibility(View.GONE);
                page4ContainerScrollView.setVisibility(View.VISIBLE);

                currentPage += 1;
            }
        });

        // Final step: once the message is present, the message, the location choice and the set-up
        // flag go into panicButton. The panic button is then handed to the store, and the store is
        // saved with this activity as context before the screen closes.
        page4SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page4MessageEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, R.string.panic_button_error_empty_emergency_message);
                    return;
                }

                panicButton.setMessage(page4MessageEditText.getText().toString());
                panicButton.setIsAddMyLocation(page4AddMyLocationCheckbox.isChecked());
                panicButton.setHasBeenSetup(true);

                StoreManager.getManager().setPanicButton(panicButton);
                StoreManager.getManager().save(PanicButtonSetupActivity.this);

                finish();
            }
        });
    }

    /**
     * The up arrow closes the whole wizard from any page, unlike back, which steps back one page
     * at a time.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The import button's own tap asked for READ_CONTACTS; once granted, the picker opens.
        if (requestCode == PICK_CONTACT_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            contactPickerResultLauncher.launch(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page towards page 1 by swapping the visible containers, restoring that
        // page's title and decreasing currentPage. On page 1 it leaves the screen.
        switch (currentPage) {
            case 1:
                // Only on page 1 does the default behavior run and close the activity.
                super.onBackPressed();
                break;
            case 2:
                getSupportActionBar().setTitle(R.string.activity_title_panic_button_setup);
                getSupportActionBar().setSubtitle(null);
                page1ContainerLinearLayout.setVisibility(View.VISIBLE);
                page2ContainerScrollView.setVisibility(View.GONE);
                currentPage -= 1;
                break;
            case 3:
                getSupportActionBar().setTitle(R.string.panic_button_setup_page_2_string_title);
                getSupportActionBar().setSubtitle(R.string.panic_button_setup_page_2_string_title_description);
                page2ContainerScrollView.setVisibility(View.VISIBLE);
                page3ContainerScrollView.setVisibility(View.GONE);
                currentPage -= 1;
                break;
            case 4:
                getSupportActionBar().setTitle(R.string.panic_button_setup_page_3_string_title);
                getSupportActionBar().setSubtitle(R.string.panic_button_setup_page_3_string_title_description);
                page3ContainerScrollView.setVisibility(View.VISIBLE);
                page4ContainerScrollView.setVisibility(View.GONE);
                currentPage -= 1;
                break;
        }
    }

    /**
     * Shared by the three indicator images built on page 3. It greys every indicator, highlights
     * the tapped one, loads that slot's contact into the form and stores the index on the save
     * button, so save writes back to the same slot. Unsaved form text is replaced when another
     * slot is chosen.
     */
    View.OnClickListener contactImageViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int contactIndex = (int) v.getTag();

            //reset image indicator
            for (int i = 0; i < page3ContactIndicatorLinearLayout.getChildCount(); i++) {
                View child = page3ContactIndicatorLinearLayout.getChildAt(i);
                ImageView contactImageView = child.findViewById(R.id.layout_profile_indicator_contact_image_view);
                contactImageView.setImageResource(R.drawable.cell_profile_small_gray);
            }

            //highlight the selected one
            ImageView contactImageView = (ImageView) v;
            contactImageView.setImageResource(R.drawable.cell_profile_small);

            //fill with data
            EmergencyContactModel contactModel = emergencyContacts.get(contactIndex);
            page3NameEditText.setText(contactModel.getName());
            page3HandPhoneEditText.setText(contactModel.getHandphone());
            page3EmailEditText.setText(contactModel.getEmail());
            page3SaveContactButton.setTag(contactIndex);
        }
    };

    /**
     * The annotation silences the lint warning on getColumnIndex, which returns -1 for an unknown
     * column.
     */
    @SuppressLint("Range")
    private void setContactFromData(Uri data) {
        Uri contactUri = data;

        // Use ContentResolver to query the selected contact
        String[] projection = {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };
        // The query passes a null projection, so every column of the contact row is returned.
        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

        String name;
        String handphoneNumber;
        String email;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = "";
                    handphoneNumber = "";
                    email = "";

                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    // HAS_PHONE_NUMBER is read as text. Only the value 1 triggers the phone
                    // lookup, and any other value leaves the number empty.
                    boolean hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1");
                    if (hasNumber) {
                        // Only the first row is read, so for a contact with several numbers the
                        // field gets whichever number the provider returns first.
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        handphoneNumber = "";
                        if (phones != null) {
                            try {
                                if (phones.moveToFirst()) {
                                    handphoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                }
                            } finally {
                                phones.close();
                            }
                        }
                    }

                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // The email lookup runs whether or not a phone number exists. A contact
                    // without email leaves the field empty, which the save check then rejects.
                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    email = "";
                    if (emails != null) {
                        try {
                            if (emails.moveToFirst()) {
                                email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                            }
                        } finally {
                            emails.close();
                        }
                    }

                    // The form changes only when the contact row was found; an empty cursor leaves
                    // it as it was.
                    page3NameEditText.setText(name);
                    page3HandPhoneEditText.setText(handphoneNumber);
                    page3EmailEditText.setText(email);
                }
            } catch (Exception e) {
                // Any failure while reading, such as a missing column in getColumnIndexOrThrow, is
                // shown in an error dialog with the exception message, and the finally block still
                // closes the contact cursor.
                DialogUtils.showErrorDialog(PanicButtonSetupActivity.this, e.getMessage());
            } finally {
                cursor.close();
            }
        }
    }
}

/*
 * Shows today's intake: a title with the daily goal, a column of colored bars with one bar per
 * drink logged today, and the consumed and remaining volumes. The add button starts the add-drink
 * activity for a result, and onActivityResult rebuilds the view only when that request returns
 * RESULT_OK. The share and information icons open another activity and an information dialog, and
 * they do not change the data. updateUIViews reads today's rows from the thewaters table through
 * the shared database handle and redraws every view it owns.
 */
package id.co.norvarel.medapp.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.TheWaterAddDrinkActivity;
import id.co.norvarel.medapp.TheWaterShareActivity;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TheWaterTodayFragment extends Fragment {

    /**
     * Links the add-drink result to this fragment in onActivityResult.
     */
    private static final int ADD_DRINK_REQUEST_CODE = 1000;

    private TheWaterSettingsModel settings;
    private SQLiteDatabase db;

    private TextView titleTextView;
    private ImageView shareImageView;
    private Button addDrinkButton;
    private ImageView informationImageView;
    private LinearLayout personBarLinearLayout;
    private TextView currentDrinkVolumeTextView;
    private TextView leftDrinkVolumeTextView;

    public TheWaterTodayFragment() {
        // Required empty public constructor
    }

    public static TheWaterTodayFragment newInstance() {
        TheWaterTodayFragment fragment = new TheWaterTodayFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_the_water_today,
                container, false);

        // Read once per view creation; the goal in updateUIViews is derived from this settings
        // object.
        this.settings = StoreManager.getManager().getWaterSettingsCopy();
        this.db = StoreManager.getManager().getDb();

        // Map UI information to class members
        this.titleTextView = (TextView) view.findViewById(R.id.fragment_the_water_today_title_text_view);
        this.shareImageView = (ImageView) view.findViewById(R.id.fragment_the_water_today_share_image_view);
        this.addDrinkButton = (Button) view.findViewById(R.id.fragment_the_water_today_add_drink_button);
        this.informationImageView = (ImageView) view.findViewById(R.id.fragment_the_water_today_information_image_view);
        this.personBarLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_the_water_today_person_bar_linear_layout);
        this.currentDrinkVolumeTextView = (TextView) view.findViewById(R.id.fragment_the_water_today_current_drink_volume_text_view);
        this.leftDrinkVolumeTextView = (TextView) view.findViewById(R.id.fragment_the_water_today_left_drink_volume_text_view);

        // Prepare UI Events
        this.addDrinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TheWaterAddDrinkActivity.class);
                startActivityForResult(intent, ADD_DRINK_REQUEST_CODE);
            }
        });

        this.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TheWaterShareActivity.class);
                startActivity(intent);
            }
        });

        this.informationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogWrapper.Builder alertDialog;
                alertDialog = new AlertDialogWrapper.Builder(getActivity())
                        .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setView(getActivity().getLayoutInflater().inflate(R.layout.layout_the_water_information, null));

                alertDialog.show();
            }
        });

        // Bind data to UI
        this.updateUIViews();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a cancelled add, leave the views unchanged.
        if (requestCode == ADD_DRINK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            this.updateUIViews();
        }
    }

    /**
     * Runs two queries: first today's total, which fixes the bar scale, then each row to draw its
     * bar and update the running totals.
     */
    public void updateUIViews() {
        Date now = new Date();
        int age = CommonUtils.getYearsDifference(this.settings.getBirthDate(), now);
        int goal = CommonUtils.calculateGoalDrinkVolume(age, this.settings.getWeight());

        // 230 dp converted to pixels is the height that the larger of the goal and today's total
        // fills.
        int desireHeight = (int) (230 * getResources().getDisplayMetrics().density);

        // Update Views
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = sdf.format(now);

        String query = "SELECT SUM(volume) FROM thewaters WHERE created_date = ?";
        Cursor cursor = this.db.rawQuery(query, new String[] { today });

        int totalVolume = 0;
        if (cursor.moveToNext()) {
            totalVolume = cursor.getInt(0);
        }
        cursor.close();

        // Rows come newest first, so the newest drink is added as the first child of the bar
        // layout.
        query = "SELECT * FROM thewaters WHERE created_date = ? ORDER BY id DESC";
        cursor = this.db.rawQuery(query, new String[] { today });

        // Clears the old bars so that repeated updates do not stack duplicates.
        this.personBarLinearLayout.removeAllViews();

        int remainingVolume = goal;
        int currentVolume = 0;

        while(cursor.moveToNext()) {
            int volume = cursor.getInt(cursor.getColumnIndex("volume"));
            remainingVolume -= volume;
            // Remaining volume stops at 0 once the goal is passed.
            remainingVolume = remainingVolume < 0 ? 0 : remainingVolume;
            currentVolume += volume;

            // Scale each drink's bar against the larger of the goal and today's total
            int maxVolume = totalVolume > goal ? totalVolume : goal;
            // With a density of 3 the full height is 690 px; with a goal of 2000, a total of 1500
            // and a 500 ml drink, the scale is 2000 and the height is 690 / 4 = 172.5, which
            // rounds to 173 px.
            int finalHeight = Math.round(desireHeight / ((float) maxVolume / volume));

            View view = new View(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, finalHeight);
            view.setLayoutParams(layoutParams);

            String drinkType = cursor.getString(cursor.getColumnIndex("drink_type"));
            // Unknown type names keep the view's default background.
            if (drinkType.equals("water")) {
                view.setBackgroundColor(Color.parseColor("#00a3db"));
            }
            else if (drinkType.equals("coffee")) {
                view.setBackgroundColor(Color.parseColor("#7b5539"));
            }
            else if (drinkType.equals("tea")) {
                view.setBackgroundColor(Color.parseColor("#82bf40"));
            }
            else if (drinkType.equals("juice")) {
                view.setBackgroundColor(Color.parseColor("#ea8b2b"));
            }
            else if (drinkType.equals("milk")) {
                view.setBackgroundColor(Color.parseColor("#121212"));
            }
            else if (drinkType.equals("soda")) {
                view.setBackgroundColor(Color.parseColor("#222a78"));
            }
            else if (drinkType.equals("ion")) {
                view.setBackgroundColor(Color.parseColor("#b2b5b4"));
            }
            else if (drinkType.equals("other")) {
                view.setBackgroundColor(Color.parseColor("#888a8a"));
            }

            this.personBarLinearLayout.addView(view);
        }

        cursor.close();

        this.titleTextView.setText(getString(R.string.the_water_today_title, goal));
        // A positive remainder is shown with a leading minus sign; because of the clamp above, the
        // only other value shown is 0.
        if (remainingVolume > 0) {
            this.leftDrinkVolumeTextView.setText("-" + String.valueOf(remainingVolume));
        }
        else {
            this.leftDrinkVolumeTextView.setText(String.valueOf(remainingVolume));
        }
        // Equals the sum of today's rows, the same figure as totalVolume.
        this.currentDrinkVolumeTextView.setText(String.valueOf(currentVolume));
    }
}

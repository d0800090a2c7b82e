/*
 * Shows a chosen month's weeks and charts the drinks logged in one week, read from the `thewaters`
 * SQLite table. The month picked in `chooseMonthTextView` is stored as its tag. `setupWeekButtons`
 * turns that month into one button per Sunday-started week and picks which week is selected.
 * `updateUIViews` then clicks that button in code. The shared click listener highlights the button
 * and redraws both charts for that week: a daily stacked bar chart of volume against the goal, and
 * a pie chart of volume by drink type.
 */
package id.co.norvarel.medapp.fragments;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TheWaterWeeklyFragment extends Fragment {

    /**
     * Attached as the tag of each week button, so the shared click listener can learn which
     * position was pressed and which Sunday the week starts on.
     */
    public static class WeekButtonData {
        public int index;

        public Date startDate;

    }

    /**
     * Its tag holds the `Date` whose month is shown, and `setupWeekButtons` reads the month from
     * that tag. Only the year and month of that date are used.
     */
    private TextView chooseMonthTextView;

    private LinearLayout weekButtonsLinearLayout;

    private BarChart drinkVolumeBarChart;

    private PieChart drinkTypePieChart;

    /**
     * Position of the week to select. `setupWeekButtons` resets it, and the click listener updates
     * it.
     */
    private int selectedWeekButtonIndex;

    /**
     * Taken once in `onCreateView`; the daily goal in the bar chart is computed from this
     * instance's birth date and weight.
     */
    private TheWaterSettingsModel settings;

    private SQLiteDatabase db;

    public TheWaterWeeklyFragment() {
        // Required empty public constructor
    }

    public static TheWaterWeeklyFragment newInstance() {
        return new TheWaterWeeklyFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_the_water_weekly,
                container, false);

        settings = StoreManager.getManager().getWaterSettingsCopy();

        db = StoreManager.getManager().getDb();

        chooseMonthTextView = (TextView) view.findViewById(R.id.fragment_the_water_weekly_choose_month_text_view);

        weekButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_the_water_weekly_week_buttons_linear_layout);

        drinkVolumeBarChart = (BarChart) view.findViewById(R.id.fragment_the_water_weekly_drink_volume_bar_chart);

        drinkTypePieChart = (PieChart) view.findViewById(R.id.fragment_the_water_weekly_drink_type_pie_chart);

        // Strips the bar chart down to bottom day labels only: no Y labels, grid lines, legend,
        // description, highlight or zoom.
        drinkVolumeBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        drinkVolumeBarChart.getXAxis().setSpaceBetweenLabels(0);

        drinkVolumeBarChart.getXAxis().setDrawGridLines(false);

        drinkVolumeBarChart.getXAxis().setDrawLimitLinesBehindData(false);

        drinkVolumeBarChart.getXAxis().setGridColor(getResources().getColor(R.color.dark_blue, getContext().getTheme()));

        drinkVolumeBarChart.getXAxis().setTextColor(getResources().getColor(R.color.dark_blue, getContext().getTheme()));

        drinkVolumeBarChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.dark_blue, getContext().getTheme()));

        drinkVolumeBarChart.getAxisLeft().setDrawLabels(false);

        drinkVolumeBarChart.getAxisLeft().setDrawAxisLine(false);

        drinkVolumeBarChart.getAxisLeft().setDrawGridLines(false);

        drinkVolumeBarChart.getAxisLeft().setDrawTopYLabelEntry(false);

        drinkVolumeBarChart.getAxisLeft().setDrawLimitLinesBehindData(false);

        drinkVolumeBarChart.getAxisRight().setDrawLabels(false);

        drinkVolumeBarChart.getAxisRight().setDrawAxisLine(false);

        drinkVolumeBarChart.getAxisRight().setDrawGridLines(false);

        drinkVolumeBarChart.getAxisRight().setDrawTopYLabelEntry(false);

        drinkVolumeBarChart.getAxisRight().setDrawLimitLinesBehindData(false);

        drinkVolumeBarChart.getLegend().setEnabled(false);

        drinkVolumeBarChart.setDescription("");

        drinkVolumeBarChart.setDrawGridBackground(false);

        drinkVolumeBarChart.setDrawBorders(false);

        drinkVolumeBarChart.setHighlightEnabled(false);

        drinkVolumeBarChart.setDoubleTapToZoomEnabled(false);

        drinkVolumeBarChart.setPinchZoom(false);

        // With percent values on, each slice shows its share of the week's total volume rather
        // than raw millilitres.
        drinkTypePieChart.setCenterTextSize(17f);

        drinkTypePieChart.setDrawSliceText(false);

        drinkTypePieChart.setUsePercentValues(true);

        drinkTypePieChart.setDescription("");

        drinkTypePieChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

        drinkTypePieChart.setNoDataText("");

        chooseMonthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog on the month already shown, falling back to today when no tag
                // has been set.
                final Calendar calendar = Calendar.getInstance();

                if (chooseMonthTextView.getTag() != null) {
                    calendar.setTime((Date) chooseMonthTextView.getTag());
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        // The picked day is stored too, but `setupWeekButtons` moves to the 1st,
                        // so only the month and year change the result.
                        Date date = new GregorianCalendar(year, month, day).getTime();

                        chooseMonthTextView.setTag(date);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);

                        chooseMonthTextView.setText(dateFormat.format(date));

                        // The buttons must be rebuilt before `updateUIViews`, because that method
                        // clicks the child at `selectedWeekButtonIndex` of the new button row.
                        setupWeekButtons();

                        updateUIViews();

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) {

                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        // Hide the day spinner so only month and year can be picked
                        int day = getContext().getResources().getIdentifier("android:id/day", null, null);

                        // `getIdentifier` returns 0 when no such id exists. In that case, or if
                        // the view is not found, the day spinner stays visible.
                        if (day != 0) {

                            View dayPicker = findViewById(day);

                            if (dayPicker != null) {

                                dayPicker.setVisibility(View.GONE);
                            }
                        }

                    }
                };

                datePickerDialog.show();

            }
        });

        // The first display uses the current date and time as the tag, so the month shown is the
        // current one.
        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);

        chooseMonthTextView.setText(dateFormat.format(date));

        chooseMonthTextView.setTag(date);

        setupWeekButtons();

        updateUIViews();

        return view;
    }

    public void updateUIViews() {

        // The bounds check skips the click if the index is past the buttons present.
        // `performClick` runs the same listener a tap would, so the highlight and both charts
        // update through one path.
        if (selectedWeekButtonIndex < weekButtonsLinearLayout.getChildCount()) {

            Button selectedWeekButton = (Button) weekButtonsLinearLayout.getChildAt(selectedWeekButtonIndex).findViewById(R.id.layout_the_water_week_button);

            selectedWeekButton.performClick();

        }
    }
    /**
     * Shared by every week button. All buttons are reset to the light background before the
     * pressed one is darkened, so exactly one appears selected.
     */
    private View.OnClickListener weekButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            for (int i = 0; i < weekButtonsLinearLayout.getChildCount(); i++) {

                ((Button) weekButtonsLinearLayout.getChildAt(i).findViewById(R.id.layout_the_water_week_button)).
                        setBackgroundResource(R.drawable.light_blue_solid_circle);

            }

            ((Button) v).setBackgroundResource(R.drawable.dark_blue_solid_circle);

            // The tag is set in `setupWeekButtons`; a view without a `WeekButtonData` tag would
            // fail this cast.
            WeekButtonData data = (WeekButtonData) v.getTag();

            selectedWeekButtonIndex = data.index;

            updateDrinkVolumeChart(data.startDate);

            updateDrinkTypeChart(data.startDate);

        }
    };

    /**
     * Rebuilds the week buttons for the tag's month and resets the selection to the first week. It
     * then moves the selection to whichever week contains the present moment, if any.
     */
    public void setupWeekButtons() {

        int weekIndex = 0;

        selectedWeekButtonIndex = 0;

        Date date = (Date) chooseMonthTextView.getTag();

        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(date);

        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // `targetCalendar` is the 1st of the following month. Weeks are generated while their
        // Sunday falls before it.
        calendar.add(Calendar.MONTH, 1);

        int targetMonth = calendar.get(Calendar.MONTH);

        int targetYear = calendar.get(Calendar.YEAR);

        GregorianCalendar targetCalendar = new GregorianCalendar(targetYear, targetMonth, 1);

        // Back to the 1st of the chosen month. The time of day is kept from the tag date, which is
        // midnight after a pick and the launch time on first display.
        calendar.add(Calendar.MONTH, -1);

        // Weeks start on Sunday
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {

            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Old buttons are removed only after the start date is computed, so the row holds only the
        // new month's weeks.
        weekButtonsLinearLayout.removeAllViews();

        // Example: for a 31-day month whose 1st is a Wednesday, the start moves back three days.
        // Weeks then begin on days −2, 5, 12, 19 and 26. Day 33 is not before the next month's 1st
        // (day 32), so five buttons W1–W5 are made.
        while (calendar.before(targetCalendar)) {

            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_the_water_week_button, null);

            Button weekButton = (Button) view.findViewById(R.id.layout_the_water_week_button);

            weekButton.setText("W" + (weekIndex + 1));

            Date startDate = calendar.getTime();

            WeekButtonData data = new WeekButtonData();

            data.index = weekIndex;

            data.startDate = startDate;

            weekButton.setTag(data);

            // After this step `calendar` holds the next week's Sunday. That date is both this
            // week's exclusive end and the next loop start.
            calendar.add(Calendar.DAY_OF_MONTH, 7);

            Date endDate = calendar.getTime();

            // True for at most one week, since the windows are adjacent and do not overlap. If the
            // chosen month is not the current one, W1 stays selected.
            if (System.currentTimeMillis() >= startDate.getTime() && System.currentTimeMillis() < endDate.getTime()) {

                selectedWeekButtonIndex = weekIndex;
            }

            weekButton.setOnClickListener(weekButtonOnClickListener);

            weekButtonsLinearLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            weekIndex++;
        }
    }

    /**
     * Builds seven stacked bars, one per day, with a separate `SUM` query per date string. The
     * loop stops once the next day is a Sunday, so a Sunday start gives x = 0..6, matching the
     * Sun–Sat labels.
     */
    public void updateDrinkVolumeChart(Date startDate) {

        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(startDate);

        SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();

        // Age is measured up to today, not up to the charted week, so past weeks use the current
        // goal.
        int age = CommonUtils.getYearsDifference(settings.getBirthDate(), new Date());

        int maxData = CommonUtils.calculateGoalDrinkVolume(age, settings.getWeight());

        for (int xVal = 0; ; xVal++) {

            String dateString = databaseDateFormat.format(calendar.getTime());

            int drinkVolume = 0;

            // `created_date` is compared as a `yyyy-MM-dd` string, so only rows stored in that
            // exact format match.
            Cursor cursor = db.rawQuery("SELECT SUM(volume) FROM thewaters WHERE created_date = ?",
                    new String[]{dateString});

            if (cursor.moveToNext()) {

                drinkVolume = cursor.getInt(0);
            }

            cursor.close();

            // Clamping keeps every bar's total equal to the goal. Example: with a 2000 ml goal,
            // 2500 ml becomes [2000, 0] and 1500 ml becomes [1500, 500].
            if (drinkVolume > maxData) {

                drinkVolume = maxData;
            }

            // Stacked bar: consumed volume and the remainder up to the daily goal
            barEntries.add(new BarEntry(new float[]{drinkVolume, maxData - drinkVolume}, xVal));

            calendar.add(Calendar.DAY_OF_MONTH, 1);

            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

                break;
            }
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "# of ml");

        // The colors apply by stack position: dark blue for the volume drunk, light blue for the
        // rest up to the goal.
        barDataSet.setColors(new int[]{getResources().getColor(R.color.dark_blue, getContext().getTheme()),
                getResources().getColor(R.color.light_blue, getContext().getTheme())});

        barDataSet.setDrawValues(false);

        barDataSet.setHighlightEnabled(false);

        ArrayList<String> labels = new ArrayList<String>();

        labels.add(getString(R.string.the_water_sun));

        labels.add(getString(R.string.the_water_mon));

        labels.add(getString(R.string.the_water_tue));

        labels.add(getString(R.string.the_water_wed));

        labels.add(getString(R.string.the_water_thu));

        labels.add(getString(R.string.the_water_fri));

        labels.add(getString(R.string.the_water_sat));

        BarData barData = new BarData(labels, barDataSet);

        drinkVolumeBarChart.setData(barData);

        drinkVolumeBarChart.invalidate();

        drinkVolumeBarChart.animateY(1000, Easing.EasingOption.EaseOutBack);

    }

    /**
     * Sums volume per drink type from the start date through the next Saturday, inclusive, and
     * draws each type as a pie slice.
     */
    public void updateDrinkTypeChart(Date startDate) {

        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(startDate);

        // This first step before the loop makes the end the next Saturday after the start. For a
        // Sunday start that is six days later, so `BETWEEN` covers Sunday through Saturday.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Date endDate = calendar.getTime();

        SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // `GROUP BY drink_type` returns one row per type. `total_volume` is that type's sum, and
        // `drink_type` is the group key. No matching rows gives an empty pie, and the no-data text
        // is blank.
        Cursor cursor = db.rawQuery("SELECT *, SUM(volume) AS total_volume FROM thewaters WHERE created_date BETWEEN DATE(?) AND DATE(?) GROUP BY drink_type ",
                new String[]{databaseDateFormat.format(startDate), databaseDateFormat.format(endDate)});

        ArrayList<Entry> entries = new ArrayList<Entry>();

        ArrayList<Integer> colors = new ArrayList<Integer>();

        ArrayList<String> labels = new ArrayList<String>();

        int xVal = 0;

        while (cursor.moveToNext()) {

            int totalVolume = cursor.getInt(cursor.getColumnIndex("total_volume"));

            String drinkType = cursor.getString(cursor.getColumnIndex("drink_type"));

            // Entry x indices run 0, 1, 2…, in the same order as the label and color appended
            // below, so position i in each list describes the same slice.
            entries.add(new Entry(totalVolume, xVal++));

            // Each type string maps to a localized label and a fixed slice color.
            if (drinkType.equals("water")) {

                labels.add(getString(R.string.the_water_add_drink_water_text));

                colors.add(Color.parseColor("#00a3db"));

            } else if (drinkType.equals("coffee")) {

                labels.add(getString(R.string.the_water_add_drink_coffee_text));

                colors.add(Color.parseColor("#7b5539"));

            } else if (drinkType.equals("tea")) {

                labels.add(getString(R.string.the_water_add_drink_tea_text));

                colors.add(Color.parseColor("#82bf40"));

            } else if (drinkType.equals("juice")) {

                labels.add(getString(R.string.the_water_add_drink_juice_text));

                colors.add(Color.parseColor("#ea8b2b"));

            } else if (drinkType.equals("milk")) {

                labels.add(getString(R.string.the_water_add_drink_milk_text));

                colors.add(Color.parseColor("#121212"));

            } else if (drinkType.equals("soda")) {

                labels.add(getString(R.string.the_water_add_drink_soda_text));

                colors.add(Color.parseColor("#222a78"));

            } else if (drinkType.equals("ion")) {

                labels.add(getString(R.string.the_water_add_drink_ion_text));

                colors.add(Color.parseColor("#b2b5b4"));

            } else if (drinkType.equals("other")) {

                labels.add(getString(R.string.the_water_add_drink_other_text));

                colors.add(Color.parseColor("#888a8a"));

            }
        }

        cursor.close();

        PieDataSet pieDataSet = new PieDataSet(entries, "");

        pieDataSet.setSliceSpace(3f);

        pieDataSet.setSelectionShift(5f);

        pieDataSet.setColors(colors);

        pieDataSet.setValueTextColor(Color.WHITE);

        pieDataSet.setValueTextSize(13f);

        pieDataSet.setDrawValues(true);

        PieData pieData = new PieData(labels, pieDataSet);

        // `PercentFormatter` appends a percent sign to the values that percent mode already
        // computed.
        pieData.setValueFormatter(new PercentFormatter());

        drinkTypePieChart.setData(pieData);

        drinkTypePieChart.invalidate();

        drinkTypePieChart.animateY(1000, Easing.EasingOption.EaseOutBack);

    }

}

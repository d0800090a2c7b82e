/*
 * Shows drinking statistics for one chosen month as two charts: a stacked bar for each day that
 * compares the logged volume with the daily goal, and a pie chart of the month's volume split by
 * drink type. The selected month is stored as a Date in the month text view's tag. onCreateView
 * sets that tag to today, and the date picker's callback replaces it and then calls updateUIViews.
 * updateUIViews rebuilds both charts from the thewaters table through the shared database handle.
 * Both chart updates cast and read that tag, so it must be set before either one runs.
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
import android.widget.DatePicker;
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

public class TheWaterMonthlyFragment extends Fragment {

    private SQLiteDatabase db;
    /**
     * Fetched once in onCreateView; its birth date and weight set the daily goal that every bar in
     * the month chart is measured against.
     */
    private TheWaterSettingsModel settings;

    /**
     * Its tag holds the selected Date, and both chart updates read it to pick the month.
     */
    private TextView chooseMonthTextView;
    private BarChart drinkVolumeBarChart;
    private PieChart drinkTypePieChart;

    public TheWaterMonthlyFragment() {
        // Required empty public constructor
    }

    public static TheWaterMonthlyFragment newInstance() {
        TheWaterMonthlyFragment fragment = new TheWaterMonthlyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_the_water_monthly,
                container, false);

        // Both fields must be set before the chart configuration below and before the closing call
        // to updateUIViews, which queries db.
        this.settings = StoreManager.getManager().getWaterSettingsCopy();
        this.db = StoreManager.getManager().getDb();

        // Map UI information to class members
        this.chooseMonthTextView = (TextView) view.findViewById(R.id.fragment_the_water_monthly_choose_month_text_view);
        this.drinkVolumeBarChart = (BarChart) view.findViewById(R.id.fragment_the_water_monthly_drink_volume_bar_chart);
        this.drinkTypePieChart = (PieChart) view.findViewById(R.id.fragment_the_water_monthly_drink_type_pie_chart);

        // Labels sit under the bars and are drawn with no extra spacing, so each day number can
        // appear; grid and limit lines are turned off.
        this.drinkVolumeBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        this.drinkVolumeBarChart.getXAxis().setSpaceBetweenLabels(0);
        this.drinkVolumeBarChart.getXAxis().setDrawGridLines(false);
        this.drinkVolumeBarChart.getXAxis().setDrawLimitLinesBehindData(false);
        this.drinkVolumeBarChart.getXAxis().setGridColor(getResources().getColor(R.color.dark_blue, getContext().getTheme()));
        this.drinkVolumeBarChart.getXAxis().setTextColor(getResources().getColor(R.color.dark_blue, getContext().getTheme()));
        this.drinkVolumeBarChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.dark_blue, getContext().getTheme()));

        // Both y axes are hidden because each bar's full height always equals the goal, so only
        // the split within a bar matters.
        this.drinkVolumeBarChart.getAxisLeft().setDrawLabels(false);
        this.drinkVolumeBarChart.getAxisLeft().setDrawAxisLine(false);
        this.drinkVolumeBarChart.getAxisLeft().setDrawGridLines(false);
        this.drinkVolumeBarChart.getAxisLeft().setDrawTopYLabelEntry(false);
        this.drinkVolumeBarChart.getAxisLeft().setDrawLimitLinesBehindData(false);

        this.drinkVolumeBarChart.getAxisRight().setDrawLabels(false);
        this.drinkVolumeBarChart.getAxisRight().setDrawAxisLine(false);
        this.drinkVolumeBarChart.getAxisRight().setDrawGridLines(false);
        this.drinkVolumeBarChart.getAxisRight().setDrawTopYLabelEntry(false);
        this.drinkVolumeBarChart.getAxisRight().setDrawLimitLinesBehindData(false);

        this.drinkVolumeBarChart.getLegend().setEnabled(false);
        this.drinkVolumeBarChart.setDescription("");
        this.drinkVolumeBarChart.setDrawGridBackground(false);
        this.drinkVolumeBarChart.setDrawBorders(false);
        // Highlighting and zooming are turned off, so the chart is display-only.
        this.drinkVolumeBarChart.setHighlightEnabled(false);
        this.drinkVolumeBarChart.setDoubleTapToZoomEnabled(false);
        this.drinkVolumeBarChart.setPinchZoom(false);

        // Slices show percentages instead of text, and the legend to the right carries the drink
        // names.
        this.drinkTypePieChart.setDrawSliceText(false);
        this.drinkTypePieChart.setUsePercentValues(true);
        this.drinkTypePieChart.setDescription("");
        this.drinkTypePieChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        // An empty no-data text leaves the pie blank for a month with no records.
        this.drinkTypePieChart.setNoDataText("");

        this.chooseMonthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the currently selected date; the fallback to now covers a
                // tag that is still null.
                final Calendar calendar = Calendar.getInstance();
                if (chooseMonthTextView.getTag() != null) {
                    calendar.setTime((Date) chooseMonthTextView.getTag());
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The day is kept, but both chart updates move to day 1 and use only the
                        // year and month.
                        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
                        Date selectedDate = calendar.getTime();
                        chooseMonthTextView.setTag(selectedDate);

                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
                        chooseMonthTextView.setText(sdf.format(selectedDate));
                        // Rebuilds both charts for the newly chosen month.
                        updateUIViews();
                    }
                }, year, month, day) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        // Hide the day picker so only month and year can be chosen
                        int day_id = getContext().getResources().getIdentifier("android:id/day", null, null);
                        if (day_id != 0){
                            View mDayPickerView = findViewById(day_id);
                            if (mDayPickerView != null) {
                                mDayPickerView.setVisibility(View.GONE);
                            }
                        }
                    }
                };

                dialog.show();
            }
        });

        // The tag must be set before the updateUIViews call below, because both chart updates cast
        // it to a Date.
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
        this.chooseMonthTextView.setText(sdf.format(today));
        this.chooseMonthTextView.setTag(today);

        // Bind data to UI
        this.updateUIViews();

        return view;
    }

    public void updateUIViews() {
        this.updateDrinkVolumeChart();
        this.updateDrinkTypeChart();
    }

    /**
     * Builds one stacked bar per day of the selected month: the lower segment is that day's logged
     * volume capped at the goal, and the upper segment is the rest of the goal, so every bar adds
     * up to the goal.
     */
    public void updateDrinkVolumeChart() {
        Date selectedDate = (Date) this.chooseMonthTextView.getTag();

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(selectedDate);
        // Starts from the first day; the loop then steps forward one day at a time.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // The real length of the chosen month, for example 29 for February in a leap year, ends
        // the loop.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        ArrayList<String> labels = new ArrayList<String>();

        Date now = new Date();
        // Age is measured up to today, not up to the month being viewed, and the same goal is
        // applied to every day in it.
        int age = CommonUtils.getYearsDifference(this.settings.getBirthDate(), now);
        int goalDrinkVolume = CommonUtils.calculateGoalDrinkVolume(age, this.settings.getWeight());

        boolean lastDayReached = false;
        int index = 0;
        // The flag is set before the day is processed, so the last day still gets a bar; a 30-day
        // month runs 30 times with indexes 0 to 29.
        while (!lastDayReached) {
            if (calendar.get(Calendar.DAY_OF_MONTH) == lastDay) {
                lastDayReached = true;
            }

            Date date = calendar.getTime();
            String formattedDate = sdf.format(date);
            String query = "SELECT SUM(volume) FROM thewaters WHERE created_date = ?";
            // Runs one query per day; created_date is matched as an exact yyyy-MM-dd string.
            Cursor cursor = this.db.rawQuery(query, new String[] { formattedDate });

            int todayDrinkVolume = 0;
            // SUM returns a single NULL row for a day with no records, which getInt reads as 0, so
            // empty days show only the remaining-goal segment.
            if (cursor.moveToNext()) {
                todayDrinkVolume = cursor.getInt(0);
            }
            cursor.close();

            // With a goal of 2000 and a logged 2500, the bar becomes 2000 logged and 0 remaining.
            if (todayDrinkVolume > goalDrinkVolume) {
                todayDrinkVolume = goalDrinkVolume;
            }

            // With a goal of 2000 and a logged 800, the two segments are 800 and 1200.
            int todayDrinkOtherVolume = goalDrinkVolume - todayDrinkVolume;
            float values[] = new float[] { todayDrinkVolume, todayDrinkOtherVolume };
            entries.add(new BarEntry(values, index));

            index++;
            // The label is taken before the calendar advances, so it names the same day as the
            // entry just added.
            labels.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        BarDataSet set = new BarDataSet(entries, "# of ml");
        // Stack colors follow the order of the values: dark blue for the logged volume, light blue
        // for the remainder.
        int colors[] = new int[] { getResources().getColor(R.color.dark_blue, getContext().getTheme()),
                                   getResources().getColor(R.color.light_blue, getContext().getTheme()) };
        set.setColors(colors);
        set.setDrawValues(false);
        set.setHighlightEnabled(false);

        BarData data = new BarData(labels, set);
        this.drinkVolumeBarChart.setData(data);

        this.drinkVolumeBarChart.invalidate();
        // Data is assigned before the animation starts, so the animation plays the new bars.
        this.drinkVolumeBarChart.animateY(1000, Easing.EasingOption.EaseOutBack);
    }

    /**
     * Sums the selected month's volume for each drink_type and shows each type's share of the
     * month's total as a pie slice.
     */
    public void updateDrinkTypeChart() {
        Date selectedDate = (Date) this.chooseMonthTextView.getTag();

        // Calculate start date and end date
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(selectedDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date startDate = calendar.getTime();

        // The last day of the month; BETWEEN includes both ends, so records on the first and the
        // last day are counted.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // GROUP BY drink_type returns one row per type, and total_volume holds that type's summed
        // volume for the month.
        String query = "SELECT *, SUM(volume) AS total_volume FROM thewaters WHERE created_date BETWEEN DATE(?) AND DATE(?) GROUP BY drink_type ";

        Cursor cursor = this.db.rawQuery(query, new String[] { sdf.format(startDate), sdf.format(endDate) });

        int index = 0;
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        ArrayList<String> labels = new ArrayList<String>();

        while(cursor.moveToNext()) {
            int volume = cursor.getInt(cursor.getColumnIndex("total_volume"));
            String drinkType = cursor.getString(cursor.getColumnIndex("drink_type"));

            // The x index follows the row order of the grouped result.
            entries.add(new Entry(volume, index));
            index++;

            // Each recognized type name gets a localized label and a fixed color; the today view
            // uses the same colors for its bars.
            if (drinkType.equals("water")) {
                labels.add(getString(R.string.the_water_add_drink_water_text));
                colors.add(Color.parseColor("#00a3db"));
            }
            else if (drinkType.equals("coffee")) {
                labels.add(getString(R.string.the_water_add_drink_coffee_text));
                colors.add(Color.parseColor("#7b5539"));
            }
            else if (drinkType.equals("tea")) {
                labels.add(getString(R.string.the_water_add_drink_tea_text));
                colors.add(Color.parseColor("#82bf40"));
            }
            else if (drinkType.equals("juice")) {
                labels.add(getString(R.string.the_water_add_drink_juice_text));
                colors.add(Color.parseColor("#ea8b2b"));
            }
            else if (drinkType.equals("milk")) {
                labels.add(getString(R.string.the_water_add_drink_milk_text));
                colors.add(Color.parseColor("#121212"));
            }
            else if (drinkType.equals("soda")) {
                labels.add(getString(R.string.the_water_add_drink_soda_text));
                colors.add(Color.parseColor("#222a78"));
            }
            else if (drinkType.equals("ion")) {
                labels.add(getString(R.string.the_water_add_drink_ion_text));
                colors.add(Color.parseColor("#b2b5b4"));
            }
            else if (drinkType.equals("other")) {
                labels.add(getString(R.string.the_water_add_drink_other_text));
                colors.add(Color.parseColor("#888a8a"));
            }
        }
        cursor.close();

        PieDataSet set = new PieDataSet(entries, "");
        set.setSliceSpace(3);
        set.setSelectionShift(5);
        set.setColors(colors);
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(13);
        set.setDrawValues(true);

        PieData data = new PieData(labels, set);
        // With percent values on, a month of 1500 water and 500 coffee shows 75% and 25%.
        data.setValueFormatter(new PercentFormatter());

        this.drinkTypePieChart.setData(data);
        this.drinkTypePieChart.invalidate();
        this.drinkTypePieChart.animateY(1000, Easing.EasingOption.EaseOutBack);
    }
}

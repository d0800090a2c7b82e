/*
 * Shows, for a chosen month, the emoticon recorded most often in the healthytimes table, first for
 * the whole month and then for each Sunday-to-Saturday week that touches it. The chosen month is
 * held as a Date in the tag of the month text view: onCreate sets it to the first of the current
 * month, the date picker replaces it, and readTrends reads it back, clears the list and adds a row
 * for each query that returns data. Stored emoticon numbers become models by setting the
 * EmoticonManager's index and then reading its current emoticon.
 */
package id.co.norvarel.medapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.EmoticonManager;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HealthyTimeTrendsActivity extends AppCompatActivity
{
    /**
     * Its tag holds the selected Date that readTrends works on; its text shows that month.
     */
    private TextView chooseMonthTextView;
    private LinearLayout trendsLinearLayout;

    /**
     * Used as a lookup: readTrends sets its index to a stored emoticon value and then reads the
     * matching model.
     */
    private EmoticonManager emoticonManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_healthy_time);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_healthy_time_trends);

        this.emoticonManager = new EmoticonManager(this);

        this.chooseMonthTextView = findViewById(R.id.activity_healthy_time_trends_choose_month_text_view);
        this.trendsLinearLayout = findViewById(R.id.activity_healthy_time_trends_linear_layout);

        GregorianCalendar currentMonth = new GregorianCalendar();

        currentMonth.setTime(new Date());
        // Day 1 of today's month; readTrends uses only the month and year of this date.
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);

        this.chooseMonthTextView.setTag(currentMonth.getTime());
        this.chooseMonthTextView.setText(CommonUtils.formatDisplayMonth(currentMonth.getTime()));
        this.chooseMonthTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar calendar = Calendar.getInstance();

                // The picker opens on the stored date, or on today if no tag is set.
                if (chooseMonthTextView.getTag() != null)
                    calendar.setTime((Date) chooseMonthTextView.getTag());

                DatePickerDialog datePickerDialog = new DatePickerDialog(HealthyTimeTrendsActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
                        Date date = calendar.getTime();

                        chooseMonthTextView.setTag(date);
                        chooseMonthTextView.setText(CommonUtils.formatDisplayMonth(date));
                        readTrends();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                {
                    /**
                     * Hides the day field so only the month and year can be picked.
                     */
                    @Override
                    protected void onCreate(Bundle savedInstanceState)
                    {
                        super.onCreate(savedInstanceState);

                        // The platform's day field is looked up by its resource name;
                        // getIdentifier gives 0 when there is none, and in picker styles without
                        // that view the day stays visible.
                        int daySpinnerId = getContext().getResources().getIdentifier("android:id/day", null, null);

                        if (daySpinnerId != 0)
                        {
                            View daySpinner = findViewById(daySpinnerId);

                            if (daySpinner != null)
                                daySpinner.setVisibility(View.GONE);
                        }
                    }
                };

                datePickerDialog.show();
            }
        });

        this.readTrends();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list for the tagged month: one overview row from a month-wide query, then one
     * row per week from a query bounded by that week's first and last dates. Each query keeps only
     * its top emoticon, and a row is added only when a query returns one.
     */
    public void readTrends()
    {
        Date date = (Date) this.chooseMonthTextView.getTag();

        if (date == null)
            return;

        // Clears the previous month's rows, so a new pick replaces the list instead of adding to
        // it.
        this.trendsLinearLayout.removeAllViews();

        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(date);

        // Calendar.MONTH is 0-based while SQLite's %m is 1-based and zero-padded. For example,
        // March gives 2, which becomes "03"; %Y gives a four-digit year to match yearNumber.
        // Locale.US keeps the digits ASCII whatever the device locale, as strftime gives them.
        String monthNumber = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
        String yearNumber = String.valueOf(calendar.get(Calendar.YEAR));
        SQLiteDatabase db = StoreManager.getManager().getDb();
        Cursor cursor;

        // Overview.
        cursor = db.rawQuery("SELECT emoticon, COUNT(*) AS emoticon_count FROM healthytimes WHERE strftime('%m', created_date) = ? AND strftime('%Y', created_date) = ? GROUP BY emoticon ORDER BY emoticon_count DESC, emoticon ASC LIMIT 1", new String[] { monthNumber, yearNumber });

        // The month query groups the month's entries by emoticon and keeps the largest group,
        // breaking ties with the lower emoticon value; a month with no entries returns no row and
        // gets no overview.
        if (cursor.moveToNext())
        {
            this.emoticonManager.setIndex(cursor.getInt(cursor.getColumnIndex("emoticon")));

            HealthyTimeEmoticonModel emoticon = this.emoticonManager.getCurrentEmoticon();
            // Inflated without a parent, so the item's root layout parameters are not applied when
            // it is added.
            View view = getLayoutInflater().inflate(R.layout.li_healthy_time_trends_overview, null);
            ImageView emoticonImageView = view.findViewById(R.id.li_healthy_time_trends_overview_emoticon_image_view);
            TextView emoticonDescriptionTextView = view.findViewById(R.id.li_healthy_time_trends_overview_emoticon_description_text_view);
            ImageView infoImageView = view.findViewById(R.id.li_healthy_time_trends_overview_info_image_view);

            emoticonImageView.setImageResource(emoticon.getImageResId());
            emoticonDescriptionTextView.setText(emoticon.getDescription());
            infoImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The info icon opens a dialog showing a fixed information layout with a
                    // single OK button.
                    new AlertDialog.Builder(HealthyTimeTrendsActivity.this)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .setView(getLayoutInflater().inflate(R.layout.layout_healthy_time_information, null))
                            .show();
                }
            });

            this.trendsLinearLayout.addView(view);
        }

        cursor.close();

        // Weeks.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The month's first day; toCalendar is its last, taken from getActualMaximum, so a 30-day
        // month ends on day 30.
        GregorianCalendar fromCalendar = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        GregorianCalendar toCalendar = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        /*
         * Ensure that the from date is Sunday (first day of week).
         */
        while (fromCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
            fromCalendar.add(Calendar.DAY_OF_MONTH, -1);

        // Counts every week walked, including weeks with no entries, so labels keep their place:
        // if the second week has none, the next row reads week 3.
        int weekNumber = 0;

        // Walks weeks while their Sunday is on or before the month's last day. For a 31-day month
        // starting on a Wednesday, the first Sunday is three days before the 1st and weeks start
        // on days -2, 5, 12, 19 and 26; the next start, day 33, ends the loop, so the first and
        // last weeks reach into the adjacent months.
        while (!fromCalendar.after(toCalendar))
        {
            Date fromDate = fromCalendar.getTime();

            // Moves to the Saturday six days on to give the week's last date; the extra day at the
            // loop's end then brings it to the next Sunday.
            fromCalendar.add(Calendar.DAY_OF_MONTH, 6);

            Date toDate = fromCalendar.getTime();

            // Both bounds are formatted as yyyy-MM-dd text with US digits and passed through
            // SQLite's DATE(); emoticons are ranked the same way as in the monthly query.
            cursor = db.rawQuery("SELECT emoticon, COUNT(*) AS emoticon_count FROM healthytimes WHERE created_date BETWEEN DATE(?) AND DATE(?) GROUP BY emoticon ORDER BY emoticon_count DESC, emoticon ASC LIMIT 1", new String[]{simpleDateFormat.format(fromDate), simpleDateFormat.format(toDate)});

            if (cursor.moveToNext())
            {
                this.emoticonManager.setIndex(cursor.getInt(cursor.getColumnIndex("emoticon")));

                HealthyTimeEmoticonModel emoticon = this.emoticonManager.getCurrentEmoticon();
                // Inflated against the list without attaching it, so the item gets layout
                // parameters suited to the list; addView attaches it below.
                View view = getLayoutInflater().inflate(R.layout.li_healthy_time_trends_week, this.trendsLinearLayout, false);
                ImageView emoticonImageView = view.findViewById(R.id.li_healthy_time_trends_week_emoticon_image_view);
                TextView emoticonDescriptionTextView = view.findViewById(R.id.li_healthy_time_trends_week_emoticon_description_text_view);
                TextView dateTextView = view.findViewById(R.id.li_healthy_time_trends_week_date_text_view);

                emoticonImageView.setImageResource(emoticon.getSmallImageResId());
                emoticonDescriptionTextView.setText(emoticon.getDescription());
                // The label shows the 1-based week number and the week's first and last dates.
                dateTextView.setText(getString(R.string.healthy_time_week_number_text, weekNumber + 1, CommonUtils.formatDisplayDate(fromDate), CommonUtils.formatDisplayDate(toDate)));

                this.trendsLinearLayout.addView(view);
            }

            cursor.close();

            /*
             * Go to next week's Sunday.
             */
            fromCalendar.add(Calendar.DAY_OF_MONTH, 1);
            weekNumber++;
        }
    }
}

/*
 * Shows the emoticon recorded most often in the healthytimes table during the current calendar
 * month, and offers an information dialog, sharing, and navigation to the history and trends
 * screens. onCreateView gets the shared database, looks up the views and wires the click handlers,
 * then calls updateUIViews. updateUIViews queries the month's rows and passes the winning index to
 * emoticonManager before drawing it. The share handler reads the same emoticonManager, so it sends
 * whatever updateUIViews last selected, or the manager's starting emoticon when the month has no
 * rows.
 */
package id.co.norvarel.medapp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;

import id.co.norvarel.medapp.HealthyTimeHistoryActivity;
import id.co.norvarel.medapp.HealthyTimeShareActivity;
import id.co.norvarel.medapp.HealthyTimeTrendsActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.EmoticonManager;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HealthyTimeMonthlyFragment extends Fragment {

    private SQLiteDatabase db;
    /**
     * Holds the selection that updateUIViews sets and the share handler serializes; a new instance
     * is created on each onCreateView.
     */
    private EmoticonManager emoticonManager;

    private ImageView emoticonImageView;
    private ImageView informationImageView;
    private ImageView shareImageView;
    private TextView emoticonDescriptionTextView;
    private RelativeLayout historyRelativeLayout;
    private RelativeLayout trendsRelativeLayout;

    public static HealthyTimeMonthlyFragment newInstance() {
        HealthyTimeMonthlyFragment fragment = new HealthyTimeMonthlyFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthy_time_monthly, container, false);

        // db comes from the StoreManager singleton and must be assigned before updateUIViews runs
        // at the end of this method.
        db = StoreManager.getManager().getDb();
        emoticonManager = new EmoticonManager(getActivity());
        emoticonImageView = (ImageView) view.findViewById(R.id.fragment_monthly_emoticon_image_view);
        emoticonDescriptionTextView = (TextView) view.findViewById(R.id.fragment_monthly_emoticon_description_text_view);
        informationImageView = (ImageView) view.findViewById(R.id.fragment_monthly_information_image_view);
        shareImageView = (ImageView) view.findViewById(R.id.fragment_monthly_share_button_image_view);
        historyRelativeLayout = (RelativeLayout) view.findViewById(R.id.fragment_monthly_history_relative_layout);
        trendsRelativeLayout = (RelativeLayout) view.findViewById(R.id.fragment_monthly_trends_relative_layout);

        informationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogWrapper.Builder dialogBuilder = new AlertDialogWrapper.Builder(getActivity())
                        .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setView(getActivity().getLayoutInflater().inflate(R.layout.layout_healthy_time_information, null));
                dialogBuilder.show();
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = StoreManager.getManager().getGson();
                Intent intent = new Intent(getActivity(), HealthyTimeShareActivity.class);
                // The current model is serialized as JSON with the shared Gson instance, and the
                // time extra carries the localized this-month title as the share label.
                intent.putExtra("emoticon", gson.toJson(emoticonManager.getCurrentEmoticon()));
                intent.putExtra("time", getString(R.string.healthy_time_this_month_title));
                startActivity(intent);
            }
        });

        historyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HealthyTimeHistoryActivity.class);
                startActivity(intent);
            }
        });

        trendsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HealthyTimeTrendsActivity.class);
                startActivity(intent);
            }
        });

        // Runs last because it writes into db-backed data and the views assigned above.
        updateUIViews();

        return view;
    }

    /**
     * Builds an inclusive range from the first to the last day of the current month and picks the
     * most frequent emoticon in it. It is public so callers can refresh, but db and the views are
     * only set once onCreateView has run.
     */
    public void updateUIViews() {
        Calendar calendar = new GregorianCalendar();
        // set date to 1st of month
        calendar.setTime(new Date());
        // Only the date part matters; the time of day left on the calendar is dropped when it is
        // formatted as yyyy-MM-dd.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDate = calendar.getTime();
        // set date to last of month
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDate = calendar.getTime();

        // Locale.US keeps the digits ASCII, so the strings match the yyyy-MM-dd text that the
        // today fragment stores in created_date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // BETWEEN includes both ends. Rows are grouped per emoticon index and sorted by count
        // descending, ties go to the lower index, and LIMIT 1 keeps the winner; for example,
        // counts of 4 for index 3, 4 for index 1 and 2 for index 5 yield index 1.
        Cursor cursor = db.rawQuery(
                "SELECT emoticon, COUNT(*) AS emoticon_count FROM healthytimes " +
                        "WHERE created_date BETWEEN DATE(?) AND DATE(?) " +
                        "GROUP BY emoticon " +
                        "ORDER BY emoticon_count DESC, emoticon ASC " +
                        "LIMIT 1",
                new String[] { dateFormat.format(firstDate), dateFormat.format(lastDate) }
        );
        // A month with no rows returns no row, which leaves the views and emoticonManager as they
        // were.
        if (cursor.moveToNext()) {
            int index = cursor.getInt(cursor.getColumnIndex("emoticon"));
            emoticonManager.setIndex(index);
            HealthyTimeEmoticonModel emoticon = emoticonManager.getCurrentEmoticon();
            emoticonImageView.setImageResource(emoticon.getImageResId());
            emoticonDescriptionTextView.setText(emoticon.getDescription());
        }
        cursor.close();
    }

}

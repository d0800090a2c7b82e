/*
 * Shows the emoticon recorded most often in the healthytimes table during the current
 * Sunday-to-Saturday week, with an information dialog and sharing. onCreateView gets the shared
 * database, binds the views and handlers, then calls updateUIViews, which sets emoticonManager
 * from the query result and redraws. Sharing sends the manager's current emoticon: the week's top
 * one, or the manager's starting emoticon when the week has no rows.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;

import id.co.norvarel.medapp.HealthyTimeShareActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.EmoticonManager;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HealthyTimeWeeklyFragment extends Fragment {

    private SQLiteDatabase db;
    /**
     * Set only by updateUIViews and read by the share handler.
     */
    private EmoticonManager emoticonManager;

    private ImageView emoticonImageView;
    private ImageView informationImageView;
    private ImageView shareImageView;
    private TextView emoticonDescriptionTextView;

    public static HealthyTimeWeeklyFragment newInstance() {
        HealthyTimeWeeklyFragment fragment = new HealthyTimeWeeklyFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthy_time_weekly, container, false);

        db = StoreManager.getManager().getDb();
        emoticonManager = new EmoticonManager(getActivity());
        emoticonImageView = (ImageView) view.findViewById(R.id.fragment_weekly_emoticon_image_view);
        informationImageView = (ImageView) view.findViewById(R.id.fragment_weekly_information_image_view);
        shareImageView = (ImageView) view.findViewById(R.id.fragment_weekly_share_button_image_view);
        emoticonDescriptionTextView = (TextView) view.findViewById(R.id.fragment_weekly_emoticon_description_text_view);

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
                // The model is serialized as JSON by the shared Gson, and the time extra carries
                // the localized this-week title.
                intent.putExtra("emoticon", gson.toJson(emoticonManager.getCurrentEmoticon()));
                intent.putExtra("time", getString(R.string.healthy_time_this_week_title));
                startActivity(intent);
            }
        });

        // Must follow the db assignment and view lookups that updateUIViews relies on.
        updateUIViews();

        return view;
    }

    /**
     * Builds the inclusive Sunday-to-Saturday range around today and selects the most frequent
     * emoticon in it. It needs onCreateView to have run first.
     */
    public void updateUIViews() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // set calendar to SUNDAY
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1);
        }
        Date firstDate = calendar.getTime();
        // set calendar to SATURDAY
        calendar.add(Calendar.DATE, 6);
        Date lastDate = calendar.getTime();

        // Locale.US keeps the digits ASCII to match the stored yyyy-MM-dd text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // The ranking matches the monthly query: an inclusive range, the most frequent index
        // first, ties going to the lower index, and one row returned.
        Cursor cursor = db.rawQuery(
                "SELECT emoticon, COUNT(*) AS emoticon_count FROM healthytimes " +
                        "WHERE created_date BETWEEN DATE(?) AND DATE(?) " +
                        "GROUP BY emoticon " +
                        "ORDER BY emoticon_count DESC, emoticon ASC " +
                        "LIMIT 1",
                new String[] { dateFormat.format(firstDate), dateFormat.format(lastDate) }
        );
        // A week with no rows leaves the views and emoticonManager unchanged.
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

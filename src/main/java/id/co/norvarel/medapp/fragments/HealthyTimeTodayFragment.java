/*
 * Lets the user pick an emoticon for today, save it as today's row in the healthytimes table, and
 * share it. onCreateView gets the shared database, binds the views and handlers, then calls
 * updateUIViews to load any row already saved for today's date. The up and down buttons step
 * emoticonManager and redraw. Save and share both read the manager's current index or model, so
 * the emoticon on screen is the one that gets stored or sent. Dates are yyyy-MM-dd strings in
 * Locale.US, the same form the weekly and monthly fragments query by range.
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
import android.widget.Toast;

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
import java.util.Date;
import java.util.Locale;

public class HealthyTimeTodayFragment extends Fragment {

    private SQLiteDatabase db;

    /**
     * Holds the current selection shared by the step buttons, save, share and updateUIViews; a new
     * instance is made on each onCreateView.
     */
    private EmoticonManager emoticonManager;

    private ImageView emoticonImageView;
    private ImageView upButtonImageView;
    private ImageView downButtonImageView;
    private ImageView informationImageView;
    private ImageView saveImageView;
    private ImageView shareImageView;
    private TextView emoticonDescriptionTextView;

    public static HealthyTimeTodayFragment newInstance() {
        HealthyTimeTodayFragment fragment = new HealthyTimeTodayFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthy_time_today, container, false);

        db = StoreManager.getManager().getDb();
        emoticonManager = new EmoticonManager(getActivity());

        emoticonImageView = (ImageView) view.findViewById(R.id.fragment_today_emoticon_image_view);
        upButtonImageView = (ImageView) view.findViewById(R.id.fragment_today_up_button_image_view);
        downButtonImageView = (ImageView) view.findViewById(R.id.fragment_today_down_button_image_view);
        informationImageView = (ImageView) view.findViewById(R.id.fragment_today_information_image_view);
        saveImageView = (ImageView) view.findViewById(R.id.fragment_today_save_button_image_view);
        shareImageView = (ImageView) view.findViewById(R.id.fragment_today_share_button_image_view);
        emoticonDescriptionTextView = (TextView) view.findViewById(R.id.fragment_today_emoticon_description_text_view);

        upButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The views are redrawn from the manager after stepping, so the image and
                // description always show the index that save will store.
                emoticonManager.next();
                HealthyTimeEmoticonModel emoticon = emoticonManager.getCurrentEmoticon();
                emoticonImageView.setImageResource(emoticon.getImageResId());
                emoticonDescriptionTextView.setText(emoticon.getDescription());
            }
        });

        downButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same redraw as the up button, stepping the other way.
                emoticonManager.prev();
                HealthyTimeEmoticonModel emoticon = emoticonManager.getCurrentEmoticon();
                emoticonImageView.setImageResource(emoticon.getImageResId());
                emoticonDescriptionTextView.setText(emoticon.getDescription());
            }
        });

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

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today's key is yyyy-MM-dd text; Locale.US keeps the digits ASCII so the equality
                // test against stored text holds.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                Cursor cursor = db.rawQuery(
                        "SELECT COUNT(*) FROM healthytimes WHERE created_date = ?",
                        new String[]{today}
                );
                // A cursor with no row counts as zero, which sends control to the insert branch.
                int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
                // Insert-or-update keeps this handler from adding a second row for a date: the
                // first save of a day inserts, and later saves overwrite emoticon and timestamp on
                // the existing row.
                if (count == 0) {
                    // timestamp is whole seconds since the Unix epoch, so 12,345 ms becomes 12.
                    // All three values are bound as strings.
                    db.execSQL(
                            "INSERT INTO healthytimes (emoticon, created_date, timestamp) VALUES (?,?,?)",
                            new String[] { String.valueOf(emoticonManager.getIndex()), today, String.valueOf(System.currentTimeMillis() / 1000) }
                    );
                }
                else {
                    // The update touches every row with today's date, so any duplicate rows all
                    // receive the new emoticon.
                    db.execSQL(
                            "UPDATE healthytimes SET emoticon = ?, timestamp = ? WHERE created_date = ?",
                            new String[] { String.valueOf(emoticonManager.getIndex()), String.valueOf(System.currentTimeMillis() / 1000), today }
                    );
                }
                // The toast appears after either branch; a failing execSQL throws an SQLException
                // before it is reached.
                Toast.makeText(getActivity(), R.string.healthy_time_save_success, Toast.LENGTH_LONG).show();
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = StoreManager.getManager().getGson();
                Intent intent = new Intent(getActivity(), HealthyTimeShareActivity.class);
                // The current model is sent as JSON from the shared Gson, and the time extra
                // carries the localized today title as the share label.
                intent.putExtra("emoticon", gson.toJson(emoticonManager.getCurrentEmoticon()));
                intent.putExtra("time", getString(R.string.healthy_time_today_title));
                startActivity(intent);
            }
        });

        // Runs last because it relies on db and the views assigned above.
        updateUIViews();

        return view;
    }

    /**
     * Loads today's saved emoticon into the manager and the views. It needs db and the views that
     * onCreateView assigns. With no row for today, everything stays unchanged.
     */
    public void updateUIViews() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Cursor cursor = db.rawQuery(
                "SELECT * FROM healthytimes WHERE created_date = ?",
                new String[]{today}
        );
        // getCount guards the read; when several rows share today's date, only the first returned
        // is used.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // The column is looked up by name because the query selects every column.
                int index = cursor.getInt(cursor.getColumnIndex("emoticon"));
                emoticonManager.setIndex(index);
                HealthyTimeEmoticonModel emoticon = emoticonManager.getCurrentEmoticon();
                emoticonImageView.setImageResource(emoticon.getImageResId());
                emoticonDescriptionTextView.setText(emoticon.getDescription());
            }
        }
        cursor.close();
    }
}

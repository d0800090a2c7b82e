/*
 * Lists up to 90 rows from the healthytimes table, highest id first, each with an emoticon image,
 * a description and a date. The query runs in onCreate on the calling thread and fills the list
 * that already backs the adapter, then tells the adapter to redraw. For each row, the adapter sets
 * the stored emoticon index on an EmoticonManager and reads back the image and description. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.EmoticonManager;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HealthyTimeHistoryActivity extends AppCompatActivity {

    private ListView historyListView;
    private HealthyTimeHistoryAdapter historyAdapter;
    private ArrayList<HealthyTimeHistoryModel> histories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.activity_title_healthy_time);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_healthy_time_history);

        this.historyListView = (ListView) this.findViewById(R.id.activity_healthy_time_history_list_view);
        this.histories = new ArrayList<>();
        // The resource id 0 is never used, because getView inflates its own layout.
        this.historyAdapter = new HealthyTimeHistoryAdapter(this, 0, this.histories);
        this.historyListView.setAdapter(this.historyAdapter);

        // Locale.US keeps the parse independent of the device locale. Stored dates must follow the
        // year-month-day pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The empty argument array matches a query with no placeholders. LIMIT 90 caps the list at
        // 90 rows, whatever the table holds.
        Cursor cursor = StoreManager.getManager().getDb().rawQuery("SELECT * FROM healthytimes ORDER BY id DESC LIMIT 90", new String[] {});
        while (cursor.moveToNext()) {
            HealthyTimeHistoryModel history = new HealthyTimeHistoryModel();
            history.setIndex(cursor.getInt(cursor.getColumnIndex("emoticon")));
            try {
                // A string that does not match the pattern falls back to the current date, so the
                // row still shows.
                history.setDate(dateFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
            } catch (ParseException e) {
                history.setDate(new Date());
            }
            this.histories.add(history);
        }
        // The cursor is closed as soon as all rows are copied into the list.
        cursor.close();
        // The adapter holds the same list that was just filled, so notifying it is enough to draw
        // the new rows.
        this.historyAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The row model: a parsed date and the stored emoticon index that EmoticonManager turns into a
     * picture and a text.
     */
    public class HealthyTimeHistoryModel {
        private Date date;
        private int index;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Holds the three views of one row, so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        ImageView emoticonImageView;
        TextView emoticonDescriptionTextView;
        TextView dateTextView;
    }

    public class HealthyTimeHistoryAdapter extends ArrayAdapter<HealthyTimeHistoryModel> {

        /**
         * One manager is shared by all rows; setIndex followed by getCurrentEmoticon reads one
         * row's emoticon.
         */
        private EmoticonManager emoticonManager;

        public HealthyTimeHistoryAdapter(@NonNull Context context, int resource, @NonNull ArrayList<HealthyTimeHistoryModel> histories) {
            super(context, resource, histories);
            this.emoticonManager = new EmoticonManager(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            HealthyTimeHistoryModel history = this.getItem(position);
            ViewHolder viewHolder;

            // A null convertView means a new row. It is inflated without attaching, because
            // ListView attaches it itself. Recycled rows reuse the holder from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = HealthyTimeHistoryActivity.this.getLayoutInflater().inflate(R.layout.li_healthy_time_history, parent, false);
                viewHolder.emoticonImageView = convertView.findViewById(R.id.li_healthy_time_history_emoticon_image_view);
                viewHolder.emoticonDescriptionTextView = convertView.findViewById(R.id.li_healthy_time_history_emoticon_description_text_view);
                viewHolder.dateTextView = convertView.findViewById(R.id.li_healthy_time_history_date_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The index must be set just before the read, because the manager keeps only the last
            // index set.
            this.emoticonManager.setIndex(history.getIndex());
            HealthyTimeEmoticonModel emoticon = this.emoticonManager.getCurrentEmoticon();
            viewHolder.emoticonImageView.setImageResource(emoticon.getSmallImageResId());
            viewHolder.emoticonDescriptionTextView.setText(emoticon.getDescription());
            viewHolder.dateTextView.setText(CommonUtils.formatDisplayDate(history.getDate()));
            return convertView;
        }
    }
}

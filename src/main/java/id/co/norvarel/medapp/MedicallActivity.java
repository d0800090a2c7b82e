/*
 * Fetches the phone list once when the screen is created and fills the ArrayList that the adapter
 * wraps, then refreshes the list view when the reply arrives. A progress bar covers the wait and
 * is hidden whatever the outcome. Each row binds a name and a number through a ViewHolder cached
 * in the row view's tag.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.PhoneModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the emergency and service numbers from the server. Tapping a row opens the dialler with
 * that number, so the user still confirms the call.
 */
public class MedicallActivity extends AppCompatActivity {

    /**
     * This is the same list object the adapter was built on, so fetchPhones changes its contents
     * in place and only has to notify the adapter.
     */
    private ArrayList<PhoneModel> phones;
    private PhoneAdapter phoneAdapter;
    private ProgressBar phoneProgressBar;

    /**
     * Caches a row's two text views so that a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView nameTextView;
        TextView telephoneDisplayTextView;
    }

    /**
     * The adapter is an inner class because getView uses the activity's getLayoutInflater. The
     * resource id given to super is never used for drawing, because getView inflates li_phone
     * itself; this screen passes 0.
     */
    public class PhoneAdapter extends ArrayAdapter<PhoneModel> {

        public PhoneAdapter(Context context, int resource, List<PhoneModel> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            PhoneModel item = getItem(position);
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder is stored in the tag. Otherwise the tag holds the holder made when that view
            // was first inflated.
            if (convertView == null) {
                // attachToRoot is false because the list view adds the row itself; parent still
                // supplies the layout params.
                convertView = getLayoutInflater().inflate(R.layout.li_phone, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.phone_name_text_view);
                viewHolder.telephoneDisplayTextView = (TextView) convertView.findViewById(R.id.phone_telephone_display_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameTextView.setText(item.getName());
            // The number is shown as stored; only the dial intent trims it.
            viewHolder.telephoneDisplayTextView.setText(item.getTelephone());
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_medicall);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_medicall);

        ListView phoneListView = (ListView) findViewById(R.id.medicall_phone_list_view);
        phoneProgressBar = (ProgressBar) findViewById(R.id.medicall_phone_progress_bar);

        phones = new ArrayList<>();
        phoneAdapter = new PhoneAdapter(this, 0, phones);
        phoneListView.setAdapter(phoneAdapter);
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PhoneModel phone = (PhoneModel) adapterView.getItemAtPosition(i);
                // ACTION_DIAL only fills in the dialler, so the app needs no call permission. trim
                // removes spaces around the stored number, e.g. " 112 " becomes tel:112.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getTelephone().trim())));
            }
        });

        fetchPhones();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    public void fetchPhones() {
        phoneProgressBar.setVisibility(View.VISIBLE);
        // The endpoint takes no query parameters, so an empty map is passed.
        APIClient.getClient().getPhones(this, new HashMap<String, String>(), new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                phoneProgressBar.setVisibility(View.GONE);
                if (e != null) {
                    DialogUtils.showExceptionDialog(MedicallActivity.this, e);
                } else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The TypeToken keeps the List<PhoneModel> element type that erasure would
                    // drop, so Gson builds PhoneModel objects rather than maps.
                    List<PhoneModel> list = StoreManager.getManager().getGson().fromJson(result.getResult(), new TypeToken<List<PhoneModel>>() { }.getType());
                    // Clearing before adding replaces the old rows instead of appending to them if
                    // fetchPhones runs again.
                    phones.clear();
                    phones.addAll(list);
                    phoneAdapter.notifyDataSetChanged();
                } else {
                    DialogUtils.showAPIExceptionDialog(MedicallActivity.this, result.getResult());
                }
            }
        });
    }
}

/*
 * Builds a menu of promotion entries. onCreate adds a fixed card promotion row, and
 * fetchPointInformation appends a second row whose title comes from the point information API.
 * Clicks are dispatched by position: row 0 opens PromotionActivity, and row 1, which exists only
 * after a successful fetch, opens PointInformationActivity or asks the user to log in. ItemAdapter
 * renders each ChoosePromotionItem as an image and a name, reusing row views through ViewHolder
 * tags.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.PointInformationModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.ArrayList;
import java.util.List;

public class ChoosePromotionActivity extends AppCompatActivity {

    /**
     * Backing list shared with itemAdapter; changes to it appear only after notifyDataSetChanged.
     */
    private ArrayList<ChoosePromotionItem> items;
    private ListView itemListView;
    private ProgressBar progressBar;
    private ItemAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the title in the action bar
        setTitle(R.string.activity_title_promotion);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.navbar_background));

        setContentView(R.layout.activity_choose_promotion);

        items = new ArrayList<>();
        ChoosePromotionItem choosePromotionItem = new ChoosePromotionItem(R.drawable.cell_card_promotion, getString(R.string.choose_promotion_card_promotion_text));
        items.add(choosePromotionItem);

        itemListView = (ListView) findViewById(R.id.choose_promotion_list_view);
        progressBar = (ProgressBar) findViewById(R.id.choose_promotion_progress_bar);

        // Resource 0 is never used for inflation, because getView inflates its own row layout.
        itemAdapter = new ItemAdapter(this, 0, items);
        itemListView.setAdapter(itemAdapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow insertion order in items, so reordering the rows means changing
                // these cases too.
                switch (i) {
                    case 0:
                        Intent chooseServiceIntent = new Intent(ChoosePromotionActivity.this, PromotionActivity.class);
                        startActivity(chooseServiceIntent);
                        break;
                    case 1:
                        StoreManager storeManager = StoreManager.getManager();
                        ProfileModel loggedInProfile = storeManager.getLoggedInUserProfile();
                        // Point information requires a logged-in profile. Without one, the
                        // dialog's OK opens LoginActivity and cancel leaves the user here.
                        if (loggedInProfile == null) {
                            new AlertDialogWrapper.Builder(ChoosePromotionActivity.this)
                                    .setTitle(R.string.dialog_error_text)
                                    .setMessage(R.string.dialog_please_login_text)
                                    .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ChoosePromotionActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_cancel_button_text, null)
                                    .create()
                                    .show();
                        } else {
                            Intent chooseServiceIntent2 = new Intent(ChoosePromotionActivity.this, PointInformationActivity.class);
                            startActivity(chooseServiceIntent2);
                        }
                        break;
                }
            }
        });

        // Perform fetch point information
        fetchPointInformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the list and shows the progress bar while the request runs. In this class it is called
     * only from onCreate; each successful call appends another row.
     */
    public void fetchPointInformation() {
        itemListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        APIClient.getClient().getPointInformation(this, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    DialogUtils.showExceptionDialog(ChoosePromotionActivity.this, e);
                } else {
                    int responseCode = result.getHeaders().code();
                    // Only a 200 JSON response adds the point row. A non-200 reply still reveals
                    // the list with just the card row, while an exception leaves the list hidden
                    // behind the exception dialog.
                    if (responseCode == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // Parsed with the shared Gson; the model's title becomes the label of the
                        // new row.
                        PointInformationModel pointInforamtionModel = StoreManager.getManager().getGson().fromJson(result.getResult(), PointInformationModel.class);
                        ChoosePromotionItem choosePromotionItem2 = new ChoosePromotionItem(R.drawable.cell_claim_promotion, pointInforamtionModel.getTitle());
                        items.add(choosePromotionItem2);
                        itemAdapter.notifyDataSetChanged();
                    }
                    itemListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds a drawable resource id and a display name for one row.
     */
    public class ChoosePromotionItem {
        int imageResId;
        String menuName;

        public ChoosePromotionItem(int imageResId, String menuName) {
            this.imageResId = imageResId;
            this.menuName = menuName;
        }

        public int getImageResId() {
            return imageResId;
        }

        public void setImageResId(int imageResId) {
            this.imageResId = imageResId;
        }

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }
    }

    /* Custom item adapter showing an image and a name in each row */
    public class ItemAdapter extends ArrayAdapter<ChoosePromotionItem> {

        public ItemAdapter(Context context, int resource, List<ChoosePromotionItem> objects) {
            super(context, resource, objects);
        }

        /**
         * A fresh view is inflated only when convertView is null. Recycled views get their
         * ViewHolder back from the tag, so findViewById runs once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChoosePromotionItem item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_choose_promotion, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageImageView = (ImageView) convertView.findViewById(R.id.li_choose_promotion_image_image_view);
                viewHolder.menuNameTextView = (TextView) convertView.findViewById(R.id.li_choose_promotion_name_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.imageImageView.setImageResource(item.getImageResId());
            viewHolder.menuNameTextView.setText(item.getMenuName());

            return convertView;
        }
    }

    /**
     * Caches the two child views of a row so rebinding avoids repeated lookups.
     */
    public class ViewHolder {
        ImageView imageImageView;
        TextView menuNameTextView;
    }
}

/*
 * Menu screen of six insurance features for a logged-in user, each shown as an icon and label.
 * onCreate fills a list of InsuranceItem, binds it to a ListView through InsuranceAdapter, and
 * maps a tapped row's position to the activity to start. The order items are added in must match
 * the position cases in the click listener.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class InsuranceActivity extends AppCompatActivity {

    /**
     * Index in this list is the position the click listener switches on.
     */
    private ArrayList<InsuranceItem> insurances;
    private ListView insuranceListView;
    private InsuranceAdapter insuranceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Only allow for logged in users
        if (StoreManager.getManager().getLoggedInUserProfile() == null) {
            finish();
        }

        // Store insurance menu
        insurances = new ArrayList<>();
        InsuranceItem insuranceProfile = new InsuranceItem(R.drawable.ic_insurance_profile, getString(R.string.insurance_profile_text));
        insurances.add(insuranceProfile);
        InsuranceItem insurancePolicy = new InsuranceItem(R.drawable.ic_insurance_policy, getString(R.string.insurance_policy_text));
        insurances.add(insurancePolicy);
        InsuranceItem insurancePlafond = new InsuranceItem(R.drawable.ic_insurance_plafond, getString(R.string.insurance_plafond_text));
        insurances.add(insurancePlafond);
        InsuranceItem insuranceCard = new InsuranceItem(R.drawable.ic_insurance_ecard, getString(R.string.insurance_card_text));
        insurances.add(insuranceCard);
        InsuranceItem insuranceClaim = new InsuranceItem(R.drawable.ic_insurance_claim, getString(R.string.insurance_claim_text));
        insurances.add(insuranceClaim);
        InsuranceItem insuranceDocuments = new InsuranceItem(R.drawable.ic_insurance_guidance, getString(R.string.insurance_document_text));
        insurances.add(insuranceDocuments);

        // Store insurance list view and bind data to it
        setContentView(R.layout.activity_insurance);
        insuranceListView = findViewById(R.id.insurance_list_view);
        // Setting a null divider with zero height removes the separator lines between rows.
        insuranceListView.setDivider(null);
        insuranceListView.setDividerHeight(0);
        // The resource argument is 0 because getView inflates li_insurance itself, so
        // ArrayAdapter's own layout id is never used.
        insuranceAdapter = new InsuranceAdapter(this, 0, insurances);
        insuranceListView.setAdapter(insuranceAdapter);

        insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cases follow the add order above: 0 profile, 1 policy, 2 plafond, 3 card, 4
                // claim, 5 documents. Any other position does nothing.
                switch (i) {
                    case 0:
                        // View insurance profile
                        Intent profileIntent = new Intent(InsuranceActivity.this, ProfileActivity.class);
                        startActivity(profileIntent);
                        break;
                    case 1:
                        // View insurance policy
                        Intent policyIntent = new Intent(InsuranceActivity.this, PolicyActivity.class);
                        startActivity(policyIntent);
                        break;
                    case 2:
                        // View insurance plafond
                        Intent plafondIntent = new Intent(InsuranceActivity.this, PlafondActivity.class);
                        startActivity(plafondIntent);
                        break;
                    case 3:
                        // View insurance card
                        Intent cardIntent = new Intent(InsuranceActivity.this, MedicillinCardActivity.class);
                        startActivity(cardIntent);
                        break;
                    case 4:
                        // Claim guidance
                        Intent claimIntent = new Intent(InsuranceActivity.this, ClaimActivity.class);
                        startActivity(claimIntent);
                        break;
                    case 5:
                        // Go to document activity
                        Intent documentIntent = new Intent(InsuranceActivity.this, DocumentActivity.class);
                        startActivity(documentIntent);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the drawable id and label for one menu row. It is an inner class, so each instance
     * keeps a reference to the activity.
     */
    public class InsuranceItem {
        // Item attributes
        private int imageResId;
        private String menuName;

        public InsuranceItem(int imageResId, String menuName) {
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

    /**
     * Binds each InsuranceItem to an li_insurance row, reusing recycled rows through ViewHolder
     * tags.
     */
    public class InsuranceAdapter extends ArrayAdapter<InsuranceItem> {

        public InsuranceAdapter(Context context, int resource, List<InsuranceItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InsuranceItem insuranceItem = getItem(position);
            ViewHolder viewHolder;

            // Only a freshly inflated row looks up its child views. A recycled convertView already
            // carries its ViewHolder in its tag, so binding skips findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_insurance, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageImageView = convertView.findViewById(R.id.insurance_image_image_view);
                viewHolder.menuNameTextView = convertView.findViewById(R.id.insurance_name_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Bind data to view
            viewHolder.imageImageView.setImageResource(insuranceItem.getImageResId());
            viewHolder.menuNameTextView.setText(insuranceItem.getMenuName());

            return convertView;
        }
    }

    /**
     * Caches a row's icon and label views, and is stored as the row view's tag.
     */
    public class ViewHolder {
        ImageView imageImageView;
        TextView menuNameTextView;
    }
}

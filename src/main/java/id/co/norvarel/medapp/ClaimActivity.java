/*
 * Claim menu screen whose two image buttons each start a separate screen, one for adding a claim
 * and one for the claim history, with no data passed along. The action bar up arrow closes this
 * screen.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ClaimActivity extends AppCompatActivity {

    private ImageView addClaimImageView;
    private ImageView claimHistoryImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_claim);
        // Enables the up arrow, which onOptionsItemSelected handles by closing this screen rather
        // than through a declared parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.navbar_background));

        setContentView(R.layout.activity_claim);

        this.addClaimImageView = (ImageView) this.findViewById(R.id.claim_add_claim_button_image_view);
        this.claimHistoryImageView = (ImageView) this.findViewById(R.id.claim_claim_history_button_image_view);

        // Each tap starts a new AddClaimActivity on top of this one, and this screen stays on the
        // back stack beneath it.
        this.addClaimImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent addClaimIntent = new Intent(ClaimActivity.this,AddClaimActivity.class);
                ClaimActivity.this.startActivity(addClaimIntent);
            }
        });

        this.claimHistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent claimHistoryIntent = new Intent(ClaimActivity.this, ClaimHistoryActivity.class);
                ClaimActivity.this.startActivity(claimHistoryIntent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow ends this activity, yet every item, this one included, is still passed to
        // the superclass, whose result is returned.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

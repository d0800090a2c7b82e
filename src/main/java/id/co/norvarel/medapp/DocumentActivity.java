/*
 * Shows the documents for the signed-in policy and opens a tapped document's file URL in any app
 * that handles ACTION_VIEW. The screen first fills from the documents held by StoreManager.
 * fetchDocuments then asks APIClient for the latest list and replaces the contents in place. One
 * ArrayList is shared by the adapter, the fetch callback and the store, so a refresh is clear,
 * addAll, notifyDataSetChanged, then store and save.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.DocumentModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    /**
     * Backing list for documentAdapter. ArrayAdapter keeps this exact list, so it must be changed
     * in place with clear and addAll and never reassigned, or the list view keeps showing the old
     * object.
     */
    private ArrayList<DocumentModel> documents;

    private ListView documentListView;
    private ProgressBar documentProgressBar;
    private DocumentAdapter documentAdapter;

    /**
     * Keeps a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder
    {
        ImageView imageImageView;
        TextView nameTextView;
        TextView teledocumentDisplayTextView;
    }

    public class DocumentAdapter extends ArrayAdapter<DocumentModel>
    {
        public DocumentAdapter (Context context, int resource, List<DocumentModel> items)
        {
            super(context, resource, items);
        }

        /**
         * Reuses convertView when the list view passes a recycled row and inflates li_document
         * only for new rows. Every row gets the same cell_document icon, the document title as its
         * name and the notes as its second line.
         */
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            DocumentModel item = getItem(position);
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.li_document, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.imageImageView = (ImageView) convertView.findViewById(R.id.document_image_view);
                viewHolder.nameTextView =  (TextView) convertView.findViewById(R.id.document_name_text_view);
                viewHolder.teledocumentDisplayTextView = (TextView) convertView.findViewById(R.id.document_teledocument_display_text_view);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.imageImageView.setImageResource(R.drawable.cell_document);
            viewHolder.nameTextView.setText(item.getTitle());
            viewHolder.teledocumentDisplayTextView.setText(item.getNotes());

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind views and initialize required data
        setTitle(R.string.activity_title_document);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_document);

        documentListView = (ListView) findViewById(R.id.document_list_view);
        documentProgressBar = (ProgressBar) findViewById(R.id.document_progress_bar);

        // Starts from the cached documents so the list shows something before the network answers;
        // fetchDocuments later replaces them.
        documents = new ArrayList<DocumentModel>();
        documents.addAll(StoreManager.getManager().getDocuments());

        // The resource id 0 is never used, because getView inflates li_document itself.
        documentAdapter = new DocumentAdapter(this, 0, documents);
        documentListView.setAdapter(documentAdapter);

        documentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DocumentModel documentModel = (DocumentModel) adapterView.getItemAtPosition(i);

                // The stored URL is trimmed before parsing, so leading or trailing spaces from the
                // server do not end up in the Uri.
                String url = documentModel.getFile_url().trim();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // Fetch the latest documents
        fetchDocuments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen, and the event still goes to super afterwards.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the member's documents and swaps them into the shared list on success. On failure
     * the cached list stays on screen and a dialog reports the error.
     */
    public void fetchDocuments() {

        // Show loading indicator for the first loading
        if (documents.size() == 0) {
            documentProgressBar.setVisibility(View.VISIBLE);
        }

        // Bind URL parameters to hashmap
        HashMap<String, String> params = new HashMap<>();
        // Without a logged-in profile the request goes out with no policy_no at all.
        if (StoreManager.getManager().getLoggedInUserProfile() != null) {
            params.put("policy_no", StoreManager.getManager().getLoggedInUserProfile().getPolicyNumber());
        }

        APIClient.getClient().getDocuments(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(final Exception e, Response<String> result) {

                // Dismiss progress indicator
                documentProgressBar.setVisibility(View.GONE);

                // e is checked first because result carries nothing usable when the request itself
                // failed.
                if (e != null) {
                    // In case of error
                    DialogUtils.showExceptionDialog(DocumentActivity.this, e);
                }
                else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // Deserialize JSON into list
                    Gson gsonDeserializer = StoreManager.getManager().getGson();
                    // This branch needs HTTP 200 and a Content-Type containing application/json.
                    // String.valueOf turns a missing header into "null", which fails the check
                    // instead of throwing. The anonymous TypeToken subclass keeps the generic
                    // List<DocumentModel> type, so Gson builds DocumentModel objects rather than
                    // maps.
                    Type listType = new TypeToken<List<DocumentModel>>() { }.getType();
                    List<DocumentModel> deserializedList = gsonDeserializer.fromJson(result.getResult(), listType);

                    // Clear old data
                    documents.clear();
                    // Add new data
                    documents.addAll(deserializedList);

                    // Notify list view about dataset change
                    documentAdapter.notifyDataSetChanged();

                    // Save payload to the store
                    StoreManager.getManager().setDocuments(documents);
                    // The store is updated and saved only after a good response, so the next
                    // onCreate starts from this list. The error branches leave the store
                    // untouched.
                    StoreManager.getManager().save(DocumentActivity.this);
                }
                else {
                    // Show custom error message
                    DialogUtils.showAPIExceptionDialog(DocumentActivity.this, result.getResult());
                }
            }
        });
    }
}

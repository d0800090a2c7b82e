/*
 * Runs as a chain of up to three requests. last_sync comes first. Only when the server's timestamp
 * is newer than the stored last sync does a fetch follow, and its reply is merged into the SQLite
 * tables and the stored settings. put always comes last and sends the whole local state back. Each
 * reply is checked with isOk, and the first failure ends the chain with a single listener call.
 * Only a successful put records the new last-sync time, in seconds, and saves StoreManager.
 */
package id.co.norvarel.medapp.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.medapp.models.BMISettingsModel;
import id.co.norvarel.medapp.models.HealthyTimeSettingsModel;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.util.HashMap;

/**
 * Exchanges the My Health data (the healthytimes and thewaters rows and the BMI, Healthy Time and
 * The Water settings) with the server. The server's copy is fetched and merged only when
 * /myhealth/last_sync says it changed after this device's last sync; the merged data is then put
 * back. For rows and settings alike the newer timestamp wins.
 */
public class MyHealthSyncManager {

    /**
     * These are the columns exchanged for each table. mergeRows reads these keys from each server
     * row and readRows sends them, so both directions carry the same fields.
     */
    private static final String[] HEALTHY_TIME_COLUMNS = {"emoticon", "created_date", "timestamp"};
    private static final String[] THE_WATER_COLUMNS = {"drink_type", "volume", "created_date", "timestamp"};

    /**
     * Called once on the main thread: with the exception when a request failed, otherwise with
     * whether the sync completed. It is not called when APIClient opens the maintenance screen.
     */
    public interface MyHealthSyncCompleteListener {
        void onComplete(Exception e, boolean success);
    }

    /**
     * The same parameters map serves both GET requests; it carries only the member number.
     */
    public void sync(final Context context, final String memberNumber, final MyHealthSyncCompleteListener listener) {
        final HashMap<String, String> parameters = new HashMap<>();
        parameters.put("member_no", memberNumber);

        APIClient.getClient().getMyHealthLastSync(context, parameters, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (!isOk(e, result, listener)) {
                    return;
                }
                long serverTimestamp;
                try {
                    // The reply must be an object with a numeric timestamp. Anything else, such as
                    // a body that is not JSON or a missing key, throws a RuntimeException, and
                    // that exception ends the sync.
                    serverTimestamp = JsonParser.parseString(result.getResult()).getAsJsonObject().get("timestamp").getAsLong();
                } catch (RuntimeException ex) {
                    listener.onComplete(ex, false);
                    return;
                }
                // This compares against the value put stores. For example, a server value of 1700
                // and a local value of 1700 skip straight to put, while a server value of 1800
                // fetches and merges first.
                if (serverTimestamp <= StoreManager.getManager().getMyHealthLastSyncTimestamp()) {
                    put(context, memberNumber, listener);
                    return;
                }

                APIClient.getClient().getMyHealthData(context, parameters, new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (!isOk(e, result, listener)) {
                            return;
                        }
                        try {
                            merge(context, JsonParser.parseString(result.getResult()).getAsJsonObject());
                        } catch (RuntimeException ex) {
                            // A malformed reply (bad JSON, a missing column) stops the sync
                            // before anything is put back.
                            listener.onComplete(ex, false);
                            return;
                        }
                        put(context, memberNumber, listener);
                    }
                });
            }
        });
    }

    /**
     * Reports a failed request to the listener and returns false; a 200 reply returns true.
     */
    private static boolean isOk(Exception e, Response<String> result, MyHealthSyncCompleteListener listener) {
        if (e != null) {
            listener.onComplete(e, false);
            return false;
        }
        // Any other status, such as 404 or 500, ends the sync with success false and a null
        // exception.
        if (result.getHeaders().code() != 200) {
            listener.onComplete(null, false);
            return false;
        }
        return true;
    }

    private void merge(Context context, JsonObject data) {
        StoreManager store = StoreManager.getManager();
        Gson gson = store.getGson();
        SQLiteDatabase db = store.getDb();
        // healthytimes rows are matched on created_date alone, and thewaters rows on drink_type
        // and created_date together. The ? marks in the selection take the key values in the order
        // of keyColumns.
        mergeRows(db, "healthytimes", HEALTHY_TIME_COLUMNS, data.getAsJsonArray("healthytimes"), "created_date = ?", "created_date");
        mergeRows(db, "thewaters", THE_WATER_COLUMNS, data.getAsJsonArray("thewaters"), "drink_type = ? AND created_date = ?", "drink_type", "created_date");

        BMISettingsModel bmiSettings = gson.fromJson(data.get("bmiSettings"), BMISettingsModel.class);
        // A missing local BMI setting is replaced outright; the two settings below are compared
        // without that null check.
        if (bmiSettings != null && (store.getBmiSettings() == null || bmiSettings.getTimestamp() > store.getBmiSettings().getTimestamp())) {
            store.setBmiSettings(bmiSettings);
        }
        TheWaterSettingsModel theWaterSettings = gson.fromJson(data.get("theWaterSettings"), TheWaterSettingsModel.class);
        if (theWaterSettings != null && theWaterSettings.getTimestamp() > store.getTheWaterSettings().getTimestamp()) {
            store.setTheWaterSettings(theWaterSettings);
        }
        HealthyTimeSettingsModel healthyTimeSettings = gson.fromJson(data.get("healthyTimeSettings"), HealthyTimeSettingsModel.class);
        if (healthyTimeSettings != null && healthyTimeSettings.getTimestamp() > store.getHealthyTimeSettings().getTimestamp()) {
            store.setHealthyTimeSettings(healthyTimeSettings);
            // New Healthy Time settings may change the reminder time or turn it off, so the alarm
            // is rescheduled from them at once.
            HealthyTimeAlarm.setAlarm(context);
        }
        // This persists the adopted settings; the table rows were already written to the database
        // directly.
        store.save(context);
    }

    /**
     * Inserts each server row that is missing here, and overwrites a local row that has an older
     * timestamp. Rows are matched on the key columns.
     */
    private static void mergeRows(SQLiteDatabase db, String table, String[] columns, JsonArray rows, String keySelection, String... keyColumns) {
        // A reply without this array leaves the table untouched.
        if (rows == null) {
            return;
        }
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            ContentValues values = new ContentValues();
            for (String column : columns) {
                // Every value goes in as a string, whatever its JSON type.
                values.put(column, row.get(column).getAsString());
            }
            String[] keys = new String[keyColumns.length];
            for (int i = 0; i < keyColumns.length; i++) {
                keys[i] = row.get(keyColumns[i]).getAsString();
            }

            // Only the timestamp of the matching local row is read, if such a row exists.
            Cursor cursor = db.query(table, new String[]{"timestamp"}, keySelection, keys, null, null, null);
            if (!cursor.moveToFirst()) {
                db.insert(table, null, values);
            } else if (cursor.getLong(0) < row.get("timestamp").getAsLong()) {
                db.update(table, values, keySelection, keys);
            }
            cursor.close();
        }
    }

    private void put(final Context context, String memberNumber, final MyHealthSyncCompleteListener listener) {
        StoreManager store = StoreManager.getManager();
        Gson gson = store.getGson();
        JsonObject data = new JsonObject();
        // Everything local is sent, not only what changed, so the server's copy becomes the merged
        // state.
        data.add("healthytimes", readRows(store.getDb(), "healthytimes", HEALTHY_TIME_COLUMNS));
        data.add("thewaters", readRows(store.getDb(), "thewaters", THE_WATER_COLUMNS));
        // Gson writes a null setting as JSON null.
        data.add("bmiSettings", gson.toJsonTree(store.getBmiSettings()));
        data.add("healthyTimeSettings", gson.toJsonTree(store.getHealthyTimeSettings()));
        data.add("theWaterSettings", gson.toJsonTree(store.getTheWaterSettings()));

        HashMap<String, String> fields = new HashMap<>();
        fields.put("member_no", memberNumber);
        fields.put("data", data.toString());
        APIClient.getClient().putMyHealthData(context, fields, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (isOk(e, result, listener)) {
                    // Stored in seconds since the epoch; the next sync compares the server's
                    // timestamp with this value.
                    StoreManager.getManager().setMyHealthLastSyncTimestamp(System.currentTimeMillis() / 1000);
                    // Saved at once, so the next sync sees the new time even if the process ends.
                    StoreManager.getManager().save(context);
                    // A failed put never reaches here, so the last-sync time stays at its old
                    // value.
                    listener.onComplete(null, true);
                }
            }
        });
    }

    /**
     * Every row of the table as a JSON object of the given columns, numbers kept as numbers.
     */
    private static JsonArray readRows(SQLiteDatabase db, String table, String[] columns) {
        JsonArray rows = new JsonArray();
        Cursor cursor = db.query(table, columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < columns.length; i++) {
                // The type is checked per cell, not per column, so each value keeps the storage
                // type it has in that row. A NULL cell goes through getString, which returns null,
                // and it is written as JSON null.
                if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                    row.addProperty(columns[i], cursor.getLong(i));
                } else {
                    row.addProperty(columns[i], cursor.getString(i));
                }
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}

package id.co.norvarel.medapp.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.norvarel.classes.APIDateSerializer;
import id.co.norvarel.medapp.models.BMISettingsModel;
import id.co.norvarel.medapp.models.DisclaimerModel;
import id.co.norvarel.medapp.models.DocumentModel;
import id.co.norvarel.medapp.models.HealthyTimeSettingsModel;
import id.co.norvarel.medapp.models.MyHealthSettingsModel;
import id.co.norvarel.medapp.models.PanicButtonModel;
import id.co.norvarel.medapp.models.ProfileModel;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;
import id.co.norvarel.medapp.models.UserModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * The process-wide store. Everything except the database lives in one Store object that save
 * writes as Gson JSON into the app's private preferences and load reads back. The database
 * holds the My Health rows: healthytimes (one mood per day) and thewaters (one total per drink
 * type per day).
 */
public class StoreManager {

    private static final String PREFERENCES_NAME = "store";
    private static final String STORE_KEY = "store";
    private static StoreManager manager;

    /**
     * Dates are written as yyyy-MM-dd by APIDateSerializer and read in the same format; a time
     * part after the date is ignored when reading.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new APIDateSerializer())
            .setDateFormat("yyyy-MM-dd")
            .create();
    private Store store = new Store();
    private Context context;
    private SQLiteDatabase db;

    private static class Store {
        UserModel loggedInUser;
        ProfileModel loggedInUserProfile;
        boolean firstLoad = true;
        ArrayList<String> readNewsIds = new ArrayList<>();
        ArrayList<String> readPromotionIds = new ArrayList<>();
        long sidebarLastUpdatedTimestamp;
        long myHealthLastSyncTimestamp;
        String gcmToken = "";
        boolean gcmTokenSent;
        ArrayList<DocumentModel> documents = new ArrayList<>();
        DisclaimerModel disclaimer;
        BMISettingsModel bmiSettings;
        HealthyTimeSettingsModel healthyTimeSettings = new HealthyTimeSettingsModel();
        TheWaterSettingsModel theWaterSettings = new TheWaterSettingsModel();
        MyHealthSettingsModel myHealthSettings = new MyHealthSettingsModel();
        PanicButtonModel panicButton = new PanicButtonModel();
    }

    public static StoreManager getManager() {
        if (manager == null) {
            manager = new StoreManager();
        }
        return manager;
    }

    /**
     * Replaces the state in memory with the saved one; with nothing saved yet the state is left
     * as it is. Objects handed out before stay detached from the store.
     */
    public void load(Context context) {
        this.context = context.getApplicationContext();
        String json = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(STORE_KEY, null);
        if (json != null) {
            store = gson.fromJson(json, Store.class);
        }
    }

    public void save(Context context) {
        this.context = context.getApplicationContext();
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(STORE_KEY, gson.toJson(store)).apply();
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Opened on first use with the context of the last load or save.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = new SQLiteOpenHelper(context, "medapp.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // created_date is yyyy-MM-dd and timestamp is in Unix seconds.
                    db.execSQL("CREATE TABLE healthytimes (id INTEGER PRIMARY KEY AUTOINCREMENT, emoticon INTEGER NOT NULL, created_date TEXT NOT NULL, timestamp INTEGER NOT NULL)");
                    db.execSQL("CREATE TABLE thewaters (id INTEGER PRIMARY KEY AUTOINCREMENT, drink_type TEXT NOT NULL, volume INTEGER NOT NULL, created_date TEXT NOT NULL, timestamp INTEGER NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return db;
    }

    /**
     * A detached deep copy made through JSON, for screens that edit before setting it back: handed out
     * by the get...Copy methods and kept by their setters, so later edits reach the store only through a set.
     */
    @SuppressWarnings("unchecked")
    private <T> T copy(T model) {
        return (T) gson.fromJson(gson.toJson(model), model.getClass());
    }

    public UserModel getLoggedInUser() {
        return store.loggedInUser;
    }

    public void setLoggedInUser(UserModel loggedInUser) {
        store.loggedInUser = loggedInUser;
    }

    public ProfileModel getLoggedInUserProfile() {
        return store.loggedInUserProfile;
    }

    public void setLoggedInUserProfile(ProfileModel loggedInUserProfile) {
        store.loggedInUserProfile = loggedInUserProfile;
    }

    /**
     * True until setFirstLoad(false) is saved, so a fresh install shows the intro once.
     */
    public boolean isFirstLoad() {
        return store.firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        store.firstLoad = firstLoad;
    }

    /**
     * The live list; callers add to it and set it back.
     */
    public ArrayList<String> getReadNewsIds() {
        return store.readNewsIds;
    }

    public void setReadNewsIds(ArrayList<String> readNewsIds) {
        store.readNewsIds = readNewsIds;
    }

    public ArrayList<String> getReadPromotionIds() {
        return store.readPromotionIds;
    }

    public void setReadPromotionIds(ArrayList<String> readPromotionIds) {
        store.readPromotionIds = readPromotionIds;
    }

    public void setSidebarLastUpdatedTimestamp(long sidebarLastUpdatedTimestamp) {
        store.sidebarLastUpdatedTimestamp = sidebarLastUpdatedTimestamp;
    }

    /**
     * In Unix seconds; 0 before the first sync.
     */
    public long getMyHealthLastSyncTimestamp() {
        return store.myHealthLastSyncTimestamp;
    }

    public void setMyHealthLastSyncTimestamp(long myHealthLastSyncTimestamp) {
        store.myHealthLastSyncTimestamp = myHealthLastSyncTimestamp;
    }

    /**
     * "" until a token has been sent.
     */
    public String getGcmToken() {
        return store.gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        store.gcmToken = gcmToken;
    }

    public void setGcmTokenSent(boolean gcmTokenSent) {
        store.gcmTokenSent = gcmTokenSent;
    }

    public ArrayList<DocumentModel> getDocuments() {
        return store.documents;
    }

    public void setDocuments(ArrayList<DocumentModel> documents) {
        store.documents = documents;
    }

    /**
     * Null until a disclaimer has been fetched.
     */
    public DisclaimerModel getDisclaimer() {
        return store.disclaimer;
    }

    public void setDisclaimer(DisclaimerModel disclaimer) {
        store.disclaimer = disclaimer;
    }

    /**
     * Null until the first BMI save.
     */
    public BMISettingsModel getBmiSettings() {
        return store.bmiSettings;
    }

    public BMISettingsModel getBmiSettingsCopy() {
        return store.bmiSettings == null ? new BMISettingsModel() : copy(store.bmiSettings);
    }

    public void setBmiSettings(BMISettingsModel bmiSettings) {
        store.bmiSettings = copy(bmiSettings);
    }

    public HealthyTimeSettingsModel getHealthyTimeSettings() {
        return store.healthyTimeSettings;
    }

    public HealthyTimeSettingsModel getHealthyTimeSettingsCopy() {
        return copy(store.healthyTimeSettings);
    }

    public void setHealthyTimeSettings(HealthyTimeSettingsModel healthyTimeSettings) {
        store.healthyTimeSettings = copy(healthyTimeSettings);
    }

    public TheWaterSettingsModel getTheWaterSettings() {
        return store.theWaterSettings;
    }

    public TheWaterSettingsModel getWaterSettingsCopy() {
        return copy(store.theWaterSettings);
    }

    public void setTheWaterSettings(TheWaterSettingsModel theWaterSettings) {
        store.theWaterSettings = copy(theWaterSettings);
    }

    /**
     * The live object: changes to it are kept by the next save.
     */
    public MyHealthSettingsModel getMyHealthSettings() {
        return store.myHealthSettings;
    }

    public MyHealthSettingsModel getMyHealthSettingsCopy() {
        return copy(store.myHealthSettings);
    }

    public PanicButtonModel getPanicButton() {
        return store.panicButton;
    }

    public PanicButtonModel getPanicButtonCopy() {
        return copy(store.panicButton);
    }

    public void setPanicButton(PanicButtonModel panicButton) {
        store.panicButton = copy(panicButton);
    }
}

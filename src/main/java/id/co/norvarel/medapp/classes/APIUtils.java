package id.co.norvarel.medapp.classes;

import android.content.Context;

import id.co.norvarel.medapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns API values into the text the screens show, and dates into the form the API takes.
 */
public class APIUtils {

    /**
     * The form the API takes: yyyy-MM-dd, e.g. 2024-03-05.
     */
    public static String formatDateToAPI(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatRelationshipAPIToDisplay(Context context, String code) {
        return formatCode(context, R.array.relationship_arrays, code);
    }

    public static String formatMaritalStatusAPIToDisplay(Context context, String code) {
        return formatCode(context, R.array.marital_status_arrays, code);
    }

    public static String formatGenderAPIToDisplay(Context context, String code) {
        return formatCode(context, R.array.gender_arrays, code);
    }

    /**
     * The rule ProfileActivity applies inline: a code is the first letter of one of the entries
     * after the first (case ignored), and any other code, null included, shows entry 0. With
     * gender_arrays {"Male", "Female"}, "F" gives "Female" and "M" or "x" give "Male".
     */
    private static String formatCode(Context context, int arrayResId, String code) {
        String[] entries = context.getResources().getStringArray(arrayResId);
        for (int i = 1; i < entries.length; i++) {
            if (entries[i].substring(0, 1).equalsIgnoreCase(code)) {
                return entries[i];
            }
        }
        return entries[0];
    }
}

/*
 * Serializes Date values for Gson as plain strings in year-month-day form, so any time of day is
 * dropped.
 */
package id.co.norvarel.classes;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class APIDateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A new formatter is made on each call, and Locale.US keeps the digits ASCII whatever the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return new JsonPrimitive(sdf.format(src));
    }
}

/*
 * Checks under Robolectric that APIUtils turns each API code back into the string-array entry it
 * starts with, gives entry 0 for an unknown or null code, and writes dates in ISO form.
 */
package id.co.norvarel.medapp.classes;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import id.co.norvarel.medapp.R;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIUtilsTest {

    @Test
    public void codesMapToTheEntryTheyStartAndDatesGoOutAsIso() {
        Context context = RuntimeEnvironment.getApplication();
        String[] genders = context.getResources().getStringArray(R.array.gender_arrays);
        String[] maritalStatuses = context.getResources().getStringArray(R.array.marital_status_arrays);
        String[] relationships = context.getResources().getStringArray(R.array.relationship_arrays);

        // The loops start at 1 because entry 0 is the fallback, which the assertions after them
        // check.
        for (int i = 1; i < genders.length; i++) {
            // Gender codes are lowercased; marital status and relationship codes keep the entry's
            // own case.
            assertEquals(genders[i], APIUtils.formatGenderAPIToDisplay(context, genders[i].substring(0, 1).toLowerCase()));
        }
        for (int i = 1; i < maritalStatuses.length; i++) {
            assertEquals(maritalStatuses[i], APIUtils.formatMaritalStatusAPIToDisplay(context, maritalStatuses[i].substring(0, 1)));
        }
        for (int i = 1; i < relationships.length; i++) {
            assertEquals(relationships[i], APIUtils.formatRelationshipAPIToDisplay(context, relationships[i].substring(0, 1)));
        }
        assertEquals(relationships[0], APIUtils.formatRelationshipAPIToDisplay(context, "?"));
        assertEquals(genders[0], APIUtils.formatGenderAPIToDisplay(context, null));
        // GregorianCalendar counts months from 0, so month argument 2 is March, and the expected
        // text shows month and day padded to two digits.
        assertEquals("2024-03-05", APIUtils.formatDateToAPI(new GregorianCalendar(2024, 2, 5).getTime()));
    }
}

/*
 * Checks that APIInsuranceCheckResponseModel counts a JSON array, an object without status and an
 * object with status Success as success, and another status or non-JSON text as failure.
 */
package id.co.norvarel.medapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class APIInsuranceCheckResponseModelTest {

    @Test
    public void successUnlessAnObjectCarriesAnotherStatus() {
        assertTrue(new APIInsuranceCheckResponseModel("[{\"Hospital\":\"A\"}]").isSuccess());
        assertTrue(new APIInsuranceCheckResponseModel("{\"Email\":\"a@b.c\"}").isSuccess());
        APIInsuranceCheckResponseModel ok = new APIInsuranceCheckResponseModel("{\"status\":\"Success\",\"message\":\"m\",\"Data\":[[\"k\",\"v\"]]}");
        assertTrue(ok.isSuccess());
        // Data comes back as its JSON text, not parsed.
        assertEquals("[[\"k\",\"v\"]]", ok.getData());

        APIInsuranceCheckResponseModel error = new APIInsuranceCheckResponseModel("{\"status\":\"error\",\"message\":\"Invalid access token\"}");
        assertFalse(error.isSuccess());
        // The error's message is kept for display.
        assertEquals("Invalid access token", error.getMessage());
        assertFalse(new APIInsuranceCheckResponseModel("not json").isSuccess());
    }
}

/*
 * Checks that the shared StoreManager restores on load what save wrote, and that the panic button
 * copy can be changed without touching the stored panic button.
 */
package id.co.norvarel.medapp.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import id.co.norvarel.medapp.models.EmergencyContactModel;
import id.co.norvarel.medapp.models.PanicButtonModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {

    @Test
    public void loadRestoresSavedStateAndCopiesAreDetached() {
        Application app = RuntimeEnvironment.getApplication();
        StoreManager store = StoreManager.getManager();

        store.setGcmToken("saved-token");
        // getReadNewsIds returns the live collection, so this add is what save writes.
        store.getReadNewsIds().add("news-1");
        store.save(app);
        // Changed after the save so that the assertion below shows load replaced the in-memory
        // value.
        store.setGcmToken("unsaved-token");
        store.load(app);
        assertEquals("saved-token", store.getGcmToken());
        assertTrue(store.getReadNewsIds().contains("news-1"));

        PanicButtonModel copy = store.getPanicButtonCopy();
        copy.setName("changed");
        copy.getContactsModel().add(new EmergencyContactModel("a", "b", "c"));
        // A null name and zero contacts show that neither the rename nor the added contact reached
        // the stored object, so the copy has its own contact list.
        assertNull(store.getPanicButton().getName());
        assertEquals(0, store.getPanicButton().getContactsModel().size());
    }
}

/*
 * Robolectric test of the chat entry form: Next is refused until both name and email are filled,
 * and once they are, the started intent carries both. That intent is then used to build the chat
 * room activity from the chat module, which shows the name and email as its title and subtitle.
 */
package id.co.norvarel.medapp;

import static id.co.norvarel.medapp.LoginTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatTest extends ScreenTestSupport {

    @Test
    public void formChecksBothFieldsThenOpensTheChat() {
        ChatUserFormActivity form = Robolectric.buildActivity(ChatUserFormActivity.class).setup().get();
        EditText name = form.findViewById(R.id.chat_name_edit_text);
        EditText email = form.findViewById(R.id.chat_email_text);
        View next = form.findViewById(R.id.chat_next_button);
        next.performClick();
        assertEquals(form.getString(R.string.chat_error_empty_name), error(name));
        assertEquals(form.getString(R.string.chat_error_empty_email), error(email));
        name.setText("Rina");
        // The old error is cleared by hand, so the null check below shows that the next validation
        // did not set a name error again.
        name.setError(null);
        next.performClick();
        assertNull(error(name));
        assertEquals(form.getString(R.string.chat_error_empty_email), error(email));
        // With only the email missing, no activity is started.
        assertNull(shadowOf(form).getNextStartedActivity());

        email.setText("rina@example.com");
        next.performClick();
        Intent chat = shadowOf(form).getNextStartedActivity();
        // The chat room reads these two extras, named "name" and "email".
        assertEquals("Rina", chat.getStringExtra("name"));
        assertEquals("rina@example.com", chat.getStringExtra("email"));
        com.peldavik.multichannel.sample.widget.MainActivity room =
                Robolectric.buildActivity(com.peldavik.multichannel.sample.widget.MainActivity.class, chat).setup().get();
        assertEquals("Rina", ((TextView) room.findViewById(com.peldavik.multichannel.R.id.tvTitleFile)).getText().toString());
        assertEquals("rina@example.com", ((TextView) room.findViewById(com.peldavik.multichannel.R.id.tvSubtitle)).getText().toString());
    }
}

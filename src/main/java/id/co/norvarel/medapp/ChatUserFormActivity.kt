/*
 * Collects a display name and email on a form screen and, once both are non-empty, opens
 * MainActivity with them as "name" and "email" extras. The click listener set in onCreate checks
 * both fields before calling handleChat, which builds the intent from the same fields.
 */
package id.co.norvarel.medapp

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.peldavik.multichannel.sample.widget.MainActivity
import id.co.norvarel.classes.DialogUtils

class ChatUserFormActivity : AppCompatActivity() {

    private var nextButton: Button? = null
    private var displayNameEditText: EditText? = null
    private var emailEditText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_user_form)

        // The fields are bound here before the listener is set, so the non-null assertions in
        // handleChat rely on onCreate having run.
        nextButton = findViewById(R.id.chat_next_button) as Button
        displayNameEditText = findViewById(R.id.chat_name_edit_text) as EditText
        emailEditText = findViewById(R.id.chat_email_text) as EditText

        nextButton?.setOnClickListener {
            // Both checks run even when the first one fails, so each empty field shows its own
            // error in one tap. A value of only spaces is not "" and passes.
            var canProceed = true

            if (displayNameEditText?.text.toString() == "") {
                canProceed = false
                displayNameEditText?.error = getString(R.string.chat_error_empty_name)
            }

            if (emailEditText?.text.toString() == "") {
                canProceed = false
                emailEditText?.error = getString(R.string.chat_error_empty_email)
            }

            if (canProceed) {
                handleChat()
            }
        }
    }

    private fun handleChat() {
        // Any exception from building or starting the intent is shown in a dialog instead of
        // ending the activity.
        try {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("name", displayNameEditText!!.text.toString())
            intent.putExtra("email", emailEditText!!.text.toString())
            startActivity(intent)
        } catch (e: Exception) {
            DialogUtils.showExceptionDialog(this, e)
        }

    }
}

/*
 * Robolectric tests of MailActivity's send button: a shared helper fills the subject and message
 * fields, clicks send, takes the email intent from the chooser through
 * MainActivityTest.nextChooserTarget, and checks its action, MIME type and single recipient
 * activity.too; each test then checks the subject and text extras.
 */
package pelvovex.miversiculodiario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {

    private Intent send(String subject, String message) {
        // setup() drives the activity through its lifecycle, so its views exist before
        // findViewById.
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_asunto)).setText(subject);
        ((EditText) activity.findViewById(R.id.txt_mensaje)).setText(message);
        activity.findViewById(R.id.btn_enviar).performClick();
        Intent email = MainActivityTest.nextChooserTarget(activity);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        // Exactly one recipient is expected, passed as an array.
        assertArrayEquals(new String[]{activity.too}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return email;
    }

    @Test
    public void sendsSubjectAndMessageToTheFeedbackAddress() {
        Intent email = send("Hola", "Gracias");
        assertEquals("Hola", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Gracias", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFieldsAreSentAsEmptyStrings() {
        // Empty fields must still give "" extras, not null.
        Intent email = send("", "");
        assertEquals("", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}

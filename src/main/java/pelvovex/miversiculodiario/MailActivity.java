/*
 * Collects a subject and a message from the user and sends them to a fixed feedback address. A tap
 * on the send button puts both field values into an ACTION_SEND intent with the message/rfc822
 * type and opens a chooser for the user to pick an app. When the screen is created, the soft
 * keyboard is requested for the subject field.
 */
package pelvovex.miversiculodiario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class MailActivity extends AppCompatActivity {
    EditText txt_subject, txt_message;
    Button btn_send;
    /**
     * The only recipient, put into EXTRA_EMAIL as a one-element array.
     */
    public String too = "feedback@app.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);

        btn_send = findViewById(R.id.btn_enviar);
        txt_subject = findViewById(R.id.txt_asunto);
        txt_message = findViewById(R.id.txt_mensaje);

        show_keyboard();

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is tapped, so whatever they hold then,
                // including empty text, goes out as it is.
                String subject = txt_subject.getText().toString();
                String message = txt_message.getText().toString();

                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{too});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, message);

                //need this to prompt email client only
                email.setType("message/rfc822");

                startActivity(Intent.createChooser(email,
                                       getResources().getString(R.string.sending_con)));
            }
        });
    }

    /**
     * Requests the soft keyboard for the subject field with SHOW_IMPLICIT, which the input method
     * may choose to ignore.
     */
    public void show_keyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txt_subject, InputMethodManager.SHOW_IMPLICIT);

    }
}

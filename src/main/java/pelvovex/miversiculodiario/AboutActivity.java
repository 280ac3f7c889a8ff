/*
 * Shows the about screen by inflating the activity_acerca layout, and adds no behaviour of its
 * own.
 */
package pelvovex.miversiculodiario;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca);
    }
}

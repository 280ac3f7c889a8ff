/*
 * Activity that only sets the activity_permissions layout when created; it declares no other
 * methods.
 */
package pelvovex.miversiculodiario;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Permissions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

    }



}

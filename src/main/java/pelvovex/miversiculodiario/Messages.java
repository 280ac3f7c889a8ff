/*
 * Shows any given text as a long toast in the given context.
 */
package pelvovex.miversiculodiario;

import android.content.Context;
import android.widget.Toast;

public class Messages {
    public static void message(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}

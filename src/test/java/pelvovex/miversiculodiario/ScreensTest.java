/*
 * Robolectric tests for the simple screens and the toast helper. The about and permissions screens
 * must show their text strings, and Messages.message must show a long toast.
 */
package pelvovex.miversiculodiario;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private String shownText(Class<? extends Activity> screen) {
        // Builds the screen and reads the first child of the content frame, so each layout's root
        // must itself be the TextView.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void aboutAndPermissionsShowTheirLayouts() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.acerca_texto), shownText(AboutActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permisos_texto), shownText(Permissions.class));
    }

    @Test
    public void messageShowsALongToast() {
        Messages.message(RuntimeEnvironment.getApplication(), "Hola");
        assertEquals("Hola", ShadowToast.getTextOfLatestToast());
        // Checks the duration too, since a short toast with the same text would otherwise pass.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}

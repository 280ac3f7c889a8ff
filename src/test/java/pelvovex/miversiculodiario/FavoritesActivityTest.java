/*
 * Robolectric tests for the favourites screen. Each test starts from a database holding favourite
 * verses 10, 20 and 30, with an ad flag stored before the screen is built. The tests drive the
 * screen by clicking its views and popup menu, then check the shown verse, the stored ad flag,
 * toasts, dialogs and the next started activity. Menu clicks and verse checks come from
 * MainActivityTest helpers. Position 0 is used as delete and position 1 as close, so these must
 * match the screen's menu.
 */
package pelvovex.miversiculodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pelvovex.miversiculodiario.DataBaseHelper.SQLiteHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    /**
     * Opened on the test application, so tests can read and write favourites and the ad flag
     * directly, beside the screen.
     */
    private SQLiteHelper db;

    @Before
    public void storeFavourites() {
        db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        // Inserted in this order; the tests expect the screen to open on 10 and then step through
        // 20 and 30 in the same order.
        db.insertVerse(10);
        db.insertVerse(20);
        db.insertVerse(30);
    }

    /** Opens the screen as MainActivity leaves it, with the ad flag stored. */
    private FavoritesActivity open(String adFlag) {
        // The flag must already be stored when setup() runs the screen's creation, because that is
        // where the tests expect it to be read.
        db.processAd(adFlag);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // Drops the activities started during setup, so a test's first getNextStartedActivity sees
        // only what its own clicks started.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Opens the delete confirmation through menu item 0 and presses the given dialog button. It
     * then idles the main looper so that work posted by the button handler runs before the test
     * asserts.
     */
    private void answerDelete(FavoritesActivity activity, int button) {
        MainActivityTest.clickMenuItem(activity, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean interstitialShown() {
        // The interstitial stub's show() logs under this tag, so any entry here means the screen
        // called show().
        return !ShadowLog.getLogsForTag("InterstitialAd").isEmpty();
    }

    @Test
    public void opensOnFirstFavouriteAndShowsTheInterstitialOnlyForY() {
        // With N stored, no show is logged.
        FavoritesActivity activity = open("N");
        MainActivityTest.assertShows(activity, 10);
        assertFalse(interstitialShown());

        // Logs build up within a test, so this Y case has to come after the N check; in the
        // reverse order, the earlier log would fail the N assertion.
        open("Y");
        assertTrue(interstitialShown());
    }

    @Test
    public void tapsStepForwardBackAndWrap() {
        FavoritesActivity activity = open("Y");
        // A tap on the text and a tap on the image both step forward: first from 10 to 20, then
        // from 20 to 30.
        activity.findViewById(R.id.tvVers).performClick();
        MainActivityTest.assertShows(activity, 20);
        activity.findViewById(R.id.imgVrs).performClick();
        MainActivityTest.assertShows(activity, 30);
        // After stepping, the stored flag reads N, although the test opened the screen with Y.
        assertEquals("N", db.showAdInts());
        // Forward from the last favourite wraps to the first (30 to 10). Back from the first wraps
        // to the last (10 to 30).
        activity.findViewById(R.id.tvVers).performClick();
        MainActivityTest.assertShows(activity, 10);
        activity.findViewById(R.id.imgBck).performClick();
        MainActivityTest.assertShows(activity, 30);
        activity.findViewById(R.id.imgBck).performClick();
        MainActivityTest.assertShows(activity, 20);
    }

    @Test
    public void deleteYesRemovesTheVerseAndRestarts() {
        FavoritesActivity activity = open("Y");
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
        // Delete acts on the shown verse, 10, leaving 20 and 30. The screen then finishes and
        // starts itself again instead of stepping in place.
        assertEquals(0, db.verseExists(10));
        assertEquals(2, db.versesExists());
        assertEquals(activity.getString(R.string.msg_success_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("N", db.showAdInts());
        assertTrue(activity.isFinishing());
        assertEquals(FavoritesActivity.class.getName(), MainActivityTest.nextStartedScreen(activity));
    }

    @Test
    public void deletingTheLastFavouriteCloses() {
        // Leaves 10 as the only favourite, so deleting it empties the table.
        db.deleteVerse(20);
        db.deleteVerse(30);
        FavoritesActivity activity = open("Y");
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.versesExists());
        assertTrue(activity.isFinishing());
        // With no favourites left, nothing is restarted and the screen only finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteNoKeepsTheFavourite() {
        FavoritesActivity activity = open("Y");
        answerDelete(activity, DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps verse 10 and leaves the screen open.
        assertEquals(1, db.verseExists(10));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeStoresNAndFinishes() {
        FavoritesActivity activity = open("Y");
        // Menu item 1 resets the stored flag to N and closes the screen.
        MainActivityTest.clickMenuItem(activity, 1);
        assertEquals("N", db.showAdInts());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAsksForStorageFirstThenWritesThePngAndOffersIt() {
        FavoritesActivity activity = open("Y");
        // Storage is not granted yet, so this first share tap only requests the permission. The
        // request intent is the only activity started.
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Then grants the permission and shares again; this time a PNG must be offered through a
        // chooser.
        MainActivityTest.assertSharesPng(activity);
    }
}

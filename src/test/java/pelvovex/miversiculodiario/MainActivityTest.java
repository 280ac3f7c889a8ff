/*
 * Robolectric tests for the main verse screen, plus static helpers that FavoritesActivityTest
 * reuses. Each test builds a fresh screen, drives it by clicking its views and popup menu, and
 * checks the shown verse, the index, toasts, the stored ad flag and the intent of the next started
 * activity. The index walks 366 positions, 0 to 365, and wraps at both ends. currentVerse is
 * checked to lie between 1 and 366.
 */
package pelvovex.miversiculodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the screen; its storage permission request is checked once, then cleared. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, the first getNextStartedActivity would return the permission request
        // started during setup, and nextStartedScreen would read the wrong intent.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Opens the screen's popup menu and clicks the item at position, as a user's tap would. */
    static void clickMenuItem(Activity activity, int position) {
        activity.findViewById(R.id.btn_menu).performClick();
        // The menu's content is a ListView in a popup window. The application's latest popup is
        // taken, so this must directly follow the menu-button tap.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicking with a null view still calls the list's item-click listener with this position
        // and its id.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Asserts that the screen shows verse number verse: its text and its image. */
    static void assertShows(Activity activity, int verse) {
        // Verse numbers index both arrays directly: verse v uses texts[v] and the image resource
        // at position v.
        String[] texts = activity.getResources().getStringArray(R.array.random_text_es);
        assertEquals(texts[verse], ((TextView) activity.findViewById(R.id.tvVers)).getText().toString());
        ImageView image = activity.findViewById(R.id.imgVrs);
        // Compares the resource the drawable was created from, not its pixels.
        assertEquals(activity.getResources().obtainTypedArray(R.array.random_imgs).getResourceId(verse, 0),
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    static String nextStartedScreen(Activity activity) {
        // Each call consumes one started intent, and it throws a NullPointerException when nothing
        // was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static Intent nextChooserTarget(Activity activity) {
        // The share intent is expected wrapped in a chooser, with the real intent in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Grants storage, taps share and checks that a PNG named from name_path is written and offered. */
    static void assertSharesPng(Activity activity) {
        // Granted first, so this tap goes straight to writing the file. FavoritesActivityTest
        // calls this after an ungranted tap.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_share).performClick();
        Intent send = nextChooserTarget(activity);
        assertEquals("image/png", send.getType());
        // The stream URI's path is opened as a file on disk, so the PNG must really exist there
        // with some bytes in it.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().startsWith(activity.getString(R.string.name_path)));
        assertTrue(png.getName().endsWith(".png"));
        assertTrue(png.length() > 0);
    }

    @Test
    public void startShowsFirstShuffledVerseWithAdToastAndPermissionRequest() {
        MainActivity activity = start();
        // A fresh start sits at index 0 and stores Y as the ad flag.
        assertEquals(0, activity.index);
        assertTrue(activity.currentVerse >= 1 && activity.currentVerse <= 366);
        assertShows(activity, activity.currentVerse);
        assertEquals(activity.getString(R.string.toast_touch), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(((RelativeLayout) activity.findViewById(R.id.anuncio)).getChildAt(0) instanceof AdView);
        assertEquals("Y", activity.mDbHelper.showAdInts());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void tapsStepForwardAndWrapFromLastToFirst() {
        MainActivity activity = start();
        int first = activity.currentVerse;
        activity.findViewById(R.id.tvVers).performClick();
        assertEquals(1, activity.index);
        assertShows(activity, activity.currentVerse);
        activity.findViewById(R.id.imgVrs).performClick();
        assertEquals(2, activity.index);
        assertShows(activity, activity.currentVerse);

        // Jumps to the last index, 365. One more forward tap wraps to 0 and shows the first verse
        // again.
        activity.index = 365;
        activity.findViewById(R.id.tvVers).performClick();
        assertEquals(0, activity.index);
        assertEquals(first, activity.currentVerse);
    }

    @Test
    public void backWrapsFromFirstToLast() {
        MainActivity activity = start();
        int first = activity.currentVerse;
        // Back from index 0 lands on 365, and forward from there returns to the first verse.
        activity.findViewById(R.id.imgBck).performClick();
        assertEquals(365, activity.index);
        assertShows(activity, activity.currentVerse);
        activity.findViewById(R.id.tvVers).performClick();
        assertEquals(first, activity.currentVerse);
    }

    @Test
    public void addToFavouritesOnceThenSaysItExists() {
        MainActivity activity = start();
        clickMenuItem(activity, 0);
        assertEquals(activity.getString(R.string.msg_success_add_verse), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.mDbHelper.verseExists(activity.currentVerse));

        // A second add only toasts that the verse exists; the count stays 1.
        clickMenuItem(activity, 0);
        assertEquals(activity.getString(R.string.msg_exist_verse), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.mDbHelper.verseExists(activity.currentVerse));
    }

    @Test
    public void favouritesSaysNoneThenOpensTheScreen() {
        MainActivity activity = start();
        // With no favourites, item 1 only toasts and starts nothing. After item 0 adds the current
        // verse, item 1 opens the favourites screen.
        clickMenuItem(activity, 1);
        assertEquals(activity.getString(R.string.msg_no_favorites), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickMenuItem(activity, 0);
        clickMenuItem(activity, 1);
        assertEquals(FavoritesActivity.class.getName(), nextStartedScreen(activity));
    }

    @Test
    public void recommendSharesTheStoreLink() {
        MainActivity activity = start();
        // Recommend toasts, then offers a plain-text share whose text begins with the tell_act
        // string and the store link.
        clickMenuItem(activity, 2);
        assertEquals(activity.getString(R.string.telling), ShadowToast.getTextOfLatestToast());
        Intent send = nextChooserTarget(activity);
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.tell_act)
                + " https://play.google.com/store/apps/details?id=pelvovex.mipandevida"));
    }

    @Test
    public void aboutAndMailItemsOpenTheirScreens() {
        MainActivity activity = start();
        clickMenuItem(activity, 3);
        assertEquals(AboutActivity.class.getName(), nextStartedScreen(activity));
        clickMenuItem(activity, 4);
        assertEquals(MailActivity.class.getName(), nextStartedScreen(activity));
    }

    @Test
    public void storeItemsViewTheStorePages() {
        MainActivity activity = start();
        // Items 5 and 6 open two different store pages by URL.
        clickMenuItem(activity, 5);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=pelvovex.mipandevida", view.getDataString());
        clickMenuItem(activity, 6);
        assertEquals("https://play.google.com/store/apps/details?id=southnode.godhelp",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareWritesThePngAndOffersIt() {
        assertSharesPng(start());
    }

    @Test
    public void shareWithoutNetworkOnlyToasts() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is what Utility.isNetworkAvailable treats as no network. It is set
        // before the screen starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(activity.getString(R.string.toast_share), ShadowToast.getTextOfLatestToast());
        // Without a network, a share tap shows a toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

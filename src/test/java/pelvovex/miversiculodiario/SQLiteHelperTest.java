/*
 * Robolectric tests for the database helper, each using a helper opened over the test application.
 */
package pelvovex.miversiculodiario;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelvovex.miversiculodiario.DataBaseHelper.SQLiteHelper;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
    private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());

    @Test
    public void verseExistsCountsDuplicatesAndDeleteVerseRemovesThemAll() {
        // Two inserts of 7 store two rows, so verseExists returns a row count rather than a
        // yes/no. deleteVerse then removes every row for 7 and leaves 8.
        db.insertVerse(7);
        db.insertVerse(7);
        db.insertVerse(8);
        assertEquals(2, db.verseExists(7));
        db.deleteVerse(7);
        assertEquals(0, db.verseExists(7));
        assertEquals(1, db.versesExists());
    }

    @Test
    public void showAdIntsIsEmptyBeforeProcessAdThenKeepsOneRow() {
        // The flag reads empty before any processAd call. Two processAd calls still leave only one
        // ExecSetup row, and it holds the last value.
        assertEquals("", db.showAdInts());
        db.processAd("Y");
        db.processAd("N");
        assertEquals("N", db.showAdInts());
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ExecSetup"));
    }
}

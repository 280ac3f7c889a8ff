/*
 * Keeps a local SQLite store with two tables: verse ids saved as favorites, and one text setting
 * for whether ads are shown. The open helper creates both tables on first open, and an upgrade
 * drops and recreates them, which discards stored rows. Count queries answer whether one id or any
 * id is stored, insert, delete and getAllFavorites manage the list, and processAd replaces the
 * setting that showAdInts reads back. Each method gets the database itself through
 * getWritableDatabase, so callers need no set call order.
 */
package pelvovex.miversiculodiario.DataBaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SQLiteHelper extends SQLiteOpenHelper
{
    public static String DATABASE_NAME = "DBPDV";

    private SQLiteDatabase mDataBase;
    private Context mContext;

    public SQLiteHelper(Context context)
    {
        // The schema version is fixed at 1, so onUpgrade only runs once this number is raised.
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Verses (idVerse integer)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ExecSetup (isShowAd varchar(2))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int version, int nextVersion)
    {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS VERSES");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ExecSetup");

        onCreate(sqLiteDatabase);
    }

    /**
     * Returns how many rows hold this id: 0 means not stored. There is no uniqueness constraint,
     * so a count above 1 means it was inserted more than once. The count query yields one row, so
     * the loop reads it once.
     */
    public int verseExists(int idVerse)
    {
        int cntVerse = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT count(idVerse) as cntVerse FROM Verses where idVerse=" + idVerse, null);
        if(c.moveToFirst())
        {
            do
            {
                cntVerse = c.getInt(c.getColumnIndex("cntVerse"));
            }
            while(c.moveToNext());
        }
        c.close();

        return cntVerse;
    }

    /**
     * Returns the total number of stored ids, 0 when the table is empty.
     */
    public int versesExists()
    {
        int cntVerse = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT count(idVerse) as cntVerse FROM Verses", null);
        if(c.moveToFirst())
        {
            do
            {
                cntVerse = c.getInt(c.getColumnIndex("cntVerse"));
            }
            while(c.moveToNext());
        }
        c.close();

        return cntVerse;
    }

    /**
     * Returns the new row id, or -1 when SQLite's insert fails. The lowercase name matches Verses
     * because SQLite table names ignore case.
     */
    public long insertVerse(int idVerse)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues parameters = new ContentValues();
        long retorno = 0;

        parameters.put("idVerse", idVerse);
        retorno = db.insert("verses", null, parameters);

        db.close();

        return retorno;
    }

    /**
     * Removes every row with this id, duplicates included.
     */
    public void deleteVerse(int idVerse)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM VERSES WHERE idVerse =" + idVerse);

        db.close();
    }

    /**
     * Returns ids in the order SQLite yields them, and an empty list when nothing is stored.
     */
    public ArrayList<Integer> getAllFavorites()
    {
        Cursor c = null;
        ArrayList<Integer> listVerse = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        try
        {
            String sql = "select idVerse from Verses";
            c = db.rawQuery(sql, null);
            while(c.moveToNext())
            {
                listVerse.add(c.getInt(c.getColumnIndex("idVerse")));
            }
            c.close();
        }
        catch(Exception ex)
        {
            // on failure, return whatever was read so far
        }
        db.close();

        return listVerse;
    }

    public void processAd(String isShowAd)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing first keeps at most one setting row, so showAdInts has a single value to read.
        db.execSQL("DELETE FROM ExecSetup");
        db.execSQL("Insert into ExecSetup(isShowAd) values(?)", new Object[]{isShowAd});

        db.close();
    }

    /**
     * Returns an empty string until processAd has stored a value.
     */
    public String showAdInts()
    {
        String isShowAd = "";

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT isShowAd FROM ExecSetup", null);
        if(c.moveToFirst())
        {
            do
            {
                isShowAd = c.getString(c.getColumnIndex("isShowAd"));
            }
            while(c.moveToNext());
        }
        c.close();

        return isShowAd;
    }
}

/*
 * Defines the single seasons table, one row per race, and on an upgrade drops and recreates it,
 * which discards every stored race.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The fixed-width date_time text sorts in the same order as the times it holds, so a text
        // comparison on this column follows time.
        db.execSQL("CREATE TABLE seasons (_id INTEGER PRIMARY KEY AUTOINCREMENT, date_time TEXT, "
                + "grand_prix TEXT, city TEXT, status INTEGER)");
    }

    // The seasons are fetched again from the service, so an upgrade starts from an empty table.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS seasons");
        onCreate(db);
    }
}

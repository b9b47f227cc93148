/*
 * Stores race calendar rows in one SQLite table and reads them back as calendar events, filtering
 * on the year taken from a stored date-time text. insertSeasons writes one row per list entry.
 * getSeasonsByYear queries rows in id order and turns each one into an event through readSeason,
 * which parses the text as UTC using the shared formatter and the parsedDate field. Both
 * deleteYear and getSeasonsByYear treat a year of -1 as no filter.
 */
package app.races;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.calendar.CalendarEvent;
import app.calendar.SeasonInfo;
import app.database.BaseDatabaseHelper;

public class SeasonDatabase extends BaseDatabaseHelper {

    private final String     tableName        = "seasons";
    private final String     idColumn         = "_id";
    private final String     dateTimeColumn   = "date_time";
    private final String     grandPrixColumn  = "grand_prix";
    private final String     cityColumn       = "city";
    private final String     statusColumn     = "status";
    /**
     * This pattern matches the date_time text that strftime reads, so "2023-03-05 15:00:00" yields
     * the year "2023".
     */
    private SimpleDateFormat dateTimeFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dayFormat        = new SimpleDateFormat("MM.dd");
    private SimpleDateFormat timeFormat       = new SimpleDateFormat("HH:mm");
    private Date             parsedDate;

    public SeasonDatabase(Context context) {
        // The base helper gets a fixed file name and schema version 17.
        super(context, "formula_races.db", null, 17);
    }

    public void insertSeasons(List<SeasonInfo> seasons) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (SeasonInfo season : seasons) {
            ContentValues values = new ContentValues();
            values.put(dateTimeColumn, season.dateTime);
            values.put(grandPrixColumn, season.grandPrix);
            values.put(cityColumn, season.city);
            values.put(statusColumn, season.status);
            // No _id is put, so its value comes from the table definition.
            db.insert(tableName, null, values);
        }
    }

    // A year of -1 deletes every row.
    public void deleteYear(int year) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause makes delete remove all rows.
        String whereClause = (year == -1) ? null : "strftime(\"%Y\", date_time)=?";
        String[] whereArgs = (year == -1) ? null : new String[]{String.valueOf(year)};
        db.delete(tableName, whereClause, whereArgs);
    }

    public int getLatestYear() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = -1;
        // MAX compares the year strings as text, which orders four-digit years the same as
        // numbers.
        String query = "SELECT MAX(strftime(\"%Y\", date_time)) FROM " + tableName;
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            c.moveToFirst();
            result = c.getInt(0);
            c.close();
        }
        // The result stays -1 only when rawQuery returned no cursor.
        return result;
    }

    // A year of -1 returns the rows of every year.
    public ArrayList<CalendarEvent> getSeasonsByYear(int year) {
        ArrayList<CalendarEvent> seasons = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // strftime returns text, so the year is quoted: 2023 becomes strftime("%Y",
        // date_time)="2023".
        String selectionParam = "strftime(\"%Y\", date_time)=\"" + year + "\"";
        String selection = (year == -1) ? null : (selectionParam);
        Cursor cursor = db.query(tableName, new String[]{idColumn, dateTimeColumn, grandPrixColumn, cityColumn, statusColumn}, selection, null, null, null, idColumn);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CalendarEvent season = readSeason(cursor);
            if (season != null) {
                seasons.add(season);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // This also closes the database handle after reading.
        db.close();
        return seasons;
    }

    private CalendarEvent readSeason(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(idColumn));
        String dbDateTime = cursor.getString(cursor.getColumnIndex(dateTimeColumn));
        String grandPrix = cursor.getString(cursor.getColumnIndex(grandPrixColumn));
        String city = cursor.getString(cursor.getColumnIndex(cityColumn));
        // status falls back to 0 when the cursor has no such column.
        int status = (cursor.getColumnIndex(statusColumn) == -1) ? 0 : cursor.getInt(cursor.getColumnIndex(statusColumn));
        Date date;
        try {
            // The stored text is read as UTC whatever the device zone, so 15:00:00 means 15:00
            // UTC.
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            parsedDate = dateTimeFormat.parse(dbDateTime);
            date = new Date(parsedDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable row yields null, and getSeasonsByYear skips it.
            return null;
        }
        return new CalendarEvent(id, date, parsedDate, grandPrix, city, status);
    }

    public void closeDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }
}

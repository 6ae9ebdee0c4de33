package android.calterix.com.library.locator.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;

/**
 * Local table of the access point and beacon addresses known per location, filled whenever a
 * location's reference map is indexed. findLocation tells which location a scan belongs to without
 * asking the server.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "locator_locations.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE location_mac (location_id INTEGER NOT NULL, mac INTEGER NOT NULL,"
                + " PRIMARY KEY (location_id, mac))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS location_mac");
        onCreate(db);
    }

    /**
     * Replaces the addresses stored for the location.
     */
    public synchronized void fillLocation(int locationID, Set<MacAddress> macs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("location_mac", "location_id = ?", new String[]{String.valueOf(locationID)});
            for (MacAddress mac : macs) {
                ContentValues values = new ContentValues();
                values.put("location_id", locationID);
                values.put("mac", mac.getLongVal());
                db.insertWithOnConflict("location_mac", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The location that knows most of the given addresses, or -1 when none knows any.
     */
    public synchronized int findLocation(MacAddress[] macs) {
        if (macs == null || macs.length == 0) {
            return -1;
        }
        StringBuilder marks = new StringBuilder();
        String[] args = new String[macs.length];
        for (int i = 0; i < macs.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(macs[i].getLongVal());
        }
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT location_id FROM location_mac WHERE mac IN (" + marks + ")"
                        + " GROUP BY location_id ORDER BY COUNT(*) DESC LIMIT 1", args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}

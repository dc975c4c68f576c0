/*
 * Stores filter categories in a local SQLite database so a list of filter options can be rebuilt
 * later with each one's checked state. getInstance hands out one helper per process, built on the
 * application context. addCategory inserts rows, getCategories reads every row back into
 * FilterOption objects and marks those whose id is in a given list, and clearAll empties the
 * category table. The SQLiteOpenHelper callbacks create the category and subcategory tables and
 * recreate them on upgrade. getCategories keeps its connection in the static database field and
 * reuses it across calls.
 */
package my.com.zalvabex.qrpayment_collect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.minpos.model.FilterOption;

public class CategoryDbHelper extends SQLiteOpenHelper {

    /**
     * Column names addressed by position: index 0 is the row key, and the queries and inserts
     * below use indexes 1 to 4, so reordering this array changes which column each value goes to.
     */
    private static final String[] categoryColumns = {
            "_id", "catid", "name", "desc", "updated"
    };

    private static final String[] subcategoryColumns = {
            "_id", "pcatid", "name", "desc", "updated"
    };

    /**
     * Both catid and name are unique, so a second row repeating either one is rejected. updated is
     * declared TEXT, so SQLite stores the millisecond count from addCategory as text, and
     * getCategories turns it back into a number with getLong.
     */
    private static final String
            CREATE_CATEGORY_TABLE =
            "CREATE TABLE IF NOT EXISTS minipos_category (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    categoryColumns[1] + " INTEGER not null unique," +
                    categoryColumns[2] + " TEXT not null unique," +
                    categoryColumns[3] + " TEXT," +
                    categoryColumns[4] + " TEXT)",
            CREATE_SUBCATEGORY_TABLE =
                    "CREATE TABLE IF NOT EXISTS minipos_subcategory (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            subcategoryColumns[1] + " INTEGER not null unique," +
                            subcategoryColumns[2] + " TEXT not null unique," +
                            subcategoryColumns[3] + " TEXT," +
                            subcategoryColumns[4] + " TEXT)";

    private static CategoryDbHelper instance;
    private static SQLiteDatabase database;

    private CategoryDbHelper(Context context) {
        // Database file name and schema version 1; raising the version makes onUpgrade drop both
        // tables on the next open.
        super(context, "ipayminipos_cat", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls still create a single helper. Keeping the
     * application context rather than the caller's context stops the singleton from holding on to
     * a short-lived component.
     */
    public static synchronized CategoryDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reuses the shared connection and opens it again only when it is absent or has been closed.
     * It reads the static instance, so getInstance must have run first.
     */
    private void openWritableDatabase() {
        if (database == null || !database.isOpen()) {
            database = instance.getWritableDatabase();
        }
    }

    /**
     * Reads every category row, in whatever order the query returns them. A row is checked when
     * its numeric id, written as a decimal string, is in checkeds: catid 12 is checked only if
     * checkeds holds "12". checkeds must not be null. If reading fails, the exception is dropped
     * and the rows built so far are returned.
     */
    public List<FilterOption> getCategories(ArrayList<String> checkeds) {
        final List<FilterOption> categories = new ArrayList<>();

        final String CATEGORY_SELECT_QUERY = String.format("SELECT * FROM %s", "minipos_category");
        openWritableDatabase();
        final Cursor cursor = database.rawQuery(CATEGORY_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    FilterOption category = new FilterOption();
                    category.setOptionId(cursor.getInt(cursor.getColumnIndex(categoryColumns[1])));
                    category.setLabel(cursor.getString(cursor.getColumnIndex(categoryColumns[2])));
                    category.setHint(cursor.getString(cursor.getColumnIndex(categoryColumns[3])));
                    category.setTimestamp(cursor.getLong(cursor.getColumnIndex(categoryColumns[4])));
                    if (checkeds.contains(String.valueOf(category.getOptionId())))
                        category.setChecked(true);
                    else
                        category.setChecked(false);

                    categories.add(category);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return categories;
    }

    /**
     * Keeps one fetched category, so getCategories finds it until the next clearAll.
     */
    public void addCategory(FilterOption category) {
        // desc is never set here, so the row's desc, and the hint getCategories builds from it,
        // stay null. SQLiteDatabase.insert returns -1 instead of throwing when catid or name
        // already exists.
        ContentValues values = new ContentValues();
        values.put(categoryColumns[1], category.getOptionId());
        values.put(categoryColumns[2], category.getLabel());
        values.put(categoryColumns[4], System.currentTimeMillis());
        getWritableDatabase().insert("minipos_category", null, values);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Deletes every category inside a transaction and leaves the subcategory table untouched. If
     * the delete throws, the transaction is never marked successful, so endTransaction rolls it
     * back.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("minipos_category", null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create tables
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_SUBCATEGORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: both tables are dropped before onCreate builds them again
        // empty.
        db.execSQL("DROP TABLE IF EXISTS minipos_category");
        db.execSQL("DROP TABLE IF EXISTS minipos_subcategory");
        onCreate(db);
    }

}

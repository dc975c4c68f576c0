/*
 * Defines the supplier table and creates or recreates it in a database file of its own, through a
 * single helper handed out by getInstance. The first getInstance call also keeps a private
 * SharedPreferences store in a static field.
 */
package my.com.zalvabex.qrpayment_collect.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SupplierDbHelper extends SQLiteOpenHelper {

    private static final String[] supplierColumns = {
            "_id", "m_code", "m_name", "m_sname", "m_catid"
    };

    /**
     * m_code must be present and unique, so a second supplier with the same code is rejected;
     * m_name is required but may repeat.
     */
    private static final String CREATE_SUPPLIER_TABLE =
            "CREATE TABLE IF NOT EXISTS minipos_supplier (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    supplierColumns[1] + " TEXT NOT NULL UNIQUE," +
                    supplierColumns[2] + " TEXT NOT NULL," +
                    supplierColumns[3] + " TEXT," +
                    supplierColumns[4] + " INTEGER)";

    private static SupplierDbHelper instance;
    private static SharedPreferences preferences;

    private SupplierDbHelper(Context context) {
        // Supplier database file name and schema version 1; changing the version drops the table
        // through onUpgrade.
        super(context, "ipayminipos_supplier", null, 1);
    }

    /**
     * Synchronized to keep a single helper. The preferences are read from the context of the first
     * call only, because later calls skip this block.
     */
    public static synchronized SupplierDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SupplierDbHelper(context.getApplicationContext());
            preferences = context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create tables
        db.execSQL(CREATE_SUPPLIER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates the table empty, so every stored supplier is lost on an upgrade.
        db.execSQL("DROP TABLE IF EXISTS minipos_supplier");
        onCreate(db);
    }
}

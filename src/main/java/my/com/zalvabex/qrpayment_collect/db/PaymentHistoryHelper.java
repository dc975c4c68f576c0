/*
 * Keeps a local payment history in one SQLite table, with at most one row for each order
 * timestamp. getInstance hands out a single helper. savePayment opens the writable connection kept
 * in the database field and, inside one transaction, either updates the row whose order_date
 * equals the payment's timestamp and returns that row's id, or inserts a new row and returns the
 * new id. clearAll deletes every row in a transaction. Any change of schema version drops and
 * recreates the table, so the stored history is lost.
 */
package my.com.zalvabex.qrpayment_collect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;

public class PaymentHistoryHelper extends SQLiteOpenHelper {

    /**
     * Column names addressed by position in savePayment. Index 11, order_date, is the key used to
     * find an existing row; prodnum (index 3) is never written there.
     */
    private static final String[] columns = {
            "_id", "transid", "prod", "prodnum",
            "customer_name", "agency_code", "pay_type",
            "amount", "currency", "customer_email",
            "merchant_code", "order_date", "pay_date",
            "ref_no", "status_code"
    };

    private static PaymentHistoryHelper instance;
    private SQLiteDatabase database = null;

    private PaymentHistoryHelper(Context context) {
        // History file name and schema version 7; any different stored version sends onUpgrade
        // down its drop-and-recreate path.
        super(context, "qrpayhis.db", null, 7);
    }

    public static synchronized PaymentHistoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentHistoryHelper(context);
        }
        return instance;
    }

    /**
     * Opens the connection only when it is absent or closed, so repeated saves share one
     * connection. It reads the static instance, so getInstance must have run first.
     */
    private void openWritableDatabase() {
        if (database == null || !database.isOpen()){
            database = instance.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS tbl_qrpayhis " +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "transid TEXT, " +
                        "prod TEXT, " +
                        "prodnum INTEGER, " +
                        "ref_no TEXT, " +
                        "currency TEXT, " +
                        "amount TEXT, " +
                        "pay_date TEXT, " +
                        "order_date TEXT, " +
                        "agency_code TEXT, " +
                        "customer_email TEXT, " +
                        "customer_name TEXT, " +
                        "merchant_code TEXT, " +
                        "pay_type TEXT, " +
                        "status_code TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS tbl_qrpayhis");
            onCreate(db);
        }
    }

    /**
     * Returns the row id of the updated or inserted row, or -1 when any step fails. The amount is
     * stored as text through String.valueOf, and every write happens inside the one transaction
     * begun here.
     */
    public long savePayment(PaymentRequest payment) {
        long result = -1;
        try {
            openWritableDatabase();
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(columns[4], payment.getCustomerName());
            values.put(columns[5], payment.getMerchantName());
            values.put(columns[6], payment.getPaymentType());
            values.put(columns[1], payment.getTransId());
            values.put(columns[7], String.valueOf(payment.getAmount()));
            values.put(columns[8], payment.getCurrency());
            values.put(columns[9], payment.getCustomerEmail());
            values.put(columns[10], payment.getMerchantCode());
            values.put(columns[11], payment.getTimestamp());
            values.put(columns[12], payment.getPaymentDate());
            values.put(columns[13], payment.getRefNo());
            values.put(columns[14], payment.status);
            values.put(columns[2], payment.getProdDesc());

            // Update the row with the same order date, otherwise insert a new one
            final String whereClause = columns[11] + "= ?";
            // The payment's timestamp becomes its string form through concatenation, so it can be
            // bound as the ? argument of both the update and the id lookup.
            final String[] whereArgs = {payment.getTimestamp() + ""};
            int update = database.update("tbl_qrpayhis", values, whereClause, whereArgs);
            // The update branch is taken only when exactly one row changed. When no row has this
            // order date, the payment is inserted as a new row instead.
            if (update == 1) {
                String idSelectQuery = String.format(
                        "SELECT %s FROM %s WHERE %s = ?", columns[0], "tbl_qrpayhis", columns[11]
                );
                Cursor cursor = database.rawQuery(idSelectQuery, whereArgs);
                try {
                    // If the id lookup finds no row, the transaction is never marked successful,
                    // so endTransaction rolls back the update and the method returns -1.
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                        database.setTransactionSuccessful();
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // insertOrThrow throws on failure rather than returning -1, so a failed insert
                // ends in the catch, the transaction rolls back, and result stays -1.
                result = database.insertOrThrow("tbl_qrpayhis", null, values);
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction begun above. It commits only if one of the branches marked it
            // successful; otherwise every change made in this call is rolled back.
            if (database != null)
                database.endTransaction();
        }
        return result;
    }

    public void clearAll() {
        // Removes all history rows at once. On failure it logs a debug message, and endTransaction
        // rolls back, so no rows are removed.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("tbl_qrpayhis", null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "Error while trying to delete all posts and users");
        } finally {
            db.endTransaction();
        }
    }

}

/*
 * Stores affirmations in two SQLite tables with identical columns, AFFIRMATION and
 * AFFIRMATION_PRIVATE, through one shared helper handed out by getInstance. Each data method takes
 * the table name, opens the database itself, and for most failures prints the error and returns an
 * empty map or list, 0, -1 or false. Constructing the helper reseeds ids 1 to 8 in both tables.
 * That first write opens the database, so onCreate or onUpgrade has run before any seed row is
 * written. Bulk inserts from JSON run in InsertAffirmationsTask as one transaction per batch, and
 * the result is reported to the calling context through InsertListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmevik.affirmations.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AffirmationDatabase extends SQLiteOpenHelper {

    public static final String TAG = AffirmationDatabase.class.getSimpleName();
    /**
     * Single shared helper, created on the first getInstance call; InsertAffirmationsTask also
     * reaches it through getInstance.
     */
    public static AffirmationDatabase instance;
    /**
     * Highest _id written by seedAffirmations, set to 8 each time seeding runs.
     */
    public static long initLastId;

    /**
     * Seeding runs on every construction, which through getInstance means once per process.
     * Because replaceAffirmation replaces by _id, rows 1 to 8 in both tables are rewritten each
     * time, and their POPULARITY, SHOWED and SHOWED_DATE go back to the column defaults.
     */
    public AffirmationDatabase(Context context) {
        // The first write during seeding opens the file. onCreate runs for a new database, and
        // onUpgrade, which drops both tables, runs for a file stored with a version older than 11.
        super(context, "affirmDB.sqlite", null, 11);
        AppUtils.log(AffirmationDatabase.getTag(), "construct()", Log.DEBUG);

        //always insert default seed affirmations
        seedAffirmations();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Synchronized so two threads cannot each build a helper; the application context is kept so
     * the singleton does not hold on to an Activity passed in.
     */
    public synchronized static AffirmationDatabase getInstance(Context context) {
        AppUtils.log(getTag(), "getInstance()", Log.VERBOSE);

        if (instance == null) {
            instance = new AffirmationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns one row's eight columns as strings keyed by column name, or an empty map if the
     * database cannot be opened, the id has no row or the query fails. _id is the primary key, so
     * the loop fills the map at most once, and a NULL AUTHOR is stored as a null value under its
     * key.
     */
    public HashMap<String, String> getAffirmation(String table, long id) {

        String[] specificColumns = {
                "_id"
                , "ID_LANGUAGE"
                , "ID_CATEGORY"
                , "CONTENT"
                , "AUTHOR"
                , "POPULARITY"
                , "SHOWED"
                , "SHOWED_DATE"
        };

        HashMap<String, String> affirmationDetail = new HashMap<>();
        SQLiteDatabase objDB;

        try {
            objDB = getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return affirmationDetail;
        }

        try {
            Cursor objCur = objDB.query(
                    table  //table
                    , specificColumns //columns
                    , "_id = " + id //where
                    , null //selection args
                    , null //group by
                    , null //having
                    , "_id" //order by column
            );
            while (objCur.moveToNext()) {
                affirmationDetail.put("_id", objCur.getString(objCur.getColumnIndex("_id")));
                affirmationDetail.put("ID_LANGUAGE", objCur.getString(objCur.getColumnIndex("ID_LANGUAGE")));
                affirmationDetail.put("ID_CATEGORY", objCur.getString(objCur.getColumnIndex("ID_CATEGORY")));
                affirmationDetail.put("CONTENT", objCur.getString(objCur.getColumnIndex("CONTENT")));
                affirmationDetail.put("AUTHOR", objCur.getString(objCur.getColumnIndex("AUTHOR")));
                affirmationDetail.put("POPULARITY", objCur.getString(objCur.getColumnIndex("POPULARITY")));
                affirmationDetail.put("SHOWED", objCur.getString(objCur.getColumnIndex("SHOWED")));
                affirmationDetail.put("SHOWED_DATE", objCur.getString(objCur.getColumnIndex("SHOWED_DATE")));
            }
            objCur.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return affirmationDetail;
    }

    /**
     * Returns one map per matching row, without CONTENT, AUTHOR or SHOWED_DATE. language goes into
     * the WHERE text as given, so it must be numeric text. One category gives a single test, and
     * exactly two give an OR of both. None, or three or more, use the first two entries of
     * R.array.categoriesCodes instead, which must parse as bytes.
     */
    public ArrayList<HashMap<String, String>> getAffirmationsFiltered(Context context, String table, String language, ArrayList<Integer> categories) {

        AppUtils.log(getTag(), "getAffirmationFiltered(): lang: " + language + ", categories: " + categories, 1);

        String[] specificColumns = {
                "_id", "ID_LANGUAGE", "ID_CATEGORY", "POPULARITY", "SHOWED"
        };

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        SQLiteDatabase objDB;
        String where;

        // Example: categories [2, 5] with language "1" give ID_LANGUAGE = 1 AND (ID_CATEGORY = 2
        // OR ID_CATEGORY = 5). The parentheses added below are needed because AND binds tighter
        // than OR; without them category 5 would match in every language.
        if (categories.size() == 1){
            where = "ID_CATEGORY = " + String.valueOf(categories.get(0));
        }
        else if (categories.size() != 2){
            // fall back to the first two configured category codes
            where = "ID_CATEGORY = " + Byte.parseByte(context.getResources().getStringArray(R.array.categoriesCodes)[0]) +
                    " OR ID_CATEGORY = " + Byte.parseByte(context.getResources().getStringArray(R.array.categoriesCodes)[1]);
        }
        else {
            where = "ID_CATEGORY = " + String.valueOf(categories.get(0)) +
                    " OR ID_CATEGORY = " + String.valueOf(categories.get(1));
        }

        try {
            objDB = getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }

        try {
            Cursor objCur = objDB.query(
                    table  //table
                    , specificColumns //columns
                    , "ID_LANGUAGE = " + language + " AND (" + where + ")" //where
                    , null //selection args
                    , null //group by
                    , null //having
                    , "_id" //order by column
            );
            // Each row gets its own map, so the list keeps the query's _id order.
            while (objCur.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("_id", objCur.getString(objCur.getColumnIndex("_id")));
                map.put("ID_LANGUAGE", objCur.getString(objCur.getColumnIndex("ID_LANGUAGE")));
                map.put("ID_CATEGORY", objCur.getString(objCur.getColumnIndex("ID_CATEGORY")));
                map.put("POPULARITY", objCur.getString(objCur.getColumnIndex("POPULARITY")));
                map.put("SHOWED", objCur.getString(objCur.getColumnIndex("SHOWED")));
                list.add(map);
            }
            objCur.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counts rows through COUNT(_id); the primary key is never NULL, so this is the full row
     * count. It returns 0 both for an empty table and for any failure, so the two cannot be told
     * apart.
     */
    public long getRowCount(String table) {

        AppUtils.log(getTag(), "getCountOfRow()", Log.DEBUG);

        SQLiteDatabase objDB;
        try {
            objDB = getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        long count = 0;
        Cursor objCur = null;
        try {
            objCur = objDB.rawQuery("SELECT COUNT(_id) FROM " + table, null);
            if (objCur.moveToFirst()) {
                count = objCur.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objCur != null) {
                objCur.close();
            }
        }

        return count;
    }

    /**
     * Returns the largest _id, or 0 when the database cannot be opened or the query fails. The
     * codes "1" and "2" passed to AppUtils.reportError tell an open failure from a query failure.
     */
    public long getLastId(Context context, String table) {

        AppUtils.log(getTag(), "getLastIDAffirmation()", Log.DEBUG);

        SQLiteDatabase objDB;
        try {
            objDB = getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(context, "1", e);
            return 0;
        }

        long lastId = 0;
        Cursor objCur = null;
        try {
            // On an empty table MAX still yields one row, holding NULL, so moveToFirst succeeds.
            objCur = objDB.rawQuery("SELECT MAX(_id) FROM " + table, null);
            if (objCur.moveToFirst()) {
                lastId = objCur.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(context, "2", e);
        } finally {
            if (objCur != null) {
                objCur.close();
            }
        }

        return lastId;
    }

    /**
     * Returns the highest SHOWED value in the table as a short, or 0 on failure; as in getLastId,
     * an empty table gives a single NULL row.
     */
    public short getMaxShowed(String table) {

        SQLiteDatabase objDB;
        try {
            objDB = getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        short maxShowed = 0;
        Cursor objCur = null;
        try {
            objCur = objDB.rawQuery("SELECT MAX(SHOWED) FROM " + table, null);
            if (objCur.moveToFirst()) {
                maxShowed = objCur.getShort(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objCur != null) {
                objCur.close();
            }
        }
        return maxShowed;
    }

    /**
     * Creates both tables with the same columns, and IF NOT EXISTS lets this run on a file that
     * already has them. New rows start with POPULARITY and SHOWED at 0 and the default
     * SHOWED_DATE, which updateShowed compares against.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppUtils.log(AffirmationDatabase.getTag(), "onCreate()", Log.DEBUG);
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS AFFIRMATION ( "
                        + "_id integer primary key not null,"
                        + "ID_CATEGORY integer not null,"
                        + "ID_LANGUAGE integer not null,"
                        + "CONTENT text not null,"
                        + "AUTHOR text,"
                        + "POPULARITY integer not null default 0,"
                        + "SHOWED integer not null default 0,"
                        + "SHOWED_DATE text not null default '');");

        db.execSQL(
                "CREATE TABLE IF NOT EXISTS AFFIRMATION_PRIVATE ( "
                        + "_id integer primary key not null,"
                        + "ID_CATEGORY integer not null,"
                        + "ID_LANGUAGE integer not null,"
                        + "CONTENT text not null,"
                        + "AUTHOR text,"
                        + "POPULARITY integer not null default 0,"
                        + "SHOWED integer not null default 0,"
                        + "SHOWED_DATE text not null default '');");
    }

    /**
     * Any version change handled here discards every stored row in both tables, private rows
     * included, and rebuilds the empty schema; the constructor's seeding then refills ids 1 to 8.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS AFFIRMATION");
        db.execSQL("DROP TABLE IF EXISTS AFFIRMATION_PRIVATE");

        onCreate(db);
    }

    /**
     * Writes eight rows per table, all category 1, with language ids 1 to 8. Ids and languages do
     * not line up for the first three: id 3 has language 2 and id 1 has language 3. AUTHOR is the
     * four-letter text "null", not an SQL NULL. Return values are ignored, so one failed write
     * does not stop the rest.
     */
    public void seedAffirmations() {
        replaceAffirmation("AFFIRMATION", 2, (byte) 1, (byte) 1, "Today is my the best day of my life.", "null");
        replaceAffirmation("AFFIRMATION", 3, (byte) 1, (byte) 2, "Aujourd'hui, c'est le meilleur jour de ma vie.", "null");
        replaceAffirmation("AFFIRMATION", 1, (byte) 1, (byte) 3, "Dnes je nejhez\u010d\u00ed den m\u00e9ho \u017eivota.", "null");
        replaceAffirmation("AFFIRMATION", 4, (byte) 1, (byte) 4, "\u0421\u0435\u0433\u043e\u0434\u043d\u044f \u043c\u043e\u0439 \u043b\u0443\u0447\u0448\u0438\u0439 \u0434\u0435\u043d\u044c \u0432 \u043c\u043e\u0435\u0439 \u0436\u0438\u0437\u043d\u0438.", "null");
        replaceAffirmation("AFFIRMATION", 5, (byte) 1, (byte) 5, "Heute ist der beste Tag meines Lebens.", "null");
        replaceAffirmation("AFFIRMATION", 6, (byte) 1, (byte) 6, "Dzisiaj jest najlepszy dzie\u0144 mojego \u017cycia.", "null");
        replaceAffirmation("AFFIRMATION", 7, (byte) 1, (byte) 7, "Hoy es el mejor d\u00eda de mi vida.", "null");
        replaceAffirmation("AFFIRMATION", 8, (byte) 1, (byte) 8, "Hari ini adalah hari terbaik dalam hidupku.", "null");

        replaceAffirmation("AFFIRMATION_PRIVATE", 2, (byte) 1, (byte) 1, "Today is my the best day of my life.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 3, (byte) 1, (byte) 2, "Aujourd'hui, c'est le meilleur jour de ma vie.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 1, (byte) 1, (byte) 3, "Dnes je nejhez\u010d\u00ed den m\u00e9ho \u017eivota.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 4, (byte) 1, (byte) 4, "\u0421\u0435\u0433\u043e\u0434\u043d\u044f \u043c\u043e\u0439 \u043b\u0443\u0447\u0448\u0438\u0439 \u0434\u0435\u043d\u044c \u0432 \u043c\u043e\u0435\u0439 \u0436\u0438\u0437\u043d\u0438.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 5, (byte) 1, (byte) 5, "Heute ist der beste Tag meines Lebens.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 6, (byte) 1, (byte) 6, "Dzisiaj jest najlepszy dzie\u0144 mojego \u017cycia.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 7, (byte) 1, (byte) 7, "Hoy es el mejor d\u00eda de mi vida.", "null");
        replaceAffirmation("AFFIRMATION_PRIVATE", 8, (byte) 1, (byte) 8, "Hari ini adalah hari terbaik dalam hidupku.", "null");

        initLastId = 8;
    }

    /**
     * Inserts without an _id, so SQLite picks the id: one above the current largest, or 1 in an
     * empty table. Returns the new row id, or -1 if the database cannot be opened or the insert
     * fails; POPULARITY, SHOWED and SHOWED_DATE take their defaults.
     */
    public long insertAffirmation(String table, byte categoryId, byte languageId, String content, String author) {

        AppUtils.log(getTag(), "insertAffirmation()", Log.DEBUG);

        SQLiteDatabase objDB;
        try {
            objDB = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        ContentValues objCV = new ContentValues();
        objCV.put("ID_CATEGORY", categoryId);
        objCV.put("ID_LANGUAGE", languageId);
        objCV.put("CONTENT", content);
        objCV.put("AUTHOR", author);

        long rowID;
        try {
            rowID = objDB.insert(table,
                    null,
                    objCV);
        } catch (Exception e) {
            e.printStackTrace();
            rowID = -1;
        }
        return rowID;
    }

    /**
     * The task constructor casts the context to InsertListener, so the context must implement it,
     * while the dialog may be null. This returns at once, and the result arrives later through
     * onInsertFinished.
     */
    public void insertInBackground(Context context, Dialog dialog, JSONObject jsonObject, String table) {

        InsertAffirmationsTask insertAffirmationsTask = new InsertAffirmationsTask(context, dialog, table);
        insertAffirmationsTask.execute(jsonObject);
    }

    /**
     * Unlike insertAffirmation, this sets _id explicitly. SQLite REPLACE deletes any row already
     * holding that id before inserting, so the counters on that row go back to defaults. Returns
     * the row id, or -1 on failure.
     */
    public final long replaceAffirmation(String table, long id, byte categoryId, byte languageId, String content, String author) {

        AppUtils.log(getTag(), "replaceAffirmation()", Log.DEBUG);

        SQLiteDatabase objDB;

        try {
            objDB = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        ContentValues objCV = new ContentValues();
        objCV.put("_id", id);
        objCV.put("ID_CATEGORY", categoryId);
        objCV.put("ID_LANGUAGE", languageId);
        objCV.put("CONTENT", content);
        objCV.put("AUTHOR", author);

        long rowID;
        try {
            rowID = objDB.replace(table,
                    null,
                    objCV);
        } catch (Exception e) {
            e.printStackTrace();
            rowID = -1;
        }

        return rowID;
    }

    /**
     * Adds a signed byte to POPULARITY inside one UPDATE, so the read and the write both happen in
     * the database. For example, 3 with a change of -2 becomes 1. An id with no row changes
     * nothing, and errors are only printed.
     */
    public void addPopularity(String table, long id, byte popularityChange) {

        AppUtils.log(getTag(), "setPopularity()", Log.DEBUG);

        SQLiteDatabase objDB;
        try {
            objDB = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            objDB.execSQL("UPDATE " + table +
                    " SET POPULARITY = POPULARITY + " + popularityChange +
                    " WHERE _id = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row but keeps the table. _id has no AUTOINCREMENT, so the next
     * insertAffirmation into the emptied table gets id 1 again.
     */
    public void truncateTable(String table) {

        AppUtils.log(getTag(), "truncateTable()", Log.DEBUG);

        SQLiteDatabase objDB;
        try {
            objDB = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            objDB.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a showing at most once per date per row, because the WHERE skips rows whose
     * SHOWED_DATE already equals todaysDate. Example: a row dated A updated with date B returns
     * true and now holds B; a second call with B matches nothing and returns false. The caller
     * supplies the new SHOWED value, so nothing is incremented here.
     */
    public boolean updateShowed(String table, long id, short showed, String todaysDate) {

        AppUtils.log(getTag(), "updateShowed(): " + id + " showed:" + showed, Log.DEBUG);

        boolean status = false;
        SQLiteDatabase objDB;
        try {
            objDB = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ContentValues objCV = new ContentValues();
        objCV.put("SHOWED", showed);
        objCV.put("SHOWED_DATE", todaysDate);

        try {
            int count = objDB.update(
                    table
                    , objCV
                    , "_id = ? AND SHOWED_DATE != ?"
                    , new String[]{String.valueOf(id), todaysDate});
            if (count > 0) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Implemented by the context given to InsertAffirmationsTask; it is called on the main thread
     * after the batch ends, with false if any row failed.
     */
    public interface InsertListener {

        void onInsertFinished(boolean result);

    }

    /**
     * onPreExecute shows the dialog, doInBackground writes the batch, and onPostExecute hides the
     * dialog and notifies the listener. The task keeps the context it was given for its whole run.
     */
    public static class InsertAffirmationsTask extends AsyncTask<JSONObject, Void, Boolean> {

        public final InsertListener listener;
        public final Dialog dialog;
        public final String tableName;
        public final AffirmationDatabase database;
        public Context context;

        public InsertAffirmationsTask(Context context, Dialog dialog, String tableName) {

            AppUtils.log(AffirmationDatabase.getTag(), "InsertAsyncTaskAT(constructor)", Log.DEBUG);

            this.context = context;
            this.dialog = dialog;
            this.tableName = tableName;
            // Throws ClassCastException here if the context does not implement InsertListener.
            this.listener = (InsertListener) context;
            this.database = AffirmationDatabase.getInstance(context);
        }

        /**
         * Expects keys "0" to "n-1", each mapping to an object whose keys "0" to "4" hold _id,
         * category, language, content and author. Example: {"0": {"0": 9, "1": 1, "2": 2, "3":
         * "text", "4": "name"}} inserts row 9 with category 1 and language 2.
         */
        @Override
        public Boolean doInBackground(JSONObject... params) {

            AppUtils.log(AffirmationDatabase.getTag(), "InsertAsyncTaskAT(doInBackground)", Log.DEBUG);

            JSONObject jsonObject = params[0];
            SQLiteDatabase objDB;
            try {
                objDB = database.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // A plain INSERT with explicit ids, so an id already in the table, such as a seeded 1
            // to 8, violates the primary key and fails the whole batch.
            SQLiteStatement statement = objDB.compileStatement(
                    "INSERT INTO " + tableName + " ("
                            + "_id, "
                            + "ID_CATEGORY, "
                            + "ID_LANGUAGE, "
                            + "CONTENT, "
                            + "AUTHOR"
                            + ") VALUES (?, ?, ?, ?, ?)");

            // All rows share one transaction. A bad row ends it before setTransactionSuccessful,
            // which rolls back every row inserted so far, and the method returns false.
            objDB.beginTransaction();
            // length counts keys, so the loop assumes the keys run without gaps from "0"; a gap
            // leaves a key missing, and that fails the batch.
            int size = jsonObject.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject arrayInsideArrayObj = jsonObject.getJSONObject(String.valueOf(i));
                    statement.bindLong(1, arrayInsideArrayObj.getInt("0"));
                    statement.bindLong(2, arrayInsideArrayObj.getInt("1"));    //categoryId
                    statement.bindLong(3, arrayInsideArrayObj.getInt("2"));    //languageId
                    statement.bindString(4, arrayInsideArrayObj.getString("3"));
                    statement.bindString(5, arrayInsideArrayObj.getString("4"));
                    statement.execute();
                    statement.clearBindings();
                } catch (Exception e) {
                    e.printStackTrace();
                    objDB.endTransaction();
                    statement.close();
                    return false;
                }
            }
            // Success is marked only after every row ran, so endTransaction commits.
            objDB.setTransactionSuccessful();
            objDB.endTransaction();
            statement.close();
            return true;
        }

        /**
         * Runs on the main thread. The dialog is closed before the listener hears the result, and
         * AppUtils.afterBackgroundTask pairs with the beforeBackgroundTask call in onPreExecute.
         */
        @Override
        public void onPostExecute(Boolean success) {

            AppUtils.afterBackgroundTask(this.context);
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            if (listener != null)
                listener.onInsertFinished(success);
        }

        /**
         * Shows the dialog only when the context is an Activity that is not finishing. The dialog
         * is made non-cancelable so it stays up until onPostExecute dismisses it.
         */
        @Override
        public void onPreExecute() {

            AppUtils.beforeBackgroundTask(context);

            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    //show dialog
                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

}

/*
 * Exposes one SQLite database through a content provider whose URI's last path segment names the
 * table. Insert, update and delete pass straight to the helper's writable database; query builds a
 * SELECT * with the caller's selection appended and binds its arguments. The nested helper creates
 * and seeds the category, expense and locktable tables and migrates older schema versions step by
 * step. Projection and sort order passed to query are not applied.
 */
package com.zalvolia.chaos.simpleExpense;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DbProvider extends ContentProvider {

    private final Elog log = new Elog(getClass(), true);

    /**
     * Created in onCreate; every operation gets its database through it.
     */
    private SQLiteOpenHelper mOpenHelper;

    public class ExpenseDbHelper extends SQLiteOpenHelper {

        static final private String sDatabaseName = "expense.db";

        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions.
         */
        private static final int DATABASE_VERSION = 6;

        private final Elog log = new Elog(getClass(), true);

        private final Context mContext;

        public ExpenseDbHelper(Context context) {
            super(context, sDatabaseName, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            log.e("onCreate()");

            String sql;

            sql = "CREATE TABLE IF NOT EXISTS category (" +
                    "_id INTEGER PRIMARY KEY," +
                    "category TEXT," +
                    "datefield REAL," +
                    "countfield INTEGER)";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS expense (" +
                    "_id INTEGER PRIMARY KEY," +
                    "amount REAL," +
                    "datefield REAL," +
                    "category TEXT," +
                    "memo TEXT," +
                    "picture BLOB)";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS locktable (" +
                    "_id INTEGER PRIMARY KEY," +
                    "lockstate INTEGER," +
                    "lockpw TEXT)";
            db.execSQL(sql);

            // Seeds categories from the category_list array and one lock row.
            initCategoryTable(db);

            initLockTable(db);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log.i("Upgrading database from version " + oldVersion + " to " + newVersion);

            // Versions below 3 are rebuilt from scratch, losing stored categories and expenses;
            // onCreate's schema already has every later change, so it returns here.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE IF EXISTS category");
                db.execSQL("DROP TABLE IF EXISTS expense");
                onCreate(db);
                return;
            } else if (oldVersion == 3) { // just insert default string here ("other")
                String other = mContext.getString(R.string.other);
                Cursor c = db.rawQuery("SELECT * FROM category where category =? COLLATE NOCASE",
                        new String[]{other});
                // The match ignores case, so an existing "Other" also counts.
                if (c == null || c.getCount() <= 0) { // only insert default string ("other") if it is not there
                    db.execSQL("INSERT INTO category (category) VALUES(?);", new Object[]{other});
                }
                c.close();
            }

            // Each later step runs for every older version, so an upgrade from 4 adds the picture
            // column and then the lock table.
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE expense ADD COLUMN picture BLOB");
            }

            if (oldVersion < 6) {
                // lock table : _id, lockstate, lockpw
                String sql = "CREATE TABLE IF NOT EXISTS locktable (" +
                        "_id INTEGER PRIMARY KEY," +
                        "lockstate INTEGER," +
                        "lockpw TEXT)";
                db.execSQL(sql);

                initLockTable(db);
            }

        }

        @Override
        public void close() {
            log.i("close()");
            super.close();
        }

        /**
         * Seeded categories start with countfield 0 and no datefield.
         */
        private void initCategoryTable(SQLiteDatabase db) {

            String[] categoryList = mContext.getResources().getStringArray(R.array.category_list);

            for (int i = 0; i < categoryList.length; i++) {
                db.execSQL("INSERT INTO category (category,countfield) VALUES(?,0);",
                        new Object[]{categoryList[i]});
            }
        }

        /**
         * Inserts the single default lock row.
         */
        private void initLockTable(SQLiteDatabase db) {
            db.execSQL("INSERT INTO locktable (lockstate,lockpw) " +
                    "VALUES(0, '0000')");
        }

    }


    @Override
    public int delete(Uri uri, String where, String[] args) {
        log.i("delete()");

        // The table is taken from the URI's last path segment; where and args go straight to
        // SQLiteDatabase.delete.
        String tablename = uri.getLastPathSegment();

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int result = db.delete(tablename, where, args);

        return result;
    }

    @Override
    public String getType(Uri uri) {
        log.i("getType()" + " uri = " + uri);
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        log.i("insert()" + " uri = " + uri);

        String tablename = uri.getLastPathSegment();

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long result = db.insert(tablename, null, values);

        // SQLite returns -1 on failure; any non-positive row id yields null, otherwise the request
        // URI itself rather than a row URI.
        return result <= 0 ? null : uri;
    }

    @Override
    public boolean onCreate() {
        log.i("onCreate()");

        // Only builds the helper; the database is opened or created lazily by the first
        // getWritableDatabase call.
        mOpenHelper = new ExpenseDbHelper(getContext());

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tablename = uri.getLastPathSegment();

        log.i("query()" + " getLastPathSegment = " + tablename +", selection = " + selection);

        // A writable handle is used for reads too.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String query;

        // selectionArgs bind to ? placeholders, e.g. "category = ? COLLATE NOCASE" with {"Food"}
        // gives SELECT * FROM "category" WHERE category = ? COLLATE NOCASE.
        if (selection != null) {
            query = "SELECT * FROM " + quoteIdentifier(tablename) + " WHERE " + selection;
        } else {
            query = "SELECT * FROM " + quoteIdentifier(tablename);
        }

        Cursor c = db.rawQuery(query, selectionArgs);

        return c;
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any inner quote, e.g. my"t becomes "my""t".
        return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {

        String tablename = uri.getLastPathSegment();

        log.i("update()" + " getLastPathSegment = " + tablename +", selection = " +where);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Performs the update and returns the number of rows affected.
        int rows = db.update(tablename, values, where, selectionArgs);

        return rows;
    }
}

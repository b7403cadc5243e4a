/*
 * Checks DbProvider through the content resolver and through provider instances built directly.
 * One test covers a fresh database: default categories from the resources, a lock row that is off
 * with "0000", and insert, update, delete and totals by table URI. The other hand-builds each
 * older schema from version 2 to 5, opens it with a new provider and checks what survives the
 * upgrade, what is seeded, and that the picture column exists afterwards.
 */
package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DbProviderTest extends AppTest {

    /**
     * Queries the given provider instance directly, since the upgrade test creates a new provider
     * for each version.
     */
    private static int count(DbProvider provider, android.net.Uri uri, String selection) {
        Cursor c = provider.query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void newDatabaseHoldsDefaultsAndTakesRowsByTableName() {
        ContentValues values = new ContentValues();
        values.put("amount", 12.5);
        values.put("datefield", 1000L);
        values.put("category", "Food");
        context.getContentResolver().insert(Util.CONTENT_URI_EXPENSE, values);

        // A new database holds one category per entry of the category_list resource.
        Cursor c = context.getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, null, null, null);
        assertEquals(context.getResources().getStringArray(R.array.category_list).length, c.getCount());
        c.close();
        assertEquals(false, Util.getDbLockState(context));
        assertEquals("0000", Util.getDbLockPw(context));
        // The date range 0 to 2000 includes the row's datefield of 1000.
        assertEquals(12.5, Util.calcTotalValue(context, 0, 2000, "Food"), 0.001);

        values.clear();
        values.put("amount", 20);
        // Exactly one row matches Food; the total with a null category then covers every row,
        // giving 20.
        assertEquals(1, context.getContentResolver().update(Util.CONTENT_URI_EXPENSE, values, "category = ?", new String[]{"Food"}));
        assertEquals(20, Util.calcTotalValue(context, 0, 2000, null), 0.001);
        assertEquals(1, context.getContentResolver().delete(Util.CONTENT_URI_EXPENSE, "_id > 0", null));
    }

    @Test
    public void olderVersionsUpgradeToVersionSix() {
        // For each version the database file is deleted, the old schema is written and
        // user_version is set. Creating the provider then opens the file and upgrades it.
        for (int version = 2; version <= 5; version++) {
            context.deleteDatabase("expense.db");
            SQLiteDatabase db = context.openOrCreateDatabase("expense.db", 0, null);
            // Only version 5 gets a picture column, so the picture insert at the end shows the
            // upgrade added it for versions 2 to 4.
            db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, category TEXT, datefield REAL, countfield INTEGER)");
            db.execSQL("CREATE TABLE expense (_id INTEGER PRIMARY KEY, amount REAL, datefield REAL, category TEXT, memo TEXT"
                    + (version == 5 ? ", picture BLOB)" : ")"));
            db.execSQL("INSERT INTO category (category) VALUES ('Mine')");
            db.execSQL("INSERT INTO expense (amount, datefield, category) VALUES (3, 100, 'Mine')");
            db.setVersion(version);
            db.close();

            DbProvider provider = Robolectric.buildContentProvider(DbProvider.class).create().get();
            String v = "from version " + version;
            // below 3 the old tables make way for the defaults
            assertEquals(v, version < 3 ? 0 : 1, count(provider, Util.CONTENT_URI_EXPENSE, null));
            // Versions 3 to 5 keep the hand-inserted rows, version 2 loses them, versions 2 and 3
            // end with an Other category, and versions 4 and 5 do not.
            assertEquals(v, version < 3 ? 0 : 1, count(provider, Util.CONTENT_URI_CATEGORY, "category = 'Mine'"));
            assertEquals(v, version == 4 || version == 5 ? 0 : 1, count(provider, Util.CONTENT_URI_CATEGORY, "category = 'Other'"));
            // Every upgraded version ends with a lock row that is off and has the password "0000".
            assertEquals(v, 1, count(provider, Util.CONTENT_URI_LOCK, "lockstate = 0 and lockpw = '0000'"));

            ContentValues values = new ContentValues();
            values.put("picture", new byte[]{1, 2});
            values.put("category", "Mine");
            provider.insert(Util.CONTENT_URI_EXPENSE, values);
            assertEquals(v, 1, count(provider, Util.CONTENT_URI_EXPENSE, "picture IS NOT NULL"));
            // Closes the provider before the next pass deletes the database file.
            provider.shutdown();
        }
    }
}

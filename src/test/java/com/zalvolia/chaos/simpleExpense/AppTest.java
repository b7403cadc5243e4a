package com.zalvolia.chaos.simpleExpense;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric with the host's clock set to the wall clock, as on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    protected void addExpense(double amount, long date, String category) {
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        values.put("datefield", date);
        values.put("category", category);
        values.put("memo", "");
        context.getContentResolver().insert(Util.CONTENT_URI_EXPENSE, values);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

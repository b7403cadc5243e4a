package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class QuickAddTest extends AppTest {

    @Test
    public void startShowsTodayTheTotalsAndEachCategory() {
        Calendar c = Calendar.getInstance();
        addExpense(12.5, c.getTimeInMillis(), "Food");
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 1);
        addExpense(7.5, c.getTimeInMillis(), "Transport");
        c.add(Calendar.MONTH, -1);
        addExpense(100, c.getTimeInMillis(), "Food");

        ActivityQuickAdd activity = Robolectric.buildActivity(ActivityQuickAdd.class).setup().get();

        assertEquals(context.getString(R.string.today), text(activity, R.id.input_date));
        assertEquals("$ 20.00", text(activity, R.id.main_month_total_value));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? "$ 20.00" : "$ 12.50",
                text(activity, R.id.main_day_total_value));
        ListView list = activity.findViewById(R.id.main_list);
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Food", ((TextView) row.findViewById(R.id.list_item_main_category)).getText().toString());
        assertEquals("$ 12.50", ((TextView) row.findViewById(R.id.list_item_main_category_value)).getText().toString());
    }
}

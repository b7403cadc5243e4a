/*
 * Shows the item-detail layout, logs its creation and applies the app's rotation setting through
 * Util; initValue is empty, so no data is bound.
 */
package com.zalvolia.chaos.simpleExpense;

import android.app.Activity;
import android.os.Bundle;

public class ActivityItemDetail extends Activity {

    private final Elog log = new Elog(getClass(), true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_detail);

        initValue();

        log.d("onCreate()");
        Util.setRotate(this);
    }


    private void initValue() {
    }
}

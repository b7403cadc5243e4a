/*
 * Acts as a small pop-up menu screen: tapping blank space closes it, and tapping one of three
 * option views starts settings, the manual or a tweet through Util, then closes it.
 */
package com.zalvolia.chaos.simpleExpense;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionMenu extends Activity {

    private final Elog log = new Elog(getClass(), true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_option_menu);

        initValue();

        log.d("onCreate()");
        Util.setRotate(this);
    }


    private void initValue() {
    }

    public void onBlankClick(View v) {
        finish();
    }

    public void onCustOptionClick(View v) {
        switch (v.getId()) {
            case R.id.cust_option_settings : {
                Util.callSettings(this);
                break;
            }
            case R.id.cust_option_manual : {
                Util.callManual(this);
                break;
            }
            case R.id.cust_option_tweet : {
                Util.callTweet(this);
                break;
            }
        }
        // Runs for any clicked view, matched by the switch or not, so the menu closes after every
        // option tap.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

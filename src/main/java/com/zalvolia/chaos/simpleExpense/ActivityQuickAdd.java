/*
 * Runs the quick-entry screen of an expense tracker. Keypad presses build a decimal amount string,
 * and mCalendar holds the selected date. OK hands both to the save screen, and only a successful
 * save clears the amount. The day, month and per-category totals are recomputed through Util
 * whenever the date moves, whether by the picker, the shift buttons, Today or a horizontal swipe.
 * Device size, the lock flag and currency settings live in Util static fields, so onCreate must
 * read them before initValue fills the views. A Handler clears short highlight states after
 * Util.BlinkTime.
 */
package com.zalvolia.chaos.simpleExpense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One activity handles long clicks on the backspace key, row clicks in the category list and swipe
 * touches on the total areas and the list, so each callback dispatches on the view or its id.
 */
@SuppressLint("NewApi")
public class ActivityQuickAdd extends Activity implements OnLongClickListener, 
		OnItemClickListener, OnTouchListener {
	
	private final Elog log = new Elog(getClass(), true);
	
	private TextView mTvDate, mTvAmount, mTvMonthValue, mTvDayValue, mTvMonthDate, mTvDayDate;
	private ListView mCategoryList;
	private ListAdapterMainCategory mAdapterCategory;
	/**
	 * mAmountString is the typed amount, with "0" meaning empty and at most two digits after the
	 * point; mPassword collects digits typed into the unlock dialog since it opened or since the
	 * last wrong try.
	 */
	private String mAmountString, mPassword;
	private EditText mEtCurrencySymbol;
	private Dialog mPopupUnlock;
	private TextView mPopupUnlockPw;
	private AdView mAdmob;
	private Calendar mCalendar;
	private Button mBtPoint;
	private Tracker mTracker;
	private View mViewMonthArea, mViewDateArea, mViewBack, mViewGapArea;
	
	/**
	 * mTouchX is the x position at ACTION_DOWN; mSweepStartWidth is the dead zone before the view
	 * starts to follow the finger, and mSweepWidth is the distance a release must exceed to change
	 * the date, both in pixels.
	 */
	private float mTouchX;
	private int mSweepWidth, mSweepStartWidth;
	/**
	 * Message codes for mHandler; each clears one highlight that was set just before the delayed
	 * message was sent.
	 */
	private static final int MSG_BTN_TOUCH = 0;
	private static final int MSG_AMOUNT_FIELD_TOUCH = 1;
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BTN_TOUCH:
				blinkEachDateArea(false);
				break;
			case MSG_AMOUNT_FIELD_TOUCH:
				mTvAmount.setSelected(false);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initValue, which reads Util.mDeviceSize to decide the gap area and
		// whether an ad loads.
		readDeviceInfo();
		setContentView(R.layout.activity_quick_add);
		// Runs after setContentView because a first launch may open the currency dialogs, and
		// before initValue because updateAmountField formats with the currency settings it loads.
		readSettings();
		initValue();
		log.d("onCreate()");
		Util.setRotate(this);
	}

	// initialize ui field
	private void initValue() {
		mViewMonthArea = findViewById(R.id.main_month_total); 
		mViewDateArea = findViewById(R.id.main_day_total);
		
		mTvAmount = (TextView) findViewById(R.id.input_amount);
		mTvDate = (TextView) findViewById(R.id.input_date);
		mTvMonthDate = (TextView) findViewById(R.id.main_month_total_date);
		mTvMonthValue = (TextView) findViewById(R.id.main_month_total_value);
		mTvDayDate = (TextView) findViewById(R.id.main_day_total_date);
		mTvDayValue = (TextView) findViewById(R.id.main_day_total_value);		
		mViewBack = findViewById(R.id.input_btn_back);
		mBtPoint = (Button) findViewById(R.id.input_btn_point);
		mCategoryList = (ListView) findViewById(R.id.main_list);
		mViewGapArea = findViewById(R.id.main_gap_area);
		
		// lock state
		Util.mLockedInCurrent = Util.getDbLockState(this);
		lockState(Util.mLockedInCurrent);
		
		// area to touch swipe 
		mViewMonthArea.setOnTouchListener(this);
		mViewDateArea.setOnTouchListener(this);
		mCategoryList.setOnTouchListener(this);
		// Both widths are density-scaled so a swipe covers the same physical distance on every
		// screen; for example, density 2.0 turns a value of 40 into 80 pixels.
		mSweepWidth = (int) (getResources().getDisplayMetrics().density * Util.SweepWidth);
		mSweepStartWidth = (int) (getResources().getDisplayMetrics().density * Util.SweepStartWidth);
		
		// list & category button
		mAdapterCategory = new ListAdapterMainCategory(this, null);
		mCategoryList.setAdapter(mAdapterCategory);
		mCategoryList.setOnItemClickListener(this);
		
		// Only the extra-large size shows the gap area, and the keypad handlers toggle it again
		// for the same size.
		if (Util.mDeviceSize == Util.DeviceSizeXLarge) {
			mViewGapArea.setVisibility(View.VISIBLE);
		}
		
		// set listener of button
		mViewBack.setOnLongClickListener(this);
		
		// set init value of amount field
		initAmountField();
		
		// init date field
		mCalendar = Calendar.getInstance();
		// updateDateField also calls setTotalAmountValue, so the totals are computed here and
		// again on the next call.
		updateDateField();
		
		// set total amount value (month & day)
		setTotalAmountValue();
		
		// set admob
		mAdmob = (AdView) findViewById(R.id.main_admob);
		// Small and normal sizes never load an ad. mAdmob stays set even when hidden, so the
		// lifecycle calls below still reach it.
		if (Util.mDeviceSize == Util.DeviceSizeNormal || Util.mDeviceSize == Util.DeviceSizeSmall) {
			mAdmob.setVisibility(View.GONE);
		} else {
			mAdmob.loadAd(new AdRequest.Builder().build());
		}
			
		// A locked database opens the password dialog at once, while lockState has already hidden
		// the list.
		if (Util.mLockedInCurrent == true) {
			onUnlockClick(null);
		}

		setAnalytics();
		setDailyAlert();
	}
	
	private void setAnalytics() {
		// analytics
		mTracker = Util.getTracker(this);
		mTracker.setScreenName("QuickAdd");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void setDailyAlert() {
		// set alarm
		SharedPreferences pref = getSharedPreferences("expense.dat", MODE_PRIVATE);
		int state = -1;
		try {
			state = pref.getInt("dailyalarm", -1);
		} catch (Exception e) {}
		
		if (state == -1) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this, AlarmReceiver.class);
			// Request code 0 and no flags; each call with the same receiver intent maps to the
			// same PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			
			Calendar alarmStartTime = Calendar.getInstance();
			alarmStartTime.set(Calendar.HOUR_OF_DAY, 22);
			alarmStartTime.set(Calendar.MINUTE, 0);
			alarmStartTime.set(Calendar.SECOND, 0);
			
			// if the alarm time has already passed today, start tomorrow
			long startTime = alarmStartTime.getTimeInMillis();
			Calendar temp = Calendar.getInstance();
			// Example: opening the app at 23:15 puts 22:00 today in the past, so the first alarm
			// moves to 22:00 tomorrow.
			if (temp.getTimeInMillis() > startTime) {
				startTime += AlarmManager.INTERVAL_DAY;
			}
			
			// set inexact repeating alarm
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			// Saving 1 keeps later launches from scheduling the alarm again.
			Editor ePref = pref.edit();
			ePref.putInt("dailyalarm", 1);
			ePref.commit();
		}
	}
	
	// set total amount value (month & day)
	private void setTotalAmountValue() {
		
		// Any failure in the lookups is swallowed, and the total fields keep their previous text.
		try {
			// date range calculate for day value
			Calendar c = Calendar.getInstance();
			c.setTime(mCalendar.getTime());
			long startTime, endTime;
			// The day range runs from the first time of the selected day up to the first time of
			// the next day; for 14 March that is 14 March to 15 March.
			startTime = Util.getFirstTime(c);
			c.add(Calendar.DAY_OF_MONTH, 1);
			endTime = Util.getFirstTime(c);
			double tDay = Util.calcTotalValue(this, startTime, endTime, null);
	
			// date range calculate for month value
			c.setTime(mCalendar.getTime());
			// The month range starts on day 1 and ends at day 1 of the next month; Calendar.add
			// rolls December into January of the next year.
			c.set(Calendar.DAY_OF_MONTH, 1);
			startTime = Util.getFirstTime(c);
			c.add(Calendar.MONTH, 1);
			endTime = Util.getFirstTime(c);
			double tMonth = Util.calcTotalValue(this, startTime, endTime, null); 
	
			// The month total comes first and the day total second, matching updateTotalField's
			// parameters.
			updateTotalField(tMonth, tDay);
		} catch (Exception e) { }
	}
	
	// init amount field value
	private void initAmountField() {
		mAmountString = "0";
		updateAmountField();
	}
	
	// show/hide keypad
	private void keypadState(boolean isShow) {
		// The keypad and the tab bar replace each other, and the category list is hidden while the
		// keypad shows.
		if (isShow) {
			findViewById(R.id.main_input_area).setVisibility(View.VISIBLE);
			findViewById(R.id.main_tab_area).setVisibility(View.GONE);
			mCategoryList.setVisibility(View.GONE);
		} else {
			findViewById(R.id.main_input_area).setVisibility(View.GONE);
			findViewById(R.id.main_tab_area).setVisibility(View.VISIBLE);
			// While locked, the list stays hidden even after the keypad closes.
			if (Util.mLockedInCurrent) {
				mCategoryList.setVisibility(View.GONE);
			} else {
				mCategoryList.setVisibility(View.VISIBLE);
			}
		}
	}

	// show/hide views depending on lock state
	private void lockState(boolean isLocked) {
		// Locking hides main_invisible and the list; unlocking shows them again.
		if (isLocked) {
			findViewById(R.id.main_invisible).setVisibility(View.GONE);
			mCategoryList.setVisibility(View.GONE);
		} else {
			// show tab area & category list unless the keypad is shown
			View v = findViewById(R.id.main_input_area);
			// Restores the list and tabs only when the keypad is closed, so unlocking during
			// keypad input does not cover the keypad.
			if (v.getVisibility() == View.GONE) {
				mCategoryList.setVisibility(View.VISIBLE);
				findViewById(R.id.main_tab_area).setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.main_invisible).setVisibility(View.VISIBLE);
		}
	}
	
	// When you push the BACK key 
	@Override
	public void onBackPressed() {
		// set message layout
		View v = getLayoutInflater().inflate(R.layout.popup_end, null);
		
		// if settings are locked, remove the settings button
		if (Util.mLockedInCurrent) {
			v.findViewById(R.id.popup_end_settings).setVisibility(View.GONE);
		}
		
		// show kakao link for user in South Korea
		if (Locale.getDefault().getCountry().equals("KR")) {
			v.findViewById(R.id.popup_end_kakao).setVisibility(View.VISIBLE);
		}
		
		// set title string
		String title = getString(R.string.exit);

		// show message box to exit
		new AlertDialog.Builder(this)
		.setTitle(title) 
		.setView(v)
		.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				// OK and a cancel by back or outside touch both finish the activity; only the
				// Cancel button keeps it open.
				finish();
			}
		})
		.setNegativeButton(android.R.string.cancel, null) 
		.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		})
		.create()
		.show(); 
		
		// This cleanup runs as soon as the dialog shows, not after the user chooses, and removes
		// every file in external "qExpense" whose name contains ".jpg".
		try {
			File tDir = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
			if (tDir.exists() == true) {
				if (tDir.isDirectory() == true) {
					String child[] = tDir.list();
					for (int i=0; i<child.length; i++) {
						if (child[i].contains(".jpg") == true){
							String path = tDir.getAbsolutePath() + File.separator + child[i]; 
							log.d(path);
							
							File target = new File(path);
							target.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a null directory listing, is logged and otherwise ignored.
			log.et("temp photo file delete error = " + e);
		}
	}
	
	// called when you push buttons on exit message
	public void onEndPopupClick(View v) {
		// Dispatches on the id of the clicked view in the exit popup; the manual, tweet and kakao
		// choices also send a click event to analytics.
		switch (v.getId()) {
		case R.id.popup_end_settings:
			Util.callSettings(this);
			break;
		case R.id.popup_end_manual:
			Util.callManual(this);
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Click")
				.setAction("온라인 메뉴얼")
				.setLabel(null).build());			
			break;
		case R.id.popup_end_tweet:
			Util.callTweet(this);
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Click")
				.setAction("앱 트윗")
				.setLabel(null).build());			
			break;
		case R.id.popup_end_kakao:
			try {
				// Builds a KakaoTalk link message with text, an image and an app button, and sends
				// it; any failure is only logged.
				KakaoLink kakaoLink = KakaoLink.getKakaoLink(this);
				
				KakaoTalkLinkMessageBuilder builder = kakaoLink.createKakaoTalkLinkMessageBuilder();
				builder.addText("쉽고 간편한 가계부 앱 \n\"Q 지출관리\"");
				builder.addImage("https://lh3.ggpht.com/Y6BEa2zKyVws6d-51MB751NaNDjQt4fpnxlqwSQcgfW8B_lBQaNLAUFXlbdWHZ0tXrk=w300-rw", 
						100, 100);
				builder.addAppButton("구글 플레이 스토어");
				kakaoLink.sendMessage(builder.build(), this);
				mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Click")
					.setAction("앱 카카오링크")
					.setLabel(null).build());				
			} catch (Exception e) {
				log.e("kakao link error = " + e);
			}
			
			break;
		}
	}
	
	// add option menu to action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	// call option menu
	public void onCustomSettingsClick(View v) {
		Util.callOptionMenu(this);
	}
	
	// when you click menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.option_settings:
			Util.callSettings(this);
			break;
		case R.id.option_manual:
			Util.callManual(this);
			break;
		case R.id.option_tweet:
			Util.callTweet(this);
			break;
		}
		// Returns false even after handling an item.
		return false;
	}
	
	// when you input key long-click
	@Override
	public boolean onLongClick(View v) {
		// A long press clears the amount; returning false lets the normal click also fire on
		// release, but numBtnBackPressed does nothing when the amount is already "0".
		if (v.getId() == R.id.input_btn_back) {
			initAmountField();
		}
		return false;
	}
	
	// ignore this
	public void onMenuClick(View v) {}
	
	// when you click date field
	public void onInputDateClick(View v) {
		// set date
		OnDateSetListener dateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day change, so mCalendar keeps its time of day, which the
				// report screens receive.
				mCalendar.set(year, monthOfYear, dayOfMonth);
				updateDateField();
				updateCategoryList();
			}
		};
		
		new DatePickerDialog(this, dateSetListener, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	// when you click -1/+1 buttons
	public void onInputDateShiftClick(View v) {
		switch (v.getId()) {
		case R.id.input_date_minus:
			// Calendar.add rolls across month and year ends, for example from 1 March back to the
			// last day of February.
			mCalendar.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case R.id.input_date_plus:
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
			break;
		}
		
		updateDateField();
		updateCategoryList();
	}

	// when you click "Today" button, set date field to today
	public void onTodayBtnClick(View v) {
		// Copies the current instant, time of day included, and blinkEachDateArea then highlights
		// the date and totals until the handler clears them.
		Calendar c = Calendar.getInstance();
		mCalendar.setTime(c.getTime());
		updateDateField();
		updateCategoryList();
		blinkEachDateArea(true);
	}
	
	// when you click each tab (settings, manual, keypad)
	public void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_settings:
			Util.callSettings(this);
			break;
		case R.id.main_tab_manual:
			Util.callManual(this);
			break;
		case R.id.main_tab_input_show:
			keypadState(true);
			// The extra-large layout shows the gap area whenever the keypad opens.
			if (Util.mDeviceSize == Util.DeviceSizeXLarge) {
				mViewGapArea.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	// when you click keypad
	public void onKeypadClick(View v) {
		switch (v.getId()) {
		case R.id.input_btn_num1: numBtnPressed("1"); break;
		case R.id.input_btn_num2: numBtnPressed("2"); break;
		case R.id.input_btn_num3: numBtnPressed("3"); break;
		case R.id.input_btn_num4: numBtnPressed("4"); break;
		case R.id.input_btn_num5: numBtnPressed("5"); break;
		case R.id.input_btn_num6: numBtnPressed("6"); break;
		case R.id.input_btn_num7: numBtnPressed("7"); break;
		case R.id.input_btn_num8: numBtnPressed("8"); break;
		case R.id.input_btn_num9: numBtnPressed("9"); break;
		case R.id.input_btn_num00: numBtnPressed("00"); break;
		case R.id.input_btn_num0: numBtnPressed("0"); break;
		case R.id.input_btn_back: numBtnBackPressed(); break;
		case R.id.input_btn_point: numBtnPointPressed(); break;
		case R.id.input_btn_ok: numBtnOkPressed(); break;
		case R.id.input_btn_hide: 
			keypadState(false); 
			if (Util.mDeviceSize == Util.DeviceSizeXLarge) {
				mViewGapArea.setVisibility(View.GONE);
			}
			// Hiding the keypad sends an analytics click event.
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Click")
				.setAction("keypad hide")
				.setLabel(null).build());				
			break;
		}
	}
	
	// when you click a item of bottom category list
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The category name is read from the row's label text, not from the adapter, and passed
		// with the selected time to the month report.
		String category = ((TextView) v.findViewById(R.id.list_item_main_category)).getText().toString();

		Intent intent = new Intent(this, ActivityReportMonth.class);
		intent.putExtra("time", mCalendar.getTimeInMillis());
		intent.putExtra("category", category);
		startActivity(intent);
	}
	
	// when you click the sum of current month 
	public void onMonthClick(View v) {
		Intent intent = new Intent(this, ActivityReportMonth.class);
		intent.putExtra("time", mCalendar.getTimeInMillis());
		startActivity(intent);
	}

	// when you click the sum of current day
	public void onDayClick(View v) {		
		Intent intent = new Intent(this, ActivityReportDay.class);
		intent.putExtra("time", mCalendar.getTimeInMillis());
		startActivity(intent);
	}
	
	// when you touch password field and push numeric button
	public void onUnlockNumClick(View v) {
		// The star text is set from the length before the new digit is appended: lengths 0, 1, 2
		// and 3 show one to four stars. A fourth digit, appended at length 3, triggers the check.
		Button btn = (Button) v;
		boolean pwCheck = false;

		if (mPassword.length() >= 3) {
			mPopupUnlockPw.setText("* * * *");
			pwCheck = true;
		} else if (mPassword.length() == 2) {
			mPopupUnlockPw.setText("* * *");
		} else if (mPassword.length() == 1) {
			mPopupUnlockPw.setText("* *");
		} else if (mPassword.length() == 0) {
			mPopupUnlockPw.setText("*");
		}

		mPassword += btn.getText().toString();
		
		if (pwCheck) {
			// A match clears the shared lock flag, restores the hidden views and closes the
			// dialog. A mismatch empties the input and shows an alert.
			String storedPw = Util.getDbLockPw(this);
			
			if (storedPw.equals(mPassword)) {
				Util.mLockedInCurrent = false;
				lockState(Util.mLockedInCurrent);
				mPopupUnlock.dismiss();
			} else {
				mPassword = "";
				mPopupUnlockPw.setText("");
				
				Util.makeAlert(this, R.string.wrong_pw);
			}
		}
	}
	
	// called when you click the lock button
	public void onUnlockClick(View v) {
		// Each opening starts with an empty password. Dismissing the dialog without a match leaves
		// the lock flag set and the list hidden.
		mPassword = "";
		
		View view = getLayoutInflater().inflate(R.layout.popup_unlock, null);
		mPopupUnlockPw = (TextView) view.findViewById(R.id.popup_unlock_password);
		
		mPopupUnlock = new Dialog(this);
		mPopupUnlock.setTitle(getString(R.string.enter_pw));
		mPopupUnlock.setContentView(view);
		mPopupUnlock.show();
	}
	
	// ignore this
	public void onPwRequestClick(View v) {

	}
	
	// call this function when you swipe the current day/month sum value to switch date 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int actionType = event.getAction();
		boolean consumed = false;
		
		if (actionType == MotionEvent.ACTION_MOVE) {
			float diff = event.getX() - mTouchX;
			int moveX = 0;
			// Movement inside the dead zone is ignored. Example: with mSweepStartWidth 20, a drag
			// of +50 gives moveX -30, and a negative scroll shifts the content right with the
			// finger.
			if (Math.abs(diff) > mSweepStartWidth) {
				if (diff > 0) {
					moveX = -((int)Math.abs(diff) - mSweepStartWidth);
				} else {
					moveX = (int)Math.abs(diff) - mSweepStartWidth;
				}
				
				// Dividing by Util.SweepScaleInMain makes the content follow the finger at a
				// reduced rate.
				v.scrollTo(moveX/Util.SweepScaleInMain, 0);
			}
		} else if (actionType == MotionEvent.ACTION_DOWN) {
			mTouchX = event.getX();
		} else if (actionType == MotionEvent.ACTION_UP) {
			int which;
			int id = v.getId();
			// The day area shifts by days; the month area and the category list shift by months.
			if (id == R.id.main_day_total) { 
				which = Calendar.DAY_OF_MONTH;
			} else {
				which = Calendar.MONTH;
			}
			
			// Moving the finger left goes forward in time. Example: down at 300, up at 100,
			// mSweepWidth 150 gives 200 > 150, so the date advances by one unit.
			if ((mTouchX - event.getX()) > mSweepWidth) {
				mCalendar.add(which, 1);
				updateDateField();
				updateCategoryList();
				v.scrollTo(0, 0);
				v.setPressed(false);
				consumed = true;
			}
			else if ((event.getX() - mTouchX) > mSweepWidth) {
				mCalendar.add(which, -1);
				updateDateField();
				updateCategoryList();
				v.scrollTo(0, 0);
				v.setPressed(false);
				consumed = true;
			} else {
				v.scrollTo(0, 0);
			}
		}
		// Only a date change consumes the event, so an ordinary tap on the list still reaches its
		// item click.
		return consumed;
	}
	
	// called when the activity resume
	@Override
	public void onResume() {
		// Views are resynced on every return because the save screen and the settings can change
		// totals, currency format and the lock flag.
		super.onResume();
		
		// sync status
		updateDateField();
		updateAmountField();
		updateCategoryList();
		lockState(Util.mLockedInCurrent);
		
		if (mAdmob != null) mAdmob.resume();  
	}
	
	// called when the activity pause  
	@Override
	public void onPause() {
		// The ad is paused before super.onPause, the reverse of the order in onResume.
		if (mAdmob != null) mAdmob.pause();
		super.onPause();
	}
	
	// when the activity is destroyed
	@Override
	public void onDestroy() {
		// The ad view is destroyed and the field cleared, so the null checks in onResume and
		// onPause skip it afterwards.
		try {
			if (mAdmob != null) {
				mAdmob.destroy();
				mAdmob = null;
			}
		} catch (Exception e) {
			log.e("admob destory error = " + mAdmob);
		}
		
		super.onDestroy();
	}
	
	// called when came back from saving for update
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// numBtnOkPressed starts the save with this code, and only a successful save clears the
		// entered amount.
		if (requestCode == Util.RequestCodeSaveItem) {
			if (resultCode == Activity.RESULT_OK) {
				initAmountField();
				Toast.makeText(ActivityQuickAdd.this, R.string.saved, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// blink date area when you reset to current date
	private void blinkEachDateArea(boolean blink) {
		// Setting selected states starts a highlight; the delayed MSG_BTN_TOUCH message calls back
		// here with false to end it.
		if (blink) {
			mTvDate.setSelected(true);
			findViewById(R.id.main_total_area).setSelected(true);
			mHandler.sendEmptyMessageDelayed(MSG_BTN_TOUCH, Util.BlinkTime);
		} else {
			mTvDate.setSelected(false);
			findViewById(R.id.main_total_area).setSelected(false);
		}
	}
	
	// sync category list
	private void updateCategoryList() {
		Calendar c = Calendar.getInstance();
		c.setTime(mCalendar.getTime());
		// A copy of mCalendar is passed so the lookup cannot move the selected date.
		String[][] data = Util.getEachCategoryTotalValue(this, c);
		mAdapterCategory.changeValue(data);		
	}

	// sync amount field
	private void updateAmountField() {
		String amount = Util.getAmountWithMonetaryUnit(mAmountString, true);
		mTvAmount.setText(amount);
		
		// Every amount update flashes the field selected until MSG_AMOUNT_FIELD_TOUCH arrives.
		mTvAmount.setSelected(true);
		mHandler.sendEmptyMessageDelayed(MSG_AMOUNT_FIELD_TOUCH, Util.BlinkTime);
		
		// The Euro display setting switches the point key's label to the point_eu string.
		if (Util.mCurrencyDisplay == Util.SpKeyDisplayEuro) {
			mBtPoint.setText(getString(R.string.point_eu));
		} else {
			mBtPoint.setText(getString(R.string.point));
		}
	}
	
	// sync date field
	private void updateDateField() {
		// Changing the displayed date always recomputes the day and month totals too.
		mTvDate.setText(Util.getFormatedDate(this, mCalendar, Util.FormatInputMethod));
		setTotalAmountValue();
	}
	
	// sync month/day sum data
	private void updateTotalField(double month, double day) {
		
		mTvMonthDate.setText(Util.getFormatedDate(this, mCalendar, Util.FormatMonthYear));
		mTvMonthValue.setText(Util.getAmountWithMonetaryUnit(month));
		mTvDayDate.setText(Util.getFormatedDate(this, mCalendar, Util.FormatMainDay));
		mTvDayValue.setText(Util.getAmountWithMonetaryUnit(day));
	}
	
	// called when you click the "OK" button on keypad
	private void numBtnOkPressed() {
		// Zero amounts in every form the keypad can produce are refused; a third decimal digit
		// cannot occur, so "0.000" needs no check.
		if (mAmountString.equals("0") || mAmountString.equals("0.")
				|| mAmountString.equals("0.0")||mAmountString.equals("0.00")) {
			Util.makeAlert(this, R.string.desc_enter_amount);
		} else {
			// The amount travels as the raw string, and the result arrives in onActivityResult.
			Intent intent = new Intent(this, ActivitySaveItem.class);
			intent.putExtra("date", mCalendar.getTimeInMillis());
			intent.putExtra("amount", mAmountString);
			startActivityForResult(intent, Util.RequestCodeSaveItem);
		}
	}
	
	// called when you click the "< (backspace)" button on keypad
	private void numBtnBackPressed() {
		// Example: "12.5" becomes "12." and a single "7" falls back to "0"; an amount already at
		// "0" triggers no redraw.
		if (!mAmountString.equals("0")) {
			if (mAmountString.length() <= 1) {
				mAmountString = "0";
			} else {
				mAmountString = mAmountString.substring(0, mAmountString.length()-1);
			}
			
			updateAmountField();
		}
	}
	
	// called when you click the "." button on keypad
	private void numBtnPointPressed() {
		// A second point is ignored; "0" becomes "0.", which the zero check in numBtnOkPressed
		// still refuses.
		if (mAmountString.contains(".") == false) {
			mAmountString += ".";
			updateAmountField();
		}
	}
	
	// called when you click the numeric button on keypad
	private void numBtnPressed(String numString) {
		// Leading zeros are dropped: "0" plus "5" gives "5", while "0" or "00" leaves the amount
		// unchanged.
		if (mAmountString.equals("0")) {
			if (!numString.equals("0") && !numString.equals("00")) {
				mAmountString = numString;
				updateAmountField();
			}
		} else {
			// With eight or more integer digits, "00" shrinks to "0"; for example "12345678" then
			// grows to nine digits, not ten.
			if (numString.equals("00") 
					&& (mAmountString.length() >= 8 && mAmountString.contains(".") == false)) {
				numString = "0";
			}
			// Whole numbers stop at nine digits, and amounts with a point stop at twelve
			// characters.
			if (mAmountString.length() >= 9 
					&& (mAmountString.contains(".") == false || mAmountString.length() >= 12)) {
				// unavailable
			} else if (mAmountString.contains(".") == true  
					&& mAmountString.indexOf(".") < mAmountString.length()-2) {
				// unavailable
			} else {
				mAmountString += numString;
				// If "00" pushes the fraction to three digits the last one is cut; for example
				// "3.4" plus "00" gives "3.400", trimmed to "3.40".
				if (mAmountString.contains(".") 
						&& mAmountString.indexOf(".") < mAmountString.length() - 3) {
					mAmountString = mAmountString.substring(0, mAmountString.length() - 1);
				}
				updateAmountField();
			}
		}
	}
	
	// called when you register the currency symbol
	private void setCurrencySymbol() {
		// Tapping a preset symbol copies its text into the edit field and puts the cursor at the
		// end.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				mEtCurrencySymbol.setText(((TextView) clickedView).getText());
				mEtCurrencySymbol.setSelection(mEtCurrencySymbol.length());
			}
		};
		
		View view = getLayoutInflater().inflate(R.layout.settings_currency_symbol, null);
		mEtCurrencySymbol = (EditText) view.findViewById(R.id.settings_popup_currency_symbol_edittext);
		view.findViewById(R.id.settings_popup_currency_symbol_1).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_2).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_3).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_4).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_5).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_6).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_7).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_8).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_9).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_10).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_11).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_12).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_13).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_14).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_15).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_16).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_17).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_18).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_19).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_20).setOnClickListener(listener);
		
		String title = getString(R.string.currency) + " - " + getString(R.string.symbol);
		
		// The dialog cannot be cancelled. An empty symbol skips the position step and goes
		// straight to the display choice, and both paths end in setCurrencyDisplay, which saves.
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(view)
		.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Util.mCurrencySymbol = mEtCurrencySymbol.getText().toString();
				
				if (Util.mCurrencySymbol == null || Util.mCurrencySymbol.length() <= 0) {
					setCurrencyDisplay();
				} else {
					setCurrencySymbolPosition();
				}
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
	
	// called when you register the position of currency symbol
	public void setCurrencySymbolPosition() {
		String title = getString(R.string.currency) + " - " + getString(R.string.symbol_position);
		String[] items = Util.getCurrencyPostionItems();
		
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list index is stored as the position setting, in the order returned by
				// Util.getCurrencyPostionItems.
				Util.mCurrencySymbolPosition = which;
				
				setCurrencyDisplay();
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
	
	// called when you register the decimal point display of amount 
	public void setCurrencyDisplay() {
		String title = getString(R.string.currency) + " - " + getString(R.string.display);
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setItems(Util.mCurrencyDisplayItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen index is saved first, and then the date, amount and list are redrawn
				// in the new format.
				Util.mCurrencyDisplay = which;
				saveSettings();
					
				updateDateField();
				updateAmountField();
				updateCategoryList();
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
	
	// called when you save settings data
	private void saveSettings() {
		// Each call writes every currency and sort value, sets "first" to false, and rewrites
		// "firstinstalled" with today's date as yyMMdd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.US);
		Calendar c = Calendar.getInstance();
		String firstDate = sdf.format(c.getTime()); 
		
		Editor ePref = getSharedPreferences("expense.dat", MODE_PRIVATE).edit();
		ePref.putString("symbol", Util.mCurrencySymbol);
		ePref.putInt("symbolposition", Util.mCurrencySymbolPosition);
		ePref.putInt("decimal", Util.mCurrencyDisplay);
		ePref.putInt("sort", Util.mCategorySortByMethod);
		ePref.putBoolean("first", false);
		ePref.putString("firstinstalled", firstDate);
		ePref.commit();
	}
	
	// called when you read settings data
	private void readSettings() {
		SharedPreferences pref = getSharedPreferences("expense.dat", MODE_PRIVATE);
		
		// first launch
		if (pref.getBoolean("first", true)) {
			
			// If Util.setCurrency reports failure, "first" stays true until the dialog chain
			// reaches saveSettings, so quitting midway asks again on the next launch.
			if (Util.setCurrency(this) == false) { // failed to read device settings
				setCurrencySymbol();
			} else {
				saveSettings();
			}
		} 
		// current settings
		else {
			Util.mCategorySortByMethod = pref.getInt("sort", 0);
			Util.mCurrencySymbol = pref.getString("symbol", "");
			Util.mCurrencySymbolPosition = pref.getInt("symbolposition", 0);
			// A missing "decimal" entry, read as -1, falls back to Util's default display.
			int temp = pref.getInt("decimal", -1);
			if (temp == -1) {
				Util.setCurrencyDefaultDisplay();
			} else {
				Util.mCurrencyDisplay = temp;
			}
		}
	}
	
	// for test
	@SuppressWarnings("unused")
	private void calendarTest() {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance(Locale.US);
		Calendar c3 = Calendar.getInstance(Locale.GERMAN);
		Calendar c4 = Calendar.getInstance(Locale.KOREA);
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd : HH-mm-ss");
		
		log.w("\nc1 = " + c1.getTimeInMillis() +"\nc2 = " + c2.getTimeInMillis() + "\nc3 = " + c3.getTimeInMillis() + "\nc4 = " + c4.getTimeInMillis());
		log.i("\nc1 = " + sdf.format(c1.getTime()) +"\nc2 = " + sdf.format(c2.getTime()) + "\nc3 = " + sdf.format(c3.getTime()) + "\nc4 = " + sdf.format(c4.getTime()));  
		
		c1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c2.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c3.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c4.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		
		log.d("\nc1 = " + sdf.format(c1.getTime()) +"\nc2 = " + sdf.format(c2.getTime()) + "\nc3 = " + sdf.format(c3.getTime()) + "\nc4 = " + sdf.format(c4.getTime()));
		
		for (int i=-10; i<10; i++) {
			c1.setTime(c2.getTime());
			c1.set(Calendar.DAY_OF_WEEK, i);
			log.i("date = " + sdf.format(c1.getTime()));
		}
	}
	
	// called when you read the size of device  
	private void readDeviceInfo() {
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics(); 
			
			int height = dm.heightPixels;
			float density = dm.density;
			// Thresholds are 480 and 534 density-scaled pixels. Example: at density 2.0, a height
			// of 1280 is above 1068 and counts as extra large, and 1000 counts as large. Only an
			// exact 960 counts as normal.
			float standard = 480 * density;
			float standard2 = 534 * density;
			
			// device size select
			if (height > standard2) {
				Util.mDeviceSize = Util.DeviceSizeXLarge;
			} else if (height > standard) {
				Util.mDeviceSize = Util.DeviceSizeLarge;
			} else if (height == standard) {
				Util.mDeviceSize = Util.DeviceSizeNormal;
			} else {
				Util.mDeviceSize = Util.DeviceSizeSmall;
			}
			
			// language 
			log.e("Language = " + Locale.getDefault().getLanguage() + ", Country = " + Locale.getDefault().getCountry());
			// Arabic is detected by a language code ending in "ar".
			if (Locale.getDefault().getLanguage().endsWith("ar")) {
				Util.mLanguage = Util.LanguageArab;
			}
			
			// if the device has menu button 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Util.mHasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
				log.e("Has menu key = " + Util.mHasMenuKey);
			}
			
		} catch (Exception e) { }
	}
}

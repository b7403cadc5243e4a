/*
 * Holds app-wide static state and helpers for an expense tracker. It picks a currency symbol,
 * symbol position and number style from the device country and saves them to shared preferences,
 * formats amounts and dates, and queries a content provider's expense, category and lock tables.
 * The formatting methods read the static currency fields, so amounts show whatever setCurrency or
 * other code last stored there. The total and cursor helpers build half-open date selections, from
 * one midnight up to but not including the next boundary, over the date field and sum the amount
 * column; most of them move the Calendar they are given. The rest scales bitmaps, starts other
 * screens or external pages, and shows simple alert dialogs.
 */
package com.zalvolia.chaos.simpleExpense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Util {
	/** debug */
	public static final boolean admob = true;
	public static final boolean debug = false;
	public static final boolean uplus = false;

	private static final Elog log = new Elog(Util.class, true);
	
	public static boolean mHasMenuKey = true;
	public static int mLanguage = 0;
	public static int mDeviceSize = 0;
	/**
	 * Persisted under SpKeySort by changeCategorySortMethod and read by getCategoryQueryString;
	 * the values match SpKeySortChar, SpKeySortFrequent and SpKeySortRecent.
	 */
	public static int mCategorySortByMethod = 0;//0=char, 1= frequently, 2=recently
	public static String mCurrencySymbol = "";
	public static int mCurrencySymbolPosition = 0;//0=front of amount, 1=back of amount
	/**
	 * Holds one of SpKeyDisplayDollar, SpKeyDisplayEuro or SpKeyDisplayWon, and it is also the
	 * index into mCurrencyDisplayItems, whose labels show each style.
	 */
	public static int mCurrencyDisplay = 0;// 0=$1,234.95, 1=1.234,95, 2=1,234, define at SpKeyDisplay
	public static String[] mCurrencyDisplayItems = new String[]{"1,234.99", "1.234,99", "1,234"}; 
	
	public static final int DeviceSizeSmall = 0;
	public static final int DeviceSizeNormal = 1;
	public static final int DeviceSizeLarge = 2;
	public static final int DeviceSizeXLarge = 3;
	
	static final int IdNone = -1;
	static final int LanguageNone = 0;
	static final int LanguageArab = 1;
	
	static final int CurrencyNone = 0;
	static final int CurrencyDollar = 1;
	static final int CurrencyEuro = 2;
	static final int CurrencyYen = 3;
	static final int CurrencyPound = 4;
	static final int CurrencyWon = 5;
	static final int CurrencyBaht = 6;
	static final int CurrencyUkraine = 8;
	static final int CurrencyArab = 9;
	static final int CurrencyMY = 10;
	static final int CurrencyID = 11;
	static final int CurrencyTW = 12;
	static final int CurrencyCN = 13;
	
	static final int RequestCodeSaveItem = 0;
	
	static final int FormatInputMethod = 0;
	static final int FormatDayScreen = 1;
	static final int FormatMonthYear = 2;
	static final int FormatDayInList = 3; //day in title
	static final int FormatYear = 4; //2012
	static final int FormatMonth = 5; //month name
	static final int FormatMainDay = 6; //dd (E)
	static final int FormatShort = 7; //dd/mm/yy
	static final int FormatWithTime = 8; //yyyy-MM-dd, HH:mm:ss
	static final int FormatByWeekdayList = 9; //abbreviated month, day and year
	
	/**
	 * Each overload shows a cancelable dialog whose OK button has a null listener, so pressing it
	 * only dismisses the dialog.
	 */
	public static void makeAlert(Context context, int message) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.setCancelable(true)
		.create().show();
	}
	
	public static void makeAlert(Context context, String message) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.setCancelable(true)
		.create().show();
	}
	
	public static void makeAlert(Context context, int message, int title, int icon) {
		new AlertDialog.Builder(context)
		.setIcon(icon)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.setCancelable(true)
		.create().show();
	}
	
	/**
	 * Maps the default locale's language code to a charset name for URL encoding; any language not
	 * listed, English included, returns null.
	 */
	public static String getEncodingType() {
		String temp = null;
		String lang = Locale.getDefault().getLanguage();
		if( lang.equalsIgnoreCase("ko") ) { 
			temp = "EUC-KR";
		}	
		else if( lang.equalsIgnoreCase("pt") //포르투갈어
				|| lang.equalsIgnoreCase("es") //스페인어
				|| lang.equalsIgnoreCase("fr") //프랑스어
				|| lang.equalsIgnoreCase("de") //독일어
				|| lang.equalsIgnoreCase("it") //이탈리아어
				|| lang.equalsIgnoreCase("sv") //스웨덴어
				) { 
			temp = "ISO-8859-1";
		}	
		else if( lang.equalsIgnoreCase("ja") ) { //일본어
			temp = "ISO-8859-1";
		}
		else if( lang.equalsIgnoreCase("zh") ) { //중국어
			temp = "Big-5";
		}
		else if( lang.equalsIgnoreCase("th") ) { //태국어
			temp = "ISO-8859-11";
		}	
		else if( lang.equalsIgnoreCase("tr") ) { //터키어
			temp = "ISO-8859-3";
		}	
		else if( lang.equalsIgnoreCase("ar") ) { //아랍어
			temp = "ISO-8859-6";
		}	
		else if( lang.equalsIgnoreCase("ru") ) { //러시아어
			temp = "ISO-8859-5";
		}	
		else if( lang.equalsIgnoreCase("cs") ) { //체코어
			temp = "ISO-8859-2";
		}	
		
		return temp;
	}
	
	static final int MaxAmountLength = 9;
	/**
	 * Per-country scale values set only in setCurrency; countries without their own values keep 10
	 * and 400.
	 */
	private static int mMultiDayAmount, mMultiMonthAmount;
	/**
	 * Resets symbol, position and display style to front-placed, dollar style, empty symbol, then
	 * overrides them by the default locale's country code. The three values are committed to
	 * preferences even when no country matched. Returns true only when a country branch ran, so
	 * with no match the symbol is saved empty and the result is false.
	 */
	public static boolean setCurrency( Context context ) {
		String country = Locale.getDefault().getCountry();
		
		boolean result = false;
		mMultiDayAmount = 10;
		mMultiMonthAmount = 400;
		mCurrencySymbol = "";
		mCurrencySymbolPosition = 0;
		mCurrencyDisplay = 0; 
		
		if( country.equals("US") ) {//미국
			mCurrencySymbol = context.getString(R.string.dollar);
			result = true;
		}
		else if(country.equals("CA")) { //캐나다
			mCurrencySymbol = context.getString(R.string.dollar);
			result = true;
		}
		else if(country.equals("MX")) { //멕시코
			mCurrencySymbol = context.getString(R.string.dollar);
			result = true;
		}
		else if(country.equals("SG")) { //싱가포르
			mCurrencySymbol = context.getString(R.string.dollar);
			result = true;
		}
		else if( country.equals("AU") ) {//호주
			mCurrencySymbol = context.getString(R.string.dollar);
			result = true;
		}
		else if( country.equals("GB") ) {//영국
			mCurrencySymbol = context.getString(R.string.pound);
			result = true;
		}
		else if( country.equals("JP") ) {//일본
			mCurrencySymbol = context.getString(R.string.yen);
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 2000;
			mMultiDayAmount = 500;
		}
		else if( country.equals("KR") ) {//대한민국
			mCurrencySymbol = context.getString(R.string.won);
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 20000;
			mMultiDayAmount = 5000;
		}
		else if( country.equals("TH") ) {//태국
			mCurrencySymbol = context.getString(R.string.baht);
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 1001;
			mMultiDayAmount = 31;
		}
		else if( country.equals("MY") ) {//말레이시아
			mCurrencySymbol = "RM";
			result = true;
			mMultiMonthAmount = 101;
			mMultiDayAmount = 7;
		}
		else if( country.equals("ID") ) {//인도네시아
			mCurrencySymbol = "Rp";
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 5000;
			mMultiDayAmount = 500;
		}
		else if( country.equals("TW") ) {//대만
			mCurrencySymbol = context.getString(R.string.dollar);
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 2000;
			mMultiDayAmount = 500;
		}
		else if( country.equals("HK") ) {//홍콩
			mCurrencySymbol = context.getString(R.string.dollar);
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 2000;
			mMultiDayAmount = 500;
		}
		else if( country.equals("CN") ) {//중국
			mCurrencySymbol = context.getString(R.string.yen);
			result = true;
			mMultiMonthAmount = 200;
			mMultiDayAmount = 50;
		}
		else if( country.equals("BR") ) {//브라질
			mCurrencySymbol = context.getString(R.string.dollar);
			mCurrencyDisplay = 1; 
			result = true;
			mMultiMonthAmount = 501;
			mMultiDayAmount = 21;
		}
		else if( country.equals("RU") ) {//러시아
			mCurrencySymbol = context.getString(R.string.russia);
			mCurrencySymbolPosition = 1; 
			mCurrencyDisplay = 2; 
			result = true;
			mMultiMonthAmount = 1000;
			mMultiDayAmount = 200;
		}
		else if( country.equals("TR") ) {//터키
			mCurrencySymbol = "TL";
			mCurrencySymbolPosition = 1; 
			mCurrencyDisplay = 1; 
			result = true;
		}
		else if( country.equals("SE") ) {//스웨덴
			mCurrencySymbol = "kr";
			mCurrencySymbolPosition = 1; 
			mCurrencyDisplay = 1; 
			result = true;
			mMultiMonthAmount = 2001;
			mMultiDayAmount = 101;
		}
		else if( country.equals("DK") ) {//덴마크
			mCurrencySymbol = "kr";
			mCurrencySymbolPosition = 1; 
			mCurrencyDisplay = 1; 
			result = true;
			mMultiMonthAmount = 2001;
			mMultiDayAmount = 101;
		}
		else if( country.equals("NO") ) {//노르웨이
			mCurrencySymbol = "kr";
			// Norway keeps the symbol in front (0), unlike Sweden and Denmark, while still using
			// the dot-grouped style.
			mCurrencySymbolPosition = 0; 
			mCurrencyDisplay = 1; 
			result = true;
			mMultiMonthAmount = 2001;
			mMultiDayAmount = 101;
		}
		//EUR
		else if( country.equals("AT") || //오스트리아
				country.equals("BE") || //벨기에
				country.equals("FI") || //핀란드
				country.equals("FR") || //프랑스
				country.equals("DE") || //독일
				country.equals("GR") || //그리스
				country.equals("IE") || //아일랜드
				country.equals("IT") || //이탈리아
				country.equals("LU") || //룩셈부르크
				country.equals("MT") || //몰타
				country.equals("NL") || //네덜란드
				country.equals("PT") || //포르투갈
				country.equals("SI") || //슬로베니아
				country.equals("SK") || //스포바키아
				country.equals("ES") || //스페인
				country.equals("EE") || //에스토니아
				country.equals("LV") //라트비아
				) {//유럽연합
			mCurrencySymbol = context.getString(R.string.euro);
			mCurrencySymbolPosition = 1; 
			mCurrencyDisplay = 1; 
			result = true;
		}
		
		SharedPreferences sp = context.getSharedPreferences(SpName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ePref = sp.edit();
		ePref.putString(SpKeySymbol, mCurrencySymbol);
		ePref.putInt(SpKeySymbolPostion, mCurrencySymbolPosition);
		ePref.putInt(SpKeyDisplay, mCurrencyDisplay);
		// commit() writes synchronously, so the values are on disk when this method returns.
		ePref.commit();
		
		return result;
	}
	
	/**
	 * Recomputes only mCurrencyDisplay with the same country-to-style mapping as setCurrency,
	 * leaving symbol, position and preferences untouched.
	 */
	public static void setCurrencyDefaultDisplay() {
		String country = Locale.getDefault().getCountry();
		
		mCurrencyDisplay = 0; 
		if( country.equals("JP") ||country.equals("KR") || country.equals("TH") || country.equals("ID")  ) {
			mCurrencyDisplay = 2; 
		}
		else if( country.equals("TW") || country.equals("HK") ) {
			mCurrencyDisplay = 2; 
		}
		else if( country.equals("BR") ) {
			mCurrencyDisplay = 1; 
		}
		else if( country.equals("RU") ) {
			mCurrencyDisplay = 2; 
		}
		else if( country.equals("TR") ) {
			mCurrencyDisplay = 1; 
		}
		else if( country.equals("SE") || country.equals("DK") || country.equals("NO") ) {
			mCurrencyDisplay = 1; 
		}
		else if( country.equals("AT") || country.equals("BE") || country.equals("FI") || country.equals("FR") || country.equals("DE") ||
				country.equals("GR") || country.equals("IE") || country.equals("IT") || country.equals("LU") || country.equals("MT") ||
				country.equals("NL") || country.equals("PT") || country.equals("SI") || country.equals("SK") || country.equals("ES") ||
				country.equals("EE") || country.equals("LV") ) {
			mCurrencyDisplay = 1; 
		}
	}
	
	/**
	 * Builds the two preview labels for the symbol-position choice; index 0 is symbol in front and
	 * index 1 is symbol after, matching mCurrencySymbolPosition. An empty or null symbol falls
	 * back to "$" so the preview still shows one.
	 */
	public static String[] getCurrencyPostionItems() {
		String[] result = new String[2];
		
		String symbol = mCurrencySymbol;
		if( symbol == null || symbol.length() <= 0 ) symbol = "$";
		
		result[0] = symbol + " 1,234";
		result[1] = "1,234 " + symbol;
		
		return result;
	}
	
	/**
	 * Dollar and euro styles keep two decimals and won style drops them by an int cast, which
	 * truncates toward zero. Example: 1234.99 in won style gives "1234", which is grouped to
	 * "1,234" and placed before the symbol or after it.
	 */
	public static String getAmountWithMonetaryUnit( double num ) {
		int temp2 = (int)num;
		String temp;
		
		if( mCurrencyDisplay == SpKeyDisplayDollar || mCurrencyDisplay == SpKeyDisplayEuro ) {
			temp = String.format(Locale.US, "%.2f", num);
		}
		else {
			temp = String.format(Locale.US, "%d", temp2);
		}
		
		return mCurrencySymbolPosition == 0 ? mCurrencySymbol + " " + getNumberStringWithComma(temp) : 
			getNumberStringWithComma(temp) + " " + mCurrencySymbol;
	}
	
	/**
	 * Groups the given digit string and attaches the symbol the same way as the double overload,
	 * with no rounding or reformatting of the input.
	 */
	public static String getAmountWithMonetaryUnit( String temp, boolean include_comma ) {
		return mCurrencySymbolPosition == 0 ? mCurrencySymbol + " " + getNumberStringWithComma(temp) : 
			getNumberStringWithComma(temp) + " " + mCurrencySymbol;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getAmountInCalendar( double num ) {
		String temp;
		int temp2 = (int)num;
		
		if( num == -1 ) {
			temp = "0";
		}
		else if( num <= 0 ) {
			temp = "";
		}
		else if( ( mCurrencyDisplay == SpKeyDisplayDollar || mCurrencyDisplay == SpKeyDisplayEuro ) && ( num >= 10000 ) ) {
			temp = String.format(Locale.US, "%d", temp2);
		}
		else if( num >= 100000 ) {
			temp = String.format(Locale.US, "%d", temp2);
		}
		else if( mCurrencyDisplay == SpKeyDisplayDollar ) {
			temp = String.format(Locale.US, "%.2f", num);
		}
		else if( mCurrencyDisplay == SpKeyDisplayEuro ) {
			temp = String.format(Locale.US, "%.2f", num).replace(".", ",");
		}
		else {
			temp = String.format(Locale.US, "%d", temp2);
		}
		
		return temp;
	}
		
	/**
	 * Returns a selection string that matches every row and has an order clause appended. Example:
	 * with frequent sort it is "_id > 0 order by countfield desc". An unknown sort value leaves
	 * "order by" with no column after it.
	 */
	public static String getCategoryQueryString() {
    	String temp = DbStringAllSearch;
    	
    	switch(mCategorySortByMethod) {
    	case SpKeySortChar: //char order
    	    temp += DbFieldCategory + DbStringNocase;
    	    break;
    		
    	case SpKeySortFrequent: //use frenquent
    	    temp += DbFieldCount + DbStringDesc;
    		break;
    		
    	case SpKeySortRecent: //use recent
    	    temp += DbFieldDate + DbStringDesc;
    		break;
    		
    	default:
    		break;
    	}
		
		return temp;
	}
	
	/**
	 * Cycles char, frequent, recent and back to char; any other stored value also resets to char.
	 * The new value is committed to preferences.
	 */
	public static void changeCategorySortMethod( Context context ) {
    	if( mCategorySortByMethod == SpKeySortChar )
    		mCategorySortByMethod = SpKeySortFrequent;
    	else if( mCategorySortByMethod == SpKeySortFrequent )
    		mCategorySortByMethod = SpKeySortRecent;
    	else
    		mCategorySortByMethod = SpKeySortChar;
    	
    	SharedPreferences sp = context.getSharedPreferences(SpName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ePref = sp.edit();
		ePref.putInt(SpKeySort, mCategorySortByMethod);
		ePref.commit();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getWeekdayString( int which ) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("E");
		
		c.set(Calendar.DAY_OF_WEEK, which);
		return sdf.format( c.getTime() );
	}
	
	/**
	 * Strips spaces and percent signs before parsing. Example: "12.5 %" gives 12.5, while
	 * unparsable or empty input gives 0.
	 */
	public static float getPercentFromString(String percent) {
		float result = 0;
		
		if( percent != null && percent.length() > 0 ) {
			percent = percent.replaceAll(" ", "");
			try {
				result = Float.parseFloat( percent.replaceAll("%","") );
			}
			catch(Exception e) { }
		}
		
		return result;
	}
	
	/**
	 * Strips spaces and commas, so "1,234" gives 1234. Text with a decimal point or dot grouping,
	 * such as "1.234", fails to parse and gives 0, as do null and empty input.
	 */
	public static int getPriceFromString(String priceString) {
		int result = 0;
		
		if(priceString != null && priceString.length() > 0) {
			priceString = priceString.replaceAll(" ", "");
			try {
				result = Integer.parseInt(priceString.replaceAll(",",""));
			}
			catch(Exception e) { }
		}
		
		return result;
	}
	
	//6000000 to 6,000,000
	public static String getNumberStringWithComma(String number) {
		// Null or empty input returns "0" rather than an empty string.
		if( number == null || number.length() <= 0 ) {
			return "0";
		}
		
		String decimal = "";
		// The fraction, dot included, is split off so only the integer digits are grouped, then
		// appended again at the end.
		if( number.contains(".") ) {
			decimal = number.substring( number.indexOf("."), number.length() );
			number = number.substring(0, number.indexOf("."));
		}
		
		String temp = number, comma = ",";
		// Euro style swaps the separators: dots group thousands and a comma marks decimals, so
		// "1234567.89" becomes "1.234.567,89".
		if( mCurrencyDisplay == SpKeyDisplayEuro ) {
			comma = ".";
			decimal = decimal.replace(".", ",");
		}
		
		int length = temp.length();
		// Grouping works by string length up to 12 digits; from 13 digits on only the lowest four
		// groups are split and any higher digits stay together. Example: "1234567" has length 7
		// and becomes "1,234,567".
		if( length > 3 ) {
			if( length <= 6 ) {
				temp = temp.substring( 0, length - 3 ) + comma + temp.substring( length - 3 );
			}
			else if( length <= 9 ) {
				temp = temp.substring( 0, length - 6 ) + comma + 
						temp.substring( length - 6, length - 3 ) + comma + temp.substring( length - 3 );
			}
			else if( length <= 12 ) {
				temp = temp.substring( 0, length - 9 ) + comma + temp.substring( length - 9, length - 6 ) + comma + 
						temp.substring( length - 6, length - 3 ) + comma + temp.substring( length - 3 );
			}
			else {
				temp = temp.substring( 0, length - 12 ) + comma + temp.substring( length - 12, length - 9 ) + comma + 
						temp.substring( length - 9, length - 6 ) + comma + temp.substring( length - 6, length - 3 ) + comma + 
						temp.substring( length - 3 );
			}
		}
		// A minus sign counts toward the length, so "-123456" first becomes "-,123,456"; this step
		// removes the separator after the sign, giving "-123,456".
		if( temp.startsWith("-" + comma ) ) {
			temp = temp.replace("-" + comma, "-");
		}
		
		return temp + decimal;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getFormatedDate( Context context, Calendar c, int type ) {
		String result;
		
		if( type == Util.FormatInputMethod || type == Util.FormatDayScreen ) {
			if( DateUtils.isToday( c.getTimeInMillis() ) ) {
				result = context.getString(R.string.today);
			}
			else {
				int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | 
						DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
				result = DateUtils.formatDateTime(context, c.getTimeInMillis(), flags);
			}
		}
		else if( type == Util.FormatMonthYear ) {
			int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;
			result = DateUtils.formatDateTime(context, c.getTimeInMillis(), flags);
		}
		else if( type == Util.FormatByWeekdayList ) {
			int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE 
					| DateUtils.FORMAT_SHOW_YEAR;
			result = DateUtils.formatDateTime(context, c.getTimeInMillis(), flags);
		}
		else if( type == Util.FormatDayInList ) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd  EEEE");
			result = sdf.format( c.getTime() );
		}
		else if( type == Util.FormatYear ) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			result = sdf.format( c.getTime() );
		}
		else if( type == Util.FormatMonth ) {
			int flags = DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;
			result = DateUtils.formatDateTime(context, c.getTimeInMillis(), flags);
		}
		else if( type == Util.FormatMainDay ) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd (E)");
			result = sdf.format( c.getTime() );
		}
		else if( type == Util.FormatShort ) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			result = dateFormat.format(c.getTime());
		}
		else if( type == Util.FormatWithTime ) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
			result = sdf.format( c.getTime() );
		}
		else {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			result = dateFormat.format(c.getTime());
		}
		
		return result;
	}
	
	//for storing in db
	public static String replaceApostrophe( String temp ) {
		return temp == null ? "" : temp.replace("'", "&apos;");
	}
	
	public static String restoreApostrophe( String temp ) {
		return temp == null ? "" : temp.replace("&apos;", "'");
	}
	
	/**
	 * Replaces double quotes with apostrophes for CSV fields; null becomes "".
	 */
	public static String replaceForCsv( String temp ) {
		return temp == null ? "" : temp.replace("\"", "'");
	}
	
	/**
	 * URL-encodes text in the given charset; any exception, for example from an unknown charset
	 * name, returns the text unchanged.
	 */
	public static String getEncodedText(String text, String code ) {
		String result;
		try {
			result = URLEncoder.encode(text, code);
		} catch (Exception e) {
			result = text;
		}
		
		return result;
	}
	
	/** Main Screen Summary */
	public static double getTotalAmountMonth( Context context, Calendar c ) {
		// Moves the caller's Calendar to the first of its month and then on to the first of the
		// next month, so the caller's value changes.
		c.set(Calendar.DAY_OF_MONTH, 1);
		long temp1 = Util.getFirstTime(c);
		
		c.add(Calendar.MONTH, +1);
		long temp2 = Util.getFirstTime(c);
		
		double total = Util.calcTotalValue( context, temp1, temp2, null );
		
		return total;
	}

	
	/** Main Screen Summary */
	public static double getTotalAmountWeek( Context context, Calendar c ) {
		// Moves the Calendar to Sunday of its current week; which Sunday that is depends on the
		// calendar's first day of the week. The range then runs seven days to the next Sunday's
		// midnight.
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		long temp1 = Util.getFirstTime(c);
		
		c.add(Calendar.DATE, +7);
		long temp2 = Util.getFirstTime(c);
		
		double total = Util.calcTotalValue( context, temp1, temp2, null );
		
		return total;
	}

	
	/** Main Screen Summary */
	public static double getTotalAmountDay( Context context, Calendar c ) {
		// Covers the Calendar's own day from midnight to the next midnight; the Calendar is left
		// on the next day.
		long temp1 = Util.getFirstTime(c);
		
		c.add(Calendar.DATE, +1);
		long temp2 = Util.getFirstTime(c);
		
		double total = Util.calcTotalValue( context, temp1, temp2, null );
		
		return total;
	}


	/** get from day */
	public static long getFirstTime( Calendar c ) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}


	/** Summary Screen */
	public static String[][] getEachCategoryTotalValue( Context context, Calendar c ) {
		Cursor cursorCategory = context.getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, null, null, null );
		
		if( cursorCategory != null ) {
			String[][] result = new String[cursorCategory.getCount()][2];
			
			String category[] = new String[cursorCategory.getCount()];
			double total[] = new double[cursorCategory.getCount()];
			
			double maxTemp = -1;
			int categoryCounts = cursorCategory.getCount();
			
			c.set(Calendar.DAY_OF_MONTH, 1);
			long temp1 = Util.getFirstTime(c);
			
			c.add(Calendar.MONTH, +1);
			// c is already at midnight from getFirstTime, so adding a month still lands on
			// midnight and no second truncation is needed.
			long temp2 = c.getTimeInMillis();
			
			String query1 = Util.DbFieldDate + " >= " + temp1 + " and " + Util.DbFieldDate + " < " + temp2;
			String query2 = query1;
			 
			for( int i = 0; i < categoryCounts; i ++ ) {
				
				cursorCategory.moveToPosition(i);
				category[i] = cursorCategory.getString(Util.DbColumnCategoryCategory);
				
				// The category is compared case-insensitively; the closing quote of the literal
				// comes from DbStringNocaseApo.
				query1 = query2 + " and " + Util.DbFieldCategory + " = '" + Util.replaceApostrophe( category[i] ) + 
    					Util.DbStringNocaseApo;
				Cursor cursor = context.getContentResolver().query(CONTENT_URI_EXPENSE, null, query1, null, null );
	    		
	    		if( cursor != null && cursor.getCount() > 0 ) {
					for( int j = 0; j < cursor.getCount(); j ++ ) {
						cursor.moveToPosition(j);
						total[i] += cursor.getDouble(Util.DbColumnExpenseAmount);
					}
					cursor.close(); 
	    		}
	    		else if( cursor != null ) {
	    			cursor.close();
	    		}
			}
			cursorCategory.close();

	    	
			// Selection sort: each pass takes the largest remaining total, with ties going to the
			// lower index because the test is strict, then overwrites it with -1 so it is not
			// taken again. Example: totals {5, 20, 5} give rows for index 1, then 0, then 2.
			for( int i = 0; i < categoryCounts; i ++ ) {
				int maxIndex = -1;
				double maxAmount = maxIndex;
				
				for( int j = 0; j < categoryCounts; j ++ ) {
					if( maxAmount < total[j] ) {
						maxAmount = total[j];
						maxIndex = j;
					}
				}
				
				result[i][0] = Util.restoreApostrophe( category[maxIndex] );
				// The total is written with Java's double-to-string form, so 20 becomes "20.0".
				result[i][1] = (total[maxIndex]+"");
				
				total[maxIndex] = maxTemp;
			}
			
			return result;
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * Each call asks the analytics library for a new tracker rather than reusing one.
	 */
	public static Tracker getTracker(Context context) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		Tracker tracker = analytics.newTracker("UA-00000000-0");
		return tracker;
	}
	
	/**
	 * Decodes and scales the source image, writes it as a JPEG at quality 100 to filepath_out, and
	 * recycles the bitmap. Any exception returns false; that includes a null bitmap from
	 * getScaledBitmapFromFile, which fails at the first size log.
	 */
	public static boolean saveScaledImageFile( String filepath, String filepath_out, float max_size ) {
		boolean result;
			
		try {	
			Bitmap bm = Util.getScaledBitmapFromFile(filepath, max_size);
			log.w("bm w = " + bm.getWidth() + ", h = " + bm.getHeight() );
			
			//save image
			File scaledFile = new File( filepath_out );
			OutputStream out = new FileOutputStream( scaledFile );
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			log.d("saveScaledImageFile() w = " + bm.getWidth() + ", h = " + bm.getHeight());
			bm.recycle();//memory clear
			result = true;
		} catch (Exception e) {
			log.e("saveScaledImageFile() error = " + e );
			result = false;
		}
		
		return result;
	}
	
	public static Bitmap getScaledBitmapFromFile( String filepath, float max_size ) {
		Bitmap result;
		
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// First pass reads only the image bounds, without allocating pixels, to decide whether
			// and how much to shrink.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, option);
			log.i("size w = " + option.outWidth + ", h = " + option.outHeight);

	        int w = option.outWidth;
	        int h = option.outHeight;
	        
	        int max = w > h ? w : h;
			if( max < max_size ) {
	        	result = BitmapFactory.decodeFile(filepath);
	        }
			else {
		        option = new BitmapFactory.Options();
		        // Subsampling first keeps the decoded bitmap small, and createScaledBitmap then
		        // sets the exact size. Example: 4000x3000 with max_size 1000 gives a sample size
		        // of 4, scale 0.25, and a final size of 1000x750.
		        option.inSampleSize = max/(int)max_size;
		        Bitmap bm = BitmapFactory.decodeFile(filepath, option);       
				
	            float scale = max_size/(float)max;  
	            
		        w = (int)(w*scale);
		        h = (int)(h*scale);
	            log.i("getScaledBitmapFromFile w = " + w + ", h = " + h );
	            result = Bitmap.createScaledBitmap( bm, w, h, false );
			}
		} catch (Exception e) {
			log.e("getScaledBitmapFromFile() error = " + e );
			result = null;
		}

		return result;
	}
	
	/**
	 * Returns the same bitmap instance when its longer side is already within max_size; otherwise
	 * it returns a new bitmap with the longer side equal to max_size and the aspect ratio kept.
	 * Errors give null.
	 */
	public static Bitmap getScaledBitmap( Bitmap bm, float max_size ) {
		Bitmap result;
		
		try {	        
	        int w = bm.getWidth();
	        int h = bm.getHeight();
	        
	        int max = w > h ? w : h;
			if( max <= max_size ) {
	        	result = bm;
	        }
			else {
	            float scale = max_size/(float)max;  
	            
		        w = (int)(w*scale);
		        h = (int)(h*scale);
	            log.i("getScaledBitmapFromFile w = " + w + ", h = " + h );
	            result = Bitmap.createScaledBitmap( bm, w, h, false );
			}
		} catch (Exception e) {
			log.e("getScaledBitmapFromFile() error = " + e );
			result = null;
		}

		return result;
	}
	
	static final int SweepWidth = 100;
	static final int SweepStartWidth = 50;
	static final int SweepScale = 7;
	static final int SweepScaleInMain = 5;
	static final int HandlerDateBlinked = 0;
	static final int HandlerInputBlinked = 1;
	static final int HandlerCategoryEditBlinked = 2;
	static final int HandlerSortDescDone = 3;
	static final int HandlerDropboxOk = 4;
	static final int HandlerDropboxFail = 5;
	static final int BlinkTime = 100;
	static final String Intent_extra_which_option_menu = "whichoptionmenu";
	static final String Intent_extra_date = "date";
	static final String Intent_extra_time = "time";
	static final String Intent_extra_amount = "amount";
	static final String Intent_extra_category = "category";
	static final String Intent_extra_dbid = "dbid";
	
	public static final String SpName = "expense.dat";
	public static final String SpKeyFirst = "first";
	public static final String SpKeyFirstInstalled = "firstinstalled";
	public static final String SpKeyAlarm = "dailyalarm";
	public static final String SpKeyAlarmTimeH = "dailyalarmtimeh";
	public static final String SpKeyAlarmTimeM = "dailyalarmtimem";
	public static final String SpKeyCount = "count";
	public static final String SpKeyCountAd = "countad";
	public static final String SpKeyDropboxKey = "dropboxkey";
	public static final String SpKeyDropboxSecret = "dropboxsecret";
	public static final String SpKeySymbol = "symbol";
	public static final String SpKeySymbolPostion = "symbolposition";
	/**
	 * The stored value is one of the SpKeyDisplay constants below, not a decimal count.
	 */
	public static final String SpKeyDisplay = "decimal";
	public static final String SpKeySort = "sort";
	public static final int SpKeyDisplayDollar = 0;
	public static final int SpKeyDisplayEuro = 1;
	public static final int SpKeyDisplayWon = 2;
	public static final int SpKeySortChar = 0;
	public static final int SpKeySortFrequent = 1;
	public static final int SpKeySortRecent = 2;
	
	public static final String DbName = "expense.db";
	public static final String DbTableCategory = "category";
	public static final String DbTableExpense = "expense";
	public static final String DbTableLock = "locktable";
	
	public static final String DbFieldCategory = "category";
	public static final String DbFieldDate = "datefield";
	public static final String DbFieldAmount = "amount";
	public static final String DbFieldMemo = "memo";
	public static final String DbFieldPicture = "picture";
	public static final String DbFieldCount = "countfield";
	
	public static final String DbFieldLockState = "lockstate";
	public static final String DbFieldLockPw = "lockpw";
	
	/**
	 * Column positions are read from cursors queried with a null projection, so they depend on
	 * each table's column order.
	 */
	public static final int DbColumnCategoryCategory = 1;
	public static final int DbColumnCategoryDate = 2;
	public static final int DbColumnCategoryCount = 3;
	public static final int DbColumnExpenseAmount = 1;
	public static final int DbColumnExpenseDate = 2;
	public static final int DbColumnExpenseCategory = 3;
	public static final int DbColumnExpenseMemo = 4;
	public static final int DbColumnExpensePicture = 5;
	public static final int DbColumnLockState = 1;
	public static final int DbColumnLockPw = 2;
	
	static final String DropboxBackupDirDb = "/qExpenses/";
	static final String DropboxBackupDirExcel = "/qExpenses/";
	
	/**
	 * Matches every row and ends in "order by", so getCategoryQueryString can append the sort
	 * column to the selection itself.
	 */
	static final String DbStringAllSearch = "_id > 0 order by ";
	static final String DbStringNocase = " COLLATE NOCASE";
	/**
	 * Closes the single-quoted category literal and then applies case-insensitive comparison.
	 */
	static final String DbStringNocaseApo = "' COLLATE NOCASE";
	static final String DbStringDesc = " desc";
	
	static final String DropboxKey = "YOUR_DROPBOX_APP_KEY";
	static final String DropboxSecret = "YOUR_DROPBOX_APP_SECRET";
	
	/**
	 * Each provider URI appends a table name to this base, so the last path segment is the table
	 * name.
	 */
	static final String content = "content://com.zalvolia.chaos.simpleExpense.provider/";
	static final Uri CONTENT_URI_CATEGORY = Uri.parse(content + DbTableCategory);
	static final Uri CONTENT_URI_EXPENSE = Uri.parse(content + DbTableExpense);
	static final Uri CONTENT_URI_LOCK = Uri.parse(content + DbTableLock);
	
	public static void callOptionMenu(Context context) {
		Intent intent = new Intent(context, ActivityOptionMenu.class);
		context.startActivity(intent);
	}
	
	public static void callSettings(Context context) {
		Intent intent = new Intent(context, ActivitySettings.class);
		context.startActivity(intent);
	}
	
	/**
	 * context must be an Activity or the cast throws; orientation is locked to portrait either way
	 * up by the sensor.
	 */
	public static void setRotate(Context context) {
		((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
	public static void insertDbForTest( Context context ) {
	}
	
	/**
	 * Opens the manual page in a viewer; if no activity can handle it, the exception is swallowed
	 * and nothing happens.
	 */
	public static void callManual(Context context) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			final Uri data = Uri.parse("http://manual.example/q-expense-manager-manual-main-screen.html");
			intent.setData(data);
			context.startActivity(intent);
		}
		catch(Exception e) {
		}
	}
	
	static boolean mTweet = false;
	/**
	 * mTweet is set only after startActivity returns without throwing.
	 */
	public static void callTweet(Context context) {
		try {
			context.startActivity(new Intent("android.intent.action.VIEW",
				Uri.parse( "https://twitter.com/intent/tweet?text=" + 
						context.getString(R.string.app_name) + context.getString(R.string.desc_app) + 
						"https://play.google.com/store/apps/details?id=com.zalvolia.chaos.simpleExpense")));
			mTweet = true;
		}
		catch(Exception e) {
		}
	}
	
	public static void callEvaluation(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("market://details?id=com.zalvolia.chaos.simpleExpense"));
			context.startActivity(intent);
		}
		catch(Exception e) {
		}
	}
	
	static boolean mLockedInCurrent = false;
	
	private static Cursor getDbLockCursor(Context context) {
		return context.getContentResolver().query(Util.CONTENT_URI_LOCK, null, "_id > 0", null, null);
	}
	
	/**
	 * Reads the first lock row; only a stored 1 counts as locked. An empty table, a null cursor or
	 * any other failure reports unlocked.
	 */
	public static boolean getDbLockState(Context context) {
		boolean state;
		
		try {
			Cursor cursor = getDbLockCursor(context);
			state = cursor.moveToFirst() && cursor.getInt(Util.DbColumnLockState) == 1;
			cursor.close();
		}
		catch(Exception e) {
			state = false;
		}
		
		return state;
	}
	
	/**
	 * Returns the stored password only when it is exactly four characters; otherwise, and on any
	 * failure, it returns "0000".
	 */
	public static String getDbLockPw(Context context) {
		try {
			Cursor cursor = getDbLockCursor(context);
			String pw = cursor.moveToFirst() ? cursor.getString(Util.DbColumnLockPw) : "";
			cursor.close();
			
			if( pw.length() == 4 ) return pw;
			else return "0000";
		}
		catch(Exception e) {
			return "0000";
		}
	}

	/**
	 * Updates only the row with _id 1; if no such row exists nothing changes, and failures are
	 * ignored.
	 */
	public static void setDbLockState(Context context, boolean state) {
		try {
			ContentValues values = new ContentValues();
			
			if( state ) values.put(DbFieldLockState, 1);
			else values.put(DbFieldLockState, 0);
			
			context.getContentResolver().update(CONTENT_URI_LOCK, values, "_id = 1", null);
		}
		catch(Exception e) {
		}
	}
	
	public static void setDbLockPw(Context context, String pw) {
		try {
			ContentValues values = new ContentValues();
			
			values.put(DbFieldLockPw, pw);
			context.getContentResolver().update(CONTENT_URI_LOCK, values, "_id = 1", null);
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Sums the amount column over the half-open range start <= date < end. When a category is
	 * given it must match exactly, after apostrophe escaping, and the comparison is not
	 * case-insensitive as in getEachCategoryTotalValue.
	 */
	public static double calcTotalValue( Context context, long start, long end, String category ) {
		double total = 0;
		
		String query = Util.DbFieldDate + " >= " + start + " and " + Util.DbFieldDate + " < " + end;
		if( category != null ) {
			query += (" and " + Util.DbFieldCategory + " = '" + Util.replaceApostrophe( category ) + "'");
		}
		
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_EXPENSE, null, query, null, null );
		
		for( int i = 0; i < cursor.getCount(); i ++ ) {
			cursor.moveToPosition(i);
			total += cursor.getDouble(Util.DbColumnExpenseAmount);
		}
		
		cursor.close();
		return total;
	}
	
	/**
	 * Returns an open cursor over one day's expenses that the caller must close; the Calendar is
	 * left at the next day's midnight.
	 */
	public static Cursor getCursorOfDay( Context context, Calendar c ) {
		String mDayQuery;
		
		long firstTime = Util.getFirstTime(c);
		
		//Make query for selection of each day, date counts from 00:00:00
		c.add(Calendar.DATE, +1);
		mDayQuery = Util.DbFieldDate + " >= " + firstTime + " and " + Util.DbFieldDate + " < " + Util.getFirstTime(c);
		
		//Get cursor for each day
		return context.getContentResolver().query( Util.CONTENT_URI_EXPENSE, null, mDayQuery, null, null );
	}
}

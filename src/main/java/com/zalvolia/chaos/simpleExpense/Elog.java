package com.zalvolia.chaos.simpleExpense;

import android.util.Log;

/**
 * @class public class Elog
 * @brief Log 를 좀더 손쉽게 사용하기 위해 만들 클래스 
 */
public class Elog {

	/** 안드로이드 Log 구현을 위한 tag*/
	private static final String TAG = "chaos";

	/**
	 * Prefix added to every message, including those logged with a caller-supplied tag. It stays
	 * empty when the object comes from the default constructor.
	 */
	private final String prefix;
	/**
	 * Every logging method checks this. Only the constructors set it, so an instance's on/off
	 * state is fixed when it is created.
	 */
	private boolean useLog ;

	/**
	 * @fn public Elog()
	 * @brief Default 디버그 메시지를 출력하게 한다.
	 */
	public Elog() {
		prefix = "";
		useLog = true;
	}

	/**
	 * @fn public Elog(Class aClass, boolean flag)
	 * @brief 정의된 클래스의 이름을 메시지 앞에 붙인다. (flag와 관계없이 로그는 꺼진다.)
	 * @param aClass
	 * @param flag
	 */
	public Elog(Class aClass, boolean flag) {
		useLog = flag;
		useLog = false;

		// "class com.zalvolia.chaos.simpleExpense." 접두어(39자)를 잘라낸다.
		prefix = (aClass.toString()+" : ").substring(39);
	}

	/**
	 * 구분선으로 감싼 error 로그.
	 * @param text
	 */
	public void et(String text) {
		// The divider lines go out at debug level, so a logcat filter set to error shows only the
		// middle line.
		if(useLog ) {
			Log.d(TAG,"=====================================================");
			Log.e(TAG, prefix + text);
			Log.d(TAG,"=====================================================");
		}
	}
	
	/**
	 * et의 Simple 버전.
	 * @param text
	 */
	public void e(String text) {
		if(useLog ) Log.e(TAG, prefix + text);
	}
	public void w(String text) {
		if(useLog ) Log.w(TAG, prefix + text);
	}
	public void i(String text) {
		if(useLog ) Log.i(TAG, prefix + text);
	}
	public void d(String text) {
		if(useLog ) Log.d(TAG, prefix + text);
	}
	public void v(String text) {
		if(useLog ) Log.v(TAG, prefix + text);
	}


	/**
     * 사용자 tag를 사용하고 싶은 경우.(특별히 단일 디버그 메시지를 출력하고 싶은 경우)
	 * @param TAG
	 * @param text
	 */
	public	void		e(String TAG, String text) {
		// The parameter TAG hides the class tag, so the caller's tag replaces "chaos". The
		// prefix is still put in front of the text.
		if(useLog) Log.e(TAG, prefix+text);
	}
	public	void		w(String TAG, String text) {
		if(useLog) Log.w(TAG, prefix+text);
	}
	public	void		i(String TAG, String text) {
		if(useLog) Log.i(TAG, prefix+text);
	}
	public	void		d(String TAG, String text) {
		if(useLog) Log.d(TAG, prefix+text);
	}
	public	void		v(String TAG, String text) {
		if(useLog) Log.v(TAG, prefix+text);
	}
}

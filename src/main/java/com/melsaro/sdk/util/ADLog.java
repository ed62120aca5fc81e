/*
 * Wraps Android's Log so that most SDK logging is gated by runtime configuration. The d, dd,
 * simple, high, max and highE methods print only when AdConfigManager reports debug mode. Each
 * then adds its own gate: dd needs the ADSetting dev flag, while simple, high, max and highE need
 * the configured log level to reach a threshold. The i, e and w methods skip every gate and always
 * print. The tag is taken from ADSetting on each call.
 */
package com.melsaro.sdk.util;

import android.util.Log;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.MercuryLogLevel;

/**
 * log打印类
 * 
 */
public class ADLog {

	/**
	 * The tag is read fresh on every call, so a change to debugTag applies to the next message.
	 */
	public static String getTag()
	{
		return ADSetting.getInstance().debugTag;
	}

	public static void d(String tag,String msg)
	{
		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug)
		{
			Log.d(tag,msg);
		}
	}
	public static void d(String msg) {

		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug)
		{
			Log.d(getTag(),msg);
		}
	}

	public static void dd(String tag,String msg)
	{
		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		// Both the debug flag and the dev flag must be set for this to print.
		if (mIsDebug && ADSetting.getInstance().isDev())
		{
			Log.d(tag, "[dev] " + msg);
		}
	}

	public static void dd(String msg)
	{
		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug && ADSetting.getInstance().isDev())
		{
			Log.d(getTag(), "[dev] " + msg);
		}
	}

	public static void simple(String msg) {

		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug)
		{
			if(showSimpleLog()) {
				// Concatenating with an empty string means a null msg prints as the text "null"
				// instead of reaching Log as null.
				Log.d(getTag(), "" + msg);
			}
		}
	}

	public static void high(String msg) {

		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug)
		{
			if(showHighLog()) {
				Log.d(getTag(), "[H] " + msg);
			}

		}
	}

	public static void max(String msg) {

		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug)
		{
			if(showAllLog()) {
				Log.d(getTag(), "[A] " + msg);
			}

		}
	}

	public static void highE(String msg) {

		boolean mIsDebug = AdConfigManager.getInstance().getIsDebug();
		if (mIsDebug)
		{
			if(showHighLog()) {
				Log.e(getTag(), "[H] " + msg);
			}

		}
	}

	/**
	 * Each threshold check passes when the configured level's number is at or above that
	 * category's number. A higher setting therefore turns on every category whose threshold it
	 * meets.
	 */
	public static boolean showSimpleLog()
	{
		return ADSetting.getInstance().logLevel.level >= MercuryLogLevel.DEFAULT.level;
	}
	public static boolean showHighLog()
	{
		return ADSetting.getInstance().logLevel.level >= MercuryLogLevel.HIGH.level;
	}

	public static boolean showAllLog()
	{
		return ADSetting.getInstance().logLevel.level >= MercuryLogLevel.MAX.level;
	}

	/**
	 * There is no debug check here, so these messages print even in release configuration.
	 */
	public static void i(String msg) {
		Log.i(getTag(), msg);
	}

	public static void e(String msg) {
		Log.e(getTag(), msg);
	}

	public static void e(String msg, Throwable e)
	{
		// A null throwable falls back to the message-only overload, so no empty stack trace is
		// logged.
		if(e == null)
		{
			e(msg);
		}else {
			Log.e(getTag(), msg, e);
		}
	}

	public static void w(String msg, Throwable e)
	{
		if(e == null)
		{
			w(msg);
		}else {
			Log.w(getTag(), msg, e);
		}
	}

	public static void w(String msg)
	{
		Log.w(getTag(),msg);
	}
}

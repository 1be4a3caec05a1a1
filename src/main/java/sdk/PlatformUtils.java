/*
 * Caches a context, the vibrator service, the current locale and the application's manifest info
 * in static fields so that static helpers can read them. init must run first, because every other
 * method dereferences fields it sets. A failed application lookup leaves applicationInfo null, so
 * the metadata and icon getters then fail.
 */
package sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

import java.util.Locale;

public class PlatformUtils {

	private static Context context;

	private static Vibrator vibrator;

	private static Locale locale;

	private static ApplicationInfo applicationInfo;
	private static ActivityInfo activityInfo;

	public static void init(Context ctx) {
		context = ctx;

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The locale is read once here, so later configuration changes never reach getCountry or
		// getLanguage.
		locale = context.getResources().getConfiguration().locale;
		try {
			// GET_META_DATA is needed for metaData to be filled in; without it
			// getApplicationMetaBundle returns null.
			applicationInfo =   context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得AndroidMainfest.xml中的Application的mateData数据
	 */
	public static Bundle getApplicationMetaBundle() {
		return applicationInfo.metaData;
	}

	public static int getIconId() {
		return applicationInfo.icon;
	}

	/**
	 * 启动手机震动
	 *
	 * @param pattern 震动模式
	 * @param repeat  重复模式 0 一直重复 -1不重复
	 */
	public static void startVibrator(long[] pattern, int repeat) {
		// repeat is the index in pattern where looping restarts.
		vibrator.vibrate(pattern, repeat);
	}

	/**
	 * 获取当前手机的国家
	 */
	public static String  getCountry(){
		return locale.getCountry();
	}

	/**
	 * 获取语言
	 * 	中文 zh  英文 en  俄文  ru 韩文ko  日文ja  意大利it  法文 fr  德文 de
	 */
	public static String getLanguage() {
      return locale.getLanguage();
	}

	/**
	 * 获取地区
	 *  例如“方式美国,en_US”、“方式中国,zh_CN”
	 */
	public static String getLanguageAndCountry() {
		// When the locale has no country, the result ends in a bare underscore, such as "en_".
		return getLanguage()+"_"+getCountry();
	}

	public static String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch (Exception e){
			e.printStackTrace();
		}
		// Any lookup failure, including a null context, gives an empty string instead of an
		// exception.
		return "";
	}
}

/*
 * Applies a language choice to an activity and stores it in the LANGUAGE preferences under "lang".
 * An empty argument reloads the stored value, defaulting to "cn". "hk" sets the default locale to
 * zh-HK and GsonConstant.Language to "zh_HK"; every other value sets China and "zh_CN". The
 * resource configuration always gets new Locale(locale), built from the raw code. For example, an
 * empty argument with "hk" stored gives default zh-HK, Language "zh_HK" and a configuration locale
 * with language "hk".
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.elbetra.Community.GsonModel.GsonConstant;

import java.util.Locale;

public class LocaleManagement
{
	public static void changeLocale(String locale, Activity act)
	{
		Locale localed = new Locale(locale);

		SharedPreferences sharedPref = act.getSharedPreferences(login.LANGUAGE, Context.MODE_PRIVATE);
		if(locale.equals("")) { // if no locale setting input, get it from sharePref
			locale = sharedPref.getString("lang", "cn");
			localed = new Locale(locale);
			Log.d("LANGLANG", locale);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("lang", locale);
			editor.commit();
		}
		Log.d("lang", locale);
		// Writes only when the stored value differs, so a repeated call with the same code does
		// not touch storage.
		if(!sharedPref.getString("lang", "cn").equals(locale))
		{
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("lang",locale);
			editor.commit();
		}
		if(locale.equals("hk"))
		{
			Locale.setDefault(new Locale("zh", "HK"));
			GsonConstant.Language = "zh_HK";
		}
		else
		{
			Locale.setDefault(Locale.CHINA);
			GsonConstant.Language = "zh_CN";
		}
		Log.d("SING VALUE language changed", sharedPref.getString("lang", "cn") + "");
		Configuration config = new Configuration();
		// localed is rebuilt from the stored value when the argument was empty.
		config.locale = localed;
		act.getBaseContext().getResources().updateConfiguration(config, act.getBaseContext().getResources().getDisplayMetrics());
	}
}

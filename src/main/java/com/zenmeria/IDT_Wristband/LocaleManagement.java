/*
 * Maps a given or stored locale string to one of two Chinese app locales, saves the choice,
 * dispatches it as an update Action and applies it to the activity's resources.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.content.res.Configuration;

import com.ralbero.PrefsHandler;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;

import java.util.Locale;

public class LocaleManagement {
	public static final String ENGLISH = "en";
	public static final String TRANDITIONAL_CHINESE = "zh_HK";
	public static final String SIMPLEST_CHINESE = "zh_CN";
	
	public static boolean isEnglish(String locale)
	{
		return false;
	}
	public static boolean isTradChinese(String locale)
	{
		// Any string without "cn" in lower case counts as traditional: "zh_HK" and "en" both give
		// true, while "zh_CN" gives false. A null locale throws NullPointerException.
		if(!locale.toLowerCase().contains("cn"))
			return true;
		
		return false;
	}
	public static boolean isSimpChinese(String locale)
	{
		if(locale.toLowerCase().contains("cn"))
			return true;
		
		return false;
	}
	
	public static String getAppLanguage() {
		
		return PrefsHandler.instance().getAppLanguage();
	}
	/**
	 * A null or empty locale falls back to the stored app language. Anything not containing "cn",
	 * English included, becomes zh_HK, so only two outcomes exist.
	 */
	public static void changeLocale(String locale, Activity act){

		if (null != locale){
			if(locale.equals("")){
				locale = PrefsHandler.instance().getAppLanguage();
			}
		}else{
			locale = PrefsHandler.instance().getAppLanguage();
		}

		Action action = new Action(Action.ActionType.UPDATE);

		Locale localed;
		if (isSimpChinese(locale)) {
			Locale.setDefault(Locale.CHINA);
			localed = new Locale("zh","cn");
			PrefsHandler.instance().setAppLanguage(LocaleManagement.SIMPLEST_CHINESE);
			

			action.addData("ProductFavorStore_Language", LocaleManagement.SIMPLEST_CHINESE);

		} else {
			Locale.setDefault(Locale.CHINESE);
			localed = new Locale("zh","hk");
			PrefsHandler.instance().setAppLanguage(LocaleManagement.TRANDITIONAL_CHINESE);
		

			action.addData("ProductFavorStore_Language", LocaleManagement.TRANDITIONAL_CHINESE);
		}

		// The Action carries the chosen language under ProductFavorStore_Language.
		Dispatcher.instance().dispatch(action);

		Configuration config = new Configuration();
		config.locale = localed;

		// Only the base context's resources are updated; views that are already inflated keep
		// their text until they are recreated.
		act.getBaseContext().getResources().updateConfiguration(config,act.getBaseContext().getResources().getDisplayMetrics());

		
	}
}

/*
 * Maps the game's short language codes to locale codes, and swaps the Chinese language name for a
 * display string from app resources.
 */
package com.minelor.engine.utils.common;

import com.minelor.engine.AppResources;
import com.minelor.engine.GameActivity;

public class LocaleUtils {
	/**
	 * Only "zh", in any letter case, is replaced, by the app string resource language; any other
	 * name comes back unchanged.
	 */
	public static String localizeLanguage(String languageName) {
		if (languageName.compareToIgnoreCase("zh") == 0) return GameActivity.instance.getString(AppResources.StringIds.language);
		return languageName;
	}
	/**
	 * Matches are exact and case-sensitive; any code not listed, such as "en" or "CN", falls back
	 * to "en".
	 */
	public static String toLocaleCode(String code) {
		String localeCode = "en";
		if (code.equals("cn")) {
			localeCode = "zh_Hans"; // Simplified Chinese
		} else if (code.equals("zh")) {
			localeCode = "zh_Hant"; // Traditional Chinese
		} else if (code.equals("jp")) {
			localeCode = "ja"; // Japanese
		} else if (code.equals("ger")) {
			localeCode = "de"; // German
		} else if (code.equals("fr")) {
			localeCode = "fr"; // French
		} else if (code.equals("kr")) {
			localeCode = "ko"; // Korean
		} else if (code.equals("it")) {
			localeCode = "it"; // Italian
		} else if (code.equals("po")) {
			localeCode = "pt"; // portuguese
		} else if (code.equals("sp")) {
			localeCode = "es"; // spanish
		} else if (code.equals("ru")) {
			localeCode = "ru"; // Russian
		}		
		return localeCode;
	}
}

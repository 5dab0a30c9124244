/*
 * Two static checks on text and single characters, with no state.
 */
package com.pelraro.libcore;

public class StringUtil {
	public static boolean isNullOrEmpty(String text) {
		// Whitespace-only text such as " " counts as non-empty.
		return text == null || text.length() == 0;
	}

	/** True for a CJK ideograph or CJK punctuation. */
	public static boolean isChineseChar(char c) {
		// Checks by Unicode block, so every character in these blocks counts, including fullwidth
		// Latin letters such as 'Ａ'.
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
}

/*
 * Turns text into lowercase pinyin without tones through pinyin4j, using one shared output format
 * that the lazily created singleton builds once; getPinyin converts each character on its own.
 */
package com.ralritor.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	private static PinyinUtils instance;
	private HanyuPinyinOutputFormat format;

	public static synchronized PinyinUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	private PinyinUtils() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so the output has no non-ASCII letter for such syllables.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 汉字转成不带声调的小写拼音，多音字取第一个读音，其它字符转小写保留，如 "张三Ab1" -> "zhangsanab1" */
	public String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				// A character with no Chinese reading yields null and falls through to the
				// lowercase copy below; the format exception can only come from a bad format
				// combination.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}

/*
 * Converts Chinese characters to lowercase pinyin without tones using pinyin4j, one char at a
 * time, and keeps any char without a reading unchanged. A single instance, created on first use,
 * holds the output format.
 */
package com.bellebex.ultimatefram.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CharacterParser {
    private static CharacterParser instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 becomes "nv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        // Built on the first call and returned on every later call.
        return instance == null ? (instance = new CharacterParser()) : instance;
    }

    /**
     * 汉字转为拼音（多音字取第一个读音），其它字符原样保留，例如 "重庆a" -> "zhongqinga"
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // A null input throws NullPointerException, and an empty string returns "".
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that have no Hanyu reading, such as Latin
                // letters and digits.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // For a character with several readings only the first is used.
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}

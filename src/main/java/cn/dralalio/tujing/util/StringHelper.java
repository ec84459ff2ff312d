/*
 * Converts text to capitalised, toneless pinyin through pinyin4j; the POI search in Utils matches
 * typed letters against this form.
 */
package cn.dralalio.tujing.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringHelper {

    /**
     * Chinese characters become their pinyin with the first letter capitalised ("黄梅" gives
     * "HuangMei"); every other character is kept as it is.
     */
    public static String getPingYin(String src) {
        if (src == null) {
            return null;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Output is lowercase with no tone marks, and ü is written as v, so 绿 gives lv before
        // capitalising.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            // Only characters above ASCII are looked up; ASCII letters, digits and symbols pass
            // through unchanged.
            if (c > 127) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    FYLog.e(e);
                }
            }
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                // For a character with several readings only the first is used. Upper-casing each
                // syllable's first letter keeps syllable starts visible, which the initials search
                // in Utils relies on.
                sb.append(Character.toUpperCase(pinyins[0].charAt(0))).append(pinyins[0].substring(1));
            } else {
                // Characters with no reading, such as full-width punctuation, and any format error
                // fall through to the original character.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

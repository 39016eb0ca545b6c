package com.solsara.box.kunshi.utils;

import java.util.Locale;

/**
 * Builds the T9 key matched by cn.tinkling.t9.T9Matcher against the digits typed on the keypad.
 */
public class T9SearchSupport {

    /** Keypad digit of each letter a..z. */
    private static final String LETTER_DIGITS = "22233344455566677778889999";

    /**
     * One key character per name character, so a match's start and length are also positions in
     * the name. A Chinese character gives the digit of its pinyin initial, a letter its keypad
     * digit, and any other character stays as it is (a digit matches itself). For example, "张三"
     * gives "97" and "Tom" gives "866". A null name gives "".
     */
    public static String buildT9Key(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder key = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            char initial = Cn2Spell.getPinYin(String.valueOf(c)).toLowerCase(Locale.US).charAt(0);
            if (initial >= 'a' && initial <= 'z') {
                key.append(LETTER_DIGITS.charAt(initial - 'a'));
            } else {
                key.append(c);
            }
        }
        return key.toString();
    }
}

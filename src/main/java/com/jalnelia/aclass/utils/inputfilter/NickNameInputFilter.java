/*
 * The same VALID pattern serves as the whole-name check through isValid and as a typing filter
 * that applies it one character at a time.
 */
package com.jalnelia.aclass.utils.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * A nickname holds only ASCII letters and CJK ideographs (U+4E00-U+9FA5), the rule the login screen
 * checks: typed characters outside it are dropped.
 */
public class NickNameInputFilter implements InputFilter {
    private static final Pattern VALID = Pattern.compile("^[a-zA-Z\u4e00-\u9fa5]+$");

    public static boolean isValid(String nickName) {
        return nickName != null && VALID.matcher(nickName).matches();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        // Only the inserted range from start to end is checked, and text already in dest is left
        // alone; typing "ab1c" keeps "abc".
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isValid(String.valueOf(c))) {
                kept.append(c);
            }
        }
        // null keeps the input as it is
        return kept.length() == end - start ? null : kept;
    }
}

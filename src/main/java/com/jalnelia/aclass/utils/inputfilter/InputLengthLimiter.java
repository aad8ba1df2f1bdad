/*
 * Appends a LengthFilter to an EditText's existing filters instead of replacing them, so the
 * earlier filters keep running first.
 */
package com.jalnelia.aclass.utils.inputfilter;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Limits an input field to a number of characters, on top of the filters it already has.
 */
public class InputLengthLimiter {
    private final int maxLength;

    public InputLengthLimiter(int maxLength) {
        this.maxLength = maxLength;
    }

    public void attach(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        // copyOf with one extra slot keeps the current filters in order, and the new last slot
        // takes the length filter; calling attach twice adds a second length filter.
        InputFilter[] limited = Arrays.copyOf(filters, filters.length + 1);
        limited[filters.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(limited);
    }
}

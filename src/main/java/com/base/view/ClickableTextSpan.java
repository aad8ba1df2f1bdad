/*
 * Makes part of a text clickable without changing its look. updateDrawState skips ClickableSpan's
 * version, so no link colour is applied, and it turns the underline off.
 */
package com.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A clickable part of a text that keeps the text's own colour (set by a colour span) and is not
 * underlined.
 */
public abstract class ClickableTextSpan extends ClickableSpan {

    @Override
    public abstract void onClick(@NonNull View widget);

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }
}

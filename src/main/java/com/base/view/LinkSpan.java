package com.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span for links inside text; the colour comes from a span of its own, so no
 * underline or link colour is drawn here.
 */
public abstract class LinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}

package com.base.view;

/**
 * A tappable span for links inside text; the colour comes from a span of its own, so no
 * underline or link colour is drawn (ClickableTextSpan's).
 */
public abstract class LinkSpan extends ClickableTextSpan {
}

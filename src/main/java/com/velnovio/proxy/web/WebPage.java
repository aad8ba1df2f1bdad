package com.velnovio.proxy.web;

/**
 * Marks a screen that shows an H5 page.
 */
public interface WebPage {
}

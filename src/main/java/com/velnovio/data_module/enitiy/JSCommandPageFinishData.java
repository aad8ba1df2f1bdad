/*
 * Holds the target page of the close-page command; component1 returns the same target, so Kotlin
 * can destructure it as val (target) = data.
 */
package com.velnovio.data_module.enitiy;

/**
 * Data of the H5 command that closes a page (cmd 8): which page.
 */
public class JSCommandPageFinishData {
    private String target;

    public String getTarget() {
        return target;
    }

    public String component1() {
        return target;
    }
}

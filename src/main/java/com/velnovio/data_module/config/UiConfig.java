/*
 * Holds one flag set at construction; disableTools only clears it, and nothing here turns it back
 * on.
 */
package com.velnovio.data_module.config;

/**
 * What the classroom tools bar offers the own member: whether the board tools may be used.
 */
public class UiConfig {
    private boolean toolsEnabled;

    public UiConfig(boolean toolsEnabled) {
        this.toolsEnabled = toolsEnabled;
    }

    public boolean isToolsEnabled() {
        return toolsEnabled;
    }

    public void disableTools() {
        toolsEnabled = false;
    }
}

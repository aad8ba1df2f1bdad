/*
 * Holds a callback, an optional interceptor and a LiveData of UiConfig. The bar calls getCallback
 * to report clicks and tool changes. updateMember builds a config from the member's rights, passes
 * it through the interceptor and publishes it to observers of getUiConfig.
 */
package com.base.whiteboard;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velnovio.data_module.config.UiConfig;
import com.velnovio.data_module.enitiy.CourseMember;

import kotlin.jvm.functions.Function1;

/**
 * Joins the classroom tools bar and the session: the bar reports the user's tool choices to the
 * callback, and the session pushes the own member, from which the bar's configuration is made.
 * The interceptor may change each configuration before it is published.
 */
public class PxxUiDataProvider {

    public interface Callback {
        /**
         * Every method has an empty default, so a callback overrides only the methods it needs.
         */
        default void onSettingClick(View view) {
        }

        default void onQuitClick() {
        }

        default void onPenSizeChanged(View view, byte penSize) {
        }

        default void onApplianceChanged(View view, WhiteboardApplianceType applianceType) {
        }

        default void onDrawToolChanged(View view, WhiteboardApplianceType applianceType) {
        }
    }

    private Callback callback;
    private Function1<UiConfig, UiConfig> configInterceptor;
    /**
     * Holds the last published config, which observers receive when they start observing.
     */
    private final MutableLiveData<UiConfig> uiConfig = new MutableLiveData<>();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * The interceptor replaces the config with whatever it returns.
     */
    public void setConfigInterceptor(Function1<UiConfig, UiConfig> interceptor) {
        this.configInterceptor = interceptor;
    }

    public LiveData<UiConfig> getUiConfig() {
        return uiConfig;
    }

    /**
     * The tools are on for a member with control or pen auth, a teacher or an assistant; none
     * for no member.
     */
    public void updateMember(CourseMember member) {
        // Example: a member with only draw auth gets the tools on. A member with none of the four
        // rights, or a null member, gets them off.
        boolean enabled = member != null && (member.hasControlAuth() || member.hasDrawAuth()
                || member.isTeacher() || member.isAssistant());
        UiConfig config = new UiConfig(enabled);
        if (configInterceptor != null) {
            config = configInterceptor.invoke(config);
        }
        // Uses setValue, so this must run on the main thread.
        uiConfig.setValue(config);
    }

    public void release() {
        // Only the callback and the interceptor are dropped; the LiveData keeps its last value.
        callback = null;
        configInterceptor = null;
    }
}

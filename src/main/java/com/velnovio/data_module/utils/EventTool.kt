/*
 * Builds analytics event records and sends them to the server without waiting for or acting on the
 * result. Every report method ends in sendEventBatch. That method launches a GlobalScope coroutine
 * on the app executor's dispatcher and posts the list through a lazily created UnifiedRepository.
 * The default uid, version code and app version are read at call time from providers looked up
 * through AppConfig.
 */
package com.velnovio.data_module.utils

import com.velnovio.base.executors.AppExecutors
import com.velnovio.data_module.api.AppInfoProvider
import com.velnovio.data_module.api.UserProvider
import com.velnovio.data_module.enitiy.EventReported
import com.velnovio.data_module.handleResult
import com.velnovio.data_module.repository.UnifiedRepository
import com.velnovio.proxy.AppConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EventTool {

    /**
     * Defaults are filled in through buildEvent, so a null uid becomes the current user's uid.
     */
    fun reportEvent(eventType: Int, uid: Int?) {
        val event = buildEvent(eventType = eventType, uid = uid)
        sendEvent(event)
    }

    /**
     * Unlike reportEvent, nulls are passed through unchanged and no provider defaults are applied.
     */
    fun reportEventDetailed(
        eventType: Int,
        uid: Int?,
        value: Int?,
        appId: String?,
        content: String?,
        extra: String?,
    ) {
        val reportEvent = EventReported(
            appId = appId,
            eventType = eventType,
            extra = extra,
            content = content,
            uid = uid,
            value = value,
        )
        sendEvent(reportEvent)
    }

    /**
     * value carries the version code and appId carries the app version string, as in buildEvent.
     * uid stays as given, even if it is null.
     */
    fun reportAppEvent(eventType: Int, uid: Int?, content: String) {
        val reportEvent = EventReported(
            eventType = eventType,
            content = content,
            uid = uid,
            value = AppConfig.getConfig(AppInfoProvider::class.java).getVersionCode(),
            appId = AppConfig.getConfig(AppInfoProvider::class.java).getAppVersion(),
        )
        sendEvent(reportEvent)
    }


    fun sendEvent(eventReported: EventReported) {
        sendEventBatch(mutableListOf(eventReported))
    }

    fun sendEventBatch(eventReported: List<EventReported>) {
        // The coroutine is not tied to any lifecycle, so a report keeps running after the caller
        // goes away and cannot be cancelled from here.
        GlobalScope.launch(AppExecutors.instance.dispatcher) {
            with(unifiedRepository.eventReportBatch(eventReported)) {
                // 上报结果不做任何处理
                handleResult {
                    shouldHandle { _, _, _ ->
                        false
                    }
                    onError { code, message ->

                    }
                    onException {

                    }
                }
            }
        }
    }

    fun buildEvent(eventType: Int, uid: Int?): EventReported {
        return EventReported(
            eventType = eventType,
            uid = uid ?: AppConfig.getConfig(UserProvider::class.java).getUser().uid,
            value = AppConfig.getConfig(AppInfoProvider::class.java).getVersionCode(),
            appId = AppConfig.getConfig(AppInfoProvider::class.java).getAppVersion()
        )
    }

    /**
     * ******************************************** *********************************************
     *
     * ******************************************** 单例 *********************************************
     */
    companion object {
        private var sInstance: EventTool? = null
        /**
         * Creates the instance on the first read and returns that same instance on later reads.
         */
        val instance: EventTool
            get() {
                if (sInstance == null) {
                    sInstance = EventTool()
                }
                return sInstance!!
            }
    }


    /**
     * ******************************************** *********************************************
     *
     * ******************************************** props *********************************************
     */
    private val unifiedRepository by lazy { UnifiedRepository() }
}

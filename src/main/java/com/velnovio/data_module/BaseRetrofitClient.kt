/*
 * Builds Retrofit service proxies against the current API base address, with Gson turning replies
 * into ApiResult objects. Every proxy shares one lazily built OkHttp client. That client's
 * interceptor copies the client-info headers onto each outgoing request.
 */
package com.velnovio.data_module

import com.velnovio.impl.ServerEnv
import com.velnovio.proxy.AppServices
import com.velnovio.proxy.ClientInfoProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 客户端, 地址取当前环境的接口地址 (ServerEnv), 每个请求带上 ci-* 公共请求头
 */
open class BaseRetrofitClient {

    fun <T> create(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(ServerEnv.getApiBaseUrl() + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }

    companion object {
        /**
         * Kept in the companion, so every instance and proxy reuses one connection pool; lazy
         * builds it on first use under a lock.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val builder = chain.request().newBuilder()
                    // Headers are read per request, so a changed token applies to the next call;
                    // header() replaces any same-named header, and a missing provider leaves the
                    // request unchanged.
                    AppServices.getService(ClientInfoProvider::class.java)?.headers?.forEach { (key, value) ->
                        builder.header(key, value)
                    }
                    chain.proceed(builder.build())
                }
                .build()
        }
    }
}

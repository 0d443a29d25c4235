/*
 * Builds the OkHttp clients for the Retrofit wrappers and resolves their base URLs. Both factories
 * build a new client on each call, with 60-second timeouts, a Stetho network interceptor, a
 * User-Agent header and a logging interceptor at level NONE. Only getAuthorizedClient adds the
 * Authorization header.
 */
package com.norralia.android.seneshop.network

import android.os.Build
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.norralia.android.seneshop.SeneCart
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class HttpClientBuilder {
  companion object {
    /**
     * Reads the stored login data on every request it intercepts and sends the first row's token.
     * With no stored login, the header is sent as an empty string.
     */
    private val authorizationInterceptor = { chain: Interceptor.Chain ->
      val logins = SeneCart.database.loginDao().getLoginData()
      val token = if (logins.isNotEmpty()) logins[0].tokenValue else ""
      val requestWithAuthorization = chain.request().newBuilder()
        .addHeader("Authorization", token)
        .build()
      chain.proceed(requestWithAuthorization)
    }

    /**
     * Yields, for example, seneshop/2.9.0(Android 13) when the device release is 13.
     */
    private val userAgentInterceptor = { chain: Interceptor.Chain ->
      val userAgent = "seneshop/2.9.0(Android ${Build.VERSION.RELEASE})"
      val requestWithUserAgent = chain.request().newBuilder()
        .addHeader("User-Agent", userAgent)
        .build()
      chain.proceed(requestWithUserAgent)
    }

    fun getDefaultClient(): OkHttpClient {
      val builder = OkHttpClient.Builder()
      builder.connectTimeout(60, TimeUnit.SECONDS)
      builder.readTimeout(60, TimeUnit.SECONDS)
      builder.writeTimeout(60, TimeUnit.SECONDS)
      builder.addNetworkInterceptor(StethoInterceptor())
      builder.addInterceptor (userAgentInterceptor)
      builder.interceptors().add(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
      return builder.build()
    }

    fun getAuthorizedClient(): OkHttpClient {
      val builder = OkHttpClient.Builder()
      builder.connectTimeout(60, TimeUnit.SECONDS)
      builder.readTimeout(60, TimeUnit.SECONDS)
      builder.writeTimeout(60, TimeUnit.SECONDS)
      builder.addNetworkInterceptor(StethoInterceptor())
        .addInterceptor(authorizationInterceptor)
      builder.addInterceptor (userAgentInterceptor)
      builder.interceptors().add(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
      return builder.build()
    }

    /**
     * Returns the seneshop.server system property when set, otherwise the given URL unchanged.
     * Each wrapper calls this once when building its Retrofit instance, so a later change to the
     * property does not reach a wrapper that is already built.
     */
    fun baseUrl(given: String) = System.getProperty("seneshop.server") ?: given
  }
}

// Stand-in for Stetho's OkHttp network interceptor (com.facebook.stetho.okhttp3), not served by any registry.
// With no DevTools to report to, it passes every request on unchanged and returns the response as it comes.
package com.facebook.stetho.okhttp3

import okhttp3.Interceptor
import okhttp3.Response

class StethoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

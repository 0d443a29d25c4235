// Stand-in for Facebook's Stetho debug bridge (com.facebook.stetho), which no package registry serves.
// Only the calls SeneApp makes; there is no Chrome DevTools here, so initialize does nothing.
package com.facebook.stetho

import android.content.Context

object Stetho {

    @JvmStatic
    fun newInitializerBuilder(context: Context): InitializerBuilder = InitializerBuilder(context)

    @JvmStatic
    fun defaultInspectorModulesProvider(context: Context): InspectorModulesProvider =
        InspectorModulesProvider(context)

    @JvmStatic
    fun initialize(initializer: Initializer) {
    }

    class InspectorModulesProvider internal constructor(val context: Context)

    class InitializerBuilder internal constructor(private val context: Context) {
        private var webKitInspector: InspectorModulesProvider? = null

        fun enableWebKitInspector(provider: InspectorModulesProvider): InitializerBuilder {
            webKitInspector = provider
            return this
        }

        fun build(): Initializer = Initializer(context, webKitInspector)
    }

    class Initializer internal constructor(
        val context: Context,
        val webKitInspector: InspectorModulesProvider?
    )
}

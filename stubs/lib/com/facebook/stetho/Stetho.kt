// Stand-in for Facebook's Stetho debug bridge (com.facebook.stetho), which no package registry serves.
// Only the calls SeneApp makes; there is no Chrome DevTools here, so initialize does nothing.
package com.facebook.stetho

import android.content.Context

object Stetho {

    @JvmStatic
    fun newInitializerBuilder(@Suppress("UNUSED_PARAMETER") context: Context): InitializerBuilder = InitializerBuilder()

    @JvmStatic
    fun defaultInspectorModulesProvider(@Suppress("UNUSED_PARAMETER") context: Context): InspectorModulesProvider =
        InspectorModulesProvider()

    @JvmStatic
    fun initialize(initializer: Initializer) {
    }

    class InspectorModulesProvider internal constructor()

    class InitializerBuilder internal constructor() {

        fun enableWebKitInspector(@Suppress("UNUSED_PARAMETER") provider: InspectorModulesProvider): InitializerBuilder = this

        fun build(): Initializer = Initializer()
    }

    class Initializer internal constructor()
}

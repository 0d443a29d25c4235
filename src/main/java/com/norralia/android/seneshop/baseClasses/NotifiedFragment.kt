/*
 * Passes local "update_success" broadcasts to a subclass only while the fragment is started.
 * onStart registers notificationReceiver with the LocalBroadcastManager fetched in onCreate, and
 * onStop unregisters it. The getter must return the same receiver object each time, or the
 * unregister will not match the register.
 */
package com.norralia.android.seneshop.baseClasses

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class NotifiedFragment : Fragment() {

    private lateinit var broadcastManager : LocalBroadcastManager

    abstract val notificationReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        broadcastManager = LocalBroadcastManager.getInstance(this.context!!)
    }

    override fun onStart() {
        super.onStart()
        broadcastManager.registerReceiver(notificationReceiver, IntentFilter("update_success"))
    }

    override fun onStop() {
        super.onStop()
        broadcastManager.unregisterReceiver(notificationReceiver)
    }

}

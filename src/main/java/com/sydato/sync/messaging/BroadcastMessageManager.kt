/*
 * Implements MessageManager over LocalBroadcastManager, with one intent action per channel.
 * registerListener wraps each listener in a BroadcastReceiver for its channel's action, and the
 * static send broadcasts that action, so senders need no instance. Messages carry no data;
 * listeners only learn that the channel fired.
 */
package com.sydato.sync.messaging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

/**
 * Messages are local broadcasts, one action per channel.
 */
class BroadcastMessageManager(context: Context?) : MessageManager {
    private val broadcasts = LocalBroadcastManager.getInstance(context!!)
    /**
     * Keyed by channel and listener together, so unregisterListener finds the receiver that
     * registerListener made for that pair.
     */
    private val receivers = HashMap<Pair<String, MessageListener>, BroadcastReceiver>()

    override fun registerListener(channel: String, listener: MessageListener) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = listener.onMessage()
        }
        // Registering the same pair again first unregisters the old receiver, so the listener is
        // called once per message.
        receivers.put(channel to listener, receiver)?.let { broadcasts.unregisterReceiver(it) }
        broadcasts.registerReceiver(receiver, IntentFilter(action(channel)))
    }

    override fun unregisterListener(channel: String, listener: MessageListener) {
        receivers.remove(channel to listener)?.let { broadcasts.unregisterReceiver(it) }
    }

    companion object {
        private fun action(channel: String) = "com.sydato.sync.messaging.$channel"

        @JvmStatic
        fun send(context: Context, channel: String) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action(channel)))
        }
    }
}

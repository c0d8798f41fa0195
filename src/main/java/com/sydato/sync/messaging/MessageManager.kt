package com.sydato.sync.messaging

/**
 * Tells the listeners of a channel that something on it changed.
 */
interface MessageManager {
    fun registerListener(channel: String, listener: MessageListener)
    fun unregisterListener(channel: String, listener: MessageListener)
}

/*
 * Called with no payload when a message arrives on a channel it listens to.
 */
package com.sydato.sync.messaging

interface MessageListener {
    fun onMessage()
}

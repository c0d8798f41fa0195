package com.sydato.util.eventbus

import de.greenrobot.event.EventBus

/**
 * Base of the app's event-bus payloads; subscribers receive them in onEventMainThread.
 */
abstract class Event {
    fun post() {
        EventBus.getDefault().post(this)
    }
}

// Stand-in for the analytics service, which is not part of this app: events are logged, not sent.
package com.sydato.analytics

import android.util.Log

class TrackerEvent(val name: String?) {
    val properties = LinkedHashMap<String, Long>()

    fun addProperty(key: String, value: Long): TrackerEvent = apply { properties[key] = value }
}

class TrackerEventBuilder {
    private val event = TrackerEvent(null)
    private var name: String? = null

    fun setEvent(name: String) = apply { this.name = name }

    fun addProperty(key: String, value: Long) = apply { event.addProperty(key, value) }

    fun build() = TrackerEvent(name).also { it.properties.putAll(event.properties) }
}

object AnalyticsTrackerUtil {
    @JvmStatic
    fun trackEvent(event: TrackerEvent, ownerId: Long) {
        Log.i("Analytics", "${event.name} ${event.properties} owner $ownerId")
    }
}

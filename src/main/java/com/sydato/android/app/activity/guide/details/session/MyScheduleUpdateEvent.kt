package com.sydato.android.app.activity.guide.details.session

import com.sydato.util.eventbus.Event

/**
 * My Schedule was brought in step with the server.
 */
class MyScheduleUpdateEvent : Event()

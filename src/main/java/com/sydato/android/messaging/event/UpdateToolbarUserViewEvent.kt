package com.sydato.android.messaging.event

import com.sydato.util.eventbus.Event

/**
 * The signed-in user's view in the toolbar changed.
 */
class UpdateToolbarUserViewEvent : Event()

package com.sydato.android.persistence

/**
 * The signed-in attendee. Sign-in is not part of this app: a run or test sets the attendee id in
 * data; null means nobody is signed in.
 */
class SessionState private constructor() {
    var data: Long? = null

    companion object {
        private val instance = SessionState()

        @JvmStatic
        fun getInstance() = instance
    }
}

package com.sydato.android.model

import com.sydato.persistence.guide.GuideEvent

/**
 * A row of a day's list: a session, or an ad hoc event of the attendee's.
 */
class ScheduleRowData(val guideEvent: GuideEvent, val isAdHocEvent: Boolean)

package com.sydato.testing

import android.content.Context
import android.os.Looper
import com.sydato.android.util.GlobalsUtil
import com.sydato.persistence.guideset.GuideDownload
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.rest.Settings
import com.sydato.stubs.ApiServer
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Puts the sample guide in place as the current guide, and the API server stand-in on a free port.
 */
object TestGuide {
    fun install(context: Context, sql: String? = null): Guide {
        val id = if (sql == null) GuideDownload.installSample(context) else GuideDownload.install(context, sql)
        GuideSet.init(context)
        GlobalsUtil.GUIDE_ID = id.toLong()
        GlobalsUtil.GUIDE = GuideSet.get().getDownloadedWithId(id)
        return GlobalsUtil.GUIDE
    }

    val sampleSql: String
        get() = TestGuide::class.java.getResourceAsStream("/sample_guide.sql")!!.reader().readText()

    fun startServer(context: Context, capacities: Map<Long, Int>): ApiServer = ApiServer(0, capacities).start().also {
        context.getSharedPreferences(Settings.PREFERENCES, 0).edit().putString(Settings.API_HOST, "http://localhost:${it.port}").commit()
    }

    /**
     * Runs the main looper until the condition holds: background work answers there.
     */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}

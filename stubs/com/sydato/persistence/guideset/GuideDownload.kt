// Stand-in for the full app's guide download, which is not part of this app: it writes a guide
// database from SQL (such as sample_guide.sql beside this folder) where a download would leave it.
package com.sydato.persistence.guideset

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.sydato.persistence.guide.GuideDatabase

object GuideDownload {

    /**
     * Runs the statements into a new guide database and returns the guide's id.
     */
    @JvmStatic
    fun install(context: Context, sql: String): Int {
        val file = context.getDatabasePath("download.db")
        file.parentFile!!.mkdirs()
        file.delete()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        sql.lines().filterNot { it.trimStart().startsWith("--") }.joinToString("\n").split(";")
                .filter { it.isNotBlank() }.forEach { db.execSQL(it) }
        val guideId = db.rawQuery("SELECT id FROM guide", null).use { it.moveToFirst(); it.getInt(0) }
        db.close()
        file.renameTo(context.getDatabasePath(GuideDatabase.fileName(guideId)))
        return guideId
    }

    @JvmStatic
    fun installSample(context: Context): Int =
            install(context, GuideDownload::class.java.getResourceAsStream("/sample_guide.sql")!!.reader().readText())
}

/*
 * Edits one note, keyed by guide id, item type and item id. start packs these three keys into
 * extras, and the lazy properties read them back. onCreate loads the stored note into the text
 * field and saves the field's text when Save is tapped. Each database access goes through notes,
 * which opens the database and closes it after that single call.
 */
package com.sydato.android.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText

import com.sydato.android.R
import com.sydato.persistence.GuidebookDatabase

/**
 * Edits the attendee's note on an item of a guide; Save keeps it in the app's database.
 */
class EditDetailsNoteActivity : AppCompatActivity() {

    /**
     * Each value is read on first use, after the intent is attached. A missing type falls back to
     * 1 and a missing guide id to -1.
     */
    private val type by lazy { intent.getIntExtra(TYPE, 1) }
    /**
     * The id extra is required, so the first access throws without it.
     */
    private val itemId by lazy { intent.getStringExtra(ID)!! }
    private val guideId by lazy { intent.getIntExtra(GUIDE_ID, -1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_note)
        // The note is loaded only on a fresh start, so text restored after recreation is not
        // overwritten by the stored note.
        if (savedInstanceState == null) {
            findViewById<EditText>(R.id.noteText).setText(notes { it.load(guideId, type, itemId) })
        }
        findViewById<View>(R.id.noteSave).setOnClickListener {
            // The field's current text is saved before the screen closes.
            notes { it.save(guideId, type, itemId, findViewById<EditText>(R.id.noteText).text.toString()) }
            finish()
        }
    }

    /**
     * A new database is opened on every call and closed when the block returns. The block receives
     * the note DAO of a new app session.
     */
    private fun <T> notes(use: (com.sydato.persistence.NoteDao) -> T): T = GuidebookDatabase(this).use { use(it.newAppSession().noteDao) }

    companion object {
        private const val TYPE = "type"
        private const val ID = "id"
        private const val GUIDE_ID = "guideId"

        @JvmStatic
        fun start(context: Context, type: Int, id: String, guideId: Int) {
            context.startActivity(Intent(context, EditDetailsNoteActivity::class.java)
                    .putExtra(TYPE, type).putExtra(ID, id).putExtra(GUIDE_ID, guideId))
        }
    }
}

/*
 * Shows one day's schedule events in a list with sticky headers, loads the rows in the background,
 * and lets the user add events to or remove them from a personal schedule. init builds an
 * EventsForDateQuery from the fragment arguments and starts a LoadItems task. Its callback,
 * onItemsLoaded, creates or refreshes the ScheduleAdapter and switches between the empty state,
 * the progress bar and the list. The loadItems field guards against overlapping loads, and
 * EventBus events and "MY_SCHEDULE_ITEM" broadcasts trigger new loads. Add and remove requests go
 * to the parent ScheduleContainerFragment.
 */
package com.sydato.android.schedule.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.sydato.android.R
import com.sydato.android.app.fragment.UnregisterDialog
import com.sydato.android.app.fragment.UnwaitlistDialog
import com.sydato.android.controller.Now
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.network.EventsForDateQuery
import com.sydato.android.network.LoadItems
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.android.schedule.eventlist.recycler.StickyRecyclerHeadersDecoration
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.view.SpaceAwareEmptyState
import com.sydato.module_common.GuideFragment
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.sync.messaging.MessageListener
import com.sydato.sync.messaging.MessageManager
import com.sydato.util.eventbus.Event

import de.greenrobot.event.EventBus

import org.joda.time.LocalDate

public class ScheduleFragment : GuideFragment(), LoadItems.Listener, ScheduleAdapter.OnAddToMyScheduleListener, MessageListener {

    /**
     * Created on the first onResume and reused after that; onPause unregisters through it, so it
     * relies on onResume having run first.
     */
    private var messageManager: MessageManager? = null

    /**
     * Non-null while a load is queued or running, so loadEvents starts no second one; it is
     * cleared when results arrive or the tracks change.
     */
    private var loadItems: LoadItems? = null

    /**
     * Lives on the fragment, not the view, so it survives a rebuilt view; init uses its presence
     * to choose between the spinner and the list.
     */
    private var adapter: ScheduleAdapter? = null

    private var query: EventsForDateQuery? = null
    private var date: LocalDate? = null

    /**
     * Keeps the last toast so showToastHelper can skip a new one while it is still on screen.
     */
    private var toast: Toast? = null
    
    /**
     * Passed both to the query and to the LoadItems factories.
     */
    private val HOUR_OFFSET = 4

    /**
     * These getters read the arguments on every access, so values merged in by RefreshTracks take
     * effect at once; each throws if no arguments were set.
     */
    private val isMySchedule: Boolean
        get() = arguments!!.getBoolean("isMySchedule", false)


    private val isEnabled: Boolean
        get() = arguments!!.getBoolean("isEnabledDate", false)

    private val isAttending: Boolean
        get() = ScheduleUtil.isAttending(arguments)

    /**
     * Looked up on each access and null while there is no view, hence the safe calls at every use.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById<RecyclerView>(R.id.recycler)

    private val progressBar: ProgressBar?
        get() = view?.findViewById<ProgressBar>(R.id.progress)

    override fun elevateToolbar(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Paired with the unregister in onDestroyView, so each new view registers again.
        EventBus.getDefault().register(this)

        val view = inflater.inflate(R.layout.schedule_list_fragment, container, false)

        if (isMySchedule) {
            // The fragment's view is not attached yet, so look the list up in the inflated layout
            val list = view.findViewById<RecyclerView>(R.id.recycler)
            list?.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.schedule_list_bottom_padding))
            list?.setClipToPadding(false)
        }
        return view
    }


    /**
     * A null result or a detached fragment leaves the views as they are.
     */
    public override fun onItemsLoaded(rowData: List<ScheduleRowData>?) {
        if (null != rowData && null != context) {

            // An empty result only shows the empty state. A result with rows shows the list and
            // hides the empty state, in a new adapter when the current list has none (a rebuilt
            // view), or in the existing one.
            if (rowData.isEmpty()) {
                refreshEmptyState(true)
            } else {
                if (recyclerView?.adapter == null) initAdapter(rowData) else adapter!!.refresh(rowData)
                refreshEmptyState(false)
                showLoading(false, date)
            }
        }

        // Cleared in every case, so the next loadEvents can start a fresh load.
        loadItems = null
    }

    /**
     * Needs the view to exist (view!!). For a disabled date it only shows the empty state and
     * loads nothing. For an enabled date it reads the date, rebuilds the query and shows the
     * spinner only while no adapter exists yet.
     */
    override fun init(guide: Guide) {
        super.init(guide)

        view!!.findViewById<SpaceAwareEmptyState>(R.id.emptyState).setTitle(getString(R.string.SCHEDULE_NO_EVENTS))
        refreshEmptyState(!isEnabled)

        if (isEnabled) {
            this.date = arguments!!.getSerializable("date") as LocalDate
            query = initQuery(date!!)

            if (adapter == null) {
                showLoading(true, null)
            } else {
                showLoading(false, date)
            }
            loadEvents()
        }
    }

    /**
     * Ad hoc rows are ignored, and disallowed rows only get a toast. Otherwise the choice is:
     * added and limited asks for confirmation, added alone removes, limited alone calls
     * setLocalDates and then adds, and anything else adds. For example, an event not yet added
     * whose item is limited goes through setLocalDates and then addToSchedule.
     */
    override fun onAddToMySchedule(context: Context, position: Int) {
        val rowData = adapter!!.rowData.get(position)

        if (rowData.isAdHocEvent) {
            return
        }

        val data = rowData.guideEvent
        if (!adapter!!.isCheckItemAllowed(position)) {
            showToastHelper(position)
            return
        }

        val isAdded = ScheduleUtil.isAddedToMySchedule(context, adapter!!.getItemId(position))
        val isLimited = adapter!!.getIsItemLimited(position)
        if (isAdded && isLimited) {
            showConfirmation(data)
        } else if (isAdded) {
            removeFromSchedule(context, data)
        } else if (isLimited) {
            data.setLocalDates()
            addToSchedule(data)
        } else {
            addToSchedule(data)
        }
    }

    private fun registerToMessageManager() {

        if (messageManager == null) {
            messageManager = BroadcastMessageManager(context)
        }

        messageManager!!.registerListener("MY_SCHEDULE_ITEM", this)
    }

    private fun unregisterToMessageManager() {
        messageManager!!.unregisterListener("MY_SCHEDULE_ITEM", this)
    }

    /**
     * Starts a load only with an attached activity, no load in flight and an enabled date;
     * otherwise the request is dropped, not queued.
     */
    private fun loadEvents() {
        if (null != activity && loadItems == null && isEnabled) {
            loadItems = getLoadItems()
            loadItems!!.queueSerial()
        }
    }

     private fun initQuery(date: LocalDate): EventsForDateQuery {
        return EventsForDateQuery(date,
                HOUR_OFFSET,
                getGuide().guideId,
                ScheduleUtil.getTracks(arguments))
    }

    /**
     * An attending fragment loads through getLoadAttending; every other case uses getLoadAll with
     * the same arguments.
     */
    private fun getLoadItems(): LoadItems {
        return when {
            isAttending -> LoadItems.getLoadAttending(query, date, HOUR_OFFSET, getGuide(), activity!!.applicationContext, this)
            else -> LoadItems.getLoadAll(query, date, HOUR_OFFSET, getGuide(), activity!!.applicationContext, this)
        }
    }

    /**
     * Runs only when the list has no adapter (a fresh view). It wires the layout manager and a
     * sticky-header decoration built on the same adapter, then scrolls to the top.
     */
    private fun initAdapter(rowData: List<ScheduleRowData>) {
        adapter = ScheduleAdapter(context!!, getGuide().summary.dateTimeZone, isMySchedule, rowData)
        adapter!!.setListener(this)

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(StickyRecyclerHeadersDecoration(adapter!!))
        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * On hide, it jumps to the now row if Now reports it is still pending for this date.
     */
    private fun showLoading(show: Boolean, date: LocalDate?) {
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (show) View.GONE else View.VISIBLE

        if (!show && Now.isNowTimePending(date)) {
            showNowTime()
        }
    }

    /**
     * A position of 0 or less neither scrolls nor marks the now time as shown, so it stays pending
     * for a later ShowNowTime event.
     */
    private fun showNowTime() {
        if (adapter == null) return

        val position = adapter!!.nowPosition
        if (position > 0) {
            recyclerView?.scrollToPosition(position)

            Now.onNowTimeShown()
        }
    }

    /**
     * A waitlisted event gets the unwaitlist dialog, and any other event gets the unregister
     * dialog; in both, the positive button removes the event.
     */
    private fun showConfirmation(data: GuideEvent) {
        if (ScheduleUtil.isOnWaitlist(context, data.id!!)) {
            UnwaitlistDialog.create(context, object : UnwaitlistDialog.Listener {
                override fun onPositive(dialog: DialogInterface) {
                    removeFromSchedule(context!!, data)
                    dialog.dismiss()
                }

                override fun onNegative(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }).show()
        } else {
            UnregisterDialog.create(context, object : UnregisterDialog.Listener {
                override fun onPositive(dialog: DialogInterface) {
                    removeFromSchedule(context!!, data)
                    dialog.dismiss()
                }

                override fun onNegative(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }).show()
        }
    }

    /**
     * A toast is skipped while the previous one is still shown, and a message id of 0 shows
     * nothing.
     */
    private fun showToastHelper(position: Int) {
        var isToastShowing = false

        if (toast != null) {
            val currentView = toast!!.view
            isToastShowing = currentView.isShown
        }

        if (!isToastShowing) {
            val message = adapter!!.getItemClickToastMessage(position)

            if (message != 0) {
                toast = Toast.makeText(context, context!!.getString(message), Toast.LENGTH_SHORT)
                toast!!.show()
            }
        }
    }

    /**
     * The argument must be non-null. Hiding the empty state shows both the list and the progress
     * bar, so callers follow it with showLoading to pick one, as onItemsLoaded and init do.
     */
    private fun refreshEmptyState(showEmptyState: Boolean?) {
        // Without a view (a load that ends after onDestroyView) there is nothing to show.
        (view ?: return).findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = if (showEmptyState!!) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (showEmptyState) View.GONE else View.VISIBLE
        progressBar?.visibility = if (showEmptyState) View.GONE else View.VISIBLE
    }

    /**
     * The cast fails if the parent is missing or is not a ScheduleContainerFragment.
     */
    private fun addToSchedule(event: GuideEvent) {
        (parentFragment as ScheduleContainerFragment).addToSchedule(event)
    }

    private fun removeFromSchedule(context: Context, event: GuideEvent) {
        (parentFragment as ScheduleContainerFragment).removeSchedule(context, event)
    }


    fun onEventMainThread(event: ScheduleFragment.RefreshTracks) {
        // Merges the new track arguments, then re-runs init so the query is rebuilt from them. A
        // load still running for the old tracks is cancelled, so that loadEvents runs the new one.
        loadItems?.cancel()
        loadItems = null
        // putAll overwrites existing keys, so a new track selection replaces the old one.
        arguments!!.putAll(event.arguments)
        init(getGuide())
    }

    /**
     * Reloads with the current query; it is ignored while a load is already in flight.
     */
    fun onEventMainThread(event: ScheduleFragment.Refresh) {
        loadEvents()
    }

    /**
     * Redraws from the adapter's current rows without reloading.
     */
    fun onEventMainThread(event: ScheduleFragment.NotifyDataSetChanged) {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Scrolls only while the now time is still pending for this fragment's date.
     */
    fun onEventMainThread(event: Now.ShowNowTime) {
        if (Now.isNowTimePending(date)) {
            showNowTime()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Cancelling here, not in onDestroyView, lets a load finish after the view is gone;
     * refreshEmptyState returns early in that case.
     */
    override fun onDestroy() {
        if (loadItems != null) {
            loadItems!!.cancel()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        registerToMessageManager()
    }

    override fun onPause() {
        unregisterToMessageManager()
        super.onPause()
    }

    /**
     * Each "MY_SCHEDULE_ITEM" message received between onResume and onPause triggers a reload,
     * subject to the loadEvents guard.
     */
    override fun onMessage() {
        loadEvents()
    }

    /**
     * Its bundle is merged into the fragment arguments by the matching onEventMainThread handler.
     */
    class RefreshTracks(var arguments: Bundle) : Event()

    class Refresh : Event()

    class NotifyDataSetChanged : Event()

}

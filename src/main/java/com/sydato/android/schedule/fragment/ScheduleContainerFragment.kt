/*
 * Hosts the schedule screen, which shows My Schedule, the full schedule or a single track, along
 * with its date picker, track filter, "Now" button and add-to-schedule flow. onCreateView must run
 * first: it inflates the view that every view getter reads and builds the presenter, which owns
 * the pager and the selected date. The arguments bundle is shared state. It holds "title",
 * "track", "tracks" and the attending flag; setMySchedule and filterTracks rewrite it, and
 * ScheduleFragment receives it through the posted RefreshTracks event. The presenter is on
 * EventBus from onCreateView to onDestroyView, while the fragment itself is registered only
 * between onResume and onPause.
 */
package com.sydato.android.schedule.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.crashlytics.android.Crashlytics
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent
import com.sydato.android.app.activity.guide.details.session.RegistrationApi
import com.sydato.android.app.activity.guide.details.session.SetReminderDialog
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationHelper
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationInteractor
import com.sydato.android.app.fragment.ScheduleConflictDialog
import com.sydato.android.controller.Now
import com.sydato.android.persistence.SessionState
import com.sydato.android.schedule.DaySelectedEvent
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity
import com.sydato.android.schedule.filter.FilterBottomSheetDialog
import com.sydato.android.schedule.picker.adapter.TimePagerAdapter
import com.sydato.android.schedule.picker.ui.SchedulePickerView
import com.sydato.android.schedule.picker.ui.month.MonthViewPager
import com.sydato.android.schedule.picker.ui.week.WeekViewPager
import com.sydato.android.schedule.util.ScheduleConnectionsRequest
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.util.GlobalsUtil
import com.sydato.android.view.SpaceAwareEmptyState
import com.sydato.module_common.GuideFragment
import com.sydato.persistence.MenuItemsPersistence
import com.sydato.persistence.Persistence
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guide.GuideMenuItem
import com.sydato.persistence.guide.GuideTrack
import com.sydato.persistence.guide.GuideUtil
import com.sydato.persistence.migration.GuideGuideProvider
import com.sydato.rest.Settings
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.sync.messaging.MessageListener
import com.sydato.sync.messaging.MessageManager
import com.sydato.ui.component.ComponentEmptyState
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.DrawableUtil
import com.sydato.util.ApiLevel
import com.sydato.util.eventbus.Event

import de.greenrobot.event.EventBus

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Acts as the callback target for the reminder dialog, the track filter sheet and broadcast
 * messages, so each of those results comes back into one of the overrides below.
 */
class ScheduleContainerFragment : GuideFragment(), SetReminderDialog.Listener, FilterBottomSheetDialog.Listener, MessageListener {

    /**
     * Built in onCreateView; touching it earlier throws, because it is lateinit.
     */
    private lateinit var presenter: ScheduleContainerFragmentPresenter

    /**
     * Passed to startActivityForResult from the FAB; onActivityResult ignores any result that does
     * not carry this code.
     */
    private val createAdHocRequestCode = 4040

    /**
     * The persisted current menu item; its id is compared with the My Schedule and Schedule ids to
     * set isScheduleTrack.
     */
    private lateinit var thisItem: GuideMenuItem
    private var myScheduleItem: GuideMenuItem? = null
    private var scheduleItem: GuideMenuItem? = null
    private var isScheduleTrack: Boolean = false

    /**
     * An empty set means no filter. onFiltersUpdated replaces it with the set the dialog hands
     * back, and its emptiness chooses the filter icon.
     */
    private var checkedTracks: MutableSet<GuideTrack> = HashSet()
    /**
     * Loaded once in onCreateView and offered to the filter sheet each time it opens.
     */
    private lateinit var tracks: List<GuideTrack>

    private var parentView: View? = null

    /**
     * Kept from onCreateOptionsMenu; both visibility setters return early while it is still null.
     */
    private var menu: Menu? = null

    /**
     * Created lazily on the first resume and reused on later resumes.
     */
    private var messageManager: MessageManager? = null

    /**
     * These getters look the view up by id on each access and fail via !! when parentView is null,
     * so they only work after onCreateView.
     */
    private val schedulePicker: SchedulePickerView?
        get() = parentView!!.findViewById(R.id.schedule_picker) as SchedulePickerView?

    private val myScheduleAdd: FloatingActionButton
        get() = parentView!!.findViewById(R.id.myScheduleFab) as FloatingActionButton

    private val emptyState: ComponentEmptyState
        get() = parentView!!.findViewById(R.id.empty) as SpaceAwareEmptyState

    private val weekPickerView: WeekViewPager
        get() = parentView!!.findViewById(R.id.weekPagerView) as WeekViewPager

    private val monthPickerView: MonthViewPager
        get() = parentView!!.findViewById(R.id.monthPagerView) as MonthViewPager

    private val weekPickerAdapter: TimePagerAdapter
        get() = weekPickerView.adapter as TimePagerAdapter

    private val monthPickerAdapter: TimePagerAdapter
        get() = monthPickerView.adapter as TimePagerAdapter

    /**
     * Holds the session between addToSchedule and the alarm step; it is set back to null once the
     * session has been added.
     */
    private var currentSession: GuideEvent? = null
    /**
     * Cached so that onResume can put the month subtitle back on the action bar.
     */
    private var subtitle: String? = null

    private interface ScheduleConnectionsUpdater {
        fun refresh()
        fun needRefresh()
    }

    private var registrationApi: RegistrationApi? = null
    private var interactorListener: LimitedRegistrationHelper? = null
    private var limitedRegistrationInteractor: LimitedRegistrationInteractor? = null
    /**
     * Stops a second filter sheet from opening; each of the three filter callbacks clears it.
     */
    private var filterDialogShowing = false

    /**
     * Throttles ScheduleConnectionsRequest: a request goes out at most once per window unless
     * needRefresh forced it.
     */
    private val scheduleConnectionsUpdater = object : ScheduleConnectionsUpdater {

        // In nanoseconds, because it is compared against System.nanoTime differences:
        // 20,000,000,000 ns is 20 seconds.
        private val FREQUENCY = 20000000000L

        private var lastUpdate: Long = 0
        private var forceUpdate = false

        // True once more than FREQUENCY has passed since the last queued request. Example: if the
        // last request was at 100 s, it is false at 115 s (15 s gap) and true at 121 s (21 s gap).
        private val needThrottle: Boolean
            get() = System.nanoTime() - lastUpdate > FREQUENCY

        override fun refresh() {
            // Sends only if the window has passed or a refresh was forced, and only while the
            // fragment is attached to an activity.
            if ((needThrottle || forceUpdate) && activity != null) {
                try {
                    ScheduleConnectionsRequest(activity!!, GlobalsUtil.GUIDE).queue()
                    // The timestamp and flag change only after queue() returns, so an exception
                    // leaves them as they were and the next call tries again.
                    lastUpdate = System.nanoTime()
                    forceUpdate = false
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }

            }
        }

        // Sends nothing itself; it makes the next refresh() skip the time check.
        override fun needRefresh() {
            forceUpdate = true
        }
    }

    /**
     * Looked up again on every access, keyed by the current guide id.
     */
    private val menuItemsPersistence: MenuItemsPersistence
        get() = Persistence.MENU_ITEMS_PERSISTENCE.get(guide.guideId.toLong()) as MenuItemsPersistence

    /**
     * Resolution order: the "title" argument, then the name of the first menu item with purpose
     * "Schedule", then the SCHEDULE string resource.
     */
    private val title: String
        get() {
            var title = arguments!!.getString("title")
            if (title.isNullOrEmpty()) {
                val scheduleMenuItem = GuideUtil.getFirstMenuItemNameWithPurpose(context!!, guide,
                    "Schedule")
                title = if (scheduleMenuItem.isNullOrEmpty()) {
                    getString(R.string.SCHEDULE)
                } else {
                    scheduleMenuItem
                }
            }

            return title
        }

    /**
     * Stored in the arguments bundle through ScheduleUtil rather than in a field, so the
     * RefreshTracks event carries it along with the bundle.
     */
    private var isAttending: Boolean
        get() = ScheduleUtil.isAttending(arguments)
        set(isAttending) = ScheduleUtil.setIsAttending(arguments, isAttending)

    /**
     * Order matters here. The view is inflated first because every view getter reads parentView;
     * the menu items are read before the presenter is built because it takes them; the presenter
     * is registered on EventBus before refresh() posts events.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        parentView = inflater.inflate(R.layout.schedule_activity, container, false)

        myScheduleAdd.setOnClickListener {
            startActivityForResult(CreateAdHocEventActivity.makeIntent(context), createAdHocRequestCode)
        }
        setMyScheduleFabVisible(isAttending)
        configureEmptyState()

        registrationApi = RetrofitProvider.newApi(RegistrationApi::class.java, Settings.getAPIHost(context))

        thisItem = menuItemsPersistence.currentItem
        myScheduleItem = menuItemsPersistence.myScheduleMenuItem
        scheduleItem = menuItemsPersistence.scheduleMenuItem

        // Example: with id 12, My Schedule id 5 and Schedule id 8, isScheduleTrack is true. A
        // missing item contributes -1, which no real id matches here.
        val id = thisItem.id
        val myScheduleId = myScheduleItem?.id ?: -1L
        val scheduleId = scheduleItem?.id ?: -1L
        // a menu item that is neither My Schedule nor the Schedule itself is a single schedule track
        isScheduleTrack = id != myScheduleId && id != scheduleId

        // For a track, scheduleItem becomes the track's own item, so setMySchedule(false) restores
        // the track's name and id rather than the full schedule's.
        if (isScheduleTrack) {
            scheduleItem = thisItem
        }

        presenter = ScheduleContainerFragmentPresenter(
            parentView!!,
            this,
            activity as AppCompatActivity,
            myScheduleItem,
            scheduleItem,
            initialDate
        )

        ScheduleUtil.syncDown(context, SessionState.getInstance())

        // Snapshots the arguments before setMySchedule or filterTracks rewrite them; filterTracks
        // falls back to this original track array when no tracks are checked.
        ScheduleUtil.saveOriginalArguments(arguments)

        // Unregistered in onDestroyView, so the presenter receives events for exactly the view's
        // lifetime.
        EventBus.getDefault().register(presenter)
        refresh()
        showInitialDate()
        presenter.setPickerMode()

        val backgroundColor = AppThemeUtil.getColor(context, R.color.app_bgd)
        parentView!!.setBackgroundColor(backgroundColor)
        presenter.viewPager.setBackgroundColor(backgroundColor)

        tracks = loadTracks()

        return parentView
    }

    /**
     * Parses the "createdDate" extra with LocalDate.parse and posts DaySelectedEvent, so the
     * picker moves to the day of the newly created ad hoc event.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == createAdHocRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val date = LocalDate.parse(data.getStringExtra("createdDate"))
            DaySelectedEvent(date).post()
        }
    }

    /**
     * Emptying the set makes filterTracks fall back to the original track array from the
     * arguments.
     */
    override fun onFiltersCleared() {
        filterDialogShowing = false
        checkedTracks.clear()
        filterTracks()
    }

    override fun onFiltersUpdated(selectedTracks: MutableSet<GuideTrack>) {
        filterDialogShowing = false
        checkedTracks = selectedTracks
        filterTracks()
    }

    override fun onFilterDialogDismissed() {
        filterDialogShowing = false
    }

    /**
     * Takes the same path as a broadcast message (throttled connections request plus refresh),
     * then re-evaluates the Now button.
     */
    fun onEventMainThread(event: MyScheduleUpdateEvent) {
        onMessage()
        setNowMenuItemVisible(presenter.shouldEnableNowButton())
    }

    /**
     * Formats the event's date with the "MMMM yyyy" pattern (full month name and four-digit year)
     * and caches it in subtitle; nothing happens if there is no support action bar.
     */
    fun onEventMainThread(event: UpdateSubtitleEvent) {
        (activity as AppCompatActivity).supportActionBar?.let { actionBar ->
            subtitle = DateTimeFormat.forPattern("MMMM yyyy").print(event.date)
            actionBar.setSubtitle(subtitle)
        }
    }

    /**
     * When enabled, clears both track arguments and uses the My Schedule name. When disabled,
     * restores the schedule's name and reapplies the current filter. Either way it then stores the
     * attending flag, persists the matching item id as current, rebuilds the menu and title,
     * refreshes the tracks and resets the empty-state text.
     */
    fun setMySchedule(enableMySchedule: Boolean) {
        if (enableMySchedule) {
            arguments!!.putString("track", null)
            arguments!!.putString("tracks", null)
            arguments!!.putString("title", myScheduleItem!!.name)
        } else {
            arguments!!.putString("title", scheduleItem!!.name)
            filterTracks()
        }

        isAttending = enableMySchedule

        setMyScheduleFabVisible(isAttending)
        // The filter appears only on the full schedule: never in My Schedule and never on a single
        // track.
        setFilterMenuItemVisible(!isAttending && !isScheduleTrack)
        menuItemsPersistence.setCurrentItem((if (enableMySchedule) myScheduleItem else scheduleItem)!!.id)

        activity!!.supportInvalidateOptionsMenu()
        updateActionBarTitle()
        refreshTracks()
        configureEmptyState()
    }

    /**
     * Recomputes the presenter's dates, asks ScheduleFragment to reload, then reapplies the
     * starting date.
     */
    fun refresh() {
        presenter.refreshDates()

        ScheduleFragment.Refresh().post()
        showInitialDate()
    }

    fun onPageSelected(position: Int) {
        val date = presenter.getDateFromPagePosition(position)!!
        presenter.setSelectedDate(date, true)
    }

    /**
     * Joins the checked track ids, or the original ids when none are checked, into a comma list.
     * Example: checked ids 3 and 7 give "3,7", a single id 7 gives "7", and an empty array gives
     * "".
     */
    fun filterTracks() {
        val trackIds = StringBuilder()

        val trackArray = if (checkedTracks.isNotEmpty())
            checkedTracks.mapTo(ArrayList()) { it.id!! }
        else
            ScheduleUtil.getOriginalTrackArray(arguments)

        for (i in trackArray.indices) {
            trackIds.append(trackArray[i])

            if (i < trackArray.size - 1) {
                trackIds.append(",")
            }
        }
        arguments!!.putString("tracks", trackIds.toString())
        arguments!!.putString("track", null) // clear out single track

        refreshTracks()
    }

    /**
     * Limited-capacity sessions go through the registration interactor, other sessions go to the
     * reminder or alarm step, and in both cases a conflict dialog may ask for confirmation first.
     */
    fun addToSchedule(session: GuideEvent) {
        currentSession = session
        if (ScheduleUtil.isLimitedEvent(session)) {
            interactorListener = LimitedRegistrationHelper(context, GlobalsUtil.GUIDE.guideId, GlobalsUtil.GUIDE.productIdentifier, currentSession)
            // The helper's refresh callback posts NotifyDataSetChanged so the list redraws once
            // the registration state changes.
            interactorListener!!.setViewRefreshListener(object : LimitedRegistrationHelper.ViewRefreshListener {
                override fun refreshView() {
                    EventBus.getDefault().post(ScheduleFragment.NotifyDataSetChanged())
                }
            })
            limitedRegistrationInteractor = LimitedRegistrationInteractor(context!!, registrationApi!!, interactorListener!!, session, guide.productIdentifier!!, SessionState.getInstance().data)

            // Display conflict dialog for limited events
            if (ScheduleUtil.hasLimitedMyScheduleConflicts(activity!!, session, GlobalsUtil.GUIDE)) {
                limitedRegistrationInteractor!!.registerOrWaitlist()
            } else {
                val conflicts = ScheduleUtil.getMyScheduleConflict(activity!!, session, GlobalsUtil.GUIDE)
                if (conflicts.isEmpty()) {
                    limitedRegistrationInteractor!!.registerOrWaitlist()
                } else {
                    val scheduleConflictDialog = ScheduleConflictDialog(context)
                    scheduleConflictDialog.setListener(object : ScheduleConflictDialog.Listener {

                        override fun onPositive() {
                            limitedRegistrationInteractor!!.registerOrWaitlist()
                            scheduleConflictDialog.dismiss()
                        }

                        override fun onNegative() {
                            scheduleConflictDialog.dismiss()
                        }
                    })
                    scheduleConflictDialog.setAddingMultipleEvents(false)
                    scheduleConflictDialog.setGuideEvents(conflicts)
                    scheduleConflictDialog.show()
                }
            }
        } else {
            // Non-limited sessions either show the local conflict dialog or move straight on to
            // the reminder.
            val conflicts = ScheduleUtil.getMyScheduleConflict(activity!!, session, GlobalsUtil.GUIDE)
            if (conflicts.isNotEmpty()) {
                showConflictDialog(conflicts)
            } else {
                showBottomSheetOrSetAlarm()
            }
        }
    }

    /**
     * Forces the next connections request past the throttle; the removal call is skipped when
     * GlobalsUtil.GUIDE is null.
     */
    fun removeSchedule(context: Context, session: GuideEvent) {
        scheduleConnectionsUpdater.needRefresh()
        if (GlobalsUtil.GUIDE != null) {
            ScheduleUtil.removeSchedule(context.applicationContext, session, GlobalsUtil.GUIDE.productIdentifier)
        }
    }

    /**
     * The filled icon marks an active filter; because the menu is rebuilt on each invalidation,
     * the icon follows checkedTracks.
     */
    private fun addTrackFilterButton(menu: Menu, context: Context) {
        val iconId = if (checkedTracks.isEmpty()) R.drawable.ic_filter_encircled_24 else R.drawable.ic_filter_encircled_filled_24

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.track_filter, Menu.NONE, R.string.TRACK_FILTER)
            .setIcon(DrawableUtil.tint(context, iconId, R.color.navbar_icon_primary)),
            MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Posts RefreshTracks with the current arguments so the list reads the new "tracks" and
     * "track" values, then invalidates the menu on Honeycomb and later to redraw the filter icon.
     */
    private fun refreshTracks() {
        presenter.refresh()
        ScheduleFragment.RefreshTracks(arguments!!).post()
        showInitialDate()

        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
            activity!!.invalidateOptionsMenu()
        }
    }

    private fun setFilterMenuItemVisible(visible: Boolean) {
        if (menu == null) {
            return
        }
        val filterItem = menu!!.findItem(R.id.track_filter)
        filterItem.setVisible(visible)
    }

    fun setNowMenuItemVisible(visible: Boolean) {
        if (menu == null) {
            return
        }
        val nowItem = menu!!.findItem(R.id.now)
        nowItem.setVisible(visible)
    }

    private fun setMyScheduleFabVisible(visible: Boolean) {
        myScheduleAdd.visibility = if (visible) View.VISIBLE else View.GONE
    }

    public override fun elevateToolbar(): Boolean {
        return false
    }

    /**
     * Subscribes to the "MY_SCHEDULE_ITEM" broadcast key; each message arrives in onMessage.
     */
    private fun registerToMessageManager() {
        if (messageManager == null) {
            messageManager = BroadcastMessageManager(activity!!)
        }
        messageManager!!.registerListener("MY_SCHEDULE_ITEM", this)
    }

    /**
     * Relies on onResume having created messageManager, since onPause only follows a resume.
     */
    private fun unregisterToMessageManager() {
        messageManager!!.unregisterListener("MY_SCHEDULE_ITEM", this)
    }

    /**
     * The empty-state text depends on the mode: no saved events in My Schedule versus no results
     * under the filter.
     */
    private fun configureEmptyState() {
        val message = if (isAttending)
            R.string.MY_SCHEDULE_NO_EVENTS
        else
            R.string.SCHEDULE_FILTER_NO_RESULTS

        emptyState.setTitle(getString(message))
    }

    private fun onNowClicked(): Boolean {
        Now.showNowDate()
        return true
    }

    /**
     * Refresh the date on the schedule view
     */
    private fun showInitialDate() {
        // Priority order: a start date left by a notification, then the last date viewed for this
        // guide, then the implicit Now date.
        if (activity == null) {
            return
        }

        // Use information from notification if we can
        if (ScheduleUtil.hasStartDate(activity!!)) {
            val date = ScheduleUtil.getStartDate(activity!!)
            presenter.setSelectedDate(date, false)
            // Clearing the start date makes it single-use, so later refreshes fall through to the
            // last viewed date.
            ScheduleUtil.clearStartDate(activity!!)
            Now.clearShowNowDateImplicit(activity!!)
        } else if (ScheduleUtil.hasLastViewedDate(activity!!, GlobalsUtil.GUIDE_ID.toInt())) {
            // Default to last viewed date if not
            val date = ScheduleUtil.getLastViewedDate(activity!!, GlobalsUtil.GUIDE_ID.toInt())
            presenter.setSelectedDate(date, false)
        } else {
            Now.showNowDateImplicit(activity!!)
        }
    }

    /**
     * Uses the same priority as showInitialDate but clears nothing and falls back to today. It
     * supplies the presenter's first date before showInitialDate runs.
     */
    private val initialDate: LocalDate
        get() {
            if (activity != null) {
                if (ScheduleUtil.hasStartDate(activity!!)) {
                    return ScheduleUtil.getStartDate(activity!!)
                } else if (ScheduleUtil.hasLastViewedDate(activity!!, GlobalsUtil.GUIDE_ID.toInt())) {
                    return ScheduleUtil.getLastViewedDate(activity!!, GlobalsUtil.GUIDE_ID.toInt())
                }
            }
            return LocalDate.now()
        }

    /**
     * Confirming the dialog continues to the reminder or alarm step; declining only closes the
     * dialog.
     */
    private fun showConflictDialog(conflictingEvents: List<GuideEvent>) {
        val dialog = ScheduleConflictDialog(context)
        val listener = object : ScheduleConflictDialog.Listener {
            override fun onPositive() {
                showBottomSheetOrSetAlarm()
                dialog.dismiss()
            }

            override fun onNegative() {
                dialog.dismiss()
            }
        }
        dialog.setConflictsAreLocal(true)
        dialog.setListener(listener)
        dialog.setAddingMultipleEvents(false)
        dialog.setGuideEvents(conflictingEvents)
        dialog.show()
    }

    private fun loadTracks(): List<GuideTrack> {
        return guide.getDatabase(context)!!.session.guideTrackDao.loadAll()
    }

    /**
     * A past session is added at once with a 0-minute alarm and no dialog. A future session opens
     * SetReminderDialog at its start time, and its choice returns through onReminderSet.
     */
    private fun showBottomSheetOrSetAlarm() {
        if (ScheduleUtil.isEventInPast(currentSession)) {
            addToMySchedule(currentSession!!, 0)
            currentSession = null
        } else {
            SetReminderDialog(context!!, currentSession!!.localStartTime.toDate(), this).show()
        }
    }

    /**
     * Marks the connections data for a forced refresh, then stores the event by way of
     * ScheduleUtil.setAlarm.
     */
    private fun addToMySchedule(event: GuideEvent, minutes: Int) {
        scheduleConnectionsUpdater.needRefresh()
        ScheduleUtil.setAlarm(minutes, event, GuideGuideProvider(guide), context, false)
    }

    private fun updateActionBarTitle() {
        val actionBar = (activity as AppCompatActivity).supportActionBar ?: return

        actionBar.title = title
    }

    fun clearActionBarSubtitle() {
        val actionBar = (activity as AppCompatActivity).supportActionBar ?: return
        actionBar.subtitle = ""
    }

    private fun setActionBarSubtitle() {
        // Unlike clearActionBarSubtitle, this does not tolerate a missing action bar; a null
        // subtitle is shown as empty.
        val actionBar = (activity as AppCompatActivity).supportActionBar!!
        actionBar.subtitle = subtitle ?: ""
    }

    fun setActionBarSubtitle(subtitle: String) {
        this.subtitle = subtitle
        setActionBarSubtitle()
    }

    override fun onReminderSet(minutes: Int) {
        scheduleConnectionsUpdater.needRefresh()

        // don't allow bottom sheet to set minutes < 0
        addToMySchedule(currentSession!!, if (minutes < 0) 0 else minutes)
        currentSession = null
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(presenter)
        clearActionBarSubtitle()
        super.onDestroyView()
    }

    /**
     * Registers for messages and EventBus before refreshing, so updates that arrive during the
     * refresh are not missed; the connections request is still throttled here.
     */
    override fun onResume() {
        super.onResume()
        registerToMessageManager()
        updateActionBarTitle()
        setActionBarSubtitle()
        EventBus.getDefault().register(this)
        refresh()
        scheduleConnectionsUpdater.refresh()
    }

    override fun onPause() {
        unregisterToMessageManager()
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Runs for each "MY_SCHEDULE_ITEM" broadcast and each MyScheduleUpdateEvent.
     */
    override fun onMessage() {
        scheduleConnectionsUpdater.refresh()
        refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == R.id.now -> onNowClicked()
            item.itemId == R.id.track_filter -> {
                // A second tap while the sheet is open does nothing but still reports the item as
                // handled.
                if (!filterDialogShowing) {
                    FilterBottomSheetDialog(requireContext(),
                        tracks,
                        checkedTracks,
                        this).also {
                        it.show()
                        filterDialogShowing = true
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework would never invoke onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        addTrackFilterButton(menu, context!!)
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.now, Menu.NONE, R.string.NOW), MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The menu is stored before the visibility setters run, because they return early while
        // menu is null.
        this.menu = menu

        setFilterMenuItemVisible(!isAttending && !isScheduleTrack)
        setNowMenuItemVisible(presenter.shouldEnableNowButton())

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        refresh()
        // Refreshes first so that the presenter restores its state onto freshly computed dates.
        presenter.onViewStateRestored()
    }

    /* EventBus Classes */
    class UpdateScheduleEvent : Event()

    /**
     * Carries a date that the onEventMainThread handler formats into the month subtitle.
     */
    class UpdateSubtitleEvent(var date: LocalDate) : Event()

}

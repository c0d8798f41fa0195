/*
 * Shows one session's details. onCreateView resolves the guide and a session details context from
 * the arguments, then builds the tabbed pager, toolbar and collapsing app bar; if no context is
 * found, it finishes the activity. Theme colours read in onCreate are shared with
 * EventDetailsAppBarListener, which flips appBarIsCollapsed and calls tintToolbarIcons as the bar
 * moves, while EventDetailsPageChangeListener sets the toolbar title for each page. The options
 * menu adds notes and avatar items, and the share item arrives through the activity's menu
 * observable. tintToolbarIcons colours them white over an expanded cover and navbar-coloured
 * otherwise.
 */
package com.sydato.android.schedule.details.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.analytics.AnalyticsTrackerUtil;
import com.sydato.analytics.TrackerEvent;
import com.sydato.analytics.TrackerEventBuilder;
import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.app.activity.guide.details.ShareDetailsMenuItem;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.messaging.event.UpdateToolbarUserViewEvent;
import com.sydato.android.schedule.details.EventDetailsPageAdapter;
import com.sydato.android.schedule.util.ScheduleUtil;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.MenuUtil;
import com.sydato.models.ThemeColor;
import com.sydato.module_common.Build;
import com.sydato.module_common.GuideParams;
import com.sydato.module_common.GuidebookActivity;
import com.sydato.module_common.MenuDelegate;
import com.sydato.module_common.ObservableActivity;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.ui.component.ComponentViewPager;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.themeable.GBSupportToolbar;
import com.sydato.ui.util.DrawableUtil;
import com.sydato.util.BundleUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Details screen for one session: a collapsing app bar with an optional cover image above a tabbed
 * pager. The instance is not retained: a configuration change builds a new one, with its view, for
 * the new activity.
 */
public class EventDetailsFragment extends ModuleFragment {
    /**
     * Argument key for a boolean. When true, the share button, the tabs and the event_id tracking
     * property are all skipped.
     */
    public static final String AD_HOC = "adHoc";
    /**
     * Argument key for the starting page index handed to the page change listener; when absent,
     * page 0 is used.
     */
    public static final String PAGE_SELECTION = "pageSelection";

    private Guide guide;

    Toolbar toolbar;
    View contentView;
    /**
     * Only EventDetailsAppBarListener changes this flag; the fragment reads it whenever it
     * re-tints the toolbar.
     */
    boolean appBarIsCollapsed = false;

    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;

    /**
     * Generic title shown in the expanded toolbar when there is no cover image.
     */
    String details;
    String sessionName;

    private ImageView eventImage;
    private TextView eventName;

    /**
     * Resolved in onCreate; also the end colour of the app bar listener's toolbar fade.
     */
    int navbarBgd;
    private int appBgd;
    private int navbarIconPrimary;
    private int navbarTextMain;

    /**
     * Captured before the no-cover branch repaints the toolbar, so it keeps the layout's own
     * background for the listener to restore.
     */
    Drawable toolbarOriginalBackground;
    /**
     * Stays -1 until onCreateView reads it from the arguments.
     */
    private long guideId = -1;
    private long sessionId;

    private boolean isAdhoc;
    private ComponentViewPager viewPager;
    private EventDetailsPageAdapter pagerAdapter;
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;

    private ObservableActivity observableActivity;
    private TabLayout tabLayout;

    /**
     * Built at construction so it already exists when onCreateView registers it with the app bar.
     */
    private ActionBarUtil.AppBarLayoutListener appBarLayoutListener = new EventDetailsAppBarListener(this);
    private SessionDetailsContext detailsContext;
    private Menu menu;
    private TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener;

    /**
     * EventBus delivers UpdateToolbarUserViewEvent here on the main thread, and the toolbar tints
     * are reapplied for the current collapse state.
     */
    public void onEventMainThread(UpdateToolbarUserViewEvent event) {
        tintToolbarIcons(appBarIsCollapsed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields, including contentView and observableActivity, belong to one activity, so they do
        // not outlive configuration changes.
        setRetainInstance(false);

        // The cast throws if the hosting activity is not an ObservableActivity.
        this.observableActivity = (ObservableActivity) getContext();
        EventBus.getDefault().register(this);

        // A GuidebookActivity with a current theme supplies the four colours; otherwise the app's
        // colour resources are used.
        if (getActivity() instanceof GuidebookActivity && ((GuidebookActivity) getActivity()).getCurrentTheme() != null) {
            AppTheme theme = ((GuidebookActivity) getActivity()).getCurrentTheme();
            this.navbarBgd = theme.get(ThemeColor.NAVBAR_BGD);
            this.appBgd = theme.get(ThemeColor.APP_BGD);
            this.navbarIconPrimary = theme.get(ThemeColor.NAVBAR_ICON_PRIMARY);
            this.navbarTextMain = theme.get(ThemeColor.NAVBAR_TEXT_MAIN);
        }
        else {
            this.navbarBgd = ContextCompat.getColor(getContext(), R.color.navbar_bgd);
            this.appBgd = ContextCompat.getColor(getContext(), R.color.app_bgd);
            this.navbarIconPrimary = ContextCompat.getColor(getContext(), R.color.navbar_icon_primary);
            this.navbarTextMain = ContextCompat.getColor(getContext(), R.color.navbar_text_main);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Runs once per instance. Later calls return the stored view, so nothing in this block,
        // including tracking, runs again.
        if (this.contentView == null) {
            this.contentView = inflater.inflate(R.layout.activity_event_details, container, false);
            this.contentView.setBackgroundColor(this.appBgd);

            this.guideId = BundleUtil.getInt("guideId", getArguments());

            // The globally held guide is reused only when its id matches; otherwise the guide is
            // loaded by id.
            if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE_ID == this.guideId) {
                this.guide = GlobalsUtil.GUIDE;
            }
            else {
                this.guide = new GuideParams(this.guideId).getGuide();
            }

            this.details = getString(R.string.DETAILS);

            this.sessionId = Util.getLong(getArguments(), "id");
            // isAdhoc is false when there are no arguments or the key is missing.
            this.isAdhoc = getArguments() != null && getArguments().getBoolean(AD_HOC, false);
            this.detailsContext = SessionDetailsFragment.getSessionDetailsContext(
                this.observableActivity, 1, this.guideId, this.sessionId
            );

            // Returns the bare inflated view, leaving the pager, toolbar and app bar fields null.
            // Because contentView is now set, later calls return this same view without retrying.
            if (this.detailsContext == null) {
                observableActivity.finish();
                return this.contentView;
            }

            this.sessionName = this.detailsContext != null ? this.detailsContext.getTitle() : "";

            this.viewPager = (ComponentViewPager) this.contentView.findViewById(R.id.eventViewPager);
            this.pagerAdapter = new EventDetailsPageAdapter(
                this.observableActivity.getSupportFragmentManager(),
                getContext(),
                this.guideId,
                this.sessionId,
                ScheduleUtil.isLimitedEvent(this.detailsContext.session),
                isAdhoc);

            this.viewPager.setAdapter(pagerAdapter);

            this.tabLayout = (TabLayout) this.contentView.findViewById(R.id.eventTabLayout);
            this.tabLayout.setupWithViewPager(viewPager);

            // Added alongside the listener that setupWithViewPager installs; this one also drives
            // the toolbar title.
            this.tabLayoutOnPageChangeListener = new EventDetailsPageChangeListener(this, tabLayout);
            viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);

            this.eventImage = (ImageView) contentView.findViewById(R.id.eventImage);
            this.eventName = (TextView) contentView.findViewById(R.id.eventName);
            this.eventName.setText(this.detailsContext.getTitle());

            // The toolbar
            this.toolbar = (Toolbar) this.contentView.findViewById(R.id.eventToolbar);
            if (this.toolbar != null) {
                this.toolbar.setNavigationContentDescription(R.string.BACK);
                this.toolbarOriginalBackground = this.toolbar.getBackground();
                if (!hasCoverImage()) {
                    this.toolbar.setBackgroundColor(this.navbarBgd);
                }
                else {
                    // Over a cover image, the toolbar casts no shadow of its own.
                    ViewCompat.setElevation(this.toolbar, 0);
                }
            }

            this.observableActivity.setSupportActionBar(this.toolbar);
            if (this.observableActivity.getSupportActionBar() != null) {
                // The action bar title shows only without a cover; with one, the collapsing layout
                // draws the title instead.
                this.observableActivity.getSupportActionBar().setDisplayShowTitleEnabled(!hasCoverImage());
                this.observableActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            if (hasCoverImage()) {
                // Loads the cover file from persistence, showing cover_overlay until the load
                // completes.
                Picasso.with(getContext())
                    .load(getCoverImage())
                    .placeholder(R.drawable.cover_overlay)
                    .into(this.eventImage);
            }
            else {
                // Without a cover, the image container is hidden and the title block gets a top
                // margin of one toolbar height, so it starts below the toolbar.
                this.contentView.findViewById(R.id.eventImageContainer).setVisibility(View.GONE);
                LinearLayout linearLayout = (LinearLayout) this.contentView.findViewById(R.id.eventImageAndTitleToolbarContainer);

                CollapsingToolbarLayout.LayoutParams layoutParams =
                    new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, CollapsingToolbarLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.toolbar_height), 0, 0);
                
                linearLayout.setLayoutParams(layoutParams);
            }

            this.collapsingToolbarLayout = (CollapsingToolbarLayout) this.contentView.findViewById(R.id.eventDetailsCollapsingToolbar);
            // The collapsing layout's own title is used only when there is a cover image.
            this.collapsingToolbarLayout.setTitleEnabled(hasCoverImage());
            this.collapsingToolbarLayout.setBackgroundColor(this.appBgd);
            this.collapsingToolbarLayout.setCollapsedTitleTextColor(navbarTextMain);

            this.appBarLayout = (AppBarLayout) this.contentView.findViewById(R.id.eventAppBar);

            // The returned listener is kept so onDestroy can remove the same instance.
            this.onOffsetChangedListener = ActionBarUtil.addAppBarLayoutListener(
                this.appBarLayout,
                this.appBarLayoutListener);

            if (!isAdhoc) {
                // Ad hoc events get no share item; the others get one at menu position 1.
                addShareButton(
                    this.observableActivity,
                    this.detailsContext,
                    this.guideId,
                    this.observableActivity.menuObservable,
                    1
                );
            }

            // Must run after tabLayoutOnPageChangeListener is assigned, because it calls that
            // listener directly.
            setInitialPage();

            // Disable and hide tab layout and viewpager
            if (!FeedUtil.isFeedEnabled(getContext()) || FeedUtil.isUserPostingDisabled() || isAdhoc) {
                this.contentView.findViewById(R.id.eventTabLayoutKeyline).setVisibility(View.GONE);
                this.tabLayout.setVisibility(View.GONE);
                this.viewPager.setEnabled(false);
            }

            trackPageView();
        }

        return this.contentView;
    }

    @Override
    public void onDestroy() {
        // Detaches the same listener instance that onCreateView added.
        ActionBarUtil.removeAppBarLayoutListener(this.appBarLayout, this.onOffsetChangedListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The notes item is added only when the guide's summary allows notes, and it always shows
        // as an action.
        if (this.guide != null && this.guide.getSummary() != null && this.guide.getSummary().allowNotes) {
            MenuItem menuItem = menu.add(0, R.id.add_new_note, 0, R.string.NOTES).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            VectorDrawableCompat drawable = DrawableUtil.createVectorDrawable(observableActivity, R.drawable.ic_compose_24);
            MenuUtil.setIcon(observableActivity, menuItem, drawable);
        }

        // Kept so that tintToolbarIcons and setMenuIcons can reach the items later; until this
        // runs, both skip all menu work.
        this.menu = menu;

        if (Build.isLoginEnabled(getContext())) {
            inflater.inflate(R.menu.avatar_menu, this.menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Reapplies tints to the freshly prepared items for the current collapse state.
        tintToolbarIcons(appBarIsCollapsed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Up navigation finishes the whole activity.
        if (itemId == android.R.id.home) {
            observableActivity.finish();
            return true;
        } else if (itemId == R.id.add_new_note) {
            // The session id is passed as text and the guide id is narrowed to int.
            EditDetailsNoteActivity.start(observableActivity, 1, String.valueOf(sessionId), (int)guideId);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume(){
        // Marks this session as current while the screen is visible; onPause resets the value to
        // -1.
        GlobalsUtil.CURRENT_SESSION_ID = this.sessionId;
        // onPause unregisters from the event bus, so a return to the screen registers again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        GlobalsUtil.CURRENT_SESSION_ID = -1;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void setInitialPage() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(PAGE_SELECTION)) {
            // The overriding onPageSelected does not call its superclass, so this call only sets
            // the toolbar title for the starting page.
            this.tabLayoutOnPageChangeListener.onPageSelected(arguments.getInt(PAGE_SELECTION));
        }
        else {
            this.tabLayoutOnPageChangeListener.onPageSelected(0);
        }
    }

    final boolean hasCoverImage() {
        // False before detailsContext is set or when the session's image name is empty.
        return this.detailsContext != null && !TextUtils.isEmpty(this.detailsContext.getImage());
    }

    private File getCoverImage () {
        // Returns null unless there is a cover, a bundle store for this guide, and a loaded guide.
        if (hasCoverImage() && Persistence.BUNDLE_PERSISTENCE != null && Persistence.BUNDLE_PERSISTENCE.get(this.guideId) != null && this.guide != null) {
            return Persistence.BUNDLE_PERSISTENCE.get(this.guideId).getImageAsFile(
                this.guide.getProductIdentifier(),
                this.detailsContext.getImage()
            );
        }

        return null;
    }

    private void addShareButton(Activity activity, ModuleDetailsContext context, long guideId, MenuDelegate.Observable observable, int position) {
        com.sydato.persistence.guide.Guide daoGuide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);

        // Don't add share button if sharing is disabled
        // for the guide
        if (!GuideSet.get().getDownloadedWithId(daoGuide.getId().intValue()).getSummary().sharing) return;

        MenuItems.add(observable, new ShareDetailsMenuItem(activity, daoGuide, context.module), position);
    }

    /**
     * Icons are tinted with navbarIconPrimary unless a cover is showing and the bar is expanded. A
     * cover with the bar expanded gives white, a cover with the bar collapsed gives
     * navbarIconPrimary, and no cover always gives navbarIconPrimary. The toolbar must be a
     * GBSupportToolbar for the casts to succeed.
     */
    final void tintToolbarIcons(boolean collapsed) {
        boolean tintIcons = !hasCoverImage() || collapsed;

        if (tintIcons) {
            ((GBSupportToolbar) this.toolbar).setIconTint(this.navbarIconPrimary);
            ((GBSupportToolbar) this.toolbar).setNavigationIconTint(this.navbarIconPrimary);

            setMenuIcons(
                R.drawable.ic_compose_24,
                R.drawable.ic_share_24,
                this.navbarIconPrimary
            );

            ActionBarUtil.setBackButtonIcon(this.toolbar, R.drawable.ic_arrowback_24, R.color.navbar_icon_primary);
        } else {
            ((GBSupportToolbar) this.toolbar).setIconTint(android.graphics.Color.WHITE);
            ((GBSupportToolbar) this.toolbar).setNavigationIconTint(android.graphics.Color.WHITE);

            setMenuIcons(
                R.drawable.ic_compose_24,
                R.drawable.ic_share_24,
                getResources().getColor(R.color.white)
            );

            ActionBarUtil.setBackButtonIcon(this.toolbar, R.drawable.ic_arrowback_24, R.color.white);
        }

        // The avatar item follows the same colour rule; this is skipped until the menu exists.
        if (this.menu != null) {
            MenuItem menuItem = this.menu.findItem(R.id.avatarMenu);

            int avatarIconColor = tintIcons ? this.navbarIconPrimary : android.graphics.Color.WHITE;
            ActionBarUtil.setMenuItemAvatarIconColor(menuItem, avatarIconColor, getContext());
        }
    }

    private void setMenuIcons(int addNoteIcon, int shareIcon) {
        setMenuIcons(addNoteIcon, shareIcon, null);
    }

    /**
     * Finds the notes and share items by comparing titles with the localised strings and resets
     * their icons. It then tints every item with the given colour, or clears the reset icons' tint
     * when the colour is null. Items with empty titles are left untouched.
     */
    private void setMenuIcons(int addNoteIcon, int shareIcon, Integer color) {
        if (this.menu != null) {
            for (int i = 0; i < this.menu.size(); i++) {
                if (!TextUtils.isEmpty(this.menu.getItem(i).getTitle())) {
                    if (this.menu.getItem(i).getTitle().equals(getString(R.string.NOTES))) {
                        MenuUtil.setIcon(getContext(), this.menu.getItem(i), DrawableUtil.createVectorDrawable(getContext(), addNoteIcon));

                        if (color == null) MenuUtil.clearIconTint(this.menu.getItem(i));
                    }
                    else if (this.menu.getItem(i).getTitle().equals(getString(R.string.SHARE))) {
                        MenuUtil.setIcon(getContext(), this.menu.getItem(i), DrawableUtil.createVectorDrawable(getContext(), shareIcon));

                        if (color == null) MenuUtil.clearIconTint(this.menu.getItem(i));
                    }
                }
            }

            if (color != null) {
                MenuUtil.tintAllIcons(this.menu, color);
            }
        }
    }

    private void trackPageView(){
        // Ad hoc events report a separate event name and omit the event_id property.
        String eventTrackString = this.isAdhoc?
            "AdHocEventDetailView" :
            "EventView";

        TrackerEvent trackerEvent = new TrackerEventBuilder()
            .setEvent(eventTrackString)
            .addProperty("guide_id", this.guideId)
            .build();

        if (!this.isAdhoc)
            trackerEvent.addProperty("event_id", this.sessionId);
        // The owner id falls back to -1 when no guide was loaded.
        AnalyticsTrackerUtil.trackEvent(trackerEvent, guide != null ? guide.getOwnerId() : -1);
    }
}

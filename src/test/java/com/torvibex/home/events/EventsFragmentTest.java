/*
 * Robolectric tests for the events tab, each built through the Tabs helper from a city id and the
 * tab button's id. The first test saves its own events through Tabs.submit, pages the list to its
 * end, reloads it, opens a row's link and filters by category. The second walks the region filter,
 * the calendar popup, and the resets that a tab switch and a city change cause. The third builds
 * the tab with Tabs.offline and fills it through Tabs.onlinePullDown.
 */
package com.torvibex.home.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvibex.Idle;
import com.torvibex.R;
import com.torvibex.base.calendar.CalendarAdapter;
import com.torvibex.home.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    @Test
    public void eventsPageOnPullUpUntilNoMore_rowOpensLink_categoryFilters() throws Exception {
        // The saved events run from today to 300 days on, so they stay current on every run.
        LocalDate today = LocalDate.now();
        // Eleven events are saved, one more than the first page of 10. The containsAll check
        // therefore passes only after paging has loaded past the first page.
        List<String> mine = Tabs.submit("user/archive/save-events", "3", 11, "subject", "type_id", "33", "run_type", "0",
                "begin_dt", today.toString(), "end_dt", today.plusDays(300).toString());
        Tabs tab = new Tabs("3", R.id.itv_events, EventsFragment.class);
        assertEquals(10, tab.list.getAdapter().getCount());

        // After paging to the end, every saved name must be listed and the last toast must be the
        // end-of-list message.
        assertTrue(tab.pullUpToEnd() >= 1);
        assertTrue(tab.names().containsAll(mine));
        assertEquals("No more information", ShadowToast.getTextOfLatestToast());

        // The wait for the count to drop back to 10 shows the pull put the list back to a single
        // page after it had grown past one.
        tab.pull(-1);
        Idle.until(() -> tab.list.getAdapter().getCount() == 10);
        // The click target is the row's rl_store view, and the started intent carries the event
        // page address in webview_url.
        tab.list.getChildAt(0).findViewById(R.id.rl_store).performClick();
        assertTrue(shadowOf(tab.activity).getNextStartedActivity().getStringExtra("webview_url")
                .startsWith("https://www.metroguide.example/view/event/"));

        // filter opens the category popup and taps Music, then Concerts. The header then shows the
        // last label chosen and the list narrows to one row.
        tab.filter(R.id.tv_category, R.id.lv_category, "Music", "Concerts");
        Idle.until(() -> tab.list.getAdapter().getCount() == 1);
        assertEquals("Concerts", tab.text(R.id.tv_category));
        assertEquals(Arrays.asList(""), tab.names());
    }

    @Test
    public void calendarMovesMonthsAndPickedDayFilters_regionFilters_tabReturnAndCityChangeReset() throws Exception {
        CalendarAdapter.selectDay = null; // a day another test in this JVM may have picked
        Tabs tab = new Tabs("1", R.id.itv_events, EventsFragment.class);
        // This unfiltered list is the baseline that the later tab switch must restore exactly.
        List<String> all = tab.names();
        assertTrue(all.containsAll(Arrays.asList("Ink and Light Exhibition", "Friday Jazz on the Roof")));

        tab.filter(R.id.tv_region, R.id.lv_region, "Xuhui");
        // The test waits for a known event from another region to drop out rather than for a
        // count, so it does not depend on how many rows Xuhui has.
        Idle.until(() -> !tab.names().contains("Friday Jazz on the Roof"));
        assertEquals("Xuhui", tab.text(R.id.tv_region));
        assertTrue(tab.names().containsAll(Arrays.asList("Ink and Light Exhibition", "Quiz and Blues Wednesdays")));

        tab.view.findViewById(R.id.tv_date).performClick();
        Idle.until(() -> true);
        PopupWindow popup = Tabs.popup();
        ViewGroup calendar = (ViewGroup) popup.getContentView().findViewById(R.id.cv_events);
        // Views are read by position: child 0 of the calendar is the title bar, whose child 1 is
        // the month label and child 2 the next-month button, and child 2 of the calendar is the
        // day grid.
        ViewGroup titleBar = (ViewGroup) calendar.getChildAt(0);
        GridView days = (GridView) calendar.getChildAt(2);
        Calendar month = Calendar.getInstance();
        // An English "MMMM yyyy" format of the current month is used, so the comparison does not
        // depend on the JVM's default locale.
        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        assertEquals(title.format(month.getTime()), ((TextView) titleBar.getChildAt(1)).getText().toString());
        titleBar.getChildAt(2).performClick();
        // The local Calendar moves forward one month along with the popup. For example, a run in
        // December expects January of the next year.
        month.add(Calendar.MONTH, 1);
        assertEquals(title.format(month.getTime()), ((TextView) titleBar.getChildAt(1)).getText().toString());
        Idle.until(() -> true);

        // Position 41 is the last cell of a 42-cell grid. The assertions require that tapping it
        // leaves the popup open and the date header unset.
        days.performItemClick(days.getChildAt(41), 41, 41);
        Idle.until(() -> true);
        assertTrue(popup.isShowing());
        assertEquals("Date", tab.text(R.id.tv_date));

        // Finds the column of day 1 within the first week row. If nothing matches, first stays 0.
        int first = 0;
        for (int i = 0; i < 7; i++) {
            if ("1".equals(((TextView) days.getChildAt(i)).getText().toString())) {
                first = i;
            }
        }
        days.performItemClick(days.getChildAt(first), first, first);
        Idle.until(() -> tab.texts(R.id.tv_month_day).stream().allMatch(d -> d.startsWith("01st")));
        // Calendar.MONTH counts from 0, hence the +1, and nothing is zero padded, so the fourth
        // month gives "-4-1".
        String label = month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-1";
        assertEquals(label, tab.text(R.id.tv_date));
        assertTrue(!popup.isShowing());
        assertTrue(tab.names().contains("Ink and Light Exhibition"));
        String monthName = new SimpleDateFormat("MMM", Locale.ENGLISH).format(month.getTime());
        assertEquals(Collections.nCopies(tab.names().size(), "01st " + monthName), tab.texts(R.id.tv_month_day));

        // Switching to the directory tab and back must clear all three filters and bring back the
        // baseline list.
        tab.activity.findViewById(R.id.itv_directory).performClick();
        Idle.until(() -> true);
        tab.activity.findViewById(R.id.itv_events).performClick();
        Idle.until(() -> tab.names().equals(all));
        assertEquals(Arrays.asList("Category", "Region", "Date"),
                Arrays.asList(tab.text(R.id.tv_category), tab.text(R.id.tv_region), tab.text(R.id.tv_date)));
        assertEquals(all, tab.names());

        tab.view.findViewById(R.id.tv_date).performClick();
        Idle.until(() -> true);
        // This reuses the grid and the first index found earlier. changeCity(1) must then drop the
        // picked date and show the other city's events.
        days.performItemClick(days.getChildAt(first), first, first);
        Idle.until(() -> !tab.names().equals(all));
        tab.changeCity(1);
        Idle.until(() -> tab.names().contains("Sanlitun Summer Concert"));
        assertEquals("Date", tab.text(R.id.tv_date));
        assertTrue(!tab.names().contains("Ink and Light Exhibition"));
    }

    @Test
    public void regionPopupTappedBeforeTheFirstReplyFillsWhenItComes() throws Exception {
        final View tab = Tabs.offline(R.id.itv_events, EventsFragment.class);
        assertEquals(0, Tabs.popupList(tab, R.id.tv_region, R.id.lv_region).getAdapter().getCount());
        Tabs.onlinePullDown(tab);
        Idle.until(() -> ((ListView) tab.findViewById(R.id.lv_home)).getAdapter().getCount() > 0);
        assertTrue(Tabs.popupList(tab, R.id.tv_region, R.id.lv_region).getAdapter().getCount() > 0);
    }
}

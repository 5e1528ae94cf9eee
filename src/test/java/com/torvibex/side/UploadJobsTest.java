/*
 * Drives the event and venue upload forms through Robolectric the way a user would, then reads
 * each upload back through DataProvider's search to check what was stored. Before every test,
 * startServer starts ApiStandIn and waits for app init. openFromDrawer then builds MainActivity,
 * waits for its home list, logs alice in and follows the drawer intent into the form. Each pick
 * helper fills one field: it taps the field's row and answers the wheel, popup list, calendar,
 * photo intent or search screen that the row opens. Waits go through Idle.until with a condition,
 * so the tests wait on background replies instead of fixed delays.
 */
package com.torvibex.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.base.calendar.Day;
import com.torvibex.base.ui.pickerview.lib.WheelView;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.StoreInfo;
import com.torvibex.datacenter.DataProvider;
import com.torvibex.search.SearchResult;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Uploading an event and a venue, and the venue search the event form opens, as the logged-in
 * user alice does them from MainActivity's drawer, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    /**
     * Runs before every test, so each test has ApiStandIn serving and app init finished before any
     * screen is built; openFromDrawer and login rely on both.
     */
    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    /** Logs alice in as LoginActivity does. */
    private static void login() {
        // The first element of the reply must be "1" before the in-memory logged-in flag is set,
        // so a failed login stops the test here rather than at a later screen.
        assertEquals("1", DataProvider.getInstance().userLogin(RuntimeEnvironment.getApplication(), "alice", "alice123", true).get(0));
        MyConfig.setLogined(true);
    }

    /** Opens a drawer entry of MainActivity once its home (and the city list it caches) is in. */
    private static <T extends Activity> T openFromDrawer(int entry, Class<T> screen) throws Exception {
        // setup() carries the activity through create, start and resume, so the home list begins
        // loading here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(R.id.lv_home);
        // The home adapter must hold more rows than its headers, meaning at least one real row.
        // Login follows, and only then the tap, so the drawer entry sees alice as logged in.
        Idle.until(() -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
        login();
        main.findViewById(entry).performClick();
        // The click only records the started intent. The form is built from that intent by hand so
        // that it gets the same extras MainActivity put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Collects, depth first, every view of the given type under v, v included, appends them to out
     * and returns out; a view that is not a ViewGroup only tests itself. Reusing one list across
     * calls accumulates results, which pickWheel tolerates because it only looks at emptiness and
     * the first entry.
     */
    private static <V> List<V> views(View v, Class<V> type, List<V> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /** Taps a category row until its wheel opens (after the upload-item reply), turns it to item, taps OK. */
    private static void pickWheel(Activity a, final int row, int item) throws Exception {
        final View decor = a.getWindow().getDecorView();
        final List<WheelView> wheels = new ArrayList<WheelView>();
        // The doc comment says the wheel needs the upload-item reply, so the row is clicked again
        // on every retry until some WheelView shows up in the decor.
        Idle.until(() -> {
            decor.findViewById(row).performClick();
            return !views(decor, WheelView.class, wheels).isEmpty();
        });
        wheels.get(0).setCurrentItem(item);
        View panel = wheels.get(0);
        // Walks up from the wheel to the nearest ancestor that contains the OK button, so the
        // button tapped belongs to this wheel's panel.
        while (panel.findViewById(R.id.btnSubmit) == null) {
            panel = (View) panel.getParent();
        }
        panel.findViewById(R.id.btnSubmit).performClick();
        // Waits until no WheelView is left, so the next pickWheel call cannot find this closed
        // panel's wheel first.
        Idle.until(() -> views(decor, WheelView.class, new ArrayList<WheelView>()).isEmpty());
    }

    /**
     * Clicks the row, passes through Idle with a condition that holds at once, then takes the
     * latest popup Robolectric tracked and returns the view with the given id from its content.
     */
    private static View popup(View row, int id) throws Exception {
        row.performClick();
        Idle.until(() -> true);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /**
     * Clicks the popup list item with a null view, using the position as both the position and the
     * id.
     */
    private static void pickListItem(View row, int position) throws Exception {
        ListView lv = (ListView) popup(row, R.id.lv);
        lv.performItemClick(null, position, position);
    }

    /** Opens the calendar of a date row, goes monthsOn months on, taps the day. */
    private static void pickDay(View row, int monthsOn, int dayOfMonth) throws Exception {
        // Each TextView reading "Next" is clicked monthsOn times; any other TextView fails the
        // text check at once. Then every grid cell whose Day matches dayOfMonth is tapped,
        // skipping null cells. Example: pickDay(row, 1, 20) moves one month on and taps the 20th.
        View calendar = popup(row, R.id.cv_popup);
        for (TextView t : views(calendar, TextView.class, new ArrayList<TextView>())) {
            for (int i = 0; "Next".equals(t.getText().toString()) && i < monthsOn; i++) {
                t.performClick();
            }
        }
        GridView grid = views(calendar, GridView.class, new ArrayList<GridView>()).get(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Day day = (Day) grid.getAdapter().getItem(i);
            if (day != null && day.getDay() == dayOfMonth) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks a photo through ACTION_GET_CONTENT: a PNG file the test makes. */
    private static void pickPhoto(Activity a) throws Exception {
        // A real 8x8 RGB PNG is written so that the form has an image file to load from the
        // returned file URI. The final assert checks that the form's image view got a drawable.
        File png = File.createTempFile("upload", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        a.findViewById(R.id.bn_select_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Robolectric hands the pick result straight to the activity, as the system would after
        // the chooser returns.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_photo)).getDrawable());
    }

    /** Opens the venue search from the event form and searches a keyword; the search screen. */
    private static SearchVenueActivity searchVenue(UpdateEventActivity event, String keyword) throws Exception {
        // The search screen is built from the intent the event form started; pickVenue later feeds
        // its result back to the form.
        event.findViewById(R.id.bn_select_venue).performClick();
        SearchVenueActivity search = Robolectric.buildActivity(SearchVenueActivity.class,
                shadowOf(event).getNextStartedActivity()).setup().get();
        final ListView lv = (ListView) search.findViewById(R.id.lv_search);
        type(search, R.id.et_search, keyword);
        search.findViewById(R.id.iv_search).performClick();
        // Waits for at least one result row, so searchVenue only suits keywords that match
        // something.
        Idle.until(() -> lv.getAdapter().getCount() > 0);
        return search;
    }

    /** Taps a result row; the event form gets the search screen's result back. */
    private static void pickVenue(UpdateEventActivity event, SearchVenueActivity search, int row) {
        ListView lv = (ListView) search.findViewById(R.id.lv_search);
        // The row view is made through the adapter, so the click listener gets a real view. The
        // search screen is expected to set its result and finish on this click. receiveResult
        // matches the reply to the request by the intent the form used to start the search.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        assertTrue(search.isFinishing());
        shadowOf(event).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Calls DataProvider's search with 1, the category and the keyword, and takes the SearchResult
     * at index 2 of the reply. The tests use category 3 for events, read through getStoreList, and
     * category 2 for venues, read through getArticleList.
     */
    private static SearchResult search(int category, String keyword) {
        return (SearchResult) DataProvider.getInstance().getSearch(RuntimeEnvironment.getApplication(), 1, category, keyword).get(2);
    }

    @Test
    public void uploadWeeklyEventWithVenueAndPhoto() throws Exception {
        // The your-name field comes prefilled with the logged-in user.
        final UpdateEventActivity event = openFromDrawer(R.id.ll_upload_event, UpdateEventActivity.class);
        assertEquals("alice", text(event, R.id.et_your_name));
        // A nanoTime suffix (0 to 99999) makes the subject differ between runs, so the search at
        // the end can find this upload by name.
        String subject = "Jazz Week " + System.nanoTime() % 100000;
        type(event, R.id.et_name, subject);
        pickVenue(event, searchVenue(event, "rooftop"), 0);
        assertEquals("Lantern Rooftop Bar", text(event, R.id.tv_venue));
        // The category 2 row must be visible before it can be picked, and it is checked only after
        // category 1 is chosen, so these picks run in this order.
        pickWheel(event, R.id.ll_category1, 0);
        assertEquals(View.VISIBLE, event.findViewById(R.id.ll_category2).getVisibility());
        pickWheel(event, R.id.ll_category2, 1);
        assertEquals("Music", text(event, R.id.et_category1));
        assertEquals("Clubbing", text(event, R.id.et_category2));
        pickListItem(event.findViewById(R.id.ll_city), 0);
        assertEquals("Shanghai", text(event, R.id.et_city));
        pickListItem(event.findViewById(R.id.ll_which_day), 2);
        assertEquals("Every Week", text(event, R.id.et_which_day));

        // The end day is first set to the 3rd of this month, before the start on the 20th of next
        // month, which draws the end-before-start toast. It is then reset to the 3rd two months
        // on, which falls after the start.
        pickDay(event.findViewById(R.id.ll_start_day), 1, 20);
        pickDay(event.findViewById(R.id.ll_end_day), 0, 3);
        event.findViewById(R.id.bn_submit).performClick();
        assertEquals("The end time of event should be later than the start time !", ShadowToast.getTextOfLatestToast());
        pickDay(event.findViewById(R.id.ll_end_day), 2, 3);
        ListView days = (ListView) popup(event.findViewById(R.id.ll_run_day), R.id.lv);
        // Ticks the checkboxes in weekday rows 1 and 3; their labels joined with a comma make up
        // the run-day text asserted below.
        for (int weekday : new int[] {1, 3}) {
            days.getAdapter().getView(weekday, null, days).findViewById(R.id.cb_title).performClick();
        }
        Idle.until(() -> true);
        assertEquals("Mondays,Wednesdays", text(event, R.id.et_run_day));
        type(event, R.id.et_description, "Live jazz twice a week");
        type(event, R.id.et_website, "jazz.example.com");
        pickPhoto(event);

        // Submits only after the photo is picked; the form finishing marks the end of the upload.
        event.findViewById(R.id.bn_submit).performClick();
        Idle.until(() -> event.isFinishing());
        assertEquals("Successful operation", ShadowToast.getTextOfLatestToast());
        // Reads the upload back by its unique subject through the events search, then checks the
        // stored category id and that the cover path lies under the photo path.
        StoreInfo stored = search(3, subject).getStoreList().get(0);
        assertEquals(subject, stored.getSubject());
        assertEquals("312", stored.getCid());
        assertTrue(stored.getCoverpic(), stored.getCoverpic().contains("/img/photo/"));
    }

    @Test
    public void uploadVenueWithRegionAndPhoto() throws Exception {
        final UpdateVenueActivity venue = openFromDrawer(R.id.ll_upload_venue, UpdateVenueActivity.class);
        String name = "Noodle Bar " + System.nanoTime() % 100000;
        type(venue, R.id.et_en_name, name);
        // Submitting with only the English name draws the Chinese-name validation toast.
        venue.findViewById(R.id.bn_submit).performClick();
        assertEquals("Chinese name can not be empty", ShadowToast.getTextOfLatestToast());
        type(venue, R.id.et_ch_name, "面馆");
        type(venue, R.id.et_address, "1 Nanjing Road");
        type(venue, R.id.et_ch_adress, "南京路1号");
        pickWheel(venue, R.id.ll_category1, 0);
        pickWheel(venue, R.id.ll_category2, 1);
        // The venue form shows a third category row after the second pick, unlike the event form
        // with its two.
        assertEquals(View.VISIBLE, venue.findViewById(R.id.ll_category3).getVisibility());
        pickWheel(venue, R.id.ll_category3, 0);
        assertEquals("Italian", text(venue, R.id.et_category3));
        // The region popup has three rows. The view of row 1 is clicked directly rather than
        // through the list, and its label is asserted afterwards.
        ListView regions = (ListView) popup(venue.findViewById(R.id.ll_city), R.id.lv);
        assertEquals(3, regions.getAdapter().getCount());
        regions.getAdapter().getView(1, null, regions).performClick();
        Idle.until(() -> true);
        assertEquals("Xuhui", text(venue, R.id.et_city));
        type(venue, R.id.et_listing_phone, "021-5555-0101");
        pickDay(venue.findViewById(R.id.ll_hours), 0, 15);
        type(venue, R.id.et_email, "noodles@example.com");
        type(venue, R.id.et_description, "Hand-pulled noodles");
        // the position the map screen stored from the last fix
        MySharedPreferences.getInstance().setMyLatitude(venue, 31.2243);
        MySharedPreferences.getInstance().setMyLongitude(venue, 121.4768);
        pickPhoto(venue);

        venue.findViewById(R.id.bn_submit).performClick();
        Idle.until(() -> venue.isFinishing());
        assertEquals("Successful operation", ShadowToast.getTextOfLatestToast());
        // The stored venue must carry the region id, the category id, the latitude set above to
        // within 1e-6, and hours ending in "-15", the day picked from the hours calendar.
        ArticleInfo stored = search(2, name).getArticleList().get(0);
        assertEquals("12", stored.getRegion());
        assertEquals("2121", stored.getCid());
        assertEquals(31.2243, stored.getMaplat(), 1e-6);
        assertTrue(stored.getHours().endsWith("-15"));
        assertTrue(stored.getCoverpic(), stored.getCoverpic().contains("/img/photo/"));
    }

    @Test
    public void searchVenueByKeywordAndPickIt() throws Exception {
        UpdateEventActivity event = openFromDrawer(R.id.ll_upload_event, UpdateEventActivity.class);
        final SearchVenueActivity search = searchVenue(event, "river");
        final ListView lv = (ListView) search.findViewById(R.id.lv_search);
        // "river" yields two rows in the asserted order; row 1 is picked at the end of the test.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Bistro Lumiere", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_title)).getText());

        // A keyword of only spaces draws the asserted toast, which is read right after the click
        // without any wait.
        type(search, R.id.et_search, "  ");
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_search, "zeppelin");
        search.findViewById(R.id.iv_search).performClick();
        // A keyword with no match hides the result list rather than showing an empty one.
        Idle.until(() -> lv.getVisibility() == View.GONE);
        assertEquals(View.GONE, lv.getVisibility());

        type(search, R.id.et_search, "river");
        search.findViewById(R.id.iv_search).performClick();
        // Waiting for VISIBLE confirms the list is back before row 1 is picked from it.
        Idle.until(() -> lv.getVisibility() == View.VISIBLE);
        pickVenue(event, search, 1);
        assertEquals("Riverside Mall", text(event, R.id.tv_venue));
    }

    /** Each refusal of the stand-in is toasted and, with a photo picked, the form is left usable. */
    @Test
    public void submitRefusalsToastAndCloseTheDialog() throws Exception {
        // Logs in without MainActivity and builds the form with no drawer intent.
        login();
        UpdateEventActivity event = Robolectric.buildActivity(UpdateEventActivity.class).setup().get();
        pickPhoto(event);
        type(event, R.id.et_name, "Open Mic " + System.nanoTime() % 100000);
        pickDay(event.findViewById(R.id.ll_start_day), 1, 20);
        // Fields are added one step at a time so each submit meets the next refusal: first no end
        // day, then an end day (the 10th of this month) before the start (the 20th of next month).
        assertRefused(event, "No end date set");
        pickDay(event.findViewById(R.id.ll_end_day), 0, 10);
        assertRefused(event, "End date is less than the start date");
        // Unlike the random names, this fixed name is expected to be refused as content already
        // added.
        type(event, R.id.et_name, "Friday Jazz on the Roof");
        pickListItem(event.findViewById(R.id.ll_which_day), 0);
        assertRefused(event, "Content has been added");

        UpdateVenueActivity venue = Robolectric.buildActivity(UpdateVenueActivity.class).setup().get();
        pickPhoto(venue);
        type(venue, R.id.et_en_name, "Jade Dumpling House");
        type(venue, R.id.et_ch_name, "玉饺子馆");
        type(venue, R.id.et_address, "2 Jing'an Road");
        type(venue, R.id.et_ch_adress, "静安路2号");
        // The venue refusal is reached with only the photo and the four name and address fields
        // filled in.
        assertRefused(venue, "Data already exists");
    }

    private static void assertRefused(Activity form, String toast) throws Exception {
        // Resets the toast record so the wait ends only on this submit's toast. The form must then
        // have a closed dialog and still be open, so it can be corrected and submitted again.
        ShadowToast.reset();
        form.findViewById(R.id.bn_submit).performClick();
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }
}

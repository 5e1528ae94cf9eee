/*
 * The tests drive the drawer screens end to end. Each builds MainActivity or a screen directly,
 * clicks through by popping the intent a click started, builds that activity, and waits for
 * asynchronous loads before reading rows. Rows are read as fresh views from the adapter, so
 * assertions see its current data, not laid-out children. Signed-in screens are reached after a
 * real login. Download tests take over AsyncTask execution through ShadowPausedAsyncTask to count,
 * delay or reorder background work. started, page and lastDialogScreen check where a click led and
 * which screen showed the progress dialog.
 */
package com.torvibex.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.MyApplicationTest;
import com.torvibex.R;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.base.ui.pickerview.lib.WheelView;
import com.torvibex.home.gallery.PhotoWallActivity;
import com.torvibex.user.LoginActivity;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The drawer's lists (favourites, comments, reviews, issues), settings and contact us, run from
 * MainActivity against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SideListsJobsTest {

    @Before
    public void startServer() throws Exception {
        // Every test starts with ApiStandIn running and the app initialised, since main() and each
        // list screen load from it.
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    /** MainActivity with its home loaded, which caches the root categories of the tab strips. */
    private static MainActivity main() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(R.id.lv_home);
        // Header views count toward getCount, so home counts as loaded only once it has more rows
        // than headers.
        Idle.until(() -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
        return main;
    }

    /** Logs alice in on the login screen, then opens a drawer entry of MainActivity. */
    private static <T extends Activity> T openAsAlice(int drawerId, Class<T> screen) throws Exception {
        MainActivity main = main();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.bn_login).performClick();
        // A successful login finishes the login screen; waiting for that means the drawer screen
        // opened next loads as a signed-in user.
        Idle.until(login::isFinishing);
        assertTrue(login.isFinishing());
        return open(main, drawerId, screen);
    }

    /** Clicks a view of one screen and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent from the queue, so each open or started call
        // sees the next launch in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class first makes a click that started the wrong screen fail here, not
        // later while building it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The page a screen opened (the app's own pages show in its web view). */
    private static String page(Activity from) {
        // Only launches of MyWebViewActivity pass; the address travels in the webview_url extra.
        return started(from, MyWebViewActivity.class).getStringExtra("webview_url");
    }

    /** The screen whose progress dialog showed last. */
    private static Context lastDialogScreen() {
        // A dialog's context is a wrapper; its base context is the activity that showed the
        // dialog.
        return ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row on every call, so each
        // read reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitRows(final ListView list, final int count) throws Exception {
        // Asserting after the wait reports the actual row count should the wait end without
        // reaching it.
        Idle.until(() -> list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
    }

    private static void tab(RecyclerView tabs, int position) {
        // findViewHolderForAdapterPosition gives null for a tab that is not laid out, so only tabs
        // on screen can be tapped this way.
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks a line of the category popup under tv_category; the label it then shows. */
    private static String popup(Activity screen, int lineId) {
        screen.findViewById(R.id.tv_category).performClick();
        // The popup is found as the application's latest PopupWindow, and the chosen label is read
        // back from the screen's decor view.
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(lineId).performClick();
        return text(screen.getWindow().getDecorView(), R.id.tv_category);
    }

    /** Taps a list's first row; the page it opened. */
    private static String tapFirst(Activity screen, ListView list) {
        // The list's item click is fired for position 0 with a freshly bound row and id 0.
        list.performItemClick(row(list, 0), 0, 0);
        return page(screen);
    }

    /** A finger drags the pull view by dy (down > 0, up < 0) and lets go. */
    private static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at y 300 and moves half then all of dy: for dy -600 the y values are
        // 300, 0, -300, -300.
        int[] ys = {300, 300 + dy / 2, 300 + dy, 300 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // All four events share down time t, 10 ms apart at x 100, so the view sees one
            // continuous drag.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void favouritesByTabAndPopup_galleryOpensPhotoWall_otherOpensPage() throws Exception {
        MyFavouritesActivity fav = openAsAlice(R.id.ll_myfavorite, MyFavouritesActivity.class);
        ListView list = (ListView) fav.findViewById(R.id.lv_favourites);
        RecyclerView tabs = (RecyclerView) fav.findViewById(R.id.recyclerview_horizontal);
        waitRows(list, 1);
        assertEquals(7, tabs.getAdapter().getItemCount());
        assertEquals("New Metro Line Opens", text(row(list, 0), R.id.tv_title));
        assertEquals("Added 2024-05-04", text(row(list, 0), R.id.tv_favourite_time));

        // Tab 3 reloads the list with galleries; the wait ends when the first row carries a
        // gallery title.
        tab(tabs, 3);
        Idle.until(() -> "Spring in the Old Town".equals(text(row(list, 0), R.id.tv_gallery_title)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_gallery).getVisibility());
        list.performItemClick(row(list, 0), 0, 0);
        // A gallery row opens PhotoWallActivity, not a web page, with id and channel as string
        // extras.
        Intent wall = started(fav, PhotoWallActivity.class);
        assertEquals("4001", wall.getStringExtra("id"));
        assertEquals("4", wall.getStringExtra("channel"));

        tab(tabs, 1);
        Idle.until(() -> "Jade Dumpling House".equals(text(row(list, 0), R.id.tv_title)));
        // After tab 1 loads the directory favourites, picking Directory in the popup keeps that
        // category before the first row is tapped.
        assertEquals("Directory", popup(fav, R.id.tv_directory));
        assertEquals("https://www.metroguide.example/view/venue/1001", tapFirst(fav, list));
    }

    @Test
    public void favouritesPopupPickReloadsForThatCategory() throws Exception {
        MyFavouritesActivity fav = openAsAlice(R.id.ll_myfavorite, MyFavouritesActivity.class);
        ListView list = (ListView) fav.findViewById(R.id.lv_favourites);
        waitRows(list, 1);
        // Picking a popup line reloads the list: Galleries switches rows to the gallery layout,
        // and All brings back all three favourites.
        assertEquals("Galleries", popup(fav, R.id.tv_galleries));
        Idle.until(() -> "Spring in the Old Town".equals(text(row(list, 0), R.id.tv_gallery_title)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_gallery).getVisibility());
        assertEquals("All", popup(fav, R.id.tv_all));
        waitRows(list, 3);
    }

    @Test
    public void commentsByCategory_rowOpensItsPage() throws Exception {
        MyCommentsActivity comments = openAsAlice(R.id.ll_my_comment, MyCommentsActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.lv_comments);
        RecyclerView tabs = (RecyclerView) comments.findViewById(R.id.recyclerview_horizontal);
        waitRows(list, 1);
        assertEquals(6, tabs.getAdapter().getItemCount());
        assertEquals("Finally a faster way to the airport.", text(row(list, 0), R.id.tv_subtitle));

        // Each tab switch reloads, and waitRows checks the new category's count before its rows
        // are read.
        tab(tabs, 1);
        waitRows(list, 2);
        assertEquals("Lantern Rooftop Bar", text(row(list, 0), R.id.tv_title));
        // The saved time is shown with an Added prefix in the same view the favourites use.
        assertEquals("Added 2024-04-28", text(row(list, 0), R.id.tv_favourite_time));

        tab(tabs, 2);
        waitRows(list, 1);
        assertEquals("Friday Jazz on the Roof", text(row(list, 0), R.id.tv_title));
        assertEquals("Events", popup(comments, R.id.tv_events));
        assertEquals("https://www.metroguide.example/view/event/2001", tapFirst(comments, list));
    }

    @Test
    public void commentsPopupPickReloadsForThatCategory() throws Exception {
        MyCommentsActivity comments = openAsAlice(R.id.ll_my_comment, MyCommentsActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.lv_comments);
        waitRows(list, 1);
        assertEquals("Directory", popup(comments, R.id.tv_directory));
        waitRows(list, 2);
        assertEquals("Lantern Rooftop Bar", text(row(list, 0), R.id.tv_title));
        assertEquals("All", popup(comments, R.id.tv_all));
        waitRows(list, 4);
    }

    @Test
    public void reviewsShowScoreAsStars_rowOpensVenuePage() throws Exception {
        MyReviewActivity reviews = openAsAlice(R.id.ll_myreview, MyReviewActivity.class);
        ListView list = (ListView) reviews.findViewById(R.id.lv_review);
        waitRows(list, 2);
        assertSame(reviews, lastDialogScreen());
        // XLHRatingBar keeps its star count in the private field mCountSelected, read by
        // reflection to compare with each review's score.
        Field stars = Class.forName("com.torvibex.base.ui.XLHRatingBar").getDeclaredField("mCountSelected");
        stars.setAccessible(true);
        View first = row(list, 0);
        assertEquals("Lantern Rooftop Bar", text(first, R.id.tv_name));
        assertEquals("Great view, pricey drinks.", text(first, R.id.tv_subtitle));
        assertEquals(3, stars.get(first.findViewById(R.id.ratingBar)));
        assertEquals(4, stars.get(row(list, 1).findViewById(R.id.ratingBar)));

        // The click goes to ll_review inside the row, not through the list's item click.
        first.findViewById(R.id.ll_review).performClick();
        assertEquals("https://www.metroguide.example/view/venue/1003", page(reviews));
        // Pulling up after the two reviews asks for more and must end with the no-more toast.
        pull(reviews.findViewById(R.id.refreshable_view), -600);
        assertEquals(reviews.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void issueDownloadsThenOpensAsPdf_readOnlineOpensPage() throws Exception {
        // Mounted external storage lets the downloaded PDF be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownIssueActivity issues = open(main(), R.id.ll_download_issue, DownIssueActivity.class);
        ListView list = (ListView) issues.findViewById(R.id.lv_review);
        waitRows(list, 3);
        assertSame(issues, lastDialogScreen());
        // The same row view is kept throughout: its button label changes in place when the
        // download ends, and the next click on it opens the PDF.
        final View row = row(list, 0);
        assertEquals("Spring Dining", text(row, R.id.tv_title));
        assertEquals("MARCH 2016", text(row, R.id.tv_time));
        assertEquals("Free Download!", text(row, R.id.bn_down));

        row.findViewById(R.id.bn_down).performClick();
        Idle.until(() -> "Open PDF".equals(text(row, R.id.bn_down)));
        row.findViewById(R.id.bn_down).performClick();
        Intent pdf = started(issues, MyPDFViewActivity.class);
        MyPDFViewActivity viewer = Robolectric.buildActivity(MyPDFViewActivity.class, pdf).setup().get();
        assertEquals("Spring Dining", text(viewer.getWindow().getDecorView(), R.id.tv_title));
        // The downloaded issue has one page, shown in the page count label.
        assertEquals("1 pages", text(viewer.getWindow().getDecorView(), R.id.tv_page_count));

        // Read online opens the issue's page without any download.
        row.findViewById(R.id.bn_online).performClick();
        assertEquals("https://www.metroguide.example/view/issue/5003", page(issues));
    }

    @Test
    public void settingsVersionClearCacheShareAndContact() throws Exception {
        MainActivity main = main();
        final SettingsActivity settings = open(main, R.id.ll_setting, SettingsActivity.class);
        assertEquals("v 1.0.3", text(settings.getWindow().getDecorView(), R.id.tv_v));

        settings.findViewById(R.id.tv_clear_cache).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(CacheSqliteHelper.getInstance(settings).getCacheData("rootcatinfo"));
        settings.findViewById(R.id.tv_clear_cache).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button clears the cache; the test waits for the key to be gone before
        // asserting.
        Idle.until(() -> CacheSqliteHelper.getInstance(settings).getCacheData("rootcatinfo") == null);
        assertNull(CacheSqliteHelper.getInstance(settings).getCacheData("rootcatinfo"));

        // A mail activity answering ACTION_SENDTO with mailto is registered so the share screen
        // finds an app to send the email to.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        MyShareActivity share = open(settings, R.id.ll_share, MyShareActivity.class);
        share.findViewById(R.id.email).performClick();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        Intent mailed = shadowOf(share).getNextStartedActivity();
        // The text sent by email is the app's share address.
        assertEquals("http://www.app-share.example/app/", mailed.getStringExtra(Intent.EXTRA_TEXT));

        // Back on settings, the contact entry must start ContactUsActivity; only the launch is
        // checked.
        settings.findViewById(R.id.ll_contact).performClick();
        started(settings, ContactUsActivity.class);
    }

    @Test
    public void contactUsChecksFieldsPicksDepartmentAndSubmits() throws Exception {
        final ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((EditText) contact.findViewById(R.id.et_username)).setText("Erin Example");
        ((EditText) contact.findViewById(R.id.et_message)).setText("Please list our gallery.");
        // Submitting with the email field still empty stops at the email check and shows its
        // toast.
        contact.findViewById(R.id.bn_login).performClick();
        assertEquals(contact.getString(R.string.email_can_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) contact.findViewById(R.id.et_email)).setText("erin@example.com");
        // The department picker shows in the activity's window, so its wheel and submit button are
        // found through the decor view.
        contact.findViewById(R.id.iv_department).performClick();
        View decor = contact.getWindow().getDecorView();
        ((WheelView) decor.findViewById(R.id.options)).setCurrentItem(3);
        decor.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Events", ((EditText) contact.findViewById(R.id.et_department)).getText().toString());

        contact.findViewById(R.id.bn_login).performClick();
        // A successful submission finishes the screen; then the toast text and the screen owning
        // the progress dialog are checked.
        Idle.until(contact::isFinishing);
        assertEquals("Successful operation", ShadowToast.getTextOfLatestToast());
        assertSame(contact, lastDialogScreen());
    }

    /** Pages of ten: pulling up adds the next page, past the last one says so, pulling down starts over. */
    @Test
    public void favouritesPageByTenUntilNoMore_pullDownReloadsFirstPage() throws Exception {
        // A new name each run keeps registration from clashing with accounts left by earlier runs;
        // nanoTime modulo 100000000 keeps the suffix to at most eight digits.
        String name = "fan" + System.nanoTime() % 100000000;
        MyApplicationTest.request(4, "username", name, "email", name + "@example.com", "passwd", "secret12");
        MyApplicationTest.request(3, "username", name, "passwd", "secret12", "is_keep_sign", true);
        // Eleven favourites, ids 3001 to 3011, are one more than a page of ten, so the second page
        // brings exactly one row.
        for (int id = 3001; id <= 3011; id++) {
            MyApplicationTest.request(40, "type_id", "1", "target_id", String.valueOf(id));
        }
        MyFavouritesActivity fav = Robolectric.buildActivity(MyFavouritesActivity.class).setup().get();
        ListView list = (ListView) fav.findViewById(R.id.lv_favourites);
        View pullView = fav.findViewById(R.id.refreshable_view);
        waitRows(list, 10);
        ScrollView sv = (ScrollView) fav.findViewById(R.id.sv);
        // Scrolling the outer ScrollView by the list's height reaches its end, where a pull up
        // asks for the next page.
        sv.scrollTo(0, list.getHeight());
        pull(pullView, -600);
        waitRows(list, 11);
        sv.scrollTo(0, list.getHeight());
        // With all eleven rows loaded, a further pull up finds nothing more and shows the no-more
        // toast.
        pull(pullView, -600);
        assertEquals(fav.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
        sv.scrollTo(0, 0);
        // Back at the top, a downward pull reloads from the first page, so the count drops back to
        // ten.
        pull(pullView, 600);
        waitRows(list, 10);
    }

    /** A download that cannot be stored (no external storage) leaves the row ready to download again. */
    @Test
    public void failedDownloadOffersDownloadAgain() throws Exception {
        final AtomicInteger started = new AtomicInteger();
        final AtomicInteger done = new AtomicInteger();
        // Each AsyncTask now runs on its own thread and is counted when started and when finished,
        // so the test can wait until all background work has ended.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            started.incrementAndGet();
            new Thread(() -> {
                task.run();
                done.incrementAndGet();
            }).start();
        });
        // External storage is removed before the screen is built, so the download cannot be
        // stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DownIssueActivity issues = Robolectric.buildActivity(DownIssueActivity.class).setup().get();
        ListView list = (ListView) issues.findViewById(R.id.lv_review);
        waitRows(list, 3);
        final View row = row(list, 1);
        assertEquals("Free Download!", text(row, R.id.bn_down));
        final int before = started.get();
        row.findViewById(R.id.bn_down).performClick();
        // the link request and the download have both run
        Idle.until(() -> started.get() >= before + 2 && done.get() == started.get());
        assertEquals("Free Download!", text(row, R.id.bn_down));

        // With storage mounted again, a second tap on the same row must complete, so the failure
        // left nothing that blocks a retry.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row.findViewById(R.id.bn_down).performClick();
        Idle.until(() -> "Open PDF".equals(text(row, R.id.bn_down)));
        assertEquals("Open PDF", text(row, R.id.bn_down));
    }

    /** A row bound to another issue while its download runs: the PDF is stored under the issue tapped. */
    @Test
    public void rowRecycledDuringADownloadStoresItUnderTheIssueTapped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownIssueActivity issues = Robolectric.buildActivity(DownIssueActivity.class).setup().get();
        ListView list = (ListView) issues.findViewById(R.id.lv_review);
        waitRows(list, 3);
        final List<Runnable> tasks = new ArrayList<Runnable>();
        // Installed only after the list has loaded, this executor queues each AsyncTask without
        // running it, so the test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        File tapped = new File(MyConstant.pdfPath + "5001.pdf"), other = new File(MyConstant.pdfPath + "5003.pdf");
        // Both files are deleted first, so their existence afterwards reflects only this download.
        tapped.delete();
        other.delete();
        // Row 2 is the issue stored as 5001, and row 0 the one stored as 5003.
        View row = row(list, 2);
        row.findViewById(R.id.bn_down).performClick();
        Idle.until(() -> !tasks.isEmpty());
        tasks.remove(0).run(); // the link request
        Idle.until(() -> !tasks.isEmpty());
        // Rebinding the same row view to position 0 imitates recycling while the download is still
        // queued.
        list.getAdapter().getView(0, row, list);
        tasks.remove(0).run(); // the download, while the row shows issue 5003
        Idle.until(() -> true);
        // The PDF is named after the issue tapped. The row, now showing an issue not downloaded,
        // still offers a download.
        assertTrue(tapped.exists());
        assertFalse(other.exists());
        assertEquals("Free Download!", text(row, R.id.bn_down));
    }
}

/*
 * Static helpers for tests of screens that Home and Guide open. start() must run first; it brings
 * up ApiStandIn, waits for app start-up and optionally saves a city. homeRow() and firstPage()
 * then wait for list rows before acting. layout() fixes the window's size so that pullUpAtEnd's
 * selection and pull land on real positions. pull() sends a synthetic drag gesture, which Tabs
 * also uses. texts() and first() walk a view tree depth-first, parent before children.
 */
package com.torvibex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.util.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does and sees, for the screens Home and Guide open: a Home row tapped, a list paged
 * by pulling up at its end, the texts under a view and the first view of a kind.
 */
public class Views {

    /** The API stand-in up, the app's start answered, and the city chosen (when one is given). */
    public static void start(String cityId) throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        if (cityId != null) {
            MySharedPreferences.getInstance().setCityId(RuntimeEnvironment.getApplication(), cityId);
        }
    }

    /** MainActivity started, its Home list loaded, and the row at index tapped: the screen it opens. */
    public static Intent homeRow(int index) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(R.id.lv_home);
        // Header rows count in the adapter, so the wait needs at least one row beyond them. The
        // click offsets index by the header count, so index 0 is the first data row.
        Idle.until(() -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
        shadowOf(home).performItemClick(home.getHeaderViewsCount() + index);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screen measured and laid out on a 480 x 800 window, as a frame would. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 800 size on the window's root view before the layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The screen's list (lv_home), once its first page has come. */
    public static ListView firstPage(Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.lv_home);
        Idle.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list scrolled to its last row and pulled up there; returns once it shows rows rows. */
    public static void pullUpAtEnd(Activity activity, final ListView list, final int rows) throws Exception {
        layout(activity);
        // Laid out once so the list has a height to select the last row in, and again so the new
        // selection's position is in place before the pull.
        list.setSelection(list.getAdapter().getCount() - 1);
        layout(activity);
        // A negative dy moves the finger up, the gesture that asks for the next page.
        pull(activity.findViewById(R.id.refreshable_view), -400);
        Idle.until(() -> list.getAdapter().getCount() == rows);
    }

    /** A finger dragged dy pixels (down when positive) and let go. */
    public static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre and first moves 40 pixels in dy's direction. For
        // example, with height 800 and dy -400: 400, 360, then -40, lifted at -40. Events are 20
        // ms apart, and each is recycled once dispatched.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = Math.signum(dy) * 40;
        float[] ys = {y, y + step, y + step + dy, y + step + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Collects the text of every TextView, including its subclasses, in depth-first order. Any
     * other view that is not a ViewGroup adds nothing.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Checks the view itself before its children and returns the first match in preorder. Returns
     * null when nothing in the tree is of that kind.
     */
    public static <T extends View> T first(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

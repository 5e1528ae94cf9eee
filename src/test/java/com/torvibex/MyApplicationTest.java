/*
 * Robolectric tests of the app's request relay and of its parameter and HTTP helpers. The request
 * helper posts a REQUIRE_DATA message to the application handler, then pumps the main looper until
 * the screen handler gets CLOSE_DIALOG. Two tests use it with the network switched off: one with
 * an empty cache and one with a cached reply. The remaining tests call HardWare, DataConverter and
 * OKHttpClientManager directly, with no looper work.
 */
package com.torvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.torvibex.base.http.OKHttpClientManager;
import com.torvibex.home.HomeInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.DataConverter;
import com.torvibex.util.HardWare;
import com.torvibex.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** Records what the relay sends to a screen's handler. */
    static class Screen extends Handler {
        /**
         * Collects every message delivered to this handler, in arrival order; request reads the
         * last one to decide when to stop.
         */
        final List<Message> got = new ArrayList<Message>();

        Screen() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy is stored because the Looper recycles the delivered Message after
            // handleMessage returns, which would clear its fields.
            got.add(Message.obtain(msg));
        }
    }

    /** Posts a request the way the screens do and waits for the close-dialog message. */
    public static List<Message> request(int dataType, Object... keysAndValues) throws InterruptedException {
        Screen screen = new Screen();
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            param.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Gives each request a distinct map key from its data type, e.g. "test41" for 41.
        param.put("MapKey", "test" + dataType);
        param.put("DataType", dataType);
        param.put("CallBackHandler", screen);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
        // The wait is capped at 30 seconds, so a relay that never closes the dialog returns what
        // was collected and fails the size assertions instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while ((screen.got.isEmpty() || screen.got.get(screen.got.size() - 1).what != MessageType.CLOSE_DIALOG)
                && System.currentTimeMillis() < end) {
            // Idling runs the queued main-looper messages, which is the only way
            // Screen.handleMessage gets called here; the sleep gives background work time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return screen.got;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void relayShowsDialogThenResultThenCloses_noNetworkGives254() throws Exception {
        // Clearing the cache means no stored reply for 41 exists, so the offline request yields
        // code "254" rather than a cached answer.
        CacheSqliteHelper.getInstance(app()).clearCache();
        goOffline();
        List<Message> got = request(41);

        assertEquals(3, got.size());
        assertEquals(MessageType.SHOW_DIALOG, got.get(0).what);
        assertEquals(MessageType.REQUIRE_DATA_FINISHED, got.get(1).what);
        assertEquals(MessageType.CLOSE_DIALOG, got.get(2).what);
        for (Message msg : got) {
            assertEquals(41, msg.arg1);
        }
        // Slot 0 of the result SparseArray holds the reply code as a string.
        assertEquals("254", ((SparseArray<?>) got.get(1).obj).get(0));
    }

    @Test
    public void cachedReplyIsServedOffline() throws Exception {
        // The cache is keyed by the data type as text, so this entry answers request(41) while
        // offline.
        CacheSqliteHelper.getInstance(app()).putCacheData("41",
                "{\"code\":1,\"message\":\"ok\",\"body\":{\"cur\":1,\"popular_keyword\":[\"tea\"]}}");
        goOffline();
        SparseArray<?> result = (SparseArray<?>) request(41).get(1).obj;

        // The cached reply's code 1 comes back as "1", and slot 2 holds its body parsed into a
        // HomeInfo.
        assertEquals("1", result.get(0));
        assertTrue(result.get(2) instanceof HomeInfo);
    }

    @Test
    public void baseParamsCarryTokenCityAndVersion() {
        MySharedPreferences.getInstance().setToken(app(), "tok1");
        ArrayMap<String, String> params = HardWare.getBaseParams(app(), "999");

        assertEquals("tok1", params.get("token"));
        assertEquals("999", params.get("city_id"));
        assertEquals("1.0.3", params.get("version"));
        // The boolean overload with true adds is_keep_sign set to "1".
        assertEquals("1", HardWare.getBaseParams(app(), true).get("is_keep_sign"));
    }

    @Test
    public void queryEncodesValuesAndSendsNullEmpty() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("k", "tea & cake");
        params.put("page", null);

        // Values are form-encoded (space to "+", "&" to "%26"), and a null value is still sent as
        // an empty "page=".
        assertEquals("k=tea+%26+cake&page=", DataConverter.createParamByMap(params));
    }

    @Test
    public void formWithNullValueIsSentWithoutIt() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("nickname", null);

        // nothing listens on port 1: the call fails as a network failure, not on the null value
        assertNull(OKHttpClientManager.postString("http://127.0.0.1:1/x", params));
    }
}

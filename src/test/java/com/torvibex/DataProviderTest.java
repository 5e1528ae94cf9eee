/*
 * Robolectric tests that send numbered request types through MyApplicationTest.request and check
 * the SparseArray each reply carries. In these tests slot 0 holds a status string, "1" on success,
 * and slot 2 holds the parsed bean. Each test first starts the server and waits until the
 * application's startup request has finished. All tests share the server's store, so registrations
 * use time-based names and a later request sees earlier writes.
 */
package com.torvibex;

import static com.torvibex.MyApplicationTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.StoreInfo;
import com.torvibex.bean.UserInfo;
import com.torvibex.home.directory.DirectoryHome;
import com.torvibex.side.FavouritesHome;
import com.torvibex.util.MyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests through the relay and DataProvider, answered by the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        awaitAppInit();
    }

    /**
     * The app-init request of MyApplication's start has answered: its last write is the stored
     * user (null when logged out), after the city and the token. The app has started logged out,
     * as a new process does (MyConfig's flag is static and outlives each test's application).
     */
    public static void awaitAppInit() throws Exception {
        // Polls the "thats" preferences for the userinfo key while Idle.until keeps the main
        // looper running, so the reply can be delivered and stored.
        Idle.until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("thats", Context.MODE_PRIVATE)
                .contains("userinfo"));
        MyConfig.setLogined(false);
    }


    private static SparseArray<?> reply(int dataType, Object... keysAndValues) throws InterruptedException {
        // Reads the obj of element 1 of the result of request, which these tests treat as the
        // reply array.
        return (SparseArray<?>) request(dataType, keysAndValues).get(1).obj;
    }

    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        SparseArray<?> ok = reply(3, "username", "alice", "passwd", "alice123", "is_keep_sign", true);
        assertEquals("1", ok.get(0));
        assertEquals("alice", ((UserInfo) ok.get(2)).getUsername());

        // A wrong password gives a negative status code in slot 0 instead of "1".
        assertEquals("-111", reply(3, "username", "alice", "passwd", "wrong99", "is_keep_sign", true).get(0));
    }

    @Test
    public void profileUpdateHandsBackTheServersRecord() throws Exception {
        // A login first, so the update runs for that user; the username in the reply comes from
        // the server, since the UserInfo sent sets none.
        assertEquals("1", reply(3, "username", "bob", "passwd", "bob12345", "is_keep_sign", true).get(0));
        UserInfo sent = new UserInfo();
        sent.setNickname("Bob");
        sent.setGender("1");
        sent.setCountry("Canada");
        sent.setMobile("13800000002");
        SparseArray<?> saved = reply(5, "userinfo", sent, "has_avatar", false);
        assertEquals("1", saved.get(0));
        assertEquals("bob", ((UserInfo) saved.get(2)).getUsername());
    }

    @Test
    public void registerNewThenDuplicate() throws Exception {
        // nanoTime modulo 10^8 keeps the username and mobile new on each run against the shared
        // store.
        String name = "user" + System.nanoTime() % 100000000;
        SparseArray<?> created = reply(4, "username", name, "email", name + "@example.com",
                "mobile", "139" + System.nanoTime() % 100000000, "passwd", "secret12");
        assertEquals("1", created.get(0));
        assertEquals(name, ((UserInfo) created.get(2)).getUsername());

        // Only the username repeats, with a new email and mobile, and the server answers with a
        // negative status code.
        assertEquals("-103", reply(4, "username", name, "email", "other" + name + "@example.com",
                "mobile", "13711112222", "passwd", "secret12").get(0));
    }

    @Test
    public void directoryPagesAndFiltersByCategory() throws Exception {
        // Empty nearby, category and region ask for page 1 with no filter.
        DirectoryHome first = (DirectoryHome) reply(24, "page", 1, "nearby", "", "category", "", "region", "").get(2);
        assertEquals(1, first.getCurPage());
        assertTrue(first.getStoreList().size() > 0);

        DirectoryHome italian = (DirectoryHome) reply(24, "page", 1, "nearby", "", "category", "211",
                "region", "").get(2);
        assertEquals(1, italian.getStoreList().size());
        assertEquals("1001", italian.getStoreList().get(0).getId());

        // Page 2 is checked only when page 1 reports more data, and none of its stores may repeat
        // page 1's first store.
        if (first.getMoreData() > 0) {
            DirectoryHome second = (DirectoryHome) reply(24, "page", 2, "nearby", "", "category", "",
                    "region", "").get(2);
            assertEquals(2, second.getCurPage());
            for (StoreInfo store : second.getStoreList()) {
                assertTrue(store.getId() != null && !store.getId().equals(first.getStoreList().get(0).getId()));
            }
        }
    }

    @Test
    public void favouriteAddedThenListed() throws Exception {
        assertEquals("1", reply(3, "username", "bob", "passwd", "bob12345", "is_keep_sign", true).get(0));
        // Adds a favourite of type 2 and then lists page 1 of that type; the loop ORs over every
        // row, so position in the list does not matter.
        assertEquals("1", reply(40, "type_id", "2", "target_id", "1005").get(0));

        FavouritesHome favourites = (FavouritesHome) reply(33, "page", 1, "type_id", "2").get(2);
        boolean found = false;
        for (ArticleInfo info : favourites.getFavouritesList()) {
            found |= "1005".equals(info.getId());
        }
        assertTrue(found);
    }
}

/*
 * Stand-in for the app's server (https://api.app.example), which cannot be had.
 * The in-memory store behind ApiServer, seeded from stubs/server/seed.json, and the work of every
 * endpoint of the API contract: each reply is computed from the request and this store.
 */
package stub.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final String HOST = "https://api.app.example";
    /** the app's own web site, whose pages the app opens in its web view */
    static final String SITE = "https://www.metroguide.example";
    /** Seed keys kept inside the store, never sent in a row. */
    private static final Set<String> HIDDEN = new HashSet<String>(Arrays.asList(
            "photos", "password", "status", "kind", "parent_id", "submitted_by"));

    private final List<JSONObject> cities, regions, categories, venues, events, articles, galleries,
            issues, slides, users, favourites, comments;
    private final List<JSONObject> contacts = new ArrayList<JSONObject>();
    private final JSONArray venueTypes, eventTypes, homeCategory, popular;
    private final JSONObject lastVersion, startAd, commentCategories;
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Uploaded files by path, served by ApiServer. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId = 9000;

    Store(JSONObject seed) throws Exception {
        cities = list(seed, "cities");
        regions = list(seed, "regions");
        categories = list(seed, "categories");
        venues = list(seed, "venues");
        events = list(seed, "events");
        articles = list(seed, "articles");
        galleries = list(seed, "galleries");
        issues = list(seed, "issues");
        slides = list(seed, "slides");
        users = list(seed, "users");
        favourites = list(seed, "favourites");
        comments = list(seed, "comments");
        venueTypes = seed.optJSONArray("venue_types");
        eventTypes = seed.optJSONArray("event_types");
        homeCategory = seed.optJSONArray("home_category");
        popular = seed.optJSONArray("popular_keyword");
        lastVersion = seed.optJSONObject("last_version");
        startAd = seed.optJSONObject("app_start_ad");
        commentCategories = seed.optJSONObject("comment_categories");
        startAd.put("coverpic", HOST + "/img/ad/" + startAd.optString("id") + ".png");
        for (JSONObject v : venues) {
            fill(v, "venue", "2", v.optString("entitle"));
        }
        for (JSONObject e : events) {
            fill(e, "event", "3", e.optString("subject"));
            JSONObject v = find(venues, "id", e.optString("venue_id"));
            if (v != null) {
                copy(v, e, "enaddress", "cnaddress", "maplat", "maplng", "phone");
            }
        }
        for (JSONObject a : articles) {
            fill(a, "article", null, a.optString("fulltitle"));
        }
        for (JSONObject g : galleries) {
            fill(g, "gallery", "4", g.optString("fulltitle"));
        }
        for (JSONObject i : issues) {
            i.put("coverpic", HOST + "/img/issue/" + i.optString("id") + ".png").put("link", SITE + "/view/issue/" + i.optString("id"))
                    .put("download_link", HOST + "/download/pdf/" + i.optString("id") + ".pdf");
        }
        for (JSONObject s : slides) {
            s.put("coverpic", HOST + "/img/slide/" + s.optString("id") + ".png").put("dcode", s.optString("channel"));
        }
        for (int i = 0; i < homeCategory.length(); i++) {
            homeCategory.getJSONObject(i).put("img", HOST + "/img/home/" + homeCategory.getJSONObject(i).optString("prefix") + ".png");
        }
        for (JSONObject c : categories) {
            c.put("coverpic", HOST + "/img/cat/" + c.optString("id") + ".png");
        }
    }

    /** Fills the computed fields of a seeded or submitted item: title, link, picture, photos. */
    private void fill(JSONObject o, String kind, String catId, String title) throws Exception {
        String id = o.optString("id");
        o.put("kind", kind);
        if (catId != null) {
            o.put("cat_id", catId);
        }
        o.put("cid", o.has("type_id") ? o.optString("type_id") : o.optString("cat_id"));
        o.put("fulltitle", title);
        o.put("link", SITE + "/view/" + kind + "/" + id);
        o.put("share_link", SITE + "/view/" + kind + "/" + id);
        if (!o.has("coverpic")) {
            o.put("coverpic", HOST + "/img/" + kind + "/" + id + ".png");
        }
        JSONArray photos = o.has("photos") ? o.getJSONArray("photos") : new JSONArray();
        o.put("photos", photos);
        for (int i = 0; i < photos.length(); i++) {
            JSONObject p = photos.getJSONObject(i);
            if (!p.has("coverpic")) {
                p.put("coverpic", HOST + "/img/photo/" + p.optString("pid") + ".png");
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** The envelope for an API path, or null when the path is not part of the API. */
    synchronized JSONObject handle(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/public/appinit": return appInit(p);
            case "/public/apphome": return appHome(p);
            case "/public/contact": return contact(p);
            case "/user/account/register": return register(p);
            case "/user/account/login": return login(p);
            case "/user/account/logout": return logout(p);
            case "/user/account/updateinfo": return updateInfo(p);
            case "/user/account/avatar": return avatar(p);
            case "/user/account/findpwd": return findPwd(p);
            case "/usercenter/userinfo": return userInfo(p);
            case "/user/archive/upload-img": return uploadImg(p);
            case "/user/archive/upload-item": return uploadItem(p);
            case "/user/archive/save-events": return saveEvent(p);
            case "/user/archive/save-venue": return saveVenue(p);
            case "/venue/list": return storeList(p, venues, venueTypes, "directory", false);
            case "/events/list": return storeList(p, events, eventTypes, "events", true);
            case "/venue/around": return around(p);
            case "/archive/list": return archiveList(p);
            case "/gallery/list": return galleryList(p);
            case "/venue/photo": return photoWall(p, venues, "2");
            case "/events/photo": return photoWall(p, events, "3");
            case "/gallery/photo": return photoWall(p, galleries, "4");
            case "/archive/search": return search(p);
            case "/user/favorite/list": return favList(p);
            case "/user/favorite/add": return favAdd(p);
            case "/user/favorite/delete": return favDelete(p);
            case "/user/plugin/comments/list": return commentList(p, !p.containsKey("category") ? p.get("type_id")
                    : "All".equals(p.get("category")) ? null : commentCategories.optString(p.get("category"), "none"));
            case "/download/list": return issueList(p);
            case "/download/dl": return issueLink(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ users

    private JSONObject appInit(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u != null && "0".equals(p.get("is_keep_sign"))) {
            // a login not kept signed in ends when the app starts again
            tokens.remove(p.get("token"));
            u = null;
        }
        JSONObject city = find(cities, "city_id", p.get("city_id"));
        JSONObject b = new JSONObject()
                .put("last_version", lastVersion)
                .put("current_city", city != null ? city : cities.get(0))
                .put("app_start_ad", startAd)
                .put("is_login", u != null ? 1 : 0);
        if (u != null) {
            b.put("token", p.get("token")).put("user_data", user(u));
        }
        return ok("ok", b);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = val(p, "username"), email = val(p, "email"), mobile = val(p, "mobile"), pwd = val(p, "passwd");
        if (name == null || email == null || pwd == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(0, "Invalid parameter");
        }
        if (!pwd.equals(p.get("repasswd"))) {
            return fail(-101, "Two passwords are not consistent");
        }
        if (findIgnoreCase(users, "username", name) != null) {
            return fail(-103, "User name has been registered");
        }
        if (findIgnoreCase(users, "email", email) != null) {
            return fail(-104, "Mailbox account has been registered");
        }
        if (mobile != null && find(users, "mobile", mobile) != null) {
            return fail(-105, "Cell phone number has been registered");
        }
        JSONObject u = new JSONObject().put("urid", newId()).put("username", name).put("email", email)
                .put("mobile", mobile != null ? mobile : "").put("password", pwd).put("nickname", name)
                .put("sd_gender", "0").put("sd_country", "").put("status", "active")
                .put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        users.add(u);
        return ok("Registered", new JSONObject().put("token", newToken(u)).put("data", user(u)));
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String name = val(p, "username"), pwd = val(p, "passwd");
        if (name == null || pwd == null) {
            return fail(0, "Invalid parameter");
        }
        JSONObject u = findIgnoreCase(users, "username", name);
        if (u == null) {
            u = findIgnoreCase(users, "email", name);
        }
        if (u == null) {
            return fail(-110, "Username not found");
        }
        if (!pwd.equals(u.optString("password"))) {
            return fail(-111, "Password error");
        }
        if ("frozen".equals(u.optString("status"))) {
            return fail(-112, "Account abnormal or frozen");
        }
        if ("unverified".equals(u.optString("status"))) {
            return fail(-113, "Account has not been verified");
        }
        return ok("Logged in", new JSONObject().put("token", newToken(u)).put("data", user(u)));
    }

    private JSONObject logout(Map<String, String> p) throws Exception {
        if (caller(p) == null) {
            return fail(0, "Not logged in");
        }
        tokens.remove(p.get("token"));
        return ok("Logged out", new JSONObject());
    }

    private JSONObject updateInfo(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String nick = val(p, "nickname"), mobile = val(p, "mobile");
        for (JSONObject o : users) {
            if (o != u && nick != null && nick.equalsIgnoreCase(o.optString("nickname"))) {
                return fail(-141, "Nickname has been used");
            }
            if (o != u && mobile != null && mobile.equals(o.optString("mobile"))) {
                return fail(-142, "Cell phone number has been used");
            }
        }
        putIf(u, "nickname", nick);
        putIf(u, "mobile", mobile);
        putIf(u, "sd_gender", val(p, "sd_gender"));
        putIf(u, "sd_country", val(p, "sd_country"));
        return ok("Updated", user(u));
    }

    private JSONObject avatar(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String url = saveImage(p.get("img"), "avatar", newId());
        if (url == null) {
            return fail(0, "img is not an image data URI");
        }
        u.put("avatar", url);
        return ok("Avatar saved", new JSONObject().put("avatar", url));
    }

    private JSONObject findPwd(Map<String, String> p) throws Exception {
        String email = val(p, "email");
        if (email == null) {
            return fail(0, "Invalid parameter");
        }
        JSONObject u = findIgnoreCase(users, "email", email);
        if (u == null) {
            return fail(-145, "Email not exists");
        }
        if ("frozen".equals(u.optString("status"))) {
            return fail(-146, "User account exception");
        }
        u.put("reset_mail_sent", System.currentTimeMillis() / 1000);
        return ok("A reset link was sent to " + u.optString("email"), new JSONObject());
    }

    private JSONObject userInfo(Map<String, String> p) throws Exception {
        JSONObject u = val(p, "urid") != null ? find(users, "urid", p.get("urid")) : caller(p);
        return u == null ? fail(0, "No such user") : ok("ok", user(u));
    }

    // ------------------------------------------------------------------ submissions

    private JSONObject uploadItem(Map<String, String> p) throws Exception {
        if (caller(p) == null) {
            return fail(-95, "Not logged in");
        }
        String cat = p.get("cat_id");
        if ("events".equals(cat)) {
            return ok("ok", new JSONObject().put("type_id", eventTypes));
        }
        if ("directory".equals(cat)) {
            return ok("ok", new JSONObject().put("type_id", venueTypes).put("region", regionNodes(cityOrFirst(p))));
        }
        return fail(0, "Unknown cat_id");
    }

    private JSONObject saveEvent(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String subject = val(p, "subject"), runType = val(p, "run_type");
        LocalDate begin = date(p.get("begin_dt"));
        if (subject == null || begin == null) {
            return fail(0, "Invalid parameter");
        }
        String city = find(cities, "city_id", p.get("sd_city_id")) != null ? p.get("sd_city_id") : cityOrFirst(p);
        for (JSONObject e : events) {
            if (subject.equalsIgnoreCase(e.optString("subject")) && city.equals(e.optString("city_id"))) {
                return fail(-160, "Content has been added");
            }
        }
        LocalDate end = "4".equals(runType) ? begin : date(p.get("end_dt"));
        if (end == null) {
            return fail(-164, "No end date set");
        }
        if (end.isBefore(begin)) {
            return fail(-165, "End date is less than the start date");
        }
        JSONObject e = new JSONObject().put("id", newId()).put("city_id", city).put("subject", subject)
                .put("type_id", clean(p.get("type_id"))).put("venue_id", clean(p.get("venue_id")))
                .put("run_type", runType != null ? runType : "0").put("run_days", clean(p.get("run_days")))
                .put("begin_dt", begin.toString()).put("end_dt", end.toString())
                .put("hours", clean(p.get("hours"))).put("description", clean(p.get("sd_description")))
                .put("vemail", clean(p.get("vemail"))).put("website", clean(p.get("website")))
                .put("ischeck", "0").put("pubtime", LocalDate.now().toString()).put("submitted_by", submitter(u, p));
        if (nextDate(e, begin) == null) {
            return fail(-166, "No date can be run");
        }
        JSONObject v = find(venues, "id", e.optString("venue_id"));
        if (v != null) {
            e.put("region", v.optString("region"));
            copy(v, e, "enaddress", "cnaddress", "maplat", "maplng", "phone");
        }
        fill(e, "event", "3", subject);
        events.add(e);
        return ok("Event submitted", new JSONObject().put("target_id", e.optString("id")));
    }

    private JSONObject saveVenue(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String name = clean(p.get("entitle"));
        if (name.isEmpty()) {
            return fail(0, "Invalid parameter");
        }
        String city = cityOrFirst(p);
        for (JSONObject v : venues) {
            if (name.equalsIgnoreCase(v.optString("entitle")) && city.equals(v.optString("city_id"))) {
                return fail(-150, "Data already exists");
            }
        }
        JSONObject v = new JSONObject().put("id", newId()).put("city_id", city).put("entitle", name);
        for (String k : new String[] {"type_id", "region", "cntitle", "enaddress", "cnaddress", "hours", "phone", "vemail", "website"}) {
            v.put(k, clean(p.get(k)));
        }
        v.put("description", clean(p.get("sd_description"))).put("ischeck", "0")
                .put("pubtime", LocalDate.now().toString()).put("submitted_by", submitter(u, p));
        Double lat = num(p.get("maplat")), lng = num(p.get("maplng"));
        if (lat != null && lng != null) {
            v.put("maplat", lat).put("maplng", lng);
        }
        fill(v, "venue", "2", name);
        venues.add(v);
        return ok("Venue submitted", new JSONObject().put("target_id", v.optString("id")));
    }

    private JSONObject uploadImg(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String cat = p.get("cat_id");
        JSONObject target = find("events".equals(cat) ? events : venues, "id", p.get("target_id"));
        if (target == null || !("events".equals(cat) || "venue".equals(cat) || "directory".equals(cat))) {
            return fail(0, "No such target");
        }
        String pid = newId();
        String url = saveImage(p.get("img"), "photo", pid);
        if (url == null) {
            return fail(0, "img is not an image data URI");
        }
        target.getJSONArray("photos").put(new JSONObject().put("pid", pid).put("coverpic", url)
                .put("photo_date_dt", LocalDate.now().toString())
                .put("description", "Photo by " + u.optString("username")));
        if (target.optString("coverpic").startsWith(HOST + "/img/" + target.optString("kind") + "/")) {
            target.put("coverpic", url);
        }
        return ok("Photo saved", new JSONObject().put("avatar", url).put("pid", pid));
    }

    private JSONObject contact(Map<String, String> p) throws Exception {
        String name = val(p, "realname"), email = val(p, "email"), message = val(p, "message");
        if (name == null || email == null || message == null || !email.contains("@")) {
            return fail(0, "Invalid parameter");
        }
        JSONObject c = new JSONObject().put("id", newId()).put("realname", name).put("email", email)
                .put("subject", clean(p.get("subject"))).put("department_id", clean(p.get("department_id")))
                .put("message", message).put("time", LocalDate.now().toString());
        contacts.add(c);
        return ok("Message received", new JSONObject().put("id", c.optString("id")));
    }

    // ------------------------------------------------------------------ lists

    private JSONObject appHome(Map<String, String> p) throws Exception {
        JSONArray roots = new JSONArray();
        for (JSONObject c : categories) {
            if ("0".equals(c.optString("parent_id"))) {
                roots.put(cat(c));
            }
        }
        JSONObject b = new JSONObject().put("cities", new JSONArray(cities)).put("app_home_slide", slides("home"))
                .put("home_category", homeCategory).put("popular_keyword", popular).put("app_root_cat", roots);
        int n = homeCategory.length();
        return ok("ok", b.put("cur", 1).put("size", n).put("rows", n).put("more_data", 0));
    }

    /** Venue or event list: city, type_id (with its subtree), region, distance and, for events, dateline. */
    private JSONObject storeList(Map<String, String> p, List<JSONObject> all, JSONArray types, String channel,
            boolean isEvents) throws Exception {
        String city = city(p), type = val(p, "type_id"), region = val(p, "region");
        Set<String> typeIds = type == null || "0000".equals(type) ? null : subtree(types, type);
        if ("0000".equals(region)) {
            region = null;
        }
        Double distance = num(p.get("distance"));
        double[] at = position(p);
        if (at == null && distance != null) {
            at = centre(cityOrFirst(p));
        }
        LocalDate day = date(p.get("dateline"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : all) {
            if (!inCity(o, city) || typeIds != null && !typeIds.contains(o.optString("type_id"))
                    || region != null && !region.equals(o.optString("region"))) {
                continue;
            }
            JSONObject r = row(o, at);
            if (distance != null && distance > 0 && (!r.has("distance") || r.getDouble("distance") > distance)) {
                continue;
            }
            if (isEvents) {
                LocalDate next = nextDate(o, day != null ? day : LocalDate.now());
                if (next == null || day != null && !next.equals(day)) {
                    continue;
                }
                r.put("next_date", next.toString());
            }
            rows.add(r);
        }
        if (isEvents) {
            sort(rows, "next_date");
        } else if (distance != null && distance > 0) {
            sortByDistance(rows);
        }
        JSONObject b = new JSONObject().put("regions", regionNodes(cityOrFirst(p))).put("type_list", types);
        int page = page(p);
        if (page == 1) {
            b.put("data_slide", slides(channel));
        }
        return ok("ok", paging(b, "data_list", rows, page, limit(p, 10)));
    }

    private JSONObject around(Map<String, String> p) throws Exception {
        double[] at = position(p);
        if (at == null) {
            at = centre(cityOrFirst(p));
        }
        String type = val(p, "type_id");
        Set<String> typeIds = type == null ? null : subtree(venueTypes, type);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject v : venues) {
            if ((typeIds == null || typeIds.contains(v.optString("type_id"))) && v.has("maplat")) {
                JSONObject r = row(v, at);
                if (r.getDouble("distance") <= 20000) {
                    rows.add(r);
                }
            }
        }
        sortByDistance(rows);
        JSONArray typeList = new JSONArray();
        for (int i = 0; i < venueTypes.length(); i++) {
            JSONObject t = venueTypes.getJSONObject(i);
            typeList.put(new JSONObject().put("id", t.optString("id")).put("catename", t.optString("name"))
                    .put("coverpic", HOST + "/img/type/" + t.optString("id") + ".png"));
        }
        return ok("ok", new JSONObject().put("type_list", typeList)
                .put("data_list", new JSONArray(rows.subList(0, Math.min(20, rows.size())))));
    }

    /** News, articles, guides and videos: cat_id is a category id or alias; its subtree is listed. */
    private JSONObject archiveList(Map<String, String> p) throws Exception {
        String catId = val(p, "cat_id");
        JSONObject c = catId == null ? null : findCat(catId);
        if (catId != null && c == null) {
            return fail(0, "Unknown cat_id");
        }
        Set<String> ids = new HashSet<String>();
        JSONArray children = new JSONArray();
        for (JSONObject o : categories) {
            if (c == null || isUnder(o, c.optString("id"))) {
                ids.add(o.optString("id"));
            }
            if (c == null ? "0".equals(o.optString("parent_id")) : c.optString("id").equals(o.optString("parent_id"))) {
                children.put(cat(o));
            }
        }
        String city = city(p);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject a : articles) {
            if (ids.contains(a.optString("cat_id")) && inCity(a, city)) {
                rows.add(row(a, null));
            }
        }
        sortDesc(rows, "pubtime");
        JSONObject b = new JSONObject().put("root_cat", children);
        if (c != null) {
            b.put("cat_data", cat(c));
        }
        int page = page(p);
        if (page == 1) {
            b.put("data_slide", slides(c == null ? "news" : rootOf(c).optString("alias")));
        }
        return ok("ok", paging(b, "data_list", rows, page, limit(p, 10)));
    }

    private JSONObject galleryList(Map<String, String> p) throws Exception {
        String city = city(p);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject g : galleries) {
            if (inCity(g, city)) {
                rows.add(row(g, null));
            }
        }
        sortDesc(rows, "pubtime");
        JSONObject b = new JSONObject().put("root_cat", new JSONArray()).put("cat_data", cat(findCat("4")));
        int page = page(p);
        if (page == 1) {
            b.put("data_slide", slides("galleries"));
        }
        return ok("ok", paging(b, "data_list", rows, page, limit(p, 10)));
    }

    private JSONObject photoWall(Map<String, String> p, List<JSONObject> all, String typeId) throws Exception {
        JSONObject item = find(all, "id", p.get("id"));
        if (item == null) {
            return fail(0, "No such item");
        }
        JSONObject u = caller(p);
        boolean fav = u != null && findFav(u, typeId, item.optString("id")) != null;
        List<JSONObject> photos = list(item, "photos");
        JSONObject data = row(item, null);
        if (!photos.isEmpty() && !data.has("photo_date")) {
            data.put("photo_date", photos.get(photos.size() - 1).optString("photo_date_dt"));
        }
        JSONObject b = new JSONObject().put("fav_status", fav ? "1" : "0").put("data", data);
        return ok("ok", paging(b, "data_list", photos, page(p), limit(p, 24)));
    }

    private JSONObject search(Map<String, String> p) throws Exception {
        String cat = p.get("cat_id");
        String k = clean(p.get("k")).toLowerCase();
        String city = city(p);
        List<JSONObject> all = "venue".equals(cat) ? venues : "events".equals(cat) ? events : articles;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : all) {
            String text = (o.optString("fulltitle") + " " + o.optString("cntitle") + " " + o.optString("description")
                    + " " + o.optString("keywords") + " " + o.optString("enaddress")).toLowerCase();
            boolean hit = inCity(o, city);
            for (String word : k.split("\\s+")) {
                hit &= text.contains(word);
            }
            if (hit) {
                rows.add(row(o, position(p)));
            }
        }
        sort(rows, "fulltitle");
        return ok("ok", paging(new JSONObject(), "data_list", rows, page(p), limit(p, 10)));
    }

    private JSONObject favList(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String type = val(p, "type_id");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject f : favourites) {
            JSONObject item = item(f.optString("type_id"), f.optString("target_id"));
            if (u.optString("urid").equals(f.optString("urid")) && item != null
                    && (type == null || type.equals(f.optString("type_id")))) {
                rows.add(row(item, null).put("favtime", f.optString("favtime")));
            }
        }
        Collections.reverse(rows);
        return ok("ok", paging(new JSONObject(), "datalist", rows, page(p), limit(p, 10)));
    }

    private JSONObject favAdd(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        String type = p.get("type_id"), id = p.get("target_id");
        if (item(type, id) == null) {
            return fail(0, "No such item");
        }
        if (findFav(u, type, id) != null) {
            return ok("Already in favourites", new JSONObject());
        }
        favourites.add(new JSONObject().put("urid", u.optString("urid")).put("type_id", type).put("target_id", id)
                .put("favtime", LocalDate.now().toString()));
        return ok("Added to favourites", new JSONObject());
    }

    private JSONObject favDelete(Map<String, String> p) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        JSONObject f = findFav(u, p.get("type_id"), p.get("target_id"));
        if (f == null) {
            return fail(0, "Not in favourites");
        }
        favourites.remove(f);
        return ok("Removed from favourites", new JSONObject());
    }

    /** The caller's comments and reviews (type "2": venue reviews with a score), newest first. */
    private JSONObject commentList(Map<String, String> p, String type) throws Exception {
        JSONObject u = caller(p);
        if (u == null) {
            return fail(-95, "Not logged in");
        }
        if (type != null && (type.isEmpty() || "null".equals(type))) {
            type = null;
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            JSONObject item = item(c.optString("type_id"), c.optString("target_id"));
            if (u.optString("urid").equals(c.optString("urid")) && item != null
                    && (type == null || type.equals(c.optString("type_id")))) {
                rows.add(row(c, null).put("arc", row(item, null)));
            }
        }
        sortDesc(rows, "pubtime");
        JSONObject b = paging(new JSONObject(), "datalist", rows, page(p), limit(p, 10));
        JSONArray stores = new JSONArray();
        JSONArray shown = b.getJSONArray("datalist");
        for (int i = 0; i < shown.length(); i++) {
            JSONObject arc = shown.getJSONObject(i).getJSONObject("arc");
            if ("venue".equals(kindOf(shown.getJSONObject(i).optString("type_id")))
                    || "event".equals(kindOf(shown.getJSONObject(i).optString("type_id")))) {
                stores.put(arc);
            }
        }
        return ok("ok", b.put("stores", stores));
    }

    private JSONObject issueList(Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject i : issues) {
            rows.add(row(i, null));
        }
        Collections.reverse(rows);
        return ok("ok", paging(new JSONObject(), "data_list", rows, page(p), limit(p, 10)));
    }

    private JSONObject issueLink(Map<String, String> p) throws Exception {
        JSONObject i = find(issues, "id", p.get("id"));
        if (i == null) {
            return fail(0, "No such issue");
        }
        return ok("ok", new JSONObject().put("download_link", i.optString("download_link")));
    }

    // ------------------------------------------------------------------ pieces used by ApiServer

    /** The title and text of a /view/KIND/ID page, or null. */
    synchronized String[] view(String kind, String id) {
        List<JSONObject> all = "venue".equals(kind) ? venues : "event".equals(kind) ? events
                : "gallery".equals(kind) ? galleries : "issue".equals(kind) ? issues : articles;
        JSONObject o = find(all, "id", id);
        if (o == null) {
            return null;
        }
        String title = o.has("fulltitle") ? o.optString("fulltitle") : o.optString("title");
        return new String[] {title, o.optString("description") + " " + o.optString("enaddress")};
    }

    /** The title of an issue, for its PDF, or null. */
    synchronized String issueTitle(String id) {
        JSONObject i = find(issues, "id", id);
        return i == null ? null : i.optString("title") + " - " + i.optString("pubtime");
    }

    /** Publishes a new app version, as its publisher would: app-init reports it from then on. Returns the one before. */
    synchronized String publish(String version) throws Exception {
        String was = lastVersion.optString("version");
        lastVersion.put("version", version).put("down_url", HOST + "/download/app/" + version);
        return was;
    }

    /** The app package of the latest version, served at its down_url, or null for any other path. */
    synchronized byte[] appPackage(String path) {
        return path.equals(java.net.URI.create(lastVersion.optString("down_url")).getPath())
                ? ("app package " + lastVersion.optString("version")).getBytes(java.nio.charset.StandardCharsets.UTF_8) : null;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject ok(String message, JSONObject body) throws Exception {
        return new JSONObject().put("code", 1).put("message", message).put("body", body);
    }

    static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("body", new JSONObject());
    }

    private static JSONObject paging(JSONObject b, String key, List<JSONObject> rows, int page, int limit)
            throws Exception {
        int from = Math.min((page - 1) * limit, rows.size()), to = Math.min(from + limit, rows.size());
        b.put("cur", page).put("size", limit).put("rows", rows.size()).put("more_data", to < rows.size() ? 1 : 0);
        return b.put(key, new JSONArray(rows.subList(from, to)));
    }

    private static int page(Map<String, String> p) {
        Double d = num(p.get("page"));
        return d == null || d < 1 ? 1 : d.intValue();
    }

    private static int limit(Map<String, String> p, int def) {
        Double d = num(p.get("limit"));
        return d == null || d < 1 ? def : d.intValue();
    }

    /** A copy of an item without the store's own keys, with its distance from at when known. */
    private static JSONObject row(JSONObject o, double[] at) throws Exception {
        JSONObject r = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            if (!HIDDEN.contains(k)) {
                r.put(k, o.get(k));
            }
        }
        JSONArray photos = o.optJSONArray("photos");
        if (photos != null) {
            r.put("picture_amount", String.valueOf(photos.length()));
        }
        if (at != null && o.has("maplat") && o.has("maplng")) {
            r.put("distance", String.valueOf(Math.round(metres(at[0], at[1], o.getDouble("maplat"), o.getDouble("maplng")))));
        }
        return r;
    }

    private static JSONObject user(JSONObject u) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[] {"urid", "username", "email", "mobile", "nickname", "sd_gender", "sd_country", "avatar", "createtime"}) {
            r.put(k, u.optString(k));
        }
        return r;
    }

    private static JSONObject cat(JSONObject c) throws Exception {
        return new JSONObject().put("id", c.optString("id")).put("channel_id", c.optString("id"))
                .put("catename", c.optString("catename")).put("alias", c.optString("alias"))
                .put("coverpic", c.optString("coverpic")).put("app_catname", c.optString("catename"))
                .put("app_channel", c.optString("alias"));
    }

    private JSONArray slides(String channel) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject s : slides) {
            if (channel.equals(s.optString("channel"))) {
                a.put(new JSONObject().put("id", s.optString("id")).put("adtype", s.optString("adtype"))
                        .put("fulltitle", s.optString("fulltitle")).put("dcode", s.optString("dcode"))
                        .put("coverpic", s.optString("coverpic")).put("link", s.optString("link")));
            }
        }
        return a;
    }

    private JSONArray regionNodes(String city) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : regions) {
            if (city.equals(r.optString("city_id"))) {
                a.put(new JSONObject().put("id", r.optString("id")).put("name", r.optString("name"))
                        .put("children", new JSONArray()));
            }
        }
        return a;
    }

    /** The ids of the node with this id and of all nodes below it; empty when there is none. */
    private static Set<String> subtree(JSONArray nodes, String id) throws Exception {
        Set<String> out = new HashSet<String>();
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            if (id == null || id.equals(n.optString("id"))) {
                out.add(n.optString("id"));
                out.addAll(subtree(n.optJSONArray("children"), null));
            } else {
                out.addAll(subtree(n.optJSONArray("children"), id));
            }
        }
        return out;
    }

    private JSONObject findCat(String idOrAlias) {
        JSONObject c = find(categories, "id", idOrAlias);
        return c != null ? c : find(categories, "alias", idOrAlias);
    }

    private boolean isUnder(JSONObject c, String ancestorId) {
        for (JSONObject o = c; o != null; o = find(categories, "id", o.optString("parent_id"))) {
            if (ancestorId.equals(o.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject rootOf(JSONObject c) {
        JSONObject parent = find(categories, "id", c.optString("parent_id"));
        return parent == null ? c : rootOf(parent);
    }

    /** The kind of item a favourite or comment type id (a root category id) points at. */
    private String kindOf(String typeId) {
        JSONObject c = find(categories, "id", typeId);
        return c == null ? null : rootOf(c).optString("kind");
    }

    private JSONObject item(String typeId, String id) {
        String kind = kindOf(typeId);
        List<JSONObject> all = "venue".equals(kind) ? venues : "event".equals(kind) ? events
                : "gallery".equals(kind) ? galleries : "article".equals(kind) ? articles : null;
        return all == null ? null : find(all, "id", id);
    }

    private JSONObject findFav(JSONObject u, String type, String id) {
        for (JSONObject f : favourites) {
            if (u.optString("urid").equals(f.optString("urid")) && f.optString("type_id").equals(type)
                    && f.optString("target_id").equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** The first date on or after from when the event runs, or null. */
    private static LocalDate nextDate(JSONObject e, LocalDate from) {
        LocalDate begin = date(e.optString("begin_dt")), end = date(e.optString("end_dt"));
        if (begin == null) {
            return null;
        }
        String type = e.optString("run_type");
        if ("4".equals(type) || end == null) {
            end = begin;
        }
        Set<String> days = new HashSet<String>(Arrays.asList(e.optString("run_days").split(",")));
        for (LocalDate d = from.isAfter(begin) ? from : begin; !d.isAfter(end) && d.isBefore(from.plusYears(20)); d = d.plusDays(1)) {
            if ("1".equals(type) && !days.contains(String.valueOf(d.getDayOfWeek().getValue() % 7))
                    || "2".equals(type) && !days.contains(String.valueOf(d.getDayOfMonth() - 1))) {
                continue;
            }
            return d;
        }
        return null;
    }

    /** Parses yyyy-M-d (zero padding optional), or null. */
    private static LocalDate date(String s) {
        try {
            String[] f = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (Exception e) {
            return null;
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The position sent with the base parameters (lat, lng), or null when unknown. */
    private static double[] position(Map<String, String> p) {
        Double lat = num(p.get("lat")), lng = num(p.get(p.containsKey("lng") ? "lng" : "lon"));
        return lat == null || lng == null || lat == 0 && lng == 0 ? null : new double[] {lat, lng};
    }

    private double[] centre(String city) {
        JSONObject c = find(cities, "city_id", city);
        return new double[] {c.optDouble("lat"), c.optDouble("lng")};
    }

    /** The sent city_id when it names a city; null (no city filter) otherwise, e.g. "999". */
    private String city(Map<String, String> p) {
        return find(cities, "city_id", p.get("city_id")) != null ? p.get("city_id") : null;
    }

    private String cityOrFirst(Map<String, String> p) {
        String c = city(p);
        return c != null ? c : cities.get(0).optString("city_id");
    }

    private static boolean inCity(JSONObject o, String city) {
        return city == null || !o.has("city_id") || "0".equals(o.optString("city_id")) || city.equals(o.optString("city_id"));
    }

    private JSONObject caller(Map<String, String> p) {
        String urid = p.get("token") == null ? null : tokens.get(p.get("token"));
        return urid == null ? null : find(users, "urid", urid);
    }

    private String newToken(JSONObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.optString("urid"));
        return t;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static String submitter(JSONObject u, Map<String, String> p) {
        return u.optString("username") + " <" + clean(p.get("sInputEmail")) + "> " + clean(p.get("sInputPhone"));
    }

    /** Decodes an img data URI and stores it; its URL or null. */
    private String saveImage(String dataUri, String folder, String id) {
        if (dataUri == null) {
            return null;
        }
        String b64 = dataUri.substring(dataUri.lastIndexOf(',') + 1).replaceAll("\\s", "");
        byte[] data;
        try {
            data = Base64.getDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String ext = ApiServer.imageType(data);
        if (ext == null) {
            return null;
        }
        String path = "/img/" + folder + "/" + id + "." + ext;
        files.put(path, data);
        return HOST + path;
    }

    private static void sort(List<JSONObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optString(key).compareTo(b.optString(key));
            }
        });
    }

    private static void sortDesc(List<JSONObject> rows, String key) {
        sort(rows, key);
        Collections.reverse(rows);
    }

    private static void sortByDistance(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("distance", 1e12), b.optDouble("distance", 1e12));
            }
        });
    }

    private static List<JSONObject> list(JSONObject o, String key) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> all, String key, String value) {
        for (JSONObject o : all) {
            if (value != null && value.equals(o.optString(key, null))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject findIgnoreCase(List<JSONObject> all, String key, String value) {
        for (JSONObject o : all) {
            if (value.equalsIgnoreCase(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String k : keys) {
            if (from.has(k) && !to.has(k)) {
                to.put(k, from.get(k));
            }
        }
    }

    private static void putIf(JSONObject o, String key, String value) throws Exception {
        if (value != null) {
            o.put(key, value);
        }
    }

    /** The trimmed value, or null when missing, empty or the text "null" the app sends for a null. */
    private static String val(Map<String, String> p, String key) {
        String v = clean(p.get(key));
        return v.isEmpty() ? null : v;
    }

    private static String clean(String v) {
        return v == null || "null".equals(v.trim()) ? "" : v.trim();
    }

    private static Double num(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

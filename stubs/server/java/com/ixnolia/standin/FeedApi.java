// Stand-in for the app's web service (home feed: posts, group notices, banners, likes, flags, badge counts),
// for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ixnolia.standin.Store.s;

final class FeedApi {
    /** A post with this many flags leaves the feed. */
    static final int HIDDEN_AT_FLAGS = 2;

    private FeedApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("communityactivities.php", FeedApi::activities);
        r.put("banners.php", q -> StandInServer.list("BannerList", StandInServer.store().t("banners")));
        r.put("communitylike.php", FeedApi::like);
        r.put("flagactions.php", FeedApi::flag);
        r.put("getAllMessageNotification.php", FeedApi::messages);
        r.put("addpost.php", FeedApi::addPost);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** communityid, start, end (page size) -> {"CommunityActivitiesList":[...]}, newest first */
    static String activities(StandInServer.Req q) {
        if (st().community(q.s("communityid")) == null) return "Community Id Wrong";
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject p : st().where("posts", "communityid", q.s("communityid"))) {
            if (StandInServer.num(s(p, "flag_count"), 0) < HIDDEN_AT_FLAGS) posts.add(p);
        }
        posts.sort(Comparator.comparing((JsonObject p) -> s(p, "created"))
                .thenComparing(p -> StandInServer.num(s(p, "id"), 0)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : StandInServer.page(posts, q.s("start"), q.s("end"), 20)) {
            JsonObject o = StandInServer.pick(p, "title", "id", "comment_id", "location", "content", "created", "app",
                    "likedmembers", "flag_count", "flaged_user");
            JsonObject u = st().user(s(p, "userid"));
            o.addProperty("created_date", s(p, "created"));
            o.addProperty("thumb", s(u, "avatar"));
            o.addProperty("name", s(u, "firstname") + " " + s(u, "lastname"));
            if (s(p, "image").isEmpty()) o.add("image", JsonNull.INSTANCE);
            else o.addProperty("image", s(p, "image"));
            out.add(o);
        }
        return StandInServer.list("CommunityActivitiesList", out);
    }

    /** uid (the post's comment_id), userid, action=like|dislike -> the user joins or leaves likedmembers */
    static String like(StandInServer.Req q) {
        JsonObject p = st().find("posts", "comment_id", q.s("uid"));
        if (p == null || q.s("userid").isEmpty()) return "Post Not Found";
        Set<String> ids = new LinkedHashSet<>();
        for (String id : s(p, "likedmembers").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if ("like".equals(q.s("action"))) ids.add(q.s("userid"));
        else ids.remove(q.s("userid"));
        p.addProperty("likedmembers", String.join(",", ids));
        return "like".equals(q.s("action")) ? "Liked Successfully" : "Unliked Successfully";
    }

    /** actid (the post's id), flageduser, flagcount -> one more flag, by that user */
    static String flag(StandInServer.Req q) {
        JsonObject p = st().find("posts", "id", q.s("actid"));
        if (p == null || q.s("flageduser").isEmpty()) return "Post Not Found";
        if (s(p, "flaged_user").equals(q.s("flageduser"))) return "Already Flagged";
        p.addProperty("flag_count", String.valueOf(StandInServer.num(s(p, "flag_count"), 0) + 1));
        p.addProperty("flaged_user", q.s("flageduser"));
        return "Flagged Successfully";
    }

    /** ?action=getNotification (groupid, userid) | getReplyMessages (userid) | getCounts (userid) */
    static String messages(StandInServer.Req q) {
        String action = q.s("action");
        if (action.equals("getNotification")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : st().where("notices", "groupid", q.s("groupid"))) {
                if (s(n, "published").equals("1")) out.add(n);
            }
            out.sort(Comparator.comparing((JsonObject n) -> s(n, "date")).reversed());
            return StandInServer.list("getNotification", out);
        }
        if (action.equals("getReplyMessages")) {
            return StandInServer.list("replyMessageList", st().where("messages", "userid", q.s("userid")));
        }
        if (action.equals("getCounts")) {
            JsonObject u = st().user(q.s("userid"));
            String com = s(u, "communityid");
            int invoices = 0, events = 0;
            for (JsonObject i : st().where("invoices", "user_id", q.s("userid"))) {
                if (s(i, "status").equals("2") || s(i, "status").equals("3")) invoices++;
            }
            for (JsonObject e : st().where("events", "communityid", com)) {
                if (s(e, "enddate").compareTo(StandInServer.now()) >= 0) events++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("invoiceCounts", invoices);
            o.addProperty("contactHOACounts", st().where("contacts", "userid", q.s("userid")).size());
            o.addProperty("classifiedsCounts", u == null ? 0 : st().where("classifieds", "communityid", com).size());
            o.addProperty("eventsCounts", u == null ? 0 : events);
            return StandInServer.json(o);
        }
        return "Invalid Action";
    }

    /** communityid, userid, title, content, image file (optional) -> a new post at the top of the feed */
    static String addPost(StandInServer.Req q) {
        JsonObject u = st().user(q.s("userid"));
        if (u == null || st().community(q.s("communityid")) == null || q.s("title").isEmpty()) return "Post Not Added";
        String img = StandInServer.keepUpload(q, "posts");
        String id = st().nextId("posts", "id");
        st().add("posts", "id", id, "comment_id", st().nextId("posts", "comment_id"), "communityid", q.s("communityid"),
                "userid", q.s("userid"), "title", q.s("title"), "content", q.s("content"), "location", "",
                "created", StandInServer.now(), "image", img == null ? "" : img, "app", "groups.wall",
                "likedmembers", "", "flag_count", "0", "flaged_user", "0");
        return "Post Added Successfully";
    }
}

// Stand-in for the app's web service (community directory and member profiles), for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class DirectoryApi {
    private DirectoryApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("directory.php", DirectoryApi::directory);
        r.put("hoadirectory.php", DirectoryApi::profile);
        r.put("updateprofile.php", DirectoryApi::update);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** community, from, limit, order=0|firstlast|lastfirst -> {"DirectoryList":[{userid,groups,avatar,thumb,name,address}]} */
    static String directory(StandInServer.Req q) {
        JsonObject c = st().community(q.s("community"));
        List<JsonObject> users = new ArrayList<>(st().where("users", "communityid", q.s("community")));
        if (c == null || users.isEmpty()) return "Community ID Invalid";
        Comparator<JsonObject> first = Comparator.comparing((JsonObject u) -> s(u, "firstname").toLowerCase())
                .thenComparing(u -> s(u, "lastname").toLowerCase());
        Comparator<JsonObject> last = Comparator.comparing((JsonObject u) -> s(u, "lastname").toLowerCase())
                .thenComparing(u -> s(u, "firstname").toLowerCase());
        users.sort(q.s("order").equalsIgnoreCase("lastfirst") ? last : first);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : StandInServer.page(users, q.s("from"), q.s("limit"), 5000)) {
            JsonObject o = new JsonObject();
            o.addProperty("userid", s(u, "id"));
            o.addProperty("groups", s(c, "name"));
            o.addProperty("avatar", s(u, "avatar"));
            o.addProperty("thumb", s(u, "avatar"));
            o.addProperty("name", name(u));
            o.addProperty("address", s(u, "address"));
            out.add(o);
        }
        return StandInServer.list("DirectoryList", out);
    }

    /** diruserid -> {"Profile":[{id,name,email,avatar,thumb}],"Profilefieldvalues":[{name,value}]} */
    static String profile(StandInServer.Req q) {
        JsonObject u = st().user(q.s("diruserid"));
        if (u == null) return "Error: no such member";
        JsonObject p = new JsonObject();
        p.addProperty("id", s(u, "id"));
        p.addProperty("name", name(u));
        p.addProperty("email", s(u, "email"));
        p.addProperty("avatar", s(u, "avatar"));
        p.addProperty("thumb", s(u, "avatar"));
        JsonArray fields = new JsonArray();
        String[][] names = {{"MOBILE PHONE", "mobilephone"}, {"HOME PHONE", "homephone"},
                {"INTRODUCE YOURSELF", "aboutme"}, {"ADDRESS", "address"}};
        for (String[] n : names) {
            JsonObject f = new JsonObject();
            f.addProperty("name", n[0]);
            f.addProperty("value", s(u, n[1]));
            fields.add(f);
        }
        JsonObject o = new JsonObject();
        o.add("Profile", Store.arr(p));
        o.add("Profilefieldvalues", fields);
        return StandInServer.json(o);
    }

    /** "First Last", or the first name alone when there is no last name */
    private static String name(JsonObject u) {
        return (s(u, "firstname") + " " + s(u, "lastname")).trim();
    }

    /** userid, name, email, aboutme, homephone, mobilephone, address, image file (optional) */
    static String update(StandInServer.Req q) {
        JsonObject u = st().user(q.s("userid"));
        if (u == null || q.s("name").isEmpty() || q.s("email").isEmpty()) return "Profile Not Updated";
        JsonObject other = st().find("users", "email", q.s("email"), true);
        if (other != null && other != u) return "Email Already Exists";
        String name = q.s("name");
        int sp = name.indexOf(' ');
        u.addProperty("firstname", sp < 0 ? name : name.substring(0, sp));
        u.addProperty("lastname", sp < 0 ? "" : name.substring(sp + 1).trim());
        for (String k : new String[]{"email", "aboutme", "homephone", "mobilephone", "address"}) {
            if (q.p(k) != null) u.addProperty(k, q.s(k));
        }
        String img = StandInServer.keepUpload(q, "avatar");
        if (img != null) u.addProperty("avatar", img);
        return "Profile Updated Successfully";
    }
}

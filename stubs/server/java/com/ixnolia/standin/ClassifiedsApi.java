// Stand-in for the app's web service (classifieds: list, view, add, edit, delete, contact the poster),
// for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class ClassifiedsApi {
    private ClassifiedsApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("classifiedsdetails.php", q -> q.p("classifiedsid") != null ? detail(q) : list(q));
        r.put("classifiedsdelete.php", ClassifiedsApi::delete);
        r.put("classifiedsadd.php", q -> save(q, true));
        r.put("classifiedsupdate.php", q -> save(q, false));
        r.put("classifiedscontact.php", ClassifiedsApi::contact);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** classifieds=Classifiedslist, from, limit, userId -> the user's community's unexpired classifieds, newest first */
    static String list(StandInServer.Req q) {
        JsonObject u = st().user(q.s("userId"));
        List<JsonObject> all = new ArrayList<>(st().where("classifieds", "communityid", Store.s(u, "communityid")));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        all.removeIf(c -> s(c, "expirydate").compareTo(today) < 0);
        all.sort(Comparator.comparing((JsonObject c) -> s(c, "createddate")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : StandInServer.page(all, q.s("from"), q.s("limit"), 10)) {
            out.add(StandInServer.pick(c, "id", "title", "adviserid", "createddate", "expirydate", "images"));
        }
        return u == null || out.isEmpty() ? "No ClaassifiedsList Found" : StandInServer.list("classifiedslist", out);
    }

    /** classifiedstitle, classifiedsid, userId -> {"classifiedslist":[...],"classifiedsCreatorlist":[{id,name,email,thumb}]} */
    static String detail(StandInServer.Req q) {
        JsonObject c = st().find("classifieds", "id", q.s("classifiedsid"));
        if (c == null) return "No ClaassifiedsList Found";
        JsonObject u = st().user(s(c, "adviserid")), creator = new JsonObject();
        creator.addProperty("id", s(c, "adviserid"));
        creator.addProperty("name", s(u, "firstname") + " " + s(u, "lastname"));
        creator.addProperty("email", s(u, "email"));
        creator.addProperty("thumb", s(u, "avatar"));
        JsonObject o = new JsonObject();
        o.add("classifiedslist", Store.arr(StandInServer.pick(c, "id", "title", "createddate", "expirydate", "description", "images")));
        o.add("classifiedsCreatorlist", Store.arr(creator));
        return StandInServer.json(o);
    }

    /** classifieds_id, userid -> removed when the user posted it */
    static String delete(StandInServer.Req q) {
        JsonObject c = st().find("classifieds", "id", q.s("classifieds_id"));
        if (c == null || !s(c, "adviserid").equals(q.s("userid"))) return "Error in Deleting the Classified";
        st().t("classifieds").remove(c);
        return "Classified Deleted Successfully";
    }

    /** add: userid, title, description, image file (optional); update: the same plus classifieds_id (own only) */
    static String save(StandInServer.Req q, boolean add) {
        String fail = add ? "Error in Adding the Classified" : "Error in Updating the Classified";
        JsonObject u = st().user(q.s("userid"));
        if (u == null || q.s("title").isEmpty()) return fail;
        JsonObject c;
        if (add) {
            Calendar exp = Calendar.getInstance();
            exp.add(Calendar.DATE, 30);
            c = st().add("classifieds", "id", st().nextId("classifieds", "id"), "communityid", s(u, "communityid"),
                    "adviserid", s(u, "id"), "createddate", StandInServer.now(),
                    "expirydate", new SimpleDateFormat("yyyy-MM-dd").format(exp.getTime()), "images", "");
        } else {
            c = st().find("classifieds", "id", q.s("classifieds_id"));
            if (c == null || !s(c, "adviserid").equals(s(u, "id"))) return fail;
        }
        c.addProperty("title", q.s("title"));
        c.addProperty("description", q.s("description"));
        String img = StandInServer.keepUpload(q, "classifieds");
        if (img != null) c.addProperty("images", StandInServer.base() + img);
        return add ? "Classified Added Successfully" : "Classified Updated Successfully";
    }

    /** email (the poster's), userid, subject, message -> kept in table "mails" */
    static String contact(StandInServer.Req q) {
        if (q.s("email").isEmpty() || st().user(q.s("userid")) == null || q.s("message").isEmpty()) {
            return "Message Not Sent";
        }
        st().add("mails", "to", q.s("email"), "userid", q.s("userid"), "subject", q.s("subject"),
                "message", q.s("message"), "date", StandInServer.now());
        return "Message Sent Successfully";
    }
}

// Stand-in for the app's web service (community documents, contact the HOA), for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class DocsContactApi {
    private DocsContactApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("communitydocs.php", DocsContactApi::docs);
        r.put("contacthoa.php", DocsContactApi::contact);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** community_id -> {"results":[{"category":{id,name},"documents":[{id,name,url}]}]} (url absolute) */
    static String docs(StandInServer.Req q) {
        JsonArray results = new JsonArray();
        for (JsonObject c : st().where("doccategories", "communityid", q.s("community_id"))) {
            JsonArray docs = new JsonArray();
            for (JsonObject d : st().where("documents", "catid", s(c, "id"))) docs.add(StandInServer.pick(d, "id", "name", "url"));
            JsonObject r = new JsonObject();
            r.add("category", StandInServer.pick(c, "id", "name"));
            r.add("documents", docs);
            results.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        return StandInServer.json(o);
    }

    /** userid, communityid, reason, address, subject, message -> kept in table "contacts" */
    static String contact(StandInServer.Req q) {
        if (st().user(q.s("userid")) == null || q.s("subject").isEmpty() || q.s("message").isEmpty()) {
            return "Message Not Sent";
        }
        st().add("contacts", "userid", q.s("userid"), "communityid", q.s("communityid"), "reason", q.s("reason"),
                "address", q.s("address"), "subject", q.s("subject"), "message", q.s("message"), "date", StandInServer.now());
        return "Message Sent Successfully";
    }
}

// Stand-in for the app's web service (notifications, terms of service, privacy policy, app support),
// for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class NotificationsSettingsApi {
    private NotificationsSettingsApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("notification.php", q -> q.p("clearall") != null ? clear(q) : list(q));
        r.put("termsofservice.php", q -> StandInServer.list("Contents", StandInServer.store().t("terms")));
        r.put("privacypolicy.php", q -> StandInServer.list("Contents", StandInServer.store().t("privacy")));
        r.put("appsupport.php", NotificationsSettingsApi::support);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** communityid, targetid -> {"NotificationList":[{id,actor,target,content,type,cmd_type,status,created,params,actorimage}]} */
    static String list(StandInServer.Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : st().where("notifications", "target", q.s("targetid"))) {
            if (s(n, "communityid").equals(q.s("communityid"))) {
                out.add(StandInServer.pick(n, "id", "actor", "target", "content", "type", "cmd_type", "status",
                        "created", "params", "actorimage"));
            }
        }
        out.sort(Comparator.comparing((JsonObject n) -> s(n, "created")).reversed());
        return out.isEmpty() ? "No More Notification" : StandInServer.list("NotificationList", out);
    }

    /** userid, clearall -> every notification of the user removed */
    static String clear(StandInServer.Req q) {
        boolean any = st().t("notifications").removeIf(n -> !q.s("userid").isEmpty() && s(n, "target").equals(q.s("userid")));
        return any ? "Notifications Cleared Successfully" : "No Notifications to Clear";
    }

    /** userid, subject, message -> kept in table "support" */
    static String support(StandInServer.Req q) {
        if (st().user(q.s("userid")) == null || q.s("subject").isEmpty() || q.s("message").isEmpty()) {
            return "Message Not Sent";
        }
        st().add("support", "userid", q.s("userid"), "subject", q.s("subject"), "message", q.s("message"),
                "date", StandInServer.now());
        return "Message Sent Successfully";
    }
}

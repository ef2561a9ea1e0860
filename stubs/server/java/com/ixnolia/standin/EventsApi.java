// Stand-in for the app's web service (community events and RSVPs), for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class EventsApi {
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

    private EventsApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("homeownerevents.php", q -> q.p("eventid") != null ? detail(q) : list(q));
        r.put("events.php", EventsApi::rsvp);
        r.put("updateEvents.php", EventsApi::update);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** communityid, from, limit -> {"CommunityEventList":[{eventid,title,startdate,enddate,coming,notcoming,maybecount}]} */
    static String list(StandInServer.Req q) {
        if (st().community(q.s("communityid")) == null) return "Community Id Wrong";
        List<JsonObject> all = new ArrayList<>(st().where("events", "communityid", q.s("communityid")));
        all.sort(Comparator.comparing((JsonObject e) -> s(e, "startdate")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : StandInServer.page(all, q.s("from"), q.s("limit"), 20)) {
            out.add(counts(StandInServer.pick(e, "eventid", "title", "startdate", "enddate"), e));
        }
        return out.isEmpty() ? "No More Data" : StandInServer.list("CommunityEventList", out);
    }

    /** eventid, homeownerid -> {"EventDetails":[{..., cover, yourstatus, creator}]} */
    static String detail(StandInServer.Req q) {
        JsonObject e = st().find("events", "eventid", q.s("eventid"));
        if (e == null || st().user(q.s("homeownerid")) == null) return "Event Id and Home Owner Id Wrong";
        JsonObject o = counts(StandInServer.pick(e, "eventid", "title", "location", "description", "cover",
                "startdate", "enddate", "creator"), e);
        String mine = s(rsvps(e), q.s("homeownerid"));
        o.addProperty("yourstatus", mine.isEmpty() ? "0" : mine);
        return StandInServer.list("EventDetails", java.util.Collections.singletonList(o));
    }

    private static JsonObject rsvps(JsonObject e) {
        if (!e.has("rsvp") || !e.get("rsvp").isJsonObject()) e.add("rsvp", new JsonObject());
        return e.getAsJsonObject("rsvp");
    }

    /** Adds coming (status 1), notcoming (2) and maybecount (3) from the event's RSVPs. */
    private static JsonObject counts(JsonObject o, JsonObject e) {
        int[] n = new int[4];
        for (Map.Entry<String, JsonElement> r : rsvps(e).entrySet()) n[StandInServer.num(r.getValue().getAsString(), 0) & 3]++;
        o.addProperty("coming", String.valueOf(n[1]));
        o.addProperty("notcoming", String.valueOf(n[2]));
        o.addProperty("maybecount", String.valueOf(n[3]));
        return o;
    }

    /** eventid, eventmemberid, status=1|2|3 -> the member's RSVP */
    static String rsvp(StandInServer.Req q) {
        JsonObject e = st().find("events", "eventid", q.s("eventid"));
        if (e == null || q.s("eventmemberid").isEmpty() || !q.s("status").matches("[123]")) return "RSVP Not Saved";
        rsvps(e).addProperty(q.s("eventmemberid"), q.s("status"));
        return "RSVP Saved Successfully";
    }

    /**
     * ?action=DeleteEvent (eventID) | AddEvent | UpdateEvent (eventID; only by its creator): title, location,
     * description, startdate, enddate ("yyyy-MM-dd HH:mm:ss"), communityid, userid, image file (optional: the cover)
     */
    static String update(StandInServer.Req q) {
        String action = q.s("action");
        JsonObject e = st().find("events", "eventid", q.s("eventID"));
        if (action.equals("DeleteEvent")) {
            return e != null && st().t("events").remove(e) ? "Event Deleted Successfully" : "Something went Wrong";
        }
        boolean add = action.equals("AddEvent");
        String fail = add ? "Event Not Added" : "Event Not Updated";
        if (!add && !action.equals("UpdateEvent")) return "Something went Wrong";
        if (q.s("title").isEmpty() || !q.s("startdate").matches(DATE) || !q.s("enddate").matches(DATE)) return fail;
        if (add) {
            if (st().user(q.s("userid")) == null || st().community(q.s("communityid")) == null) return fail;
            e = st().add("events", "eventid", st().nextId("events", "eventid"), "communityid", q.s("communityid"),
                    "creator", q.s("userid"), "cover", "images/events/e1.png");
        } else if (e == null || !s(e, "creator").equals(q.s("userid"))) {
            return fail;
        }
        for (String k : new String[]{"title", "location", "description", "startdate", "enddate"}) e.addProperty(k, q.s(k));
        String img = StandInServer.keepUpload(q, "events");
        if (img != null) e.addProperty("cover", img);
        return add ? "Event Added Successfully" : "Event Updated Successfully";
    }
}

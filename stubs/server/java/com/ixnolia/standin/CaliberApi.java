// Stand-in for Caliber's REST API (/CAPI2_LM/api/v2/...), for tests and local runs.
// Table "caliber": one row per person, several persons may share an AccountNumber.
package com.ixnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.ixnolia.standin.Store.s;

final class CaliberApi {
    /** The app's API credentials as caNetworkManager sends them. */
    static final String API = "API_CODE_PLACEHOLDER:API_USERNAME_PLACEHOLDER:API_PASSWORD_PLACEHOLDER";

    private CaliberApi() {
    }

    static String handle(StandInServer.Req q, String sub) {
        String[] cred = credentials(q.header("Authorization"));
        if (cred == null) return fail(q, 401, "{}");
        Store st = StandInServer.store();
        Map<String, String> f = rawForm(new String(q.body, StandardCharsets.UTF_8));
        if (sub.equals("/requestnewuseraccount") && q.method.equals("POST")) return signup(q, st, f);
        if (sub.equals("/requestnewuseraccount/confirm") && q.method.equals("POST")) return confirm(q, st, f);
        JsonObject me = cred.length == 5 ? person(st, cred[3], cred[4]) : null;
        if (sub.equals("/login") || sub.equals("/contact")) {
            if (me == null) return fail(q, 401, "{}");
            return StandInServer.json(sub.equals("/login") ? login(me) : contact(me));
        }
        return fail(q, 404, "{}");
    }

    /** "basic " + base64("API_CODE:API_USERNAME:API_PASSWORD[:user:pass]") -> its parts, or null when wrong */
    private static String[] credentials(String header) {
        if (header == null || !header.toLowerCase().startsWith("basic ")) return null;
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] p = plain.split(":", 5);
        return plain.startsWith(API) && (p.length == 3 || p.length == 5) ? p : null;
    }

    /** caNetworkManager writes its bodies as k=v&k=v, each value URL-encoded in UTF-8. */
    private static Map<String, String> rawForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String fail(StandInServer.Req q, int status, String body) {
        q.status = status;
        return body;
    }

    private static JsonObject person(Store st, String user, String pass) {
        JsonObject p = st.find("caliber", "Username", user, true);
        return p != null && s(p, "Password").equals(pass) ? p : null;
    }

    /**
     * AccountNumber, Email, URLForEmailLink, NameOption?, RefID?, RefType? -> 300 with the persons to choose from
     * when several share the number; 200 [{"AccountExistss":bool}] (a new signup keeps the code "C"+RefID and a
     * GUID in table "signups" and "e-mails" URLForEmailLink?guid=GUID: table "mails" and the console); 404 for an
     * unknown number.
     */
    private static String signup(StandInServer.Req q, Store st, Map<String, String> f) {
        List<JsonObject> persons = st.where("caliber", "AccountNumber", f.get("AccountNumber"));
        if (persons.isEmpty() || f.get("Email") == null) return fail(q, 404, "[]");
        JsonObject chosen = persons.size() == 1 ? persons.get(0) : st.find("caliber", "RefID", f.get("RefID"));
        if (chosen == null || !persons.contains(chosen)) {
            JsonArray a = new JsonArray();
            for (JsonObject p : persons) a.add(StandInServer.pick(p, "Name", "NameOption", "RefID", "RefType"));
            return fail(q, 300, StandInServer.json(a));
        }
        boolean exists = !s(chosen, "Username").isEmpty();
        if (!exists) {
            st.t("signups").removeIf(r -> s(r, "RefID").equals(s(chosen, "RefID")));
            String guid = UUID.randomUUID().toString(), link = f.get("URLForEmailLink") + "?guid=" + guid;
            st.add("signups", "code", "C" + s(chosen, "RefID"), "guid", guid,
                    "RefID", s(chosen, "RefID"), "Email", f.get("Email"), "URLForEmailLink", String.valueOf(f.get("URLForEmailLink")));
            st.add("mails", "to", f.get("Email"), "subject", "Finish your registration",
                    "message", "Open this link for your registration code: " + link);
            System.out.println("Mail to " + f.get("Email") + ": " + link);
        }
        JsonObject r = new JsonObject();
        r.addProperty("AccountExistss", exists);
        r.addProperty("AccountExists", exists);
        return StandInServer.json(Store.arr(r));
    }

    /** GUID, Username, Password -> 200 and the person's portal login is set; 404 unknown or used GUID; 409 username taken */
    private static String confirm(StandInServer.Req q, Store st, Map<String, String> f) {
        JsonObject sig = st.find("signups", "guid", f.get("GUID"));
        if (sig == null || sig.has("used") || f.get("Username") == null || f.get("Password") == null) return fail(q, 404, "{}");
        if (st.find("caliber", "Username", f.get("Username"), true) != null) return fail(q, 409, "{}");
        JsonObject p = st.find("caliber", "RefID", s(sig, "RefID"));
        p.addProperty("Username", f.get("Username"));
        p.addProperty("Password", f.get("Password"));
        return "{}";
    }

    private static JsonObject login(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("ContactID", StandInServer.num(s(p, "ContactID"), 0));
        o.addProperty("NameOptions", StandInServer.num(s(p, "NameOption"), 0));
        o.addProperty("Username", s(p, "Username"));
        return o;
    }

    private static JsonObject contact(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("FirstName1", s(p, "FirstName1"));
        o.addProperty("LastName1", s(p, "LastName1"));
        for (String k : new String[]{"ClientID", "ContactID", "UnitAccountID", "UnitID"}) {
            o.addProperty(k, StandInServer.num(s(p, k), 0));
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("EmailID", 1);
        mail.addProperty("Email", s(p, "Email"));
        o.add("EmailAddresses", Store.arr(mail));
        JsonArray links = new JsonArray();
        String[][] ls = {{"Units", "/unit/" + s(p, "UnitID")},
                {"Contacts for Current Unit Accounts", "/unitaccount/" + s(p, "UnitAccountID") + "/contacts"},
                {"CCRs", "/client/" + s(p, "ClientID") + "/ccrs"}};
        for (String[] l : ls) {
            JsonObject link = new JsonObject();
            link.addProperty("rel", l[0]);
            link.addProperty("href", l[1]);
            links.add(link);
        }
        o.add("Links", links);
        return o;
    }
}

// Stand-in for the app's web service (accounts: login, registration, password, push registration),
// for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class AccountApi {
    private AccountApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("login.php", AccountApi::login);
        r.put("findaccount.php", AccountApi::findAccount);
        r.put("forgetpassword.php", AccountApi::forgetPassword);
        r.put("gcmregister.php", AccountApi::gcmRegister);
        r.put("registrationcode.php", AccountApi::registrationCode);
        r.put("hoaverification.php", AccountApi::verification);
        r.put("registration.php", AccountApi::registration);
        r.put("getguid.php", AccountApi::getGuid);
        r.put("setguid.php", AccountApi::setGuid);
        r.put("useguid.php", AccountApi::useGuid);
        r.put("emergencyenable.php", AccountApi::emergency);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** username, password -> {"Login":[{userid,name,email,communityid,communityname}]} */
    static String login(StandInServer.Req q) {
        JsonObject u = st().find("users", "username", q.s("username"), true);
        if (u == null || q.p("password") == null || !s(u, "password").equals(q.p("password"))) {
            return "Invalid Username or Password";
        }
        JsonObject o = new JsonObject();
        o.addProperty("userid", s(u, "id"));
        o.addProperty("name", s(u, "firstname") + " " + s(u, "lastname"));
        o.addProperty("email", s(u, "email"));
        o.addProperty("communityid", s(u, "communityid"));
        o.addProperty("communityname", s(st().community(s(u, "communityid")), "name"));
        JsonObject reply = new JsonObject();
        reply.add("Login", Store.arr(o));
        return StandInServer.json(reply);
    }

    /** email -> {"UserID","Email"} */
    static String findAccount(StandInServer.Req q) {
        JsonObject u = st().find("users", "email", q.s("email"), true);
        if (u == null) return "Email Not Found";
        JsonObject o = new JsonObject();
        o.addProperty("UserID", s(u, "id"));
        o.addProperty("Email", s(u, "email"));
        return StandInServer.json(o);
    }

    /** password1, password2, id, email -> "Password UPDATED" */
    static String forgetPassword(StandInServer.Req q) {
        JsonObject u = st().user(q.s("id"));
        String p1 = q.s("password1");
        if (u == null || !s(u, "email").equalsIgnoreCase(q.s("email")) || p1.length() < 6 || !p1.equals(q.s("password2"))) {
            return "Password Not Updated";
        }
        u.addProperty("password", p1);
        return "Password UPDATED";
    }

    /** name, email, regId -> stores regId on the user with that e-mail, taking it from any other user */
    static String gcmRegister(StandInServer.Req q) {
        JsonObject u = st().find("users", "email", q.s("email"), true);
        if (u == null || q.s("regId").isEmpty()) return "Device Not Registered";
        for (JsonObject o : st().where("users", "regid", q.s("regId"))) o.addProperty("regid", "");
        u.addProperty("regid", q.s("regId"));
        return "Device Registered";
    }

    /** type=on|off, gcm_regid -> the user's emergency notification setting */
    static String emergency(StandInServer.Req q) {
        JsonObject u = st().find("users", "regid", q.s("gcm_regid"));
        if (u == null || q.s("gcm_regid").isEmpty()) return "Device Not Registered";
        u.addProperty("emergency", q.s("type"));
        return "Emergency Notification " + ("on".equals(q.s("type")) ? "Enabled" : "Disabled");
    }

    /** app_register -> {"CommunityList":[{id,name}]} */
    static String registrationCode(StandInServer.Req q) {
        JsonObject c = st().find("communities", "code", q.s("app_register"), true);
        if (c == null || q.s("app_register").isEmpty()) return "Wrong Code";
        return StandInServer.list("CommunityList", java.util.Collections.singletonList(StandInServer.pick(c, "id", "name")));
    }

    /** checkusername or checkemail -> 1 free, 0 taken */
    static String verification(StandInServer.Req q) {
        JsonObject o = new JsonObject(), in = new JsonObject();
        if (q.p("checkusername") != null) {
            in.addProperty("UsernameCheck", st().find("users", "username", q.s("checkusername"), true) == null ? 1 : 0);
            o.add("UsernameExisit", in);
        } else {
            in.addProperty("EmailCheck", st().find("users", "email", q.s("checkemail"), true) == null ? 1 : 0);
            o.add("EmailExisit", in);
        }
        return StandInServer.json(o);
    }

    /** email, username, password, firstname, lastname, communityid, portalAccountNumber?, is_renter? -> "Title-Message" */
    static String registration(StandInServer.Req q) {
        String[] need = {"email", "username", "password", "firstname", "lastname", "communityid"};
        for (String k : need) if (q.s(k).isEmpty()) return "Error-Please complete all required information";
        if (st().community(q.s("communityid")) == null) return "Error-Invalid community";
        if (st().find("users", "username", q.s("username"), true) != null) return "Error-That username already exists";
        if (st().find("users", "email", q.s("email"), true) != null) return "Error-That email already exists";
        st().add("users", "id", st().nextId("users", "id"), "username", q.s("username"), "password", q.s("password"),
                "firstname", q.s("firstname"), "lastname", q.s("lastname"), "email", q.s("email"),
                "communityid", q.s("communityid"), "renter", q.s("is_renter"), "account", q.s("portalAccountNumber"),
                "homephone", "", "mobilephone", "", "address", "", "aboutme", "", "regid", "", "emergency", "off",
                "avatar", "images/avatar/default.png");
        return "Success-Your account has been created. Please login with your username and password.";
    }

    /** code (query) -> {"guid":".."} of the Caliber signup that sent this code ("" when unknown or used) */
    static String getGuid(StandInServer.Req q) {
        JsonObject sig = st().find("signups", "code", q.s("code")), o = new JsonObject();
        o.addProperty("guid", sig == null || sig.has("used") ? "" : s(sig, "guid"));
        return StandInServer.json(o);
    }

    /** guid (query): the page the e-mailed link opens -> the signup's registration code */
    static String setGuid(StandInServer.Req q) {
        JsonObject sig = st().find("signups", "guid", q.s("guid"));
        return sig == null ? "This link is not valid." : "Your registration code is " + s(sig, "code");
    }

    /** code, guid (query) -> the code is used (getguid gives no GUID for it any more); 404 when they don't match */
    static String useGuid(StandInServer.Req q) {
        JsonObject sig = st().find("signups", "code", q.s("code"));
        if (sig == null || sig.has("used") || !s(sig, "guid").equals(q.s("guid"))) {
            q.status = 404;
            return "Invalid Code";
        }
        sig.addProperty("used", "1");
        return "Code Used";
    }
}

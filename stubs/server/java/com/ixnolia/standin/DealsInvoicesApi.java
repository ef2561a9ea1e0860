// Stand-in for the app's web service (local deals, invoices and their payment page), for tests and local runs.
package com.ixnolia.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.ixnolia.standin.Store.s;

final class DealsInvoicesApi {
    private static final String[] DEAL = {"name", "descr", "publish_end", "img", "avatar", "dealscreatedby", "valid_city",
            "price", "discount", "payid", "store_name", "store_address", "store_city", "store_state", "store_country", "store_zip"};
    private static final String[] INVOICE = {"invoice_id", "payment_url", "custom_invoice_number", "invoice_sent_date",
            "duedate", "inv_paypalid", "total", "quantity", "pname", "item_description", "company_address", "user_id", "status"};

    private DealsInvoicesApi() {
    }

    static void register(Map<String, StandInServer.Api> r) {
        r.put("dealscategory.php", DealsInvoicesApi::deals);
        r.put("invoices.php", DealsInvoicesApi::invoices);
        r.put("payinvoice.php", DealsInvoicesApi::payPage);
    }

    private static Store st() {
        return StandInServer.store();
    }

    /** dealscategory -> {"DealCategories":[{id,name}]}; categoryname, commId -> {"LocalDealsDetails":[...]} of that category */
    static String deals(StandInServer.Req q) {
        if (q.p("categoryname") == null) {
            List<JsonObject> cats = new ArrayList<>();
            for (JsonObject c : st().t("dealcategories")) cats.add(StandInServer.pick(c, "id", "name"));
            return StandInServer.list("DealCategories", cats);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : st().t("deals")) {
            if (s(d, "category").equalsIgnoreCase(q.s("categoryname"))) out.add(StandInServer.pick(d, DEAL));
        }
        return out.isEmpty() ? "No Local Deals Found" : StandInServer.list("LocalDealsDetails", out);
    }

    /**
     * inv_userid -> {"Invoices":[...]} (status 2 due, 3 late, 4 paid, 5 processing);
     * invoiceid, inv_status (, inv_action=change_status) -> the invoice's new status
     */
    static String invoices(StandInServer.Req q) {
        if (q.p("invoiceid") != null) {
            JsonObject inv = st().find("invoices", "invoice_id", q.s("invoiceid"));
            if (inv == null || !q.s("inv_status").matches("[2-5]")) return "Invoice Status Not Updated";
            inv.addProperty("status", q.s("inv_status"));
            return "Invoice Status Updated Successfully";
        }
        if (st().user(q.s("inv_userid")) == null) return "Invoice User Id Wrong";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : st().where("invoices", "user_id", q.s("inv_userid"))) {
            JsonObject o = StandInServer.pick(i, INVOICE);
            if (s(i, "payment_url").isEmpty()) {
                o.addProperty("payment_url", StandInServer.base() + "webservice/registration/payinvoice.php?invoiceid=" + s(i, "invoice_id"));
            }
            out.add(o);
        }
        return StandInServer.list("Invoices", out);
    }

    /** invoiceid (query) -> the page an invoice's payment_url opens */
    static String payPage(StandInServer.Req q) {
        JsonObject inv = st().find("invoices", "invoice_id", q.s("invoiceid"));
        if (inv == null) return "<html><body>Invoice not found</body></html>";
        return "<html><body><h3>Invoice #" + s(inv, "custom_invoice_number") + "</h3><p>" + s(inv, "pname")
                + ": $" + s(inv, "total") + "</p><p>Status " + s(inv, "status") + "</p></body></html>";
    }
}

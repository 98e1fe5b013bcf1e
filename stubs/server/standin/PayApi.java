/*
 * Stand-in endpoints of query, bills, payment and invoices (part of the company-server stand-in, see CompanyServer):
 * the default room's details, its ledger and payment records, the payment gateway's login and arrears query,
 * the Alipay / UnionPay orders, and e-invoices (issue, look up, PDF download, send by e-mail).
 * Amounts are computed from the rooms (area x unit price), their charges and their payments in stubs/server/data/pay.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class PayApi {

    static void register(CompanyServer s) {
        s.route("/access/api/appUserBindDefault", r -> {
            JsonObject room = defaultRoom(s, r.param("appUserId"));
            JsonObject data = new JsonObject();
            if (room != null) {
                JsonObject info = s.find("roomInfo", "yhbh", room.get("yhbh").getAsString());
                for (String k : new String[]{"id", "yhkh", "yrdz", "yddh"}) data.add(k, room.get(k));
                for (String k : new String[]{"gzdw", "gddh", "fgs", "grs", "sffs"}) data.add(k, info.get(k));
                data.add("sfmj", room.get("mj"));
            }
            return CompanyServer.ok(data);
        });

        // Ledger: one row per heating year of the user's default room.
        s.route("/access/api/appLedger", r -> {
            JsonArray rows = new JsonArray();
            JsonObject room = defaultRoom(s, r.param("yhId"));
            if (room != null) {
                for (JsonObject c : charges(s, room)) {
                    JsonObject a = arrears(s, room, c);
                    JsonObject row = new JsonObject();
                    for (String[] k : new String[][]{{"GRND", "grnd"}, {"XMMC", "xmmc"}, {"YHMC", "yhmc"}, {"YRDZ", "yrdz"},
                            {"MJYL", "mjyl"}, {"MJDJ", "mjdj"}, {"SJYS", "sjys"}, {"YIS", "yis"}}) row.add(k[0], a.get(k[1]));
                    rows.add(row);
                }
            }
            return CompanyServer.ok(rows);
        });

        s.route("/access/api/appBill", r -> {
            JsonArray rows = new JsonArray();
            JsonObject room = defaultRoom(s, r.param("yhId"));
            if (room != null) {
                for (JsonElement e : s.where("payments", "yhbh", room.get("yhbh").getAsString())) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("GRND", p.get("grnd"));
                    row.add("SFXM", p.get("sfxm"));
                    row.add("YHMC", room.get("yhmc"));
                    row.add("YRDZ", room.get("yrdz"));
                    row.add("JKJE", p.get("jkje"));
                    row.addProperty("SFRQDISP", p.get("sfrq").getAsString().substring(0, 10));
                    rows.add(row);
                }
            }
            return CompanyServer.ok(rows);
        });

        // The payment gateway: any account gets a key and token, which its queries must carry as headers.
        s.route("/login", r -> {
            if (r.param("name").isEmpty() || r.param("pass").isEmpty()) return CompanyServer.fail("用户名或密码不能为空！");
            JsonObject t = new JsonObject();
            t.addProperty("__k__", "k" + s.newId());
            t.addProperty("__token__", UUID.randomUUID().toString().replace("-", ""));
            s.table("gatewayTokens").add(t);
            return CompanyServer.ok(t);
        });

        s.route("/sfysgl/wxqfcx", r -> {
            if (!authorized(s, r)) return CompanyServer.fail("令牌无效，请重新登录！");
            JsonObject room = customer(s, r);
            if (room == null) return CompanyServer.fail("户号与户名不符！");
            JsonArray owed = new JsonArray();
            for (JsonObject c : charges(s, room)) {
                JsonObject a = arrears(s, room, c);
                if (owing(a).signum() > 0) owed.add(a);
            }
            return CompanyServer.ok(CompanyServer.page(owed, r).get("rows"));
        });

        // attach = yhkh@jgbh@03@0@yh@yj@danjia@youh@niandu@tradeNo@...
        s.route("/access/alipay/alipayMent", r -> {
            String[] a = r.param("attach").split("@");
            String error = order(s, a[0], a.length > 8 ? a[8] : "", r.param("money"), "支付宝", r.param("outtradeno"));
            if (error != null) return CompanyServer.fail(error);
            // The order string here is unsigned: it carries no sign, sign_type, timestamp or
            // version, and its biz_content is not URL-encoded. An order string for Alipay's
            // alipay.trade.app.pay is signed and encoded.
            return CompanyServer.ok(new JsonPrimitive("app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + r.param("outtradeno") + "\",\"total_amount\":\"" + r.param("money")
                    + "\",\"subject\":\"" + r.param("body") + "\"}"));
        });

        // attach = yhkh@4@youh@niandu@jgbh@03@0@yh@yj@...; txnAmt in fen
        s.route("/access/unionpay/unionPayMent", r -> {
            String[] a = r.param("attach").split("@");
            String yuan = new BigDecimal(r.intParam("txnAmt", 0)).movePointLeft(2).toPlainString();
            String error = order(s, a[0], a.length > 3 ? a[3] : "", yuan, "银联", r.param("orderId"));
            if (error != null) return CompanyServer.fail(error);
            return CompanyServer.ok(new JsonPrimitive(r.param("orderId") + String.format("%04d", Integer.parseInt(s.newId()) % 10000)));
        });

        // E-invoices: the room's payment records (by yhkh), one record (by id), issuing one, and its PDF by code.
        s.route("/sfgl/sfSfdController/wxtqmxx", r -> {
            if (!authorized(s, r)) return CompanyServer.fail("令牌无效，请重新登录！");
            if (!r.param("id").isEmpty()) {
                JsonObject p = s.find("payments", "id", r.param("id"));
                return p == null ? CompanyServer.fail("缴费记录不存在！") : CompanyServer.ok(record(s, p));
            }
            JsonObject room = customer(s, r);
            if (room == null) return CompanyServer.fail("户号与户名不符！");
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.where("payments", "yhbh", room.get("yhbh").getAsString())) rows.add(record(s, e.getAsJsonObject()));
            return CompanyServer.ok(rows);
        });

        s.route("/sfgl/sfSfdController/wxtqm", r -> {
            if (!authorized(s, r)) return CompanyServer.fail("令牌无效，请重新登录！");
            JsonObject room = customer(s, r);
            JsonObject p = s.find("payments", "id", r.param("id"));
            if (room == null || p == null || !p.get("yhbh").equals(room.get("yhbh"))) return CompanyServer.fail("缴费记录不存在！");
            if (s.find("invoices", "sfdId", p.get("id").getAsString()) != null) return CompanyServer.fail("该缴费记录已开具电子发票！");
            JsonObject inv = new JsonObject();
            String n = s.newId();
            inv.addProperty("sfdId", p.get("id").getAsString());
            inv.addProperty("tqm", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 90000000) + 10000000));
            inv.addProperty("fphm", String.format("%08d", Integer.parseInt(n)));
            inv.addProperty("kprq", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            s.table("invoices").add(inv);
            JsonObject reply = CompanyServer.ok(inv);
            reply.addProperty("message", "开票成功！提取码：" + inv.get("tqm").getAsString());
            return reply;
        });

        // The download link needs no token: it is what the e-mail carries.
        s.route("/sfgl/sfSfdController/tqmXzDzp", r -> {
            JsonObject inv = s.find("invoices", "tqm", r.param("tqm"));
            if (inv == null) return CompanyServer.fail("提取码不存在！");
            return new CompanyServer.Reply(pdf(s, inv), "application/pdf");
        });

        s.route("/access/api/appTicketToEmail", r -> {
            String url = r.param("url");
            JsonObject inv = s.find("invoices", "tqm", url.contains("tqm=") ? url.substring(url.indexOf("tqm=") + 4) : "");
            if (inv == null) return CompanyServer.fail("电子发票不存在！");
            JsonObject mail = new JsonObject();
            for (String k : new String[]{"dz", "bt", "nr", "mc"}) mail.addProperty(k, r.param(k));
            mail.add("tqm", inv.get("tqm"));
            s.table("mails").add(mail);
            System.out.println("e-mail to " + r.param("dz") + ": " + r.param("bt") + " / " + r.param("mc") + " (" + url + ")");
            return CompanyServer.ok("电子发票已发送至" + r.param("dz"));
        });
    }

    static JsonObject defaultRoom(CompanyServer s, String userId) {
        for (JsonElement e : MainApi.boundRooms(s, userId)) {
            if ("1".equals(e.getAsJsonObject().get("defaultState").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The customer of the request's yhkh, when its yhmc (if sent) matches. */
    static JsonObject customer(CompanyServer s, CompanyServer.Request r) {
        JsonObject c = s.find("customers", "yhkh", r.param("yhkh"));
        if (c == null || !r.param("yhmc").isEmpty() && !r.param("yhmc").equals(c.get("yhmc").getAsString())) return null;
        return c;
    }

    static boolean authorized(CompanyServer s, CompanyServer.Request r) {
        JsonObject t = s.find("gatewayTokens", "__k__", r.header("__k__"));
        return t != null && t.get("__token__").getAsString().equals(r.header("__token__"));
    }

    /** The room's charges, newest heating year first. */
    static List<JsonObject> charges(CompanyServer s, JsonObject room) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.where("charges", "yhbh", room.get("yhbh").getAsString())) out.add(e.getAsJsonObject());
        out.sort((a, b) -> b.get("grnd").getAsString().compareTo(a.get("grnd").getAsString()));
        return out;
    }

    /** A charge as the arrears query gives it: jhys = area x price, sjys = jhys - youh - jm, yis = paid so far. */
    static JsonObject arrears(CompanyServer s, JsonObject room, JsonObject c) {
        BigDecimal jhys = new BigDecimal(room.get("mj").getAsString()).multiply(new BigDecimal(room.get("dj").getAsString()))
                .setScale(2, RoundingMode.HALF_UP);
        BigDecimal paid = BigDecimal.ZERO.setScale(2);
        for (JsonElement e : s.where("payments", "yhbh", room.get("yhbh").getAsString())) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("grnd").equals(c.get("grnd"))) paid = paid.add(new BigDecimal(p.get("jkje").getAsString()));
        }
        JsonObject a = c.deepCopy();
        for (String k : new String[]{"yhbh", "yhkh", "yhmc", "yrdz", "jgbh"}) a.add(k, room.get(k));
        a.add("mjyl", room.get("mj"));
        a.add("mjdj", room.get("dj"));
        a.addProperty("jhys", jhys.toPlainString());
        a.addProperty("sjys", jhys.subtract(new BigDecimal(c.get("youh").getAsString())).subtract(new BigDecimal(c.get("jm").getAsString())).toPlainString());
        a.addProperty("yis", paid.toPlainString());
        return a;
    }

    static BigDecimal owing(JsonObject a) {
        return new BigDecimal(a.get("sjys").getAsString()).subtract(new BigDecimal(a.get("yis").getAsString()));
    }

    /** Records an unpaid order when the amount is what the room owes for that year; otherwise says why not. */
    static String order(CompanyServer s, String yhkh, String grnd, String amount, String channel, String tradeNo) {
        JsonObject room = s.find("customers", "yhkh", yhkh);
        JsonObject c = null;
        if (room != null) for (JsonObject each : charges(s, room)) if (each.get("grnd").getAsString().equals(grnd)) c = each;
        if (c == null) return "未找到该户的欠费记录！";
        BigDecimal owed = owing(arrears(s, room, c));
        if (owed.signum() <= 0) return "该年度热费已缴清！";
        try {
            if (owed.compareTo(new BigDecimal(amount)) != 0) return "支付金额与欠费金额不符！";
        } catch (NumberFormatException e) {
            return "支付金额与欠费金额不符！";
        }
        JsonObject o = new JsonObject();
        o.addProperty("tradeNo", tradeNo);
        o.addProperty("yhkh", yhkh);
        o.addProperty("grnd", grnd);
        o.addProperty("money", owed.toPlainString());
        o.addProperty("channel", channel);
        o.addProperty("state", "未支付");
        s.table("orders").add(o);
        return null;
    }

    /** A payment record with its invoice state (and the invoice, once issued). */
    static JsonObject record(CompanyServer s, JsonObject p) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"id", "grnd", "sfxm", "jkje"}) out.add(k, p.get(k));
        out.addProperty("sfrqDisp", p.get("sfrq").getAsString().substring(0, 10));
        JsonObject inv = s.find("invoices", "sfdId", p.get("id").getAsString());
        out.addProperty("kpzt", inv == null ? "未开票" : "已开票");
        if (inv != null) for (String k : new String[]{"tqm", "fphm", "kprq"}) out.add(k, inv.get(k));
        return out;
    }

    /** A one-page placeholder PDF of the invoice (ASCII text in Helvetica). */
    static byte[] pdf(CompanyServer s, JsonObject inv) {
        JsonObject p = s.find("payments", "id", inv.get("sfdId").getAsString());
        JsonObject room = s.find("customers", "yhbh", p.get("yhbh").getAsString());
        String[] lines = {"Heating fee e-invoice, placeholder", "Invoice No. " + inv.get("fphm").getAsString(),
                "Extraction code " + inv.get("tqm").getAsString(), "Card No. " + room.get("yhkh").getAsString(),
                "Heating year " + p.get("grnd").getAsString(), "Amount CNY " + p.get("jkje").getAsString(),
                "Issued " + inv.get("kprq").getAsString()};
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 24 200 Td 16 TL");
        for (String l : lines) text.append(" (").append(l).append(") Tj T*");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 240] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }
}

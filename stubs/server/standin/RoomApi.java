/*
 * Stand-in endpoints of the room screens: binding, default room, second verification, contracts and unbinding
 * (part of the company-server stand-in, see CompanyServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

class RoomApi {

    /** The four photos of a second verification, as the app names them. */
    static final String[] PICS = {"housePic1", "housePic2", "cardPic1", "cardPic2"};

    static void register(CompanyServer s) throws java.io.IOException {
        // The sample photos of the verification screen, and the photos of the seeded verifications.
        for (String sample : new String[]{"houseBase.jpg", "owner.jpg", "baseInfo.png"}) {
            s.files.put("/templates/jsp/apk/" + sample, CompanyServer.png(240, 160, 0x8D6E63));
        }
        for (JsonElement e : s.table("verifications")) {
            for (String pic : PICS) s.files.put(picPath(e.getAsJsonObject().get("id").getAsString(), pic), CompanyServer.png(160, 100, 0x90A4AE));
        }

        // The card number field is sent as "yhbh"; the app fills it with the card number (yhkh) or the number (yhbh).
        s.route("/access/api/appBindingSearch", r -> {
            JsonObject c = customer(s, r.param("yhbh"), r.param("password"));
            if (c == null) return CompanyServer.fail("用户卡号或姓名错误！");
            JsonObject data = new JsonObject();
            for (String k : new String[]{"yhkh", "yhmc", "yrdz"}) data.add(k, c.get(k));
            return CompanyServer.ok(data);
        });

        s.route("/access/api/appBinding", r -> {
            JsonObject c = customer(s, r.param("yhbh"), r.param("password"));
            if (c == null) return CompanyServer.fail("用户卡号或姓名错误！");
            String user = r.param("appUserId");
            if (binding(s, user, c) != null) return CompanyServer.fail("您已绑定该房间！");
            JsonObject b = new JsonObject();
            b.addProperty("id", "b" + s.newId());
            b.addProperty("appUserId", user);
            b.addProperty("yhbh", c.get("yhbh").getAsString());
            b.addProperty("defaultState", s.where("bindings", "appUserId", user).size() == 0 ? "1" : "0");
            b.addProperty("isbind", "0");
            s.table("bindings").add(b);
            return CompanyServer.ok("绑定成功");
        });

        s.route("/access/api/appUserBindUpdateDefault", r -> {
            JsonObject b = s.find("bindings", "id", r.param("id"));
            if (b == null || !b.get("appUserId").getAsString().equals(r.param("appUserId"))) return CompanyServer.fail("未找到该房间！");
            for (JsonElement e : s.where("bindings", "appUserId", r.param("appUserId"))) {
                e.getAsJsonObject().addProperty("defaultState", e == b ? "1" : "0");
            }
            return CompanyServer.ok("设置默认房间成功");
        });

        s.route("/access/api/appUnbundling", r -> {
            JsonObject c = customer(s, r.param("yhbh"), r.param("password"));
            JsonObject b = c == null ? null : binding(s, r.param("appUserId"), c);
            if (b == null) return CompanyServer.fail("您未绑定该房间！");
            s.table("bindings").remove(b);
            JsonArray left = s.where("bindings", "appUserId", r.param("appUserId"));
            if ("1".equals(b.get("defaultState").getAsString()) && left.size() > 0) {
                left.get(0).getAsJsonObject().addProperty("defaultState", "1");
            }
            return CompanyServer.ok("解绑成功");
        });

        // The second verification: the photos come as Base64 text, are kept and served back under /hxUploadFiles.
        s.route("/appweb/authentication/commitMessge", r -> {
            JsonObject b = s.find("bindings", "id", r.param("id"));
            if (b == null || !b.get("appUserId").getAsString().equals(r.param("appUserId"))) return CompanyServer.fail("未找到该房间！");
            byte[][] photos = new byte[PICS.length][];
            for (int i = 0; i < PICS.length; i++) {
                photos[i] = Base64.getMimeDecoder().decode(r.param(PICS[i]));
                if (photos[i].length == 0) return CompanyServer.fail("请上传全部四张照片！");
            }
            for (int i = 0; i < PICS.length; i++) s.files.put(picPath(b.get("id").getAsString(), PICS[i]), new CompanyServer.Reply(photos[i], "image/jpeg"));
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "appUserId", "yhkh", "yrdz", "phone", "name", "ywly"}) v.addProperty(k, r.param(k));
            s.table("verifications").remove(s.find("verifications", "id", r.param("id")));
            s.table("verifications").add(v);
            b.addProperty("isbind", "2");
            return CompanyServer.ok("提交成功，请等待审核！");
        });

        s.route("/appweb/authentication/getBindingInformation", r -> {
            JsonObject v = s.find("verifications", "id", r.param("id"));
            if (v == null) return CompanyServer.fail("未找到验证信息！");
            JsonObject row = new JsonObject();
            for (String pic : PICS) row.addProperty(pic, "http://" + r.header("Host") + CompanyServer.CONTEXT + picPath(r.param("id"), pic));
            JsonArray data = new JsonArray();
            data.add(row);
            return CompanyServer.ok(data);
        });

        // The contract of a kind (htlx), made out to the customer of the card number (yhkh) where one is given.
        s.route("/appweb/authentication/getContract", r -> {
            JsonObject contract = s.find("contracts", "htlx", r.param("htlx"));
            if (contract == null) return CompanyServer.fail("未找到该类合同！");
            JsonObject customer = s.find("customers", "yhkh", r.param("yhkh"));
            String party = customer == null ? "用户" : customer.get("yhmc").getAsString() + "（" + customer.get("yrdz").getAsString() + "）";
            JsonObject row = new JsonObject();
            row.addProperty("htnr", contract.get("htnr").getAsString().replace("{party}", party));
            JsonArray data = new JsonArray();
            data.add(row);
            return CompanyServer.ok(data);
        });
    }

    static String picPath(String bindingId, String pic) {
        return "/hxUploadFiles/verify/" + bindingId + "/" + pic + ".jpg";
    }

    /** The customer of a card number or number whose holder has the given name, or null. */
    static JsonObject customer(CompanyServer s, String number, String name) {
        JsonObject c = s.find("customers", "yhkh", number);
        if (c == null) c = s.find("customers", "yhbh", number);
        return c != null && c.get("yhmc").getAsString().equals(name) ? c : null;
    }

    static JsonObject binding(CompanyServer s, String user, JsonObject customer) {
        for (JsonElement e : s.where("bindings", "appUserId", user)) {
            if (e.getAsJsonObject().get("yhbh").getAsString().equals(customer.get("yhbh").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}

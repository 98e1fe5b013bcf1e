/*
 * Stand-in endpoints of customer service: the repair service's APPInterface (OType A01 repair kinds, A02 report a
 * repair, A03 a card's repairs with their states), the company phone, and appointments (order with text or an
 * uploaded voice file, my orders, their tracking and rating) (part of the company-server stand-in, see CompanyServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

class ServiceApi {

    static void register(CompanyServer s) {
        for (JsonElement e : s.table("orders")) {
            String voice = e.getAsJsonObject().get("fjxddz").getAsString();
            if (!voice.isEmpty()) s.files.put(voice, amr(("#!AMR\n" + voice).getBytes(StandardCharsets.ISO_8859_1)));
        }

        s.route(CompanyServer.REPAIR_PATH, r -> {
            switch (r.param("OType")) {
                case "A01":
                    return appif("001", "", s.table("repairKinds"));
                case "A02": {
                    if (s.find("repairKinds", "id", r.param("bxlx")) == null) return appif("002", "报修类型不存在", null);
                    JsonObject repair = new JsonObject();
                    repair.addProperty("id", s.newId());
                    for (String k : new String[] {"sjh", "bxlx", "yhbh", "xm", "lxdh", "dz", "bxnr", "zp"}) {
                        repair.addProperty(k, r.param(k));
                    }
                    repair.addProperty("bxsj", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    JsonObject state = new JsonObject();
                    state.addProperty("wxdh", "");
                    state.addProperty("ztmc", "已提交");
                    repair.add("zt", new JsonArray());
                    repair.getAsJsonArray("zt").add(state);
                    s.table("repairs").add(repair);
                    return appif("001", "提交成功", null);
                }
                case "A03": {
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : s.where("repairs", "yhbh", r.param("yhbh"))) {
                        JsonObject row = e.getAsJsonObject().deepCopy();
                        row.remove("zp");
                        row.add("bxlx", s.find("repairKinds", "id", row.get("bxlx").getAsString()).get("name"));
                        rows.add(row);
                    }
                    return appif("001", "", rows);
                }
                default:
                    return appif("002", "未知的业务类型", null);
            }
        });

        s.route("/access/api/appGSTel", r -> CompanyServer.ok(s.db.get("companyPhone")));

        s.route("/access/api/order", r -> {
            JsonObject user = s.find("users", "id", r.param("userId"));
            if (user == null) return CompanyServer.fail("请先登录！");
            byte[] voice = r.fileParts.get("fjid");
            String id = s.newId();
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("appUserId", r.param("userId"));
            for (String k : new String[] {"content", "wxyId", "yyAddress", "linkman", "linktel", "address"}) {
                order.addProperty(k, r.param(k));
            }
            order.addProperty("tjsj", System.currentTimeMillis());
            order.addProperty("cljg", "待处理");
            order.addProperty("fjxddz", voice == null ? "" : "/hxUploadFiles/order/" + id + ".amr");
            order.addProperty("praise", "");
            if (voice != null) s.files.put(order.get("fjxddz").getAsString(), amr(voice));
            JsonObject track = new JsonObject();
            track.addProperty("status", "已提交");
            track.addProperty("nickname", user.get("nickname").getAsString());
            track.addProperty("czsj", System.currentTimeMillis());
            track.addProperty("content", voice == null ? r.param("content") : "语音预约");
            order.add("track", new JsonArray());
            order.getAsJsonArray("track").add(track);
            s.table("orders").add(order);
            return CompanyServer.ok("预约成功");
        });

        s.route("/access/api/appOrderList", r -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.where("orders", "appUserId", r.param("appUserId"))) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("track");
                mine.add(row);
            }
            return CompanyServer.page(mine, r);
        });

        s.route("/access/api/appOrderDatailList", r -> {
            JsonObject order = s.find("orders", "id", r.param("orderId"));
            return CompanyServer.page(order == null ? new JsonArray() : order.getAsJsonArray("track"), r);
        });

        s.route("/access/api/appOrderEvaluation", r -> {
            JsonObject order = s.find("orders", "id", r.param("id"));
            if (order == null || !order.get("appUserId").getAsString().equals(r.param("appUserId"))) {
                return CompanyServer.fail("该预约不存在！");
            }
            if (!order.get("praise").getAsString().isEmpty()) return CompanyServer.fail("该预约已评价！");
            order.addProperty("satisfied", r.param("satisfied"));
            order.addProperty("praise", r.param("praise"));
            return CompanyServer.ok("评价成功");
        });
    }

    /** The repair service's envelope: {"code": "001" on success, "msg", "results"}. */
    private static JsonObject appif(String code, String msg, JsonArray results) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (results != null) o.add("results", results);
        return o;
    }

    private static CompanyServer.Reply amr(byte[] bytes) {
        return new CompanyServer.Reply(bytes, "audio/amr");
    }
}

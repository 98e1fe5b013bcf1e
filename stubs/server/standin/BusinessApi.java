/*
 * Stand-in endpoints of business handling: eligibility checks, applications, business flows and other business (part of the company-server stand-in, see CompanyServer).
 * Applications (stop/resume heating, derate, widow derate, transfer, other business) are kept per user and type in
 * "businessApplications"; the eligibility check, the flow lists and the derate negotiation read them back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class BusinessApi {

    static final String APPS = "businessApplications";
    static final String[] KINDS = {"二次验证", "停供", "恢复供热", "减免", "遗孀减免", "过户"};

    static void register(CompanyServer s) throws java.io.IOException {
        for (JsonElement e : s.table(APPS)) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("fjxddz")) s.files.put(a.get("fjxddz").getAsString(), CompanyServer.png(200, 280, 0xEEEEEE));
        }
        s.files.put("/ownercard/LGBYSZM.doc", new CompanyServer.Reply(
                "老干部遗孀证明申请表（样表）".getBytes(StandardCharsets.UTF_8), "application/msword"));

        s.route("/appweb/authentication/checkInfomation", r -> {
            String refusal = refusal(s, r.param("yhkh"), r.param("ywlx"));
            if (refusal != null) return CompanyServer.fail(refusal);
            JsonObject c = s.find("customers", "yhkh", r.param("yhkh"));
            JsonObject data = new JsonObject();
            for (String k : new String[] {"yhkh", "yhmc", "yrdz"}) data.add(k, c.get(k));
            return CompanyServer.ok(data);
        });

        s.route("/appweb/authentication/saveApplicationByRequest", r -> {
            if (!r.param("jmid").isEmpty()) {
                // the user's reply to the derate result: accepted (no remark) or not (with a remark)
                JsonObject jm = s.find(APPS, "id", r.param("jmid"));
                if (jm == null || !"协商中".equals(jm.get("ywzt").getAsString())) return CompanyServer.fail("该减免申请不在协商中！");
                jm.addProperty("xsbz", r.param("xsbz"));
                jm.addProperty("ywzt", r.param("xsbz").isEmpty() ? "已完成" : "审核中");
                return CompanyServer.ok(r.param("xsbz").isEmpty() ? "已认可减免结果" : "协商备注已提交，请等待重新审核");
            }
            String ywlx = r.param("ywlx");
            if (ywlx.isEmpty()) {
                // other business: the papers only
                if (r.param("cardPic1").isEmpty() && r.param("housePic1").isEmpty()) return CompanyServer.fail("请上传证件照片！");
            } else {
                String refusal = refusal(s, r.param("yhkh"), ywlx);
                if (refusal != null) return CompanyServer.fail(refusal);
            }
            JsonObject a = r.params.deepCopy();
            a.addProperty("id", s.newId());
            a.addProperty("ywzt", "已提交");
            a.addProperty("sqsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            int y = Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.MONTH) < 6 ? 1 : 0);
            a.addProperty("grnd", y + "-" + (y + 1));
            s.table(APPS).add(a);
            return CompanyServer.ok("申请已提交，请等待审核");
        });

        // The user's applications by kind; second verifications (RoomApi's "verifications") show by their room's isbind.
        s.route("/appweb/authentication/getMyFlow", r -> {
            JsonObject data = new JsonObject();
            String[] lists = {"authenticationList", "heatList", "heatList", "jmList", "lgbysList", "ghList"};
            for (String l : lists) data.add(l, new JsonArray());
            for (JsonElement e : MainApi.boundRooms(s, r.param("appUserId"))) {
                JsonObject room = e.getAsJsonObject();
                if (s.find("verifications", "id", room.get("id").getAsString()) == null) continue;
                String state = room.get("isbind").getAsString();
                data.getAsJsonArray(lists[0]).add(flowRow(room, "", state.equals("1") ? "已完成" : state.equals("2") ? "审核中" : "未通过", "0"));
            }
            JsonArray mine = s.where(APPS, "userid", r.param("appUserId"));
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject a = mine.get(i).getAsJsonObject();
                JsonObject row = flowRow(s.find("customers", "yhkh", a.get("yhkh").getAsString()), a.get("sqsj").getAsString(),
                        a.get("ywzt").getAsString(), a.get("ywlx").getAsString());
                row.add("ID", a.get("id"));
                row.add("GRND", a.get("grnd"));
                data.getAsJsonArray(lists[Integer.parseInt(a.get("ywlx").getAsString())]).add(row);
            }
            return CompanyServer.ok(data);
        });

        // The steps of a kind of business; the app marks the current one by the state of its list row.
        s.route("/appweb/authentication/getMyFlowDetailForApp", r -> {
            JsonArray steps = s.db.getAsJsonObject("flowSteps").getAsJsonArray(r.param("ywlx"));
            if (steps == null) return CompanyServer.fail("无此业务类型！");
            if (!r.param("id").isEmpty() && s.find(APPS, "id", r.param("id")) == null) return CompanyServer.fail("未找到该业务！");
            JsonArray data = new JsonArray();
            for (int i = 0; i < steps.size(); i++) {
                JsonObject step = new JsonObject();
                step.addProperty("XH", String.valueOf(i + 1));
                step.add("NR", steps.get(i).getAsJsonArray().get(0));
                step.add("YWZT", steps.get(i).getAsJsonArray().get(1));
                data.add(step);
            }
            return CompanyServer.ok(data);
        });

        // The user's latest derate application of a card: its id, the result sheet and the user's remark.
        s.route("/appweb/authentication/getJmxx", r -> {
            JsonObject jm = null;
            for (JsonElement e : s.where(APPS, "userid", r.param("userid"))) {
                JsonObject a = e.getAsJsonObject();
                if ("3".equals(a.get("ywlx").getAsString()) && r.param("yhkh").equals(a.get("yhkh").getAsString())) jm = a;
            }
            if (jm == null) return CompanyServer.fail("未找到该用户的减免申请！");
            JsonObject data = new JsonObject();
            data.add("jmid", jm.get("id"));
            if (jm.has("fjxddz")) data.addProperty("fjxddz", "http://" + r.header("Host") + CompanyServer.CONTEXT + jm.get("fjxddz").getAsString());
            data.add("xsbz", jm.get("xsbz"));
            return CompanyServer.ok(data);
        });

        // The service station of a card's branch company, or of a residential area's (grs).
        s.route("/appweb/authentication/getYyzxx", r -> {
            JsonObject owner = r.param("grs").isEmpty() ? s.find("customers", "yhkh", r.param("yhkh")) : s.find("residentialAreas", "grs", r.param("grs"));
            JsonObject st = owner == null ? null : s.find("serviceStations", "jgbh", owner.get(owner.has("fgs") ? "fgs" : "jgbh").getAsString());
            return st == null ? CompanyServer.fail("未查询到所属营业站！") : CompanyServer.ok(st);
        });

        s.route("/appweb/appblbjController/fgsList", r -> CompanyServer.ok(s.table("branchCompanies")));

        s.route("/appweb/appblbjController/xqList", r -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : s.where("residentialAreas", "fgs", r.param("fgs"))) {
                if (e.getAsJsonObject().get("xqmc").getAsString().contains(r.param("xqmc"))) all.add(e);
            }
            return CompanyServer.ok(CompanyServer.page(all, r));
        });
    }

    static JsonObject flowRow(JsonObject room, String sqsj, String ywzt, String ywlx) {
        JsonObject row = new JsonObject();
        row.add("YHKH", room.get("yhkh"));
        row.add("YRDZ", room.get("yrdz"));
        row.addProperty("SQSJ", sqsj);
        row.addProperty("YWZT", ywzt);
        row.addProperty("YWLX", ywlx);
        return row;
    }

    /** Why a card may not apply for a kind of business (ywlx), or null when it may. */
    static String refusal(CompanyServer s, String yhkh, String ywlx) {
        if (s.find("customers", "yhkh", yhkh) == null) return "未查询到该用户信息！";
        if (!ywlx.matches("[0-5]")) return "无此业务类型！";
        boolean stopped = false;
        for (JsonElement e : s.where(APPS, "yhkh", yhkh)) {
            JsonObject a = e.getAsJsonObject();
            String kind = a.get("ywlx").getAsString();
            boolean open = !"已完成".equals(a.get("ywzt").getAsString()) && !"未通过".equals(a.get("ywzt").getAsString());
            if (!"未通过".equals(a.get("ywzt").getAsString()) && (kind.equals("1") || kind.equals("2"))) stopped = kind.equals("1");
            if (open && kind.equals(ywlx) && !"1".equals(ywlx)) return "该用户已有" + KINDS[Integer.parseInt(ywlx)] + "申请正在办理，请勿重复申请！";
        }
        if ("1".equals(ywlx) && stopped) return "该用户已申请停供，请勿重复申请！";
        if ("2".equals(ywlx) && !stopped) return "该用户未办理停供，无需申请恢复供热！";
        return null;
    }
}

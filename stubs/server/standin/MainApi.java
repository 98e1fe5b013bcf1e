/*
 * Stand-in endpoints of the main page (part of the company-server stand-in, see CompanyServer): the version
 * check and update file, the bound-room list, notices and banner ads (appGgList / appGgInfo) and the new-message
 * poll.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class MainApi {

    static void register(CompanyServer s) throws java.io.IOException {
        JsonObject version = s.db.getAsJsonObject("version");
        s.files.put("/templates/jsp" + version.get("fileId").getAsString(), new CompanyServer.Reply(
                ("placeholder update package, version " + version.get("version").getAsString())
                        .getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
        int[] colours = {0xEF6C00, 0x2E7D32, 0x6A1B9A};
        int ads = 0;
        for (JsonElement e : s.table("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("img")) {
                s.files.put("/hxUploadFiles" + n.get("img").getAsString(), CompanyServer.png(320, 160, colours[ads++ % 3]));
            }
        }

        s.route("/access/api/publicVersion", r -> CompanyServer.ok(version));

        s.route("/access/api/appBindingList", r -> CompanyServer.ok(boundRooms(s, r.param("appUserId"))));

        s.route("/access/api/appGgList", r -> ggList(s, r));

        s.route("/access/api/appGgInfo", r -> {
            JsonObject n = s.find("notices", "id", r.param("id"));
            if (n == null) return CompanyServer.fail("该信息不存在！");
            JsonObject data = n.deepCopy();
            data.addProperty("czsjDisp", n.get("czsj").getAsString());
            return CompanyServer.ok(data);
        });

        s.route("/access/api/appNewMessage", r -> {
            JsonObject data = new JsonObject();
            JsonObject newest = newest(s, NOTICE_TYPE);
            data.addProperty("newGG", newest == null ? "" : newest.get("id").getAsString());
            String unread = "已查看";
            for (JsonElement e : s.where("messages", "appUserId", r.param("appUserId"))) {
                if ("0".equals(e.getAsJsonObject().get("sfck").getAsString())) unread = "未查看";
            }
            data.addProperty("newMessage", unread);
            return CompanyServer.ok(data);
        });
    }

    /**
     * The entries of one type (ggTypeId), newest first, paged, each with its czsjDisp; with a homeId, an entry
     * meant for one area (jgbh) only reaches rooms of that area.
     */
    static JsonObject ggList(CompanyServer s, CompanyServer.Request r) {
        JsonObject room = s.find("customers", "yhbh", r.param("homeId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.where("notices", "ggTypeId", r.param("ggTypeId"))) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (room != null && n.has("jgbh") && !n.get("jgbh").equals(room.get("jgbh"))) continue;
            n.addProperty("czsjDisp", n.get("czsj").getAsString());
            rows.add(n);
        }
        rows.sort((a, b) -> b.get("czsj").getAsString().compareTo(a.get("czsj").getAsString()));
        JsonArray all = new JsonArray();
        rows.forEach(all::add);
        return CompanyServer.page(all, r);
    }

    /** The newest entry (by czsj) of one type, or null. */
    static JsonObject newest(CompanyServer s, String ggTypeId) {
        JsonObject newest = null;
        for (JsonElement e : s.where("notices", "ggTypeId", ggTypeId)) {
            JsonObject n = e.getAsJsonObject();
            if (newest == null || n.get("czsj").getAsString().compareTo(newest.get("czsj").getAsString()) > 0) newest = n;
        }
        return newest;
    }

    static final String NOTICE_TYPE = "31940953d43840a592717333ef12881c";

    /** The rooms bound to a user, each binding joined with its customer's record. */
    static JsonArray boundRooms(CompanyServer s, String appUserId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.where("bindings", "appUserId", appUserId)) {
            JsonObject b = e.getAsJsonObject();
            JsonObject room = s.find("customers", "yhbh", b.get("yhbh").getAsString()).deepCopy();
            for (String k : b.keySet()) room.add(k, b.get(k));
            out.add(room);
        }
        return out;
    }
}

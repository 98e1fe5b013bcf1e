/*
 * Stand-in endpoints of notices, messages, FAQ, feedback, about, convenience pages and service outlets (part of the company-server stand-in, see CompanyServer).
 * The FAQ entries and the company text are rows of the one notice table ("notices", served by MainApi's appGgList /
 * appGgInfo), each of its own ggTypeId; info.json adds them to that table. The
 * convenience pages are not served here: the app loads them from the portal's own addresses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

class InfoApi {

    static void register(CompanyServer s) {
        s.route("/access/api/appGgLists", r -> MainApi.ggList(s, r));

        s.route("/access/api/appGgTypeOneInfo", r -> {
            JsonObject newest = MainApi.newest(s, r.param("ggTypeId"));
            if (newest == null) return CompanyServer.fail("无此内容");
            JsonObject data = newest.deepCopy();
            data.addProperty("czsjDisp", newest.get("czsj").getAsString());
            return CompanyServer.ok(data);
        });

        // The user's messages, newest first, as the list reads them: upper-case keys, TJSJ in epoch ms.
        s.route("/access/api/appMessage", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.where("messages", "appUserId", r.param("appUserId"))) {
                JsonObject m = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("ID", m.get("id"));
                row.add("TITLE", m.get("title"));
                row.add("CONTENT", m.get("content"));
                row.addProperty("TJSJ", LocalDateTime.parse(m.get("tjsj").getAsString().replace(' ', 'T'))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                row.addProperty("SFCK", "0".equals(m.get("sfck").getAsString()) ? "未查看" : "已查看");
                rows.add(row);
            }
            rows.sort((a, b) -> Long.compare(b.get("TJSJ").getAsLong(), a.get("TJSJ").getAsLong()));
            JsonArray all = new JsonArray();
            rows.forEach(all::add);
            return CompanyServer.page(all, r);
        });

        // Reading a message marks it read: POST /access/api/appMessage/{id}.
        s.route("/access/api/appMessage/", r -> {
            JsonObject m = s.find("messages", "id", r.lastSegment());
            if (m == null) return CompanyServer.fail("该消息不存在！");
            m.addProperty("sfck", "1");
            return CompanyServer.ok("操作成功");
        });

        s.route("/access/api/appYjjy", r -> {
            if (s.find("users", "id", r.param("appUserId")) == null) return CompanyServer.fail("请先登录！");
            JsonObject row = new JsonObject();
            row.addProperty("id", s.newId());
            for (String k : new String[] {"appUserId", "title", "content"}) row.addProperty(k, r.param(k));
            row.addProperty("tjsj", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            s.table("feedback").add(row);
            return CompanyServer.ok("提交成功");
        });

        // The service outlets of the area (jgbh) of the room asked for.
        s.route("/access/api/appHeatingStationLocation", r -> {
            JsonObject room = s.find("customers", "yhbh", r.param("homeId"));
            if (room == null) return CompanyServer.fail("该房间不存在！");
            return CompanyServer.ok(s.where("outlets", "jgbh", room.get("jgbh").getAsString()));
        });
    }
}

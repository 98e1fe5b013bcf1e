/*
 * Stand-in endpoints of the account screens: log in, register, captcha and SMS codes, passwords, profile and mailing
 * addresses (part of the company-server stand-in, see CompanyServer).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

class AccountApi {

    static final String[] PROFILE = {"nickname", "userName", "sex", "email", "address", "certificateType", "certificate"};
    static final String[] POST = {"receiver", "linktel", "address", "postcode", "postHeader"};
    /** Digits 0-9 of a 5x7 bitmap font: seven rows of five bits each, as hex pairs. */
    static final String FONT = "0E11131519110E" + "040C040404040E" + "0E11010204081F" + "1F02040201110E" + "02060A121F0202"
            + "1F101E0101110E" + "0608101E11110E" + "1F010204080808" + "0E11110E11110E" + "0E11110F01020C";

    static void register(CompanyServer s) {
        s.route("/access/api/login", r -> {
            JsonObject user = s.find("users", "mobile", r.param("mobile"));
            if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
                return CompanyServer.fail("手机号码或密码错误！");
            }
            return CompanyServer.ok(profile(user));
        });

        s.route("/access/api/appUserInfo", r -> {
            JsonObject user = s.find("users", "id", r.param("id"));
            return user == null ? CompanyServer.fail("用户不存在！") : CompanyServer.ok(profile(user));
        });

        // The picture captcha: a new code per device (MACAddress), drawn into a PNG sent as base64.
        s.route("/access/api/appCheckCode", r -> {
            String code = digits(4);
            keep(s, "captchas", "MACAddress", r.param("MACAddress"), code);
            return CompanyServer.ok(new JsonPrimitive(Base64.getEncoder().encodeToString(picture(code))));
        });

        // The SMS code: kind 2 for a new account, 1 for an existing one; "sent" on the console.
        s.route("/access/api/appTextCheckCode", r -> {
            String phone = r.param("phone");
            if (!r.param("vCode").equals(code(s, "captchas", "MACAddress", r.param("MACAddress")))) {
                return CompanyServer.fail("校验码错误！");
            }
            boolean known = s.find("users", "mobile", phone) != null;
            if ("2".equals(r.param("kind")) && known) return CompanyServer.fail("该手机号已注册！");
            if ("1".equals(r.param("kind")) && !known) return CompanyServer.fail("该手机号未注册！");
            String code = digits(6);
            keep(s, "smsCodes", "phone", phone, code);
            // No text message goes to the phone here, even though the reply says the SMS code was
            // sent; the code is only printed to the console, so whoever runs the app reads it
            // there and types it into the register, reset-password or password-change form.
            System.out.println("SMS to " + phone + ": " + code);
            return CompanyServer.ok("短信验证码已发送");
        });

        s.route("/access/api/appRegister", r -> {
            String mobile = r.param("mobile");
            if (s.find("users", "mobile", mobile) != null) return CompanyServer.fail("该手机号已注册！");
            JsonObject refusal = checkCodes(s, r, mobile);
            if (refusal != null) return refusal;
            JsonObject user = new JsonObject();
            user.addProperty("id", s.newId());
            user.addProperty("mobile", mobile);
            user.addProperty("password", r.param("password"));
            for (String k : PROFILE) user.addProperty(k, r.param(k));
            user.addProperty("registerTime", System.currentTimeMillis());
            s.table("users").add(user);
            return CompanyServer.ok("注册成功");
        });

        s.route("/access/api/appResetPassword", r -> {
            JsonObject user = s.find("users", "mobile", r.param("mobile"));
            if (user == null) return CompanyServer.fail("该手机号未注册！");
            JsonObject refusal = checkCodes(s, r, r.param("mobile"));
            if (refusal != null) return refusal;
            user.addProperty("password", r.param("newPassword"));
            return CompanyServer.ok("重置密码成功");
        });

        s.route("/access/api/appPasswordUpdate", r -> {
            JsonObject user = s.find("users", "id", r.param("id"));
            if (user == null) return CompanyServer.fail("用户不存在！");
            if (!user.get("password").getAsString().equals(r.param("oldPassword"))) return CompanyServer.fail("原密码错误！");
            JsonObject refusal = checkCodes(s, r, user.get("mobile").getAsString());
            if (refusal != null) return refusal;
            user.addProperty("password", r.param("newPassword"));
            return CompanyServer.ok("修改成功");
        });

        // The profile update takes the user id as the last path segment: one route per user.
        s.route("/access/api/appUserUpdate/", r -> {
            JsonObject user = s.find("users", "id", r.lastSegment());
            if (user == null) return CompanyServer.fail("用户不存在！");
            for (String k : PROFILE) user.addProperty(k, r.param(k));
            return CompanyServer.ok("修改成功");
        });

        // Mailing addresses of a user (addUserId); the update takes the address id as the last path segment.
        s.route("/access/api/appPostinforList", r -> s.find("users", "id", r.param("addUserId")) == null
                ? CompanyServer.fail("用户不存在！") : CompanyServer.ok(s.where("postinfors", "addUserId", r.param("addUserId"))));

        s.route("/access/api/appPostinforAdd", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", s.newId());
            row.addProperty("addUserId", r.param("addUserId"));
            for (String k : POST) row.addProperty(k, r.param(k));
            row.addProperty("defaultState", s.where("postinfors", "addUserId", r.param("addUserId")).size() == 0 ? "1" : "0");
            s.table("postinfors").add(row);
            return CompanyServer.ok("保存成功");
        });

        s.route("/access/api/appPostinforUpdate/", r -> {
            JsonObject row = s.find("postinfors", "id", r.lastSegment());
            if (row == null || !row.get("addUserId").getAsString().equals(r.param("addUserId"))) {
                return CompanyServer.fail("地址不存在！");
            }
            for (String k : POST) row.addProperty(k, r.param(k));
            return CompanyServer.ok("修改成功");
        });

        s.route("/access/api/appPostinforDel", r -> {
            JsonObject row = post(s, r);
            if (row == null) return CompanyServer.fail("地址不存在！");
            s.table("postinfors").remove(row);
            return CompanyServer.ok("删除成功");
        });

        s.route("/access/api/appPostinforUpdateDefault", r -> {
            JsonObject row = post(s, r);
            if (row == null) return CompanyServer.fail("地址不存在！");
            for (JsonElement e : s.where("postinfors", "addUserId", r.param("addUserId"))) {
                e.getAsJsonObject().addProperty("defaultState", e == row ? "1" : "0");
            }
            return CompanyServer.ok("设置成功");
        });
    }

    /** A user as the app sees it: every field but the password. */
    static JsonObject profile(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        return data;
    }

    /** The request's address (form id), if it belongs to the request's user (addUserId). */
    private static JsonObject post(CompanyServer s, CompanyServer.Request r) {
        JsonObject row = s.find("postinfors", "id", r.param("id"));
        return row != null && row.get("addUserId").getAsString().equals(r.param("addUserId")) ? row : null;
    }

    /** The refusal when the picture code (vCode) or the SMS code sent to the phone don't match, else null. */
    private static JsonObject checkCodes(CompanyServer s, CompanyServer.Request r, String phone) {
        if (!r.param("vCode").equals(code(s, "captchas", "MACAddress", r.param("MACAddress")))) {
            return CompanyServer.fail("校验码错误！");
        }
        if (!r.param("smsCheckCode").equals(code(s, "smsCodes", "phone", phone))) return CompanyServer.fail("短信验证码错误！");
        s.table("smsCodes").remove(s.find("smsCodes", "phone", phone));
        return null;
    }

    private static String code(CompanyServer s, String table, String field, String key) {
        JsonObject row = s.find(table, field, key);
        return row == null ? null : row.get("code").getAsString();
    }

    private static void keep(CompanyServer s, String table, String field, String key, String code) {
        JsonObject row = s.find(table, field, key);
        if (row == null) {
            row = new JsonObject();
            row.addProperty(field, key);
            s.table(table).add(row);
        }
        row.addProperty("code", code);
    }

    private static String digits(int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) out.append(ThreadLocalRandom.current().nextInt(10));
        return out.toString();
    }

    /** A PNG showing the code's digits in the 5x7 font, each dot 4x4 pixels, dark on white. */
    static byte[] picture(String code) throws java.io.IOException {
        int dot = 4;
        BufferedImage img = new BufferedImage(code.length() * 6 * dot + 2 * dot, 9 * dot, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            int d = code.charAt(i) - '0';
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(FONT.substring((d * 7 + row) * 2, (d * 7 + row) * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) == 0) continue;
                    for (int p = 0; p < dot * dot; p++) {
                        img.setRGB((1 + i * 6 + col) * dot + p % dot, (1 + row) * dot + p / dot, 0x1A3C8C);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

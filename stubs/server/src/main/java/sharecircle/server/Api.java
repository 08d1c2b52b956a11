/*
 * Part of the replacement of Share Circle's backend server (stubs/server).
 * The endpoints and their rules, over users, posts, likes, comments, follows, direct messages,
 * coins and uploads kept in memory, and the operator's catalogue (notices, system entries,
 * banners, apps, VIP and top-up options, the questions, the operator's link posts, the current
 * version) read from catalogue.json. Top-ups are charged, and activation codes known, through the
 * Billing stand-in.
 */
package sharecircle.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public final class Api {

    static final class User {
        String id, email, password, name, sex, token, avatar = "", vipDate = "";
        boolean vip, disabled;
        int coins;
        Double lat, lng;
        final Set<String> follows = new HashSet<>();
    }

    static final class Like {
        String id, uid;
    }

    static final class Comment {
        String id, uid, text, replyUid;
        long created;
    }

    static final class Post {
        String id, uid, content, open, address, video, width = "", height = "", url = "", image = "";
        int type;
        long created;
        final List<String> images = new ArrayList<>();
        final List<Like> likes = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        /** A video post shows once its cover has come. */
        boolean ready() {
            return type != 3 || !images.isEmpty();
        }
    }

    static final class Message {
        String from, to, text, created;
        boolean read;
    }

    private final File files;
    private final JsonObject catalogue;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<String[]> feedback = new ArrayList<>();
    private int nextId = 1;
    /** This server's own address, as the request in hand named it; media URLs start with it. */
    private String base = "";

    Api(File files) {
        this.files = files;
        try (InputStream in = Api.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // the operator's link posts, by the operator's own account, which no one can log in to
        JsonObject links = catalogue.getAsJsonObject("links");
        User operator = new User();
        operator.id = newId();
        operator.email = "";
        operator.password = UUID.randomUUID().toString();
        operator.name = links.get("author").getAsString();
        operator.sex = "0";
        users.put(operator.id, operator);
        for (JsonElement e : links.getAsJsonArray("posts")) {
            JsonObject link = e.getAsJsonObject();
            Post p = new Post();
            p.id = link.get("mr_id").getAsString();
            p.uid = operator.id;
            p.type = 4;
            p.open = "1";
            p.address = "";
            p.content = link.get("content").getAsString();
            p.url = link.get("url").getAsString();
            p.image = link.get("image").getAsString();
            p.created = System.currentTimeMillis() / 1000;
            posts.put(p.id, p);
        }
    }

    /** The operator's switch: a disabled account is refused at its next check. */
    public synchronized void setDisabled(String uid, boolean disabled) {
        users.get(uid).disabled = disabled;
    }

    // ---- the reply envelope

    static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return reply(0, "成功", data);
    }

    static JsonObject fail(String message) {
        return reply(1, message, null);
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    // ---- requests

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static List<Multipart.Part> files(Multipart multipart, String name) {
        return multipart == null ? Collections.<Multipart.Part>emptyList() : multipart.files(name);
    }

    private static int num(JsonObject req, String key, int def) {
        try {
            return req.has(key) ? req.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    synchronized JsonObject handle(String path, JsonObject req, Multipart multipart, String base) {
        this.base = base;
        try {
            switch (path) {
                case "/api/users/register": return register(req);
                case "/api/users/login": return login(req);
                case "/api/users/userdata": return userdata(req);
                case "/api/users/post_addr": return postAddr(req);
                case "/api/users/userHome": return userHome(req);
                case "/api/users/attentionUser": return attention(req);
                case "/api/users/search": return search(req);
                case "/api/users/updateUserInfo": return updateName(req);
                case "/api/users/editPsd": return editPassword(req);
                case "/api/users/updateavatar": return updateAvatar(req, multipart);
                case "/api/users/dynamic_detail": return detail(req);
                case "/api/users/userImage": return userImage(req);
                case "/api/Lists/square": return square(req);
                case "/api/lists/attention": return attentionList(req);
                case "/api/lists/nearby": return nearby(req);
                case "/api/release/add": return release(req, multipart);
                case "/api/release/upload_image": return uploadCover(req, multipart);
                case "/api/release/zan": return zan(req);
                case "/api/release/addComment": return addComment(req);
                case "/api/release/del_release": return deleteRelease(req);
                case "/api/release/del_comments": return deleteComment(req);
                case "/api/ads/index": return ads(req);
                case "/api/apps/index": return apps(req);
                case "/api/messages/listAll": return ok(listOf(catalogue("notices").getAsJsonArray()));
                case "/api/system/getInfo": return systemInfo();
                case "/api/version/getVersion": return version(req);
                case "/api/exchange/exVipCard": return exchange(req);
                case "/api/feedback/add": return feedback(req);
                case "/api/apps/detail": return appDetail(req);
                case "/api/exchange/vipOptions": return options(req, "vip_options");
                case "/api/exchange/buyVip": return buyVip(req);
                case "/api/recharge/options": return options(req, "recharge");
                case "/api/recharge/pay": return pay(req);
                case "/api/faq/list": return ok(listOf(catalogue("faq").getAsJsonArray()));
                case "/api/chat/conversations": return conversations(req);
                case "/api/chat/history": return history(req);
                case "/api/chat/send": return send(req);
                default: return fail("接口不存在");
            }
        } catch (IOException e) {
            return fail("文件保存失败");
        }
    }

    // ---- users

    private String newId() {
        return String.valueOf(nextId++);
    }

    private User me(JsonObject req) {
        return users.get(str(req, "uId"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    JsonObject userJson(User u, boolean self) {
        JsonObject o = new JsonObject();
        o.addProperty("mu_id", u.id);
        o.addProperty("mu_name", u.name);
        o.addProperty("mu_avatar", u.avatar.isEmpty() ? "" : base + u.avatar);
        o.addProperty("mu_sex", u.sex);
        o.addProperty("is_vip", vip(u) ? "1" : "0");
        if (self) {
            o.addProperty("mu_email", u.email);
            o.addProperty("mu_token", u.token);
            o.addProperty("mu_vip_date", u.vipDate);
        }
        return o;
    }

    private static boolean vip(User u) {
        return u.vip && u.vipDate.compareTo(now()) > 0;
    }

    private JsonObject register(JsonObject req) {
        String email = str(req, "email"), password = str(req, "password"), name = str(req, "name");
        if (email.isEmpty() || password.isEmpty() || name.isEmpty()) return fail("请填写完整信息");
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return fail("该邮箱已注册");
        }
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = password;
        u.name = name;
        u.sex = "1".equals(str(req, "sex")) ? "1" : "0";
        u.token = UUID.randomUUID().toString();
        users.put(u.id, u);
        return ok(userJson(u, true));
    }

    private JsonObject login(JsonObject req) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(str(req, "email")) && u.password.equals(str(req, "password"))) {
                return u.disabled ? reply(2, "账号已被禁用", null) : ok(userJson(u, true));
            }
        }
        return fail("邮箱或密码错误");
    }

    private JsonObject userdata(JsonObject req) {
        User u = me(req);
        if (u == null) return fail("用户不存在");
        if (u.disabled) return reply(2, "账号已被禁用", null);
        return ok(userJson(u, true));
    }

    private JsonObject postAddr(JsonObject req) {
        User u = me(req);
        if (u == null) return fail("请先登录");
        try {
            u.lat = Double.parseDouble(str(req, "lat"));
            u.lng = Double.parseDouble(str(req, "lng"));
        } catch (NumberFormatException e) {
            return fail("位置无效");
        }
        return ok(null);
    }

    private JsonObject userHome(JsonObject req) {
        User owner = users.get(str(req, "attentionuId"));
        if (owner == null) return fail("用户不存在");
        User me = me(req);
        JsonObject o = userJson(owner, owner == me);
        o.addProperty("is_attention", me != null && me.follows.contains(owner.id) ? "1" : "0");
        JsonArray images = new JsonArray();
        for (Post p : postsOf(owner, me == owner)) {
            if (!p.images.isEmpty()) images.add(photo(base + p.images.get(0)));
        }
        o.add("image", images);
        return ok(o);
    }

    private JsonObject attention(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        User target = users.get(str(req, "attentionId"));
        if (target == null) return fail("用户不存在");
        if (target == me) return fail("不能关注自己");
        if (!me.follows.remove(target.id)) me.follows.add(target.id);
        return ok(null);
    }

    private JsonObject search(JsonObject req) {
        String keyword = str(req, "keyword");
        if (keyword.isEmpty()) return fail("请输入搜索内容");
        List<JsonElement> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.id.equals(keyword) || u.name.toLowerCase().contains(keyword.toLowerCase())) found.add(userJson(u, false));
        }
        return ok(listOf(page(found, req, 20)));
    }

    private JsonObject updateName(JsonObject req) {
        User u = me(req);
        if (u == null) return fail("请先登录");
        String name = str(req, "name");
        if (name.isEmpty()) return fail("昵称不能为空");
        u.name = name;
        return ok(userJson(u, true));
    }

    private JsonObject editPassword(JsonObject req) {
        User u = me(req);
        if (u == null) return fail("请先登录");
        String password = str(req, "nPassword");
        if (!u.password.equals(str(req, "password"))) return fail("原密码错误");
        if (!password.equals(str(req, "rePassword"))) return fail("两次输入的密码不一致");
        if (password.length() < 6 || password.length() > 16) return fail("密码长度为6-16位");
        u.password = password;
        u.token = UUID.randomUUID().toString();
        return ok(userJson(u, true));
    }

    private JsonObject updateAvatar(JsonObject req, Multipart multipart) throws IOException {
        User u = me(req);
        if (u == null) return fail("请先登录");
        List<Multipart.Part> parts = files(multipart, "avatar");
        if (parts.isEmpty()) return fail("请选择头像");
        u.avatar = store(parts.get(0));
        return ok(userJson(u, true));
    }

    // ---- direct messages

    /** My conversations, the latest first, each with the number of its messages to me not yet read. */
    private JsonObject conversations(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            String other = m.from.equals(me.id) ? m.to : m.to.equals(me.id) ? m.from : null;
            if (other == null) continue;
            int count = unread.containsKey(other) ? unread.get(other) : 0;
            unread.put(other, m.to.equals(me.id) && !m.read ? count + 1 : count);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            User u = users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.id);
            o.addProperty("name", u.name);
            o.addProperty("avatar", u.avatar.isEmpty() ? "" : base + u.avatar);
            o.addProperty("uncount", String.valueOf(e.getValue()));
            list.add(o);
        }
        return ok(listOf(list));
    }

    private static JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("mc_send_uid", m.from);
        o.addProperty("mc_created", m.created);
        o.addProperty("mc_message", m.text);
        return o;
    }

    /** The messages between me and toUid, the oldest first; those to me are read from now on. */
    private JsonObject history(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        String other = str(req, "toUid");
        JsonArray list = new JsonArray();
        for (Message m : messages) {
            if (m.from.equals(me.id) && m.to.equals(other) || m.from.equals(other) && m.to.equals(me.id)) {
                if (m.to.equals(me.id)) m.read = true;
                list.add(messageJson(m));
            }
        }
        return ok(listOf(list));
    }

    private JsonObject send(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        User to = users.get(str(req, "toUid"));
        if (to == null) return fail("用户不存在");
        if (str(req, "message").isEmpty()) return fail("消息不能为空");
        Message m = new Message();
        m.from = me.id;
        m.to = to.id;
        m.text = str(req, "message");
        m.created = now();
        messages.add(m);
        return ok(messageJson(m));
    }

    // ---- posts

    private static JsonObject photo(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("mi_image", url);
        return o;
    }

    JsonObject postJson(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("mr_id", p.id);
        o.addProperty("mr_uId", p.uid);
        o.addProperty("mr_type", p.type);
        o.addProperty("mr_content", p.content);
        o.addProperty("mr_created", String.valueOf(p.created));
        o.addProperty("mr_updated", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.created * 1000)));
        o.addProperty("mr_open", p.open);
        o.addProperty("mr_address", p.address);
        o.addProperty("mr_video", p.video == null ? "" : base + p.video);
        o.addProperty("mr_width", p.width);
        o.addProperty("mr_height", p.height);
        o.addProperty("mr_url", p.url.replace("{base}", base));
        o.addProperty("mr_image", p.image.replace("{base}", base));
        JsonArray images = new JsonArray();
        for (String image : p.images) images.add(photo(base + image));
        o.add("image", images);
        o.add("user", userJson(users.get(p.uid), false));
        JsonArray likes = new JsonArray();
        for (Like l : p.likes) {
            JsonObject like = new JsonObject();
            like.addProperty("mz_id", l.id);
            like.add("user", userJson(users.get(l.uid), false));
            likes.add(like);
        }
        o.add("zan_arr", likes);
        JsonArray comments = new JsonArray();
        for (Comment c : p.comments) comments.add(commentJson(c));
        o.add("comment", comments);
        return o;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("mc_id", c.id);
        o.addProperty("mc_text", c.text);
        o.addProperty("mc_created", String.valueOf(c.created));
        o.add("user", userJson(users.get(c.uid), false));
        if (c.replyUid != null) o.add("repay_user", userJson(users.get(c.replyUid), false));
        return o;
    }

    /** Newest first. */
    private List<Post> newest() {
        List<Post> list = new ArrayList<>(posts.values());
        Collections.reverse(list);
        return list;
    }

    private List<Post> postsOf(User owner, boolean withPrivate) {
        List<Post> out = new ArrayList<>();
        for (Post p : newest()) {
            if (p.uid.equals(owner.id) && p.ready() && (withPrivate || "1".equals(p.open))) out.add(p);
        }
        return out;
    }

    private static JsonArray page(List<JsonElement> all, JsonObject req, int defaultPerPage) {
        int page = Math.max(1, num(req, "page", 1));
        int perPage = Math.max(1, num(req, "perPage", defaultPerPage));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) out.add(all.get(i));
        return out;
    }

    private JsonObject postList(List<Post> list, JsonObject req) {
        List<JsonElement> out = new ArrayList<>();
        for (Post p : list) out.add(postJson(p));
        return ok(listOf(page(out, req, 10)));
    }

    private JsonObject square(JsonObject req) {
        List<Post> list = new ArrayList<>();
        for (Post p : newest()) {
            if ("1".equals(p.open) && p.ready()) list.add(p);
        }
        return postList(list, req);
    }

    private JsonObject attentionList(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        List<Post> list = new ArrayList<>();
        for (Post p : newest()) {
            if (me.follows.contains(p.uid) && "1".equals(p.open) && p.ready()) list.add(p);
        }
        return postList(list, req);
    }

    private JsonObject nearby(JsonObject req) {
        final double lat, lng;
        try {
            lat = Double.parseDouble(str(req, "lat"));
            lng = Double.parseDouble(str(req, "lng"));
        } catch (NumberFormatException e) {
            return fail("位置无效");
        }
        List<Post> list = new ArrayList<>();
        for (Post p : newest()) {
            User author = users.get(p.uid);
            if (author.lat != null && "1".equals(p.open) && p.ready()) list.add(p);
        }
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Double.compare(distance(lat, lng, users.get(a.uid)), distance(lat, lng, users.get(b.uid)));
            }
        });
        return postList(list, req);
    }

    /** Great-circle distance in km. */
    static double distance(double lat, double lng, User u) {
        double dLat = Math.toRadians(u.lat - lat), dLng = Math.toRadians(u.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject detail(JsonObject req) {
        Post p = posts.get(str(req, "mrId"));
        return p == null ? fail("动态不存在") : ok(postJson(p));
    }

    private JsonObject userImage(JsonObject req) {
        User owner = users.get(str(req, "attentionuId"));
        if (owner == null) return fail("用户不存在");
        return postList(postsOf(owner, owner == me(req)), req);
    }

    private JsonObject release(JsonObject req, Multipart multipart) throws IOException {
        User me = me(req);
        if (me == null) return fail("请先登录");
        Post p = new Post();
        p.uid = me.id;
        p.content = str(req, "content");
        p.open = "2".equals(str(req, "open")) ? "2" : "1";
        p.address = str(req, "address");
        p.type = num(req, "type", 1);
        p.created = System.currentTimeMillis() / 1000;
        if (p.type == 1) {
            if (p.content.isEmpty()) return fail("内容不能为空");
        } else if (p.type == 2) {
            List<Multipart.Part> parts = files(multipart, "file[]");
            if (parts.isEmpty()) return fail("请选择图片");
            if (parts.size() > 9) return fail("最多九张图片");
            for (Multipart.Part part : parts) p.images.add(store(part));
        } else if (p.type == 3) {
            List<Multipart.Part> parts = files(multipart, "file");
            if (parts.size() != 1) return fail("请选择视频");
            p.video = store(parts.get(0));
        } else {
            return fail("类型无效");
        }
        p.id = newId();
        posts.put(p.id, p);
        return p.type == 3 ? reply(0, "成功", new com.google.gson.JsonPrimitive(p.id)) : ok(null);
    }

    private JsonObject uploadCover(JsonObject req, Multipart multipart) throws IOException {
        Post p = posts.get(str(req, "releaseId"));
        if (p == null || p.type != 3 || !p.uid.equals(str(req, "uId"))) return fail("动态不存在");
        List<Multipart.Part> parts = files(multipart, "image");
        if (parts.isEmpty()) return fail("请选择封面");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(parts.get(0).data));
        if (image == null || image.getHeight() == 0) return fail("封面无法读取");
        p.width = String.valueOf(image.getWidth());
        p.height = String.valueOf(image.getHeight());
        p.images.clear();
        p.images.add(store(parts.get(0)));
        return ok(null);
    }

    private JsonObject zan(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        Post p = posts.get(str(req, "mrId"));
        if (p == null) return fail("动态不存在");
        Like mine = null;
        for (Like l : p.likes) {
            if (l.uid.equals(me.id)) mine = l;
        }
        if (mine != null) {
            p.likes.remove(mine);
        } else {
            Like l = new Like();
            l.id = newId();
            l.uid = me.id;
            p.likes.add(l);
        }
        return ok(postJson(p));
    }

    private JsonObject addComment(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        Post p = posts.get(str(req, "mrId"));
        if (p == null) return fail("动态不存在");
        String text = str(req, "mcText");
        if (text.isEmpty()) return fail("评论内容不能为空");
        String reply = str(req, "mcReplyuId");
        if (!reply.isEmpty() && !users.containsKey(reply)) return fail("回复的用户不存在");
        Comment c = new Comment();
        c.id = newId();
        c.uid = me.id;
        c.text = text;
        c.replyUid = reply.isEmpty() ? null : reply;
        c.created = System.currentTimeMillis() / 1000;
        p.comments.add(c);
        return ok(commentJson(c));
    }

    private JsonObject deleteRelease(JsonObject req) {
        Post p = posts.get(str(req, "mrId"));
        if (p == null) return fail("动态不存在");
        if (!p.uid.equals(str(req, "uId"))) return fail("只能删除自己的动态");
        posts.remove(p.id);
        return ok(null);
    }

    private JsonObject deleteComment(JsonObject req) {
        String uid = str(req, "uId"), id = str(req, "mcId");
        for (Post p : posts.values()) {
            for (Comment c : p.comments) {
                if (c.id.equals(id)) {
                    if (!uid.equals(c.uid) && !uid.equals(p.uid)) return fail("没有权限删除该评论");
                    p.comments.remove(c);
                    return ok(null);
                }
            }
        }
        return fail("评论不存在");
    }

    private JsonObject feedback(JsonObject req) {
        String content = str(req, "content");
        if (content.isEmpty()) return fail("反馈内容不能为空");
        feedback.add(new String[]{str(req, "uId"), content, now()});
        return ok(null);
    }

    // ---- catalogue

    /** A catalogue entry, with "{base}" standing for this server's own address. */
    private JsonElement catalogue(String key) {
        return new JsonParser().parse(catalogue.get(key).toString().replace("{base}", base));
    }

    private JsonObject ads(JsonObject req) {
        JsonObject banners = catalogue("banners").getAsJsonObject();
        JsonElement slot = banners.get(str(req, "mcId"));
        JsonObject list = new JsonObject();
        list.add("imgAds", slot == null ? new JsonArray() : slot);
        JsonObject o = new JsonObject();
        o.add("list", list);
        return ok(o);
    }

    private JsonObject apps(JsonObject req) {
        JsonObject category = catalogue("apps").getAsJsonObject().getAsJsonObject(str(req, "mcId"));
        if (category == null) return fail("分类不存在");
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement app : category.getAsJsonArray("list")) all.add(app);
        JsonObject ads = new JsonObject();
        ads.add("imgAds", category.get("banners"));
        JsonObject o = new JsonObject();
        o.add("hotList", page(all, req, 20));
        o.add("ads", ads);
        return ok(o);
    }

    private JsonObject systemInfo() {
        JsonObject o = new JsonObject();
        o.add("system", catalogue("system"));
        return ok(o);
    }

    private JsonObject version(JsonObject req) {
        JsonObject latest = catalogue("version").getAsJsonObject();
        if (num(req, "mv_code_num", 0) >= latest.get("mv_code_num").getAsInt()) return reply(2, "已是最新版本", null);
        return ok(latest);
    }

    private JsonObject exchange(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        String code = str(req, "cardNumber");
        Long days = Billing.codeDays(code);
        if (days == null) return fail("兑换码无效");
        if (!usedCodes.add(code)) return fail("该兑换码已被使用");
        return ok(extendVip(me, days));
    }

    /** Makes the user VIP for days more, from the end of a running period or from now. */
    private JsonObject extendVip(User me, long days) {
        long from = System.currentTimeMillis();
        try {
            if (vip(me)) from = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(me.vipDate).getTime();
        } catch (java.text.ParseException ignored) {
            // a date of another form starts the new period now
        }
        me.vip = true;
        me.vipDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(from + days * 86_400_000L));
        JsonObject o = new JsonObject();
        o.addProperty("date", me.vipDate);
        o.addProperty("coins", String.valueOf(me.coins));
        return o;
    }

    private JsonObject appDetail(JsonObject req) {
        for (Map.Entry<String, JsonElement> category : catalogue("apps").getAsJsonObject().entrySet()) {
            for (JsonElement app : category.getValue().getAsJsonObject().getAsJsonArray("list")) {
                if (app.getAsJsonObject().get("ma_id").getAsString().equals(str(req, "maId"))) return ok(app);
            }
        }
        return fail("应用不存在");
    }

    /** The operator's options of a kind (VIP periods, top-up amounts) and my coins. */
    private JsonObject options(JsonObject req, String kind) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        JsonObject o = listOf(catalogue(kind).getAsJsonArray());
        o.addProperty("coins", String.valueOf(me.coins));
        return ok(o);
    }

    private JsonObject option(String kind, String id) {
        for (JsonElement e : catalogue(kind).getAsJsonArray()) {
            if (e.getAsJsonObject().get("me_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject buyVip(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        JsonObject vip = option("vip_options", str(req, "meId"));
        if (vip == null) return fail("请选择兑换项");
        int price = vip.get("value").getAsInt();
        if (me.coins < price) return fail("金币不足，请先充值");
        me.coins -= price;
        return ok(extendVip(me, vip.get("days").getAsLong()));
    }

    /** A top-up: the coins come only when the payment service answers paid. */
    private JsonObject pay(JsonObject req) {
        User me = me(req);
        if (me == null) return fail("请先登录");
        JsonObject amount = option("recharge", str(req, "meId"));
        if (amount == null) return fail("请选择充值金额");
        if (!Billing.charge(me.id, amount.get("name").getAsString())) return fail("支付未完成");
        me.coins += amount.get("value").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("coins", String.valueOf(me.coins));
        return ok(o);
    }

    // ---- files

    private String store(Multipart.Part part) throws IOException {
        String ext = part.filename.contains(".") ? part.filename.substring(part.filename.lastIndexOf('.')) : "";
        String name = UUID.randomUUID() + ext.replaceAll("[^.A-Za-z0-9]", "");
        Files.write(new File(files, name).toPath(), part.data);
        return "/files/" + name;
    }

    /** An uploaded file, or one of the catalogue's images; null when there is none. */
    byte[] file(String path) throws IOException {
        if (path.startsWith("/files/") && !path.contains("..")) {
            File f = new File(files, path.substring(7));
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (path.startsWith("/static/") && !path.contains("..")) {
            try (InputStream in = Api.class.getResourceAsStream(path.substring(1))) {
                return in == null ? null : ShareCircleServer.readAll(in);
            }
        }
        return null;
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}

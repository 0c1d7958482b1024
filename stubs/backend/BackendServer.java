// Stands in for the app's backend API server (the app's host_api and host_web_url): a small HTTP
// server on 127.0.0.1 that keeps users, tokens, posts with their bytes, categories, comments,
// votes, reports, push registrations and per-user event queues in memory and answers from them.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * All requests run one at a time on the server's dispatcher thread, so the maps need no locking.
 * Ids are a letter plus a counter; times are epoch ms and never repeat, so paging cursors are exact.
 */
public class BackendServer {

    /** A post becomes popular (and its owner gets a "new_popular" event) once it has this many likes. */
    public static final int POPULAR_LIKES = 2;

    private static final Pattern MENTION = Pattern.compile("@([^\\s@]+)\\s");

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final String mApiUrl;
    private final String mWebUrl;

    private final Map<String, User> mUsers = new HashMap<String, User>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, String> mDevices = new HashMap<String, String>();
    private final Map<String, Category> mCategories = new LinkedHashMap<String, Category>();
    private final Map<String, Post> mPosts = new HashMap<String, Post>();
    private final Map<String, Comment> mComments = new HashMap<String, Comment>();
    // object id -> (user id -> vote)
    private final Map<String, Map<String, Vote>> mVotes = new HashMap<String, Map<String, Vote>>();
    // "postId userId" -> time of the first share
    private final Map<String, Long> mShares = new HashMap<String, Long>();
    // "objId userId" of likes already told to the owner: a like taken back and given again is told once
    private final Set<String> mLikesTold = new HashSet<String>();
    private final Map<String, String> mLinks = new HashMap<String, String>();
    private final List<Report> mReports = new ArrayList<Report>();
    private final Map<String, Push> mPushes = new HashMap<String, Push>();
    private final Map<String, List<JsonObject>> mEvents = new HashMap<String, List<JsonObject>>();
    private int mSeq;
    private long mLastTime;

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mApiUrl = "http://127.0.0.1:" + getPort() + "/api";
        mWebUrl = "http://127.0.0.1:" + getPort() + "/web";
        loadCategories();
        mServer.createContext("/api", this::handleApi);
        mServer.createContext("/web", this::handleWeb);
        mServer.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getApiUrl() {
        return mApiUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("host_api     = " + server.getApiUrl());
        System.out.println("host_web_url = " + server.getWebUrl());
    }

    // ---------------------------------------------------------------- data

    // Field names are the JSON keys the app's beans read; transient fields stay on the server.

    static class User {
        String id, name, desc = "";
        long create_date, mod_date;
        transient String account, avatarMime;
        transient byte[] avatar;
    }

    static class Category {
        String id, name;
        int seq_num;
        transient byte[] icon;
    }

    static class Post {
        String id, user_id, title, desc, dimension, digest, mime_type, category, status;
        long size, create_date, mod_date, review_date;
        boolean work_not_seen, is_popular;
        int likes, dislikes, comments;
        transient byte[] bytes;
        transient String link;
    }

    static class Comment {
        String id, obj_id, obj_type = "post", user_id, user_name, msg, reply_to_id, reply_to_type;
        long create_date;
        int likes, dislikes, reply_count;
        // the top-level comment whose thread this reply is listed under; null for a top-level one
        transient String root;
    }

    /** Serialized as the app's LikeInfoData. */
    static class Vote {
        boolean like;
        String obj_id, obj_type, user_id, user_name, post_id;
        long create_date;
    }

    static class Report {
        String id, obj_type, obj_id, reason, user_id;
        long create_date;
    }

    static class Push {
        String registration_id, provider, os_type, channel_id, user_id;
    }

    /** Ends a request with an error status and {"code": code}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    /** Raw bytes answered as they are. */
    static class Bytes {
        final byte[] data;
        final String mime;

        Bytes(byte[] data, String mime) {
            this.data = find(data);
            this.mime = mime != null ? mime : "application/octet-stream";
        }
    }

    private void loadCategories() throws IOException {
        JsonArray array = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("categories.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : array) {
            Category c = mGson.fromJson(e, Category.class);
            c.icon = squarePng(Color.decode(e.getAsJsonObject().get("color").getAsString()));
            mCategories.put(c.id, c);
        }
    }

    private static byte[] squarePng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String newId(String prefix) {
        return prefix + (++mSeq);
    }

    private long now() {
        mLastTime = Math.max(mLastTime + 1, System.currentTimeMillis());
        return mLastTime;
    }

    // ---------------------------------------------------------------- HTTP

    private static class Req {
        final HttpExchange ex;
        final String method;
        final String[] seg;
        final Map<String, String> query = new HashMap<String, String>();
        final byte[] body;
        private JsonObject mJson;

        Req(HttpExchange ex, String path) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            seg = path.split("/", -1);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        /** Matches e.g. "GET p/*"; "*" stands for one path segment. */
        boolean is(String route) {
            String[] parts = route.split(" ");
            String[] pattern = parts[1].split("/");
            if (!parts[0].equals(method) || pattern.length != seg.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(seg[i])) {
                    return false;
                }
            }
            return true;
        }

        String arg(int i) {
            return seg[i];
        }

        long num(String key, long def) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? def : Long.parseLong(v);
        }

        JsonObject json() {
            if (mJson == null) {
                mJson = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            return mJson;
        }

        String str(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api".length());
            Object out = route(new Req(ex, path.startsWith("/") ? path.substring(1) : path));
            if (out == null) {
                send(ex, 204, null, null);
            } else if (out instanceof Bytes) {
                send(ex, 200, ((Bytes) out).mime, ((Bytes) out).data);
            } else {
                sendJson(ex, 200, mGson.toJson(out));
            }
        } catch (Fail f) {
            sendJson(ex, f.status, "{\"code\":\"" + f.getMessage() + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 400, "{\"code\":\"bad_request\"}");
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (status == 204 || status == 304) {
            body = null;
        } else if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private Object route(Req r) {
        // users
        if (r.is("POST u/oauth2/bind")) return bind(r);
        if (r.is("GET u/me")) return user(r);
        if (r.is("PUT u/me")) return updateMe(r);
        if (r.is("GET u/name/*")) return find(mUsers.values().stream()
                .filter(u -> u.name.equals(r.arg(2))).findFirst().orElse(null));
        if (r.is("GET u/avurl/*")) return url("/u/av/", find(mUsers.get(r.arg(2))).avatar, r.arg(2));
        if (r.is("GET u/av/*")) return new Bytes(find(mUsers.get(r.arg(2))).avatar, mUsers.get(r.arg(2)).avatarMime);
        if (r.is("POST u/av")) return postAvatar(r);
        if (r.is("PUT u/av")) return putAvatar(r);
        if (r.is("POST u/dev/unbind")) return unbind(r);
        if (r.is("POST u/push")) return bindPush(r);
        if (r.is("DELETE u/push/*")) return unbindPush(r);
        if (r.is("GET u/p/list")) return activities(r);
        if (r.is("GET u/*")) return find(mUsers.get(r.arg(1)));
        // categories
        if (r.is("GET cat/list")) return page("categories", new ArrayList<Category>(mCategories.values()),
                c -> -c.seq_num, c -> c, 0, mCategories.size());
        if (r.is("GET cat/dwurl/*")) return url("/cat/cont/", find(mCategories.get(r.arg(2))).icon, r.arg(2));
        if (r.is("GET cat/cont/*")) return new Bytes(find(mCategories.get(r.arg(2))).icon, "image/png");
        // posts
        if (r.is("POST p")) return createPost(r);
        if (r.is("GET p/list")) return postList(r, null);
        if (r.is("GET search/post")) return postList(r, r.query.get("q").toLowerCase());
        if (r.is("PUT p/cont/*")) return upload(r);
        if (r.is("GET p/cont/*")) return new Bytes(find(mPosts.get(r.arg(2))).bytes, mPosts.get(r.arg(2)).mime_type);
        if (r.is("GET p/thurl/*") || r.is("GET p/dwurl/*")) return url("/p/cont/", find(mPosts.get(r.arg(2))).bytes, r.arg(2));
        if (r.is("GET p/link/*")) return link(r);
        if (r.is("POST p/like/*")) return vote(r, find(mPosts.get(r.arg(2))).user_id, "post", r.arg(2));
        if (r.is("DELETE p/like/*")) return unvote(r, find(mPosts.get(r.arg(2))));
        if (r.is("GET p/check/*")) return checkVote(r);
        if (r.is("POST p/c/*")) return createComment(r);
        if (r.is("DELETE p/c/*")) return deleteComment(r);
        if (r.is("GET p/nc/*")) return comments(r, find(mPosts.get(r.arg(2))).id, null);
        if (r.is("GET p/*")) return find(mPosts.get(r.arg(1)));
        if (r.is("DELETE p/*")) return deletePost(r);
        // comments
        if (r.is("GET c/clist/*")) return comments(r, null, find(mComments.get(r.arg(2))).id);
        if (r.is("POST c/like/*")) return vote(r, find(mComments.get(r.arg(2))).user_id, "comment", r.arg(2));
        if (r.is("DELETE c/like/*")) return unvote(r, find(mComments.get(r.arg(2))));
        if (r.is("GET c/check/*")) return checkVote(r);
        // others
        if (r.is("POST report")) return report(r);
        if (r.is("GET event")) return events(r);
        throw new Fail(404, "not_found");
    }

    private static <T> T find(T value) {
        if (value == null) {
            throw new Fail(404, "not_found");
        }
        return value;
    }

    /** The user of the request's "Authorization: Bearer <token>", or null without a valid one. */
    private User caller(Req r) {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        String uid = auth != null && auth.startsWith("Bearer ") ? mTokens.get(auth.substring(7)) : null;
        return uid != null ? mUsers.get(uid) : null;
    }

    private User user(Req r) {
        User user = caller(r);
        if (user == null) {
            throw new Fail(401, r.ex.getRequestHeaders().containsKey("Authorization") ? "invalid_token" : "unauthorized");
        }
        return user;
    }

    private JsonObject url(String path, byte[] stored, String id) {
        find(stored);
        JsonObject json = new JsonObject();
        json.addProperty("url", mApiUrl + path + id);
        return json;
    }

    /** A page of items newest first: those with cursor < pos (all when pos is 0), at most limit. */
    private <T> JsonObject page(String key, List<T> items, ToLongFunction<T> cursor, Function<T, Object> view,
                                long pos, long limit) {
        List<T> sorted = items.stream().filter(t -> pos <= 0 || cursor.applyAsLong(t) < pos)
                .sorted(Comparator.comparingLong(cursor).reversed()).collect(Collectors.toList());
        JsonArray array = new JsonArray();
        for (T t : sorted.subList(0, (int) Math.min(limit, sorted.size()))) {
            array.add(mGson.toJsonTree(view.apply(t)));
        }
        JsonObject json = new JsonObject();
        json.add(key, array);
        json.addProperty("limit", array.size());
        json.addProperty("has_more", sorted.size() > array.size());
        return json;
    }

    private void event(String toUid, User actor, String opType, Object object) {
        JsonObject json = new JsonObject();
        json.addProperty("event_id", newId("e"));
        json.addProperty("event_type", "notice");
        json.addProperty("created_at", now());
        json.addProperty("user_id", actor.id);
        json.addProperty("user_name", actor.name);
        json.addProperty("src_device", mDevices.get(actor.id));
        json.addProperty("op_type", opType);
        json.add("object", mGson.toJsonTree(object));
        mEvents.computeIfAbsent(toUid, k -> new ArrayList<JsonObject>()).add(json);
    }

    // ---------------------------------------------------------------- users

    private JsonObject bind(Req r) {
        String provider = r.str("provider");
        // QQ and WeChat send no account id: their servers tell whose token it is. Here QQ's token (one
        // per account while valid) stands for it, and a WeChat code names it before its '.'
        String providerToken = r.str("token");
        String unique = r.str("unique_id") != null ? r.str("unique_id")
                : r.str("union_id") != null ? r.str("union_id") : providerToken == null ? null : providerToken.split("\\.")[0];
        if (provider == null || unique == null) {
            throw new Fail(400, "bad_request");
        }
        String account = provider + ":" + unique;
        User user = mUsers.values().stream().filter(u -> account.equals(u.account)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = newId("u");
            user.name = "user" + user.id.substring(1);
            user.account = account;
            user.create_date = user.mod_date = now();
            mUsers.put(user.id, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user.id);
        mDevices.put(user.id, r.str("device"));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("token_type", "Bearer");
        json.addProperty("state", r.str("state"));
        JsonArray scope = new JsonArray();
        scope.add("all");
        json.add("scope", scope);
        json.addProperty("resource_owner", user.id);
        return json;
    }

    /** 304 when nothing changes; 403 when the name belongs to someone else. */
    private User updateMe(Req r) {
        User user = user(r);
        String name = r.str("name");
        String desc = r.str("desc");
        if ((name == null || name.equals(user.name)) && (desc == null || desc.equals(user.desc))) {
            throw new Fail(304, "not_modified");
        }
        if (name != null && mUsers.values().stream().anyMatch(u -> u != user && name.equals(u.name))) {
            throw new Fail(403, "name_taken");
        }
        user.name = name != null ? name : user.name;
        user.desc = desc != null ? desc : user.desc;
        user.mod_date = now();
        return user;
    }

    private JsonObject postAvatar(Req r) {
        user(r).avatarMime = r.str("mime_type");
        JsonObject json = new JsonObject();
        json.addProperty("status", "uploading");
        return json;
    }

    private User putAvatar(Req r) {
        User user = user(r);
        user.avatar = r.body;
        user.mod_date = now();
        return user;
    }

    /** Revokes the token the request came with. */
    private User unbind(Req r) {
        User user = user(r);
        mTokens.remove(r.ex.getRequestHeaders().getFirst("Authorization").substring(7));
        return user;
    }

    private Push bindPush(Req r) {
        Push push = new Push();
        push.user_id = user(r).id;
        push.registration_id = find(r.query.get("registration_id"));
        push.provider = r.query.get("provider");
        push.os_type = r.query.get("os_type");
        push.channel_id = r.query.get("channel_id");
        mPushes.put(push.registration_id, push);
        return push;
    }

    private Push unbindPush(Req r) {
        User user = user(r);
        Push push = find(mPushes.get(r.arg(2)));
        if (!push.user_id.equals(user.id)) {
            throw new Fail(403, "forbidden");
        }
        return mPushes.remove(push.registration_id);
    }

    /** act=upload: the user's posts; otherwise posts the user liked, commented or shared. */
    private JsonObject activities(Req r) {
        String uid = find(r.query.get("uid"));
        boolean upload = "upload".equals(r.query.get("act"));
        List<Post> posts = published().stream().filter(p -> {
            List<String> acts = acts(uid, p);
            return upload ? acts.contains("upload") : acts.contains("like") || acts.contains("comment") || acts.contains("share");
        }).collect(Collectors.toList());
        return page("acts", posts, p -> p.review_date, p -> activity(uid, p), r.num("pos", 0), r.num("limit", 100));
    }

    private List<String> acts(String uid, Post p) {
        List<String> acts = new ArrayList<String>();
        if (uid.equals(p.user_id)) acts.add("upload");
        Vote vote = votes(p.id).get(uid);
        if (vote != null && vote.like) acts.add("like");
        if (mComments.values().stream().anyMatch(c -> c.obj_id.equals(p.id) && c.user_id.equals(uid))) acts.add("comment");
        if (mShares.containsKey(p.id + " " + uid)) acts.add("share");
        return acts;
    }

    private JsonObject activity(String uid, Post p) {
        long mod = uid.equals(p.user_id) ? p.review_date : 0;
        Vote vote = votes(p.id).get(uid);
        if (vote != null && vote.like) mod = Math.max(mod, vote.create_date);
        for (Comment c : mComments.values()) {
            if (c.obj_id.equals(p.id) && c.user_id.equals(uid)) mod = Math.max(mod, c.create_date);
        }
        mod = Math.max(mod, mShares.getOrDefault(p.id + " " + uid, 0L));
        JsonObject json = new JsonObject();
        json.addProperty("id", p.id);
        json.addProperty("user_id", uid);
        json.addProperty("mod_date", mod);
        json.addProperty("create_date", p.create_date);
        json.add("acts", mGson.toJsonTree(acts(uid, p)));
        json.add("post", mGson.toJsonTree(p));
        return json;
    }

    // ---------------------------------------------------------------- posts

    private List<Post> published() {
        return mPosts.values().stream().filter(p -> p.bytes != null).collect(Collectors.toList());
    }

    private Post createPost(Req r) {
        User user = user(r);
        Post post = mGson.fromJson(r.json(), Post.class);
        post.id = newId("p");
        post.user_id = user.id;
        post.desc = post.desc != null ? post.desc : "";
        post.status = "uploading";
        post.create_date = post.mod_date = now();
        post.review_date = 0;
        post.likes = post.dislikes = post.comments = 0;
        post.is_popular = false;
        mPosts.put(post.id, post);
        return post;
    }

    /** Stores the bytes; the post is then published (the stand-in reviews at once). */
    private Post upload(Req r) {
        Post post = find(mPosts.get(r.arg(2)));
        if (!post.user_id.equals(user(r).id)) {
            throw new Fail(403, "forbidden");
        }
        post.bytes = r.body;
        post.size = r.body.length;
        post.status = "published";
        post.review_date = post.mod_date = now();
        return post;
    }

    /** p/list by type (new / popular), cat and wns; search/post (keys != null) on title and desc. */
    private JsonObject postList(Req r, String keys) {
        String cat = r.query.get("cat");
        boolean popular = "popular".equals(r.query.get("type"));
        boolean wns = "true".equals(r.query.get("wns"));
        List<Post> posts = published().stream()
                .filter(p -> (!popular || p.is_popular) && (!wns || p.work_not_seen)
                        && (cat == null || cat.equals(p.category))
                        && (keys == null || (p.title + " " + p.desc).toLowerCase().contains(keys)))
                .collect(Collectors.toList());
        return page("posts", posts, p -> p.review_date, p -> p, r.num("pos", 0), r.num("limit", 100));
    }

    private Post deletePost(Req r) {
        Post post = find(mPosts.get(r.arg(1)));
        if (!post.user_id.equals(user(r).id)) {
            throw new Fail(403, "forbidden");
        }
        mPosts.remove(post.id);
        mVotes.remove(post.id);
        mComments.values().removeIf(c -> {
            boolean gone = c.obj_id.equals(post.id);
            if (gone) mVotes.remove(c.id);
            return gone;
        });
        return post;
    }

    /** The share link token of a post; a signed-in caller counts as having shared it. */
    private JsonObject link(Req r) {
        Post post = find(mPosts.get(r.arg(2)));
        if (post.link == null) {
            post.link = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            mLinks.put(post.link, post.id);
        }
        User user = caller(r);
        if (user != null) {
            mShares.putIfAbsent(post.id + " " + user.id, now());
        }
        JsonObject json = new JsonObject();
        json.addProperty("link", post.link);
        return json;
    }

    // ---------------------------------------------------------------- votes

    private Map<String, Vote> votes(String objId) {
        return mVotes.computeIfAbsent(objId, k -> new HashMap<String, Vote>());
    }

    private Vote vote(Req r, String ownerId, String objType, String objId) {
        User user = user(r);
        Vote vote = new Vote();
        vote.like = "true".equals(r.query.get("like"));
        vote.obj_id = objId;
        vote.obj_type = objType;
        vote.user_id = user.id;
        vote.user_name = user.name;
        vote.create_date = now();
        vote.post_id = "post".equals(objType) ? objId : mComments.get(objId).obj_id;
        votes(objId).put(user.id, vote);
        recount(objId);
        if (vote.like && !ownerId.equals(user.id) && mLikesTold.add(objId + " " + user.id)) {
            event(ownerId, user, "like_new", vote);
        }
        Post post = mPosts.get(objId);
        if (post != null && !post.is_popular && post.likes >= POPULAR_LIKES) {
            post.is_popular = true;
            event(post.user_id, user, "new_popular", post);
        }
        return vote;
    }

    private Object unvote(Req r, Object target) {
        String objId = target instanceof Post ? ((Post) target).id : ((Comment) target).id;
        votes(objId).remove(user(r).id);
        recount(objId);
        return target;
    }

    /** 200 with the vote of "uid" (or the caller), 204 without one. */
    private Vote checkVote(Req r) {
        User caller = caller(r);
        String uid = r.query.get("uid") != null ? r.query.get("uid") : caller != null ? caller.id : "";
        return votes(r.arg(2)).get(uid);
    }

    private void recount(String objId) {
        int likes = (int) votes(objId).values().stream().filter(v -> v.like).count();
        int dislikes = votes(objId).size() - likes;
        if (mPosts.containsKey(objId)) {
            mPosts.get(objId).likes = likes;
            mPosts.get(objId).dislikes = dislikes;
        } else if (mComments.containsKey(objId)) {
            mComments.get(objId).likes = likes;
            mComments.get(objId).dislikes = dislikes;
        }
    }

    // ---------------------------------------------------------------- comments

    /**
     * A top-level comment, or with reply_to_id a reply listed under the top-level comment of
     * that thread. The replied-to owner gets "comment_new"; each other user named "@name " gets
     * "comment_at".
     */
    private Comment createComment(Req r) {
        User user = user(r);
        Post post = find(mPosts.get(r.arg(2)));
        String replyTo = r.str("reply_to_id");
        Comment parent = replyTo != null ? find(mComments.get(replyTo)) : null;
        Comment comment = new Comment();
        comment.id = newId("c");
        comment.obj_id = post.id;
        comment.user_id = user.id;
        comment.user_name = user.name;
        comment.msg = find(r.str("msg"));
        comment.reply_to_id = parent != null ? parent.id : post.id;
        comment.reply_to_type = parent != null ? "comment" : "post";
        comment.root = parent == null ? null : parent.root != null ? parent.root : parent.id;
        comment.create_date = now();
        mComments.put(comment.id, comment);
        post.comments++;

        String ownerId = parent != null ? parent.user_id : post.user_id;
        if (!ownerId.equals(user.id)) {
            event(ownerId, user, "comment_new", comment);
        }
        Set<String> named = new HashSet<String>();
        Matcher m = MENTION.matcher(comment.msg + " ");
        while (m.find()) {
            named.add(m.group(1));
        }
        for (User u : mUsers.values()) {
            if (named.contains(u.name) && !u.id.equals(user.id) && !u.id.equals(ownerId)) {
                event(u.id, user, "comment_at", comment);
            }
        }
        return withReplies(comment);
    }

    /** Removes the comment and, for a top-level one, its replies. */
    private Comment deleteComment(Req r) {
        Comment comment = find(mComments.get(r.arg(2)));
        if (!comment.user_id.equals(user(r).id)) {
            throw new Fail(403, "forbidden");
        }
        Post post = mPosts.get(comment.obj_id);
        mComments.values().removeIf(c -> {
            boolean gone = c == comment || comment.id.equals(c.root);
            if (gone) {
                mVotes.remove(c.id);
                post.comments--;
            }
            return gone;
        });
        return comment;
    }

    /** p/nc (postId set): top-level comments of a post; c/clist (rootId set): a thread's replies. */
    private JsonObject comments(Req r, String postId, String rootId) {
        List<Comment> list = mComments.values().stream()
                .filter(c -> rootId != null ? rootId.equals(c.root) : c.root == null && c.obj_id.equals(postId))
                .collect(Collectors.toList());
        return page("comments", list, c -> c.create_date, this::withReplies, r.num("pos", 0), r.num("limit", 10));
    }

    private Comment withReplies(Comment comment) {
        comment.reply_count = (int) mComments.values().stream().filter(c -> comment.id.equals(c.root)).count();
        return comment;
    }

    // ---------------------------------------------------------------- others

    private Report report(Req r) {
        Report report = new Report();
        report.id = newId("r");
        report.user_id = user(r).id;
        report.obj_type = r.str("obj_type");
        report.obj_id = r.str("obj_id");
        report.reason = r.str("reason");
        report.create_date = now();
        find("comment".equals(report.obj_type) ? mComments.get(report.obj_id) : mPosts.get(report.obj_id));
        mReports.add(report);
        return report;
    }

    /** Hands the caller's queued events over, oldest first; each one is given only once. */
    private JsonObject events(Req r) {
        List<JsonObject> queue = mEvents.computeIfAbsent(user(r).id, k -> new ArrayList<JsonObject>());
        List<JsonObject> taken = new ArrayList<JsonObject>(queue.subList(0, (int) Math.min(r.num("limit", 100), queue.size())));
        queue.subList(0, taken.size()).clear();
        JsonObject json = new JsonObject();
        json.add("events", mGson.toJsonTree(taken));
        json.addProperty("limit", taken.size());
        json.addProperty("has_more", !queue.isEmpty());
        return json;
    }

    // ---------------------------------------------------------------- web pages

    private void handleWeb(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/web".length());
        String title;
        String body;
        if (path.isEmpty() || path.equals("/")) {
            title = "t2333";
            body = "<p>A community for funny pictures.</p>";
        } else if (path.equals("/agree")) {
            title = "User agreement";
            body = "<p>Post only pictures you may share, and be kind in comments.</p>";
        } else if (path.equals("/privacy")) {
            title = "Privacy";
            body = "<p>We keep your profile, posts, comments and votes to run the service.</p>";
        } else if (path.startsWith("/link/") && mPosts.containsKey(mLinks.get(path.substring(6)))) {
            Post post = mPosts.get(mLinks.get(path.substring(6)));
            title = escape(post.title);
            body = "<p>" + escape(post.desc) + "</p><img src=\"" + mApiUrl + "/p/cont/" + post.id + "\">";
        } else {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

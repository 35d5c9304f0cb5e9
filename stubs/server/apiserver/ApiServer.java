/*
 * Stand-in for the app's real web API server (the POST index.php/api/<Name> calls of ApiInterface),
 * which cannot be had. It follows the contract in API.md and does the real work: it keeps users,
 * videos, likes, comments and counters in memory (a fresh start is empty), stores uploaded files in
 * a folder and serves them back by GET under /uploads/<name>. It has no SMS gateway: every SMS
 * (one-time code, new password) is printed on standard output as "SMS to <mobile>: <text>".
 * Approving a video is admin work outside the app; this server offers one plain admin call for it:
 *     GET /admin/approve?video_id=N   ->  {"status":1,...}  (status 0 for an unknown id)
 * Run: java apiserver.ApiServer [port, default 8080] [storage folder, default a new temp folder]
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class User {
        String id, name = "", mobile = "", email = "", password, gender = "", city = "", image = "",
                loginType = "0", isAccept = "0", isVerify = "0", isComment = "0", token = "", otp;
        int uses;
    }

    static final class Comment {
        String id, userId, text, created;
    }

    static final class Video {
        String id, userId, name, video, thumbnail, created;
        boolean approved;
        int views, downloads, chatShares, shares;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    /** A request's text parameters (query, url-encoded body or multipart text parts) and file parts. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, FileItem> files = new HashMap<>();
        final List<FileItem> items = new ArrayList<>();

        String get(String key) {
            return get(key, "");
        }

        /** The trimmed value, or dflt when the request does not carry the key. */
        String get(String key, String dflt) {
            String v = params.get(key);
            return v == null ? dflt : v.trim();
        }
    }

    // ---- state, all guarded by "this" ----
    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final TreeMap<Integer, Video> videos = new TreeMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Set<String> storedFiles = Collections.synchronizedSet(new HashSet<String>());
    private int userSeq, videoSeq, commentSeq, fileSeq;

    private final SecureRandom random = new SecureRandom();
    private final File storeDir;
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(int port, File storeDir) throws IOException {
        this.storeDir = storeDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) storing uploads in storeDir. */
    public static ApiServer start(int port, File storeDir) throws IOException {
        if (storeDir == null) storeDir = Files.createTempDirectory("apiserver").toFile();
        if (!storeDir.isDirectory() && !storeDir.mkdirs()) throw new IOException("cannot create " + storeDir);
        ApiServer s = new ApiServer(port, storeDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : null;
        ApiServer s = start(port, dir);
        System.out.println("API server at " + s.baseUrl() + " (files in " + s.storeDir + ")");
        System.out.println("Approve a video: " + s.baseUrl() + "admin/approve?video_id=N");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Req req = null;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/uploads/") && ("GET".equals(method) || "HEAD".equals(method))) {
                serveFile(ex, path.substring("/uploads/".length()), "HEAD".equals(method));
            } else if (path.equals("/admin/approve")) {
                req = readRequest(ex);
                json(ex, 200, approve(req.get("video_id")));
            } else if (path.startsWith("/index.php/api/") && !"POST".equals(method)) {
                json(ex, 405, fail("Use POST"));
            } else if (path.startsWith("/index.php/api/")) {
                String name = path.substring("/index.php/api/".length());
                req = readRequest(ex);
                Map<String, Object> reply;
                synchronized (this) {
                    reply = call(name, req);
                }
                json(ex, reply == null ? 404 : 200, reply == null ? fail("Unknown call " + name) : reply);
            } else {
                json(ex, 404, fail("Not found"));
            }
        } catch (FileUploadException e) {
            json(ex, 400, fail("Bad request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, fail("Server error: " + e));
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            if (req != null) for (FileItem it : req.items) it.delete();
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
        byte[] b = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /** Reads the query string, then either multipart parts or a url-encoded body. */
    private static Req readRequest(HttpExchange ex) throws Exception {
        Req req = new Req();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.params);
        final String type = ex.getRequestHeaders().getFirst("Content-Type");
        final InputStream in = ex.getRequestBody();
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String lenHeader = ex.getRequestHeaders().getFirst("Content-Length");
            final long len = lenHeader == null ? -1 : Long.parseLong(lenHeader.trim());
            UploadContext ctx = new UploadContext() {
                public String getCharacterEncoding() { return "UTF-8"; }
                public String getContentType() { return type; }
                @Deprecated public int getContentLength() { return (int) Math.min(len, Integer.MAX_VALUE); }
                public long contentLength() { return len; }
                public InputStream getInputStream() { return in; }
            };
            // parseParameterMap, not parseRequest: the latter has a servlet overload javac cannot resolve
            for (List<FileItem> l : new FileUpload(new DiskFileItemFactory()).parseParameterMap(ctx).values()) {
                req.items.addAll(l);
            }
            for (FileItem it : req.items) {
                if (it.isFormField()) {
                    req.params.put(it.getFieldName(), partText(it));
                } else if (it.getSize() > 0 || (it.getName() != null && !it.getName().isEmpty())) {
                    req.files.put(it.getFieldName(), it);
                }
            }
        } else {
            parseUrlEncoded(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    /** A text part; an Integer part the app serialises as JSON (e.g. 1) is read as its plain text. */
    private static String partText(FileItem it) throws IOException {
        String cs = it instanceof DiskFileItem ? ((DiskFileItem) it).getCharSet() : null;
        String v = it.getString(cs != null ? cs : "UTF-8");
        String ct = it.getContentType();
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/json")) {
            try {
                JsonElement e = JsonParser.parseString(v);
                if (e.isJsonPrimitive()) return e.getAsString();
            } catch (RuntimeException ignored) {
                // not JSON after all: keep the raw text
            }
        }
        return v;
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** GET/HEAD of a stored upload, with single byte ranges (video players ask for them). */
    private void serveFile(HttpExchange ex, String name, boolean head) throws IOException {
        File f = new File(storeDir, name);
        if (!storedFiles.contains(name) || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long len = f.length(), start = 0, end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", 2);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, len - Long.parseLong(se[1]));
                } else {
                    start = Long.parseLong(se[0]);
                    if (se.length > 1 && !se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
                }
                if (start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                start = 0;
                end = len - 1;
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long n = end - start + 1;
        if (head || n <= 0) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(Math.max(n, 0)));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, n);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            IOUtils.copyLarge(in, out, start, n);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "webm": return "video/webm";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            default: return "application/octet-stream";
        }
    }

    /** Stores an uploaded part as <kind><n>.<ext> and returns the URL it is served at. */
    private String store(FileItem item, String kind, String defaultExt) throws Exception {
        String ext = defaultExt, orig = item.getName();
        if (orig != null && orig.lastIndexOf('.') >= 0) {
            String e = orig.substring(orig.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (e.matches("[a-z0-9]{1,5}")) ext = e;
        }
        String name = kind + (++fileSeq) + "." + ext;
        item.write(new File(storeDir, name));
        storedFiles.add(name);
        return baseUrl() + "uploads/" + name;
    }

    // ---- the calls ----

    private Map<String, Object> call(String name, Req r) throws Exception {
        switch (name) {
            case "Registration": return registration(r);
            case "Login": return login(r);
            case "Google_registration": return googleRegistration(r);
            case "Forget_password": return forgetPassword(r);
            case "Send_otp": return sendOtp(r);
            case "Verify_otp": return verifyOtp(r);
            case "edit_profile": return editProfile(r);
            case "Change_password": return changePassword(r);
            case "Comment_block": return commentBlock(r);
            case "Feedback": return feedback(r);
            case "Use_app": return useApp(r);
            case "Video_add": return videoAdd(r);
            case "Video_listing": return page(r.get("page"), listVideos(null, null, null, true));
            case "My_video": return page(r.get("page"), listVideos(r.get("user_id"), null, null, true));
            case "My_like": return page(r.get("page"), listVideos(null, r.get("user_id"), null, true));
            case "Unapprove_video": return page(r.get("page"), listVideos(r.get("user_id"), null, null, false));
            case "Video_search": return page(r.get("page"), listVideos(null, null, r.get("name"), true));
            case "Video_suggestion": return suggestion(r);
            case "Related_videos": return related(r);
            case "Video_details": return details(r);
            case "Comment": return comment(r);
            case "Video_function": return videoFunction(r);
            default: return null;
        }
    }

    private Map<String, Object> registration(Req r) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty()) return fail("Mobile number is required");
        if (byMobile(mobile) != null) return fail("Mobile number already registered");
        User u = newUser();
        u.mobile = mobile;
        u.name = r.get("name");
        u.email = r.get("email");
        u.password = r.get("password");
        u.token = r.get("one_signal_token");
        u.gender = r.get("gender");
        u.isAccept = r.get("is_accept", "0");
        u.loginType = r.get("login_type", "0");
        return userReply("Registration successful", u);
    }

    private Map<String, Object> login(Req r) {
        User u = byMobile(r.get("username"));
        if (u == null || u.password == null || !u.password.equals(r.get("password"))) {
            return fail("Wrong mobile number or password");
        }
        u.token = r.get("one_signal_token", u.token);
        return userReply("Login successful", u);
    }

    private Map<String, Object> googleRegistration(Req r) {
        String email = r.get("email");
        if (email.isEmpty()) return fail("E-mail is required");
        User u = null;
        for (User x : users.values()) if (x.email.equalsIgnoreCase(email)) u = x;
        String image = r.get("image");
        if (u != null) {
            u.token = r.get("one_signal_token", u.token);
            if (u.image.isEmpty()) u.image = image;
            return userReply("Login successful", u);
        }
        u = newUser();
        u.name = r.get("name");
        u.email = email;
        u.image = image;
        u.token = r.get("one_signal_token");
        u.loginType = "2";
        u.isVerify = u.isAccept = "1";
        return userReply("Registration successful", u);
    }

    private Map<String, Object> forgetPassword(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null) return fail("Mobile number is not registered");
        u.password = sixDigits();
        sms(u.mobile, "Your new password is " + u.password);
        return ok("New password sent by SMS");
    }

    private Map<String, Object> sendOtp(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null) return fail("Mobile number is not registered");
        u.otp = sixDigits();
        sms(u.mobile, u.otp + " is your verification code");
        return ok("Verification code sent by SMS");
    }

    private Map<String, Object> verifyOtp(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null) return fail("Mobile number is not registered");
        if (u.otp == null || !u.otp.equals(r.get("otp"))) return fail("Wrong verification code");
        u.otp = null;
        u.isVerify = "1";
        return userReply("Mobile number verified", u);
    }

    private Map<String, Object> editProfile(Req r) throws Exception {
        User u = user(r.get("id"));
        if (u == null) return fail("User not found");
        String mobile = r.get("mobile", u.mobile);
        User other = byMobile(mobile);
        if (other != null && other != u) return fail("Mobile number already registered");
        u.mobile = mobile;
        u.name = r.get("name", u.name);
        u.email = r.get("email", u.email);
        u.city = r.get("city", u.city);
        u.gender = r.get("gender", u.gender);
        FileItem image = r.files.get("image");
        if (image != null) u.image = store(image, "profile", "png");
        return userReply("Profile updated", u);
    }

    private Map<String, Object> changePassword(Req r) {
        User u = user(r.get("user_id"));
        if (u == null) return fail("User not found");
        if (u.password == null || !u.password.equals(r.get("old_password"))) return fail("Old password is wrong");
        if (r.get("new_password").isEmpty()) return fail("New password is required");
        u.password = r.get("new_password");
        return ok("Password changed");
    }

    private Map<String, Object> commentBlock(Req r) {
        User u = user(r.get("user_id"));
        if (u == null) return fail("User not found");
        String v = r.get("is_comment");
        if (!v.equals("0") && !v.equals("1")) return fail("is_comment must be 1 or 0");
        u.isComment = v;
        return ok(v.equals("1") ? "Comments on your videos are now blocked" : "Comments on your videos are now allowed");
    }

    private Map<String, Object> feedback(Req r) {
        Map<String, Object> f = obj("id", String.valueOf(feedback.size() + 1), "user_id", r.get("user_id"),
                "subject", r.get("subject"), "message", r.get("message"), "created", now());
        feedback.add(f);
        System.out.println("Feedback " + GSON.toJson(f));
        return ok("Thank you for your feedback");
    }

    private Map<String, Object> useApp(Req r) {
        User u = user(r.get("user_id"));
        if (u != null) System.out.println("Use of the app by user " + u.id + ": " + ++u.uses);
        return ok("Use counted");
    }

    private Map<String, Object> videoAdd(Req r) throws Exception {
        User u = user(r.get("user_id"));
        if (u == null) return fail("User not found");
        FileItem file = r.files.get("video_path");
        if (file == null) return fail("Video file is required");
        if (r.get("video_name").isEmpty()) return fail("Video name is required");
        Video v = new Video();
        v.id = String.valueOf(++videoSeq);
        v.userId = u.id;
        v.name = r.get("video_name");
        v.video = store(file, "video", "mp4");
        FileItem thumb = r.files.get("video_thumbnail");
        v.thumbnail = thumb == null ? "" : store(thumb, "thumb", "png");
        v.created = now();
        videos.put(videoSeq, v);
        return ok("Video uploaded; it will be shown once approved");
    }

    /** Videos newest first: by owner, liked by a user, by name (any case), approved or not. */
    private List<Video> listVideos(String ownerId, String likedBy, String nameLike, boolean approved) {
        List<Video> out = new ArrayList<>();
        String needle = nameLike == null ? null : nameLike.toLowerCase(Locale.ROOT);
        for (Video v : videos.descendingMap().values()) {
            if (v.approved != approved) continue;
            if (ownerId != null && !v.userId.equals(ownerId)) continue;
            if (likedBy != null && !v.likes.contains(likedBy)) continue;
            if (needle != null && !v.name.toLowerCase(Locale.ROOT).contains(needle)) continue;
            out.add(v);
        }
        return out;
    }

    private Map<String, Object> page(String pageText, List<Video> all) {
        int page;
        try {
            page = pageText.isEmpty() ? 1 : Integer.parseInt(pageText);
        } catch (NumberFormatException e) {
            return fail("Invalid page");
        }
        if (page < 1) return fail("Invalid page");
        int from = (page - 1) * PAGE_SIZE;
        if (page > 1 && from >= all.size()) return fail("No more videos");
        List<Object> data = new ArrayList<>();
        for (Video v : all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) data.add(item(v));
        return ok(data.isEmpty() ? "No videos" : "Videos found", "data", data);
    }

    private Map<String, Object> suggestion(Req r) {
        Set<String> names = new LinkedHashSet<>();
        for (Video v : listVideos(null, null, r.get("name"), true)) {
            if (names.size() == PAGE_SIZE) break;
            names.add(v.name);
        }
        List<Object> data = new ArrayList<>();
        for (String n : names) data.add(obj("name", n));
        return ok(data.isEmpty() ? "No suggestions" : "Suggestions found", "data", data);
    }

    private Map<String, Object> related(Req r) {
        String id = r.get("video_id");
        List<Object> list = new ArrayList<>();
        for (Video v : listVideos(null, null, null, true)) {
            if (list.size() == PAGE_SIZE) break;
            if (!v.id.equals(id)) list.add(item(v));
        }
        return ok(list.isEmpty() ? "No related videos" : "Related videos found", "video", list);
    }

    private Map<String, Object> details(Req r) {
        Video v = video(r.get("video_id"));
        if (v == null) return fail("Video not found");
        User owner = user(v.userId);
        Map<String, Object> d = obj("id", v.id, "user_id", v.userId, "name", v.name, "video", v.video,
                "thumbnail", v.thumbnail, "created", v.created, "total_view", v.views,
                "total_like", v.likes.size(), "total_download", v.downloads,
                "total_whatsappshare", v.chatShares, "total_simple_share", v.shares,
                "user_name", owner == null ? "" : owner.name, "user_profile", owner == null ? "" : owner.image,
                "like", v.likes.contains(r.get("user_id")) ? 1 : 0,
                "is_comment", owner == null ? "0" : owner.isComment);
        List<Object> comments = new ArrayList<>();
        for (int i = v.comments.size() - 1; i >= 0; i--) {
            Comment c = v.comments.get(i);
            User cu = user(c.userId);
            comments.add(obj("id", c.id, "user_name", cu == null ? "" : cu.name,
                    "user_profile", cu == null ? "" : cu.image, "comment", c.text, "created", c.created));
        }
        return ok("Video details", "data", d, "comment", comments);
    }

    private Map<String, Object> comment(Req r) {
        Video v = video(r.get("video_id"));
        if (v == null) return fail("Video not found");
        User u = user(r.get("user_id"));
        if (u == null) return fail("User not found");
        String text = r.get("comment");
        if (text.isEmpty()) return fail("Comment is empty");
        User owner = user(v.userId);
        if (owner != null && "1".equals(owner.isComment)) return fail("Comments are blocked on this video");
        Comment c = new Comment();
        c.id = String.valueOf(++commentSeq);
        c.userId = u.id;
        c.text = text;
        c.created = now();
        v.comments.add(c);
        return ok("Comment added");
    }

    private Map<String, Object> videoFunction(Req r) {
        Video v = video(r.get("video_id"));
        if (v == null) return fail("Video not found");
        switch (r.get("type")) {
            case "1": v.views++; return ok("View counted");
            case "2":
                User u = user(r.get("user_id"));
                if (u == null) return fail("User not found");
                String like = r.get("like");
                if (!like.equals("1") && !like.equals("0")) return fail("like must be 1 or 0");
                if (like.equals("1")) v.likes.add(u.id); else v.likes.remove(u.id);
                return ok(like.equals("1") ? "Liked" : "Like removed");
            case "3": v.downloads++; return ok("Download counted");
            case "4": v.chatShares++; return ok("Chat share counted");
            case "5": v.shares++; return ok("Share counted");
            default: return fail("Unknown type");
        }
    }

    private synchronized Map<String, Object> approve(String videoId) {
        Video v = video(videoId);
        if (v == null) return fail("Video not found");
        v.approved = true;
        return ok("Video " + v.id + " approved");
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(++userSeq);
        users.put(userSeq, u);
        return u;
    }

    private User user(String id) {
        return find(users, id);
    }

    private Video video(String id) {
        return find(videos, id);
    }

    private static <T> T find(Map<Integer, T> map, String id) {
        try {
            return map.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private Map<String, Object> item(Video v) {
        User owner = user(v.userId);
        return obj("id", v.id, "name", v.name, "video", v.video, "thumbnail", v.thumbnail, "user_id", v.userId,
                "user_name", owner == null ? "" : owner.name, "user_profile", owner == null ? "" : owner.image,
                "total_view", v.views);
    }

    private static Map<String, Object> userReply(String message, User u) {
        return ok(message, "data", obj("id", u.id, "name", u.name, "mobile", u.mobile, "email", u.email,
                "gender", u.gender, "city", u.city, "image", u.image, "login_type", u.loginType,
                "is_accept", u.isAccept, "is_verify", u.isVerify, "is_comment", u.isComment,
                "one_signal_token", u.token));
    }

    /** {"status":1,"message":...} plus more key/value pairs. */
    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> m = obj("status", 1, "message", message);
        m.putAll(obj(more));
        return m;
    }

    private static Map<String, Object> fail(String message) {
        return obj("status", 0, "message", message);
    }

    /** A JSON object from key/value pairs, in order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String sixDigits() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    private static void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
        System.out.flush();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}

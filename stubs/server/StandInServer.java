package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in for the app's backend HTTP API (the real service is not available here): a small server
 * on the JDK's own HTTP server that keeps accounts, passwords and tokens and really checks them.
 * State lives in memory, seeded from seed.json next to this file. Paths and fields follow
 * com.velnovio.data_module.api.ApiService; every answer is {"code":0,"msg":"ok","data":...}, an
 * error {"code":N,"msg":"...","data":null} (code 7 = invalid token).
 *
 * Run:   java stubs/server/StandInServer.java [port] [seed.json]   (default 8080, stubs/server/seed.json)
 * Tests: StandInServer s = StandInServer.start(0); ... s.url() ... s.stop();
 * The app is pointed at it with the system property ameeting.server=s.url() (ServerEnv).
 *
 * Adding endpoints: write a registerXxxRoutes() method next to registerUserRoutes(), call it from
 * registerRoutes(), and add routes with route("POST", "/api/...", req -> data). A handler reads
 * req.param(name) (form, JSON body or query), req.json() (JSON body), req.part(name) (multipart),
 * req.requireUser() (the user of the ci-token header, or code 7), and the seeded state through
 * users(), list("classes"), list("courses")...; it returns the "data" object (Map, List, String,
 * Number, Boolean or null) or a Raw answer, or throws new ApiError(code, msg).
 */
public class StandInServer {

    public static final int CODE_OK = 0;
    public static final int CODE_WRONG_PASSWORD = 2;
    public static final int CODE_INVALID_TOKEN = 7;
    public static final int CODE_NOT_FOUND = 404;

    public interface Handler {
        Object handle(Request req) throws ApiError;
    }

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer sent as is, not wrapped in the JSON envelope (files, plain text). */
    public static class Raw {
        public final String contentType;
        public final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** seed.json as parsed: "users", "classes", "courses", ... (lists of objects). */
    private final Map<String, Object> state;
    /** token -> uid */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** every event received by /api/event/batch */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    /** uploaded files by path, served under GET /files/... */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StandInServer(int port, Path seed) throws IOException {
        state = castMap(Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        registerRoutes();
        loadCourseware(seed.resolveSibling("courseware"));
        http.start();
    }

    /**
     * The seeded courseware files, served under GET /files/courseware/NAME. A folder there is
     * served zipped, as NAME.zip (an H5 courseware package).
     */
    private void loadCourseware(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> entries = Files.list(dir)) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                String name = entry.getFileName().toString();
                if (Files.isDirectory(entry)) {
                    files.put("/files/courseware/" + name + ".zip", zip(entry));
                    // and its files one by one, as a converted page shows them
                    try (Stream<Path> inner = Files.list(entry)) {
                        for (Path file : (Iterable<Path>) inner::iterator) {
                            files.put("/files/courseware/" + name + "/" + file.getFileName(), Files.readAllBytes(file));
                        }
                    }
                } else {
                    files.put("/files/courseware/" + name, Files.readAllBytes(entry));
                }
            }
        }
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
             Stream<Path> walk = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) walk::iterator) {
                if (Files.isRegularFile(file)) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static StandInServer start(int port, Path seed) throws IOException {
        return new StandInServer(port, seed);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeed();
        StandInServer server = start(port, seed);
        System.out.println("stand-in server on " + server.url() + " (seed " + seed + ")");
    }

    private static Path defaultSeed() {
        return Paths.get("stubs", "server", "seed.json");
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        registerUserRoutes();
        registerAppRoutes();
        registerClassRoutes();
        registerCourseRoutes();
        registerClassroomRoutes();
        registerCloudRoutes();
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private void registerUserRoutes() {
        route("POST", "/api/user/login", req -> {
            Map<String, Object> user = findUser(req.param("account"));
            if (user == null || !String.valueOf(user.get("password")).equals(req.param("password"))) {
                throw new ApiError(CODE_WRONG_PASSWORD, "Incorrect account or password");
            }
            return userInfo(user, issueToken(user));
        });
        route("POST", "/api/user/login_token", req -> {
            Map<String, Object> user = findUser(req.param("account"));
            String token = req.param("token");
            if (user == null || token == null || !uid(user).equals(tokens.get(token))) {
                throw new ApiError(CODE_INVALID_TOKEN, "Login expired, please log in again");
            }
            return userInfo(user, token);
        });
        route("GET", "/api/user/info", req -> userInfo(req.requireUser(), req.token()));
        route("GET", "/api/user/permission", req -> {
            Map<String, Object> user = req.requireUser();
            Map<String, Object> permission = new LinkedHashMap<>();
            for (String key : new String[]{"role", "status", "expireTime", "level", "scope"}) {
                permission.put(key, user.get(key));
            }
            return permission;
        });
        route("POST", "/api/user/nickname", req -> {
            Map<String, Object> user = req.requireUser();
            String nickName = req.param("nick_name");
            if (nickName == null || nickName.isEmpty()) {
                throw new ApiError(1, "Nickname is empty");
            }
            user.put("nickName", nickName);
            return null;
        });
        route("POST", "/api/user/avatar", req -> {
            Map<String, Object> user = req.requireUser();
            byte[] image = req.part("file");
            if (image == null) {
                throw new ApiError(1, "No image");
            }
            String path = "/files/avatar/" + uid(user) + "_" + System.currentTimeMillis() + ".jpg";
            files.put(path, image);
            user.put("avatar", url() + path);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", user.get("avatar"));
            return data;
        });
        route("POST", "/api/user/unregister", req -> {
            Map<String, Object> user = req.requireUser();
            if (Boolean.TRUE.equals(user.get("unregisterBlocked"))) {
                throw new ApiError(85, "The account cannot be cancelled now");
            }
            users().remove(user);
            tokens.values().removeIf(uid(user)::equals);
            return null;
        });
    }

    private void registerAppRoutes() {
        route("POST", "/api/event/batch", req -> {
            Object list = req.json().get("list");
            if (list instanceof List) {
                events.addAll((List<?>) list);
            }
            return null;
        });
        // a log file of the app (LogUploader), kept under /files/log/NAME; a later one of the same
        // name replaces it
        route("POST", "/api/log/upload", req -> {
            byte[] file = req.part("file");
            byte[] name = req.part("name");
            if (file == null || name == null) {
                throw new ApiError(1, "No file");
            }
            files.put("/files/log/" + new String(name, StandardCharsets.UTF_8), file);
            return null;
        });
        route("GET", "/client/sensi_words.txt", req -> new Raw("text/plain; charset=utf-8",
                String.join("\n", castList(state.get("sensitive_words"))).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The user's classes (ClassList). total_count, the main screen's badge, is the user's unread
     * count over all classes; a {"class_id":[..]} body lists only those classes.
     */
    private void registerClassRoutes() {
        route("POST", "/api/class/list", req -> {
            Map<String, Object> user = req.requireUser();
            Object classIds = req.json().get("class_id");
            List<Object> list = new ArrayList<>();
            int total = 0;
            for (Map<String, Object> c : list("classes")) {
                if (!isMember(c, user)) {
                    continue;
                }
                int unread = num(castMap(c.getOrDefault("unread", new LinkedHashMap<>())).get(String.valueOf(uid(user))));
                total += unread;
                if (classIds != null && castList(classIds).stream().noneMatch(id -> num(id) == num(c.get("classId")))) {
                    continue;
                }
                Map<String, Object> classInfo = new LinkedHashMap<>();
                classInfo.put("classId", num(c.get("classId")));
                classInfo.put("orgId", num(c.get("orgId")));
                classInfo.put("className", c.get("className"));
                Map<String, Object> dataClass = new LinkedHashMap<>();
                dataClass.put("name", c.get("className"));
                dataClass.put("photo", c.get("photo"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("identity", uid(user).equals(num(c.get("teacherId"))) ? 2 : 1);
                item.put("classInfo", classInfo);
                item.put("dataClass", dataClass);
                item.put("unreadCount", unread);
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total_count", total);
            data.put("list", list);
            return data;
        });
    }

    /**
     * Courses: the list of the user's ongoing courses, the finished ones grouped by date (type 0)
     * or class (type 1), entering one, and joining by invite code (6 characters, makes the user a
     * member) or by class code (22 characters, the replay). Answers carry the course as the app
     * reads it (CourseInfo, ConnectCourse).
     */
    private void registerCourseRoutes() {
        route("POST", "/api/course/list", req -> {
            Map<String, Object> user = req.requireUser();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> course : list("courses")) {
                if (isMember(course, user) && !Boolean.TRUE.equals(course.get("finished"))) {
                    list.add(courseInfo(course));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return data;
        });
        route("POST", "/api/course/history", req -> {
            Map<String, Object> user = req.requireUser();
            boolean byClass = "1".equals(req.param("type"));
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> course : list("courses")) {
                if (isMember(course, user) && Boolean.TRUE.equals(course.get("finished"))) {
                    String title = byClass ? className(course)
                            : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(((Number) course.get("startTime")).longValue()));
                    groups.computeIfAbsent(title, k -> new ArrayList<>()).add(courseInfo(course));
                }
            }
            List<Object> list = new ArrayList<>();
            groups.forEach((title, courses) -> {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("title", title);
                group.put("list", courses);
                list.add(group);
            });
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groups", list);
            return data;
        });
        route("POST", "/api/course/enter", req -> {
            Map<String, Object> course = memberCourse(req.requireUser(), req.param("course_id"));
            Map<String, Object> id = new LinkedHashMap<>();
            id.put("id", course.get("courseId"));
            Map<String, Object> inner = new LinkedHashMap<>();
            inner.put("course", id);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", inner);
            return data;
        });
        route("POST", "/api/course/connect", req -> {
            Map<String, Object> user = req.requireUser();
            Map<String, Object> course = memberCourse(user, req.param("course_id"));
            return connectCourse(course, user, Boolean.TRUE.equals(course.get("finished")));
        });
        route("POST", "/api/course/invite_code", req -> {
            Map<String, Object> user = req.requireUser();
            String code = req.param("invite_code");
            for (Map<String, Object> course : list("courses")) {
                if (code != null && code.equalsIgnoreCase(String.valueOf(course.get("inviteCode")))) {
                    if (!isMember(course, user)) {
                        castList(course.get("members")).add((long) uid(user));
                    }
                    return connectCourse(course, user, false);
                }
            }
            throw new ApiError(31, "Invite code does not exist");
        });
        route("POST", "/api/course/class_code", req -> {
            Map<String, Object> user = req.requireUser();
            String code = req.param("class_code");
            for (Map<String, Object> course : list("courses")) {
                if (code != null && code.equalsIgnoreCase(String.valueOf(course.get("classCode")))) {
                    return connectCourse(course, user, true);
                }
            }
            throw new ApiError(32, "Class code does not exist");
        });
    }

    /**
     * The classroom: the RTC connect settings for the device (Base64 JSON), the members of a course
     * by its channel name with their praise counts (raised by praise and praise_list, which answer
     * the new counts), the echo-test reports (kept in "echo_reports" and answered back), the
     * answer ids of a settled answer sheet and the images put on the board (kept as files).
     */
    private void registerClassroomRoutes() {
        route("POST", "/api/course/device_config", req -> {
            req.requireUser();
            String sdkConfig = "{\"server\":\"127.0.0.1\",\"video\":{\"fps\":12}}";
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sdk_config", java.util.Base64.getEncoder().encodeToString(sdkConfig.getBytes(StandardCharsets.UTF_8)));
            return data;
        });
        route("POST", "/api/course/info", req -> {
            req.requireUser();
            String channel = req.param("channel_name");
            for (Map<String, Object> course : list("courses")) {
                if (("course_" + course.get("courseId")).equals(channel)) {
                    Map<String, Object> praise = castMap(course.computeIfAbsent("praise", k -> new LinkedHashMap<>()));
                    List<Object> members = new ArrayList<>();
                    for (Object id : castList(course.getOrDefault("members", new ArrayList<>()))) {
                        Map<String, Object> user = findUser(num(id));
                        if (user == null) {
                            continue;
                        }
                        Map<String, Object> member = new LinkedHashMap<>();
                        member.put("uid", num(id));
                        member.put("role", num(id) == num(course.get("teacherId")) ? 9 : 6);
                        member.put("nick_name", user.get("nickName"));
                        member.put("praise_count", num(praise.get(String.valueOf(num(id)))));
                        members.add(member);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("members", members);
                    return data;
                }
            }
            throw new ApiError(CODE_NOT_FOUND, "Course not found");
        });
        route("POST", "/api/course/board_image", req -> {
            Map<String, Object> user = req.requireUser();
            byte[] image = req.part("file");
            if (image == null) {
                throw new ApiError(1, "No image");
            }
            byte[] courseId = req.part("course_id");
            String path = "/files/board/" + (courseId == null ? "" : new String(courseId, StandardCharsets.UTF_8)) + "/" + uid(user) + "_" + System.currentTimeMillis() + ".jpg";
            files.put(path, image);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", url() + path);
            return data;
        });
        route("POST", "/api/course/answer_ids", req -> {
            req.requireUser();
            Map<String, Object> body = req.json();
            for (Map<String, Object> course : list("courses")) {
                if (String.valueOf(course.get("courseId")).equals(String.valueOf(body.get("course_id")))) {
                    course.put("answer_ids", body.get("answer_ids"));
                    return null;
                }
            }
            throw new ApiError(CODE_NOT_FOUND, "Course not found");
        });
        route("POST", "/api/course/echo_report", req -> {
            req.requireUser();
            Map<String, Object> report = req.json();
            list("echo_reports").add(report);
            return report;
        });
        route("POST", "/api/course/praise", req -> {
            Map<String, Object> course = memberCourse(req.requireUser(), req.param("course_id"));
            return praise(course, Integer.parseInt(req.param("uid")));
        });
        route("POST", "/api/course/praise_list", req -> {
            Map<String, Object> course = memberCourse(req.requireUser(), req.param("course_id"));
            List<Object> praised = new ArrayList<>();
            for (Object uid : castList(req.json().get("uids"))) {
                praised.add(praise(course, num(uid)));
            }
            return praised;
        });
    }

    /**
     * One more praise for uid in the course ("praise" by uid, read back by /api/course/info).
     */
    private static synchronized Map<String, Object> praise(Map<String, Object> course, int uid) {
        Map<String, Object> praise = castMap(course.computeIfAbsent("praise", k -> new LinkedHashMap<>()));
        int count = num(praise.get(String.valueOf(uid))) + 1;
        praise.put(String.valueOf(uid), count);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("praise_count", count);
        return data;
    }

    /**
     * The cloud drive: "cloud_files" holds every file (CloudDiverFile fields plus md5); the bytes
     * are served under GET /files/cloud/ID/NAME. A file whose md5 the server already has is added
     * by create alone; otherwise create answers code 24 and the app sends the bytes to upload.
     */
    private void registerCloudRoutes() {
        route("POST", "/api/cloud/list", req -> {
            req.requireUser();
            List<Map<String, Object>> inDir = new ArrayList<>();
            for (Map<String, Object> file : list("cloud_files")) {
                if (String.valueOf(num(file.get("parentDir"))).equals(req.param("parent_dir"))) {
                    inDir.add(file);
                }
            }
            return inDir;
        });
        route("POST", "/api/cloud/upload/create", req -> {
            req.requireUser();
            for (Map<String, Object> file : new ArrayList<>(list("cloud_files"))) {
                if (String.valueOf(file.get("md5")).equals(req.param("md5"))) {
                    return addCloudFile(Integer.parseInt(req.param("parent_dir")), req.param("name"),
                            files.get(String.valueOf(file.get("fileUrl")).replaceFirst("^https?://[^/]+", "")));
                }
            }
            throw new ApiError(24, "Upload the file");
        });
        route("POST", "/api/cloud/upload", req -> {
            req.requireUser();
            byte[] file = req.part("file");
            byte[] name = req.part("name");
            byte[] parentDir = req.part("parent_dir");
            if (file == null || name == null || parentDir == null) {
                throw new ApiError(1, "No file");
            }
            return addCloudFile(Integer.parseInt(new String(parentDir, StandardCharsets.UTF_8)),
                    new String(name, StandardCharsets.UTF_8), file);
        });
    }

    private synchronized Map<String, Object> addCloudFile(int parentDir, String name, byte[] bytes) {
        List<Map<String, Object>> all = list("cloud_files");
        int id = all.size() + 1;
        String path = "/files/cloud/" + id + "/" + name;
        files.put(path, bytes);
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("id", id);
        file.put("fileId", String.valueOf(id));
        file.put("parentDir", parentDir);
        file.put("name", name);
        file.put("fileType", name.toLowerCase().matches(".*\\.(pdf|docx?|pptx?)$") ? 3 : 1);
        file.put("fileUrl", url() + path);
        file.put("previewUrl", name.toLowerCase().endsWith(".pdf") ? url() + path : "");
        file.put("md5", md5(bytes));
        all.add(file);
        return file;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private static boolean isMember(Map<String, Object> group, Map<String, Object> user) {
        for (Object member : castList(group.getOrDefault("members", new ArrayList<>()))) {
            if (num(member) == uid(user)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> memberCourse(Map<String, Object> user, String courseId) throws ApiError {
        for (Map<String, Object> course : list("courses")) {
            if (String.valueOf(course.get("courseId")).equals(courseId) && isMember(course, user)) {
                return course;
            }
        }
        throw new ApiError(CODE_NOT_FOUND, "Course not found");
    }

    private String className(Map<String, Object> course) {
        for (Map<String, Object> c : list("classes")) {
            if (num(c.get("classId")) == num(course.get("classId"))) {
                return String.valueOf(c.get("className"));
            }
        }
        return "";
    }

    /** CourseInfo; a replay also gets its recording's path. */
    private static Map<String, Object> courseInfo(Map<String, Object> course) {
        Map<String, Object> base = new LinkedHashMap<>();
        base.put("course_id", course.get("courseId"));
        base.put("course_name", course.get("courseName"));
        base.put("room_id", num(course.get("roomId")));
        base.put("teacher_id", num(course.get("teacherId")));
        base.put("owner_id", num(course.get("teacherId")));
        base.put("server_time", System.currentTimeMillis() / 1000);
        base.put("is_group", false);
        base.put("head_count", castList(course.getOrDefault("members", new ArrayList<>())).size());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("base_info", base);
        Map<String, Object> config = new LinkedHashMap<>();
        if (course.get("courseFile") != null) {
            // the course's main courseware, a cloud file
            config.put("course_file", course.get("courseFile"));
        }
        if (course.get("theme") != null) {
            // the board's background picture
            config.put("theme", course.get("theme"));
        }
        if (course.get("colorConfig") != null) {
            // the course's colours: the top colour (the pen's) and the tools' colour
            config.put("color_config", course.get("colorConfig"));
        }
        if (course.get("videoSizes") != null) {
            // the own video's encode sizes (small_width, small_height, large_width, large_height)
            config.putAll(castMap(course.get("videoSizes")));
        }
        info.put("config", config);
        return info;
    }

    /** ConnectCourse: the live lesson, or the recording when replay is true (empty id: none). */
    private static Map<String, Object> connectCourse(Map<String, Object> course, Map<String, Object> user, boolean replay) {
        Map<String, Object> info = courseInfo(course);
        Object recording = course.get("replayPath");
        Map<String, Object> replayInfo = new LinkedHashMap<>();
        replayInfo.put("replay_path", replay && recording != null ? recording : "");
        info.put("replay_info", replayInfo);
        Map<String, Object> live = new LinkedHashMap<>();
        live.put("id", replay ? "" : course.get("courseId"));
        Map<String, Object> playback = new LinkedHashMap<>();
        playback.put("id", replay && recording != null ? course.get("courseId") : "");
        Map<String, Object> courseData = new LinkedHashMap<>();
        courseData.put("live_info", live);
        courseData.put("playback_info", playback);
        Map<String, Object> connInfo = new LinkedHashMap<>();
        // The room server reads the user's place in the room from it: the teacher 9, others 6.
        connInfo.put("conn_param", "{\"uid\":" + uid(user) + ",\"room\":" + num(course.get("roomId"))
                + ",\"role\":" + (uid(user) == num(course.get("teacherId")) ? 9 : 6) + "}");
        Map<String, Object> groupInfo = new LinkedHashMap<>();
        groupInfo.put("group_id", 0);
        groupInfo.put("group_name", "");
        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("channel_name", "course_" + course.get("courseId"));
        Map<String, Object> courseConfig = new LinkedHashMap<>();
        courseConfig.put("channel_info", channel);
        Map<String, Object> sessionInfo = new LinkedHashMap<>();
        sessionInfo.put("cached_data", "");
        courseConfig.put("session_info", sessionInfo);
        Map<String, Object> connect = new LinkedHashMap<>();
        connect.put("course_info", info);
        connect.put("conn_info", connInfo);
        connect.put("group_info", groupInfo);
        connect.put("course_config", courseConfig);
        connect.put("course_data", courseData);
        connect.put("tips", course.getOrDefault("tips", ""));
        return connect;
    }

    // ------------------------------------------------------------------ state

    public List<Map<String, Object>> users() {
        return list("users");
    }

    /** A seeded list ("users", "classes", "courses", ...), empty when the seed has none. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) state.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<Object> events() {
        return events;
    }

    public Map<String, byte[]> files() {
        return files;
    }

    public Map<String, Object> findUser(String account) {
        if (account == null) {
            return null;
        }
        for (Map<String, Object> user : users()) {
            if (account.equals(user.get("account")) || account.equals(user.get("phone"))) {
                return user;
            }
        }
        return null;
    }

    public Map<String, Object> findUser(int uid) {
        for (Map<String, Object> user : users()) {
            if (uid(user) == uid) {
                return user;
            }
        }
        return null;
    }

    public static Integer uid(Map<String, Object> user) {
        return ((Number) user.get("uid")).intValue();
    }

    public String issueToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid(user));
        return token;
    }

    /** Ends a token, as a login elsewhere or an expiry would. */
    public void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The user as the app reads it (UserInfo), without the password. */
    public static Map<String, Object> userInfo(Map<String, Object> user, String token) {
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.remove("password");
        info.remove("unregisterBlocked");
        info.put("token", token);
        return info;
    }

    // ------------------------------------------------------------------ HTTP

    public class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> query;
        public final byte[] body;
        private Map<String, Object> params;
        private Map<String, byte[]> parts;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String token() {
            return header("ci-token");
        }

        /** The user of the ci-token header; code 7 when the token is missing or unknown. */
        public Map<String, Object> requireUser() throws ApiError {
            Integer uid = token() == null ? null : tokens.get(token());
            Map<String, Object> user = uid == null ? null : findUser(uid);
            if (user == null) {
                throw new ApiError(CODE_INVALID_TOKEN, "Login expired, please log in again");
            }
            return user;
        }

        /** The body as a JSON object (empty when there is no JSON object body). */
        public Map<String, Object> json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                return castMap(Json.parse(text));
            }
            return new LinkedHashMap<>();
        }

        /** A field of a form or JSON body, or of the query string; numbers and booleans as text. */
        public String param(String name) {
            if (params == null) {
                params = new LinkedHashMap<>(query);
                String type = String.valueOf(header("content-type"));
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                } else {
                    params.putAll(json());
                }
            }
            Object value = params.get(name);
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                return String.valueOf(((Double) value).longValue());
            }
            return value == null ? null : String.valueOf(value);
        }

        /** The bytes of a multipart/form-data part, or null. */
        public byte[] part(String name) {
            if (parts == null) {
                parts = parseMultipart(String.valueOf(header("content-type")), body);
            }
            return parts.get(name);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(exchange);
            Handler handler = routes.get(req.method + " " + req.path);
            Object result;
            int code = CODE_OK;
            String msg = "ok";
            Object data = null;
            if (handler == null && "GET".equals(req.method) && files.containsKey(req.path)) {
                result = new Raw("application/octet-stream", files.get(req.path));
            } else if (handler == null) {
                code = CODE_NOT_FOUND;
                msg = "No such API: " + req.method + " " + req.path;
                result = null;
            } else {
                try {
                    result = handler.handle(req);
                    data = result;
                } catch (ApiError e) {
                    code = e.code;
                    msg = e.getMessage();
                    result = null;
                }
            }
            if (result instanceof Raw) {
                send(exchange, 200, ((Raw) result).contentType, ((Raw) result).body);
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", code);
            envelope.put("msg", msg);
            envelope.put("data", data);
            send(exchange, 200, "application/json; charset=utf-8",
                    Json.write(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headerStart = pos + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int n = partHeaders.indexOf("name=\"");
            if (n >= 0) {
                String name = partHeaders.substring(n + 6, partHeaders.indexOf('"', n + 6));
                int start = headerEnd + 4;
                int end = next - 2;
                byte[] content = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, content, 0, content.length);
                parts.put(name, content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> castList(Object o) {
        return o == null ? new ArrayList<>() : (List<T>) o;
    }

    // ------------------------------------------------------------------ JSON

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) {
                throw new IllegalArgumentException("trailing text at " + json.i);
            }
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i++) == '}') {
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i++) == ']') {
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return Double.parseDouble(number);
            }
            return Long.parseLong(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return out.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
        }

        public static String write(Object o) {
            StringBuilder out = new StringBuilder();
            write(o, out);
            return out.toString();
        }

        private static void write(Object o, StringBuilder out) {
            if (o == null) {
                out.append("null");
            } else if (o instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                }
                out.append('}');
            } else if (o instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) o) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else if (o instanceof String) {
                out.append('"');
                for (char c : ((String) o).toCharArray()) {
                    switch (c) {
                        case '"': out.append("\\\""); break;
                        case '\\': out.append("\\\\"); break;
                        case '\n': out.append("\\n"); break;
                        case '\r': out.append("\\r"); break;
                        case '\t': out.append("\\t"); break;
                        default:
                            if (c < 0x20) {
                                out.append(String.format("\\u%04x", (int) c));
                            } else {
                                out.append(c);
                            }
                    }
                }
                out.append('"');
            } else {
                out.append(o);
            }
        }
    }
}

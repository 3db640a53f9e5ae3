// Stand-in for the document-management server the app talks to (test support, not part of the
// app). Listens on 127.0.0.1, keeps its state in memory, seeded from stubs/dms-data.json; every
// reply is computed from that state and the request. Workflow paths go to WorkflowApi.
package dmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sessions and login, the lists of projects and departments, the folder and file operations of
 * every container, previews and renditions, and share links.
 */
public class DmsServer implements Http.Handler {

    private static final String USER = "/server/user/api/v7/", PUB = "/server/public/api/v7/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] MESSAGES = {"SD1328", "The link does not exist", "SD1348", "The link has expired",
            "SD1371", "A password is required to open this link", "SD1349", "The password is incorrect",
            "SD258", "Folder not found", "SD269", "File not found", "SD680", "The shared workflow no longer exists"};

    private final Http http;
    private final JsonObject data;
    private final Store store;
    private final WorkflowApi workflows;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> links = new ArrayList<>();
    private int nextLinkId = 1;

    /** Args: port (0 = any free port), data file (default stubs/dms-data.json). */
    public static void main(String[] args) throws IOException, InterruptedException {
        DmsServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/dms-data.json");
        System.out.println("DMS server stand-in listening on http://127.0.0.1:" + s.port());
        // the server's threads are daemons, so the command line keeps this one alive
        Thread.currentThread().join();
    }

    public static DmsServer start(int port, String dataFile) throws IOException {
        return new DmsServer(port, new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    private DmsServer(int port, String json) throws IOException {
        System.setProperty("java.awt.headless", "true");
        data = JsonParser.parseString(json).getAsJsonObject();
        store = new Store(data);
        workflows = new WorkflowApi(data);
        for (JsonElement e : data.getAsJsonArray("links")) {
            links.add(e.getAsJsonObject().deepCopy());
            nextLinkId = Math.max(nextLinkId, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        http = new Http(port, this);
    }

    public int port() {
        return http.port();
    }

    public void stop() {
        http.stop();
    }

    // ---- replies ----

    private static JsonObject header(String code, String message) {
        return Store.obj("Header", Store.obj("code", code, "message", message));
    }

    /** A failure by its code, with its message (link, folder and file codes). */
    private static JsonObject fail(String code) {
        return header(code, MESSAGES[Arrays.asList(MESSAGES).indexOf(code) + 1]);
    }

    private static JsonObject ok(String message) {
        return header("SD200", message);
    }

    /** An SD200 reply with a top-level "Items" list. */
    private static JsonObject items(JsonElement... rows) {
        JsonObject o = ok("Success");
        o.add("Items", new JsonArray());
        for (JsonElement e : rows)
            o.getAsJsonArray("Items").add(e);
        return o;
    }

    /** A StandardResponse page: "Body" with "Items", currentPage, totalNumPages, totalNumItems. */
    private static JsonObject page(List<JsonObject> rows, Map<String, String> params, String sizeKey) {
        int size = Math.max(1, num(params.get(sizeKey), 20)), page = Math.max(1, num(params.get("page"), 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
            a.add(rows.get(i));
        JsonObject o = ok("Success");
        o.add("Body", Store.obj("Items", a, "currentPage", page, "totalNumPages", Math.max(1, (rows.size() + size - 1) / size),
                "totalNumItems", rows.size()));
        return o;
    }

    private static Http.Reply json(int status, JsonObject o) {
        return new Http.Reply(status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes (404 for null); a PDF carries its length in Thumbnail-File-Size, which the app reads. */
    private static Http.Reply binary(byte[] b, String type) {
        if (b == null)
            return json(404, header("SD269", "Not found"));
        boolean pdf = new String(b, StandardCharsets.ISO_8859_1).startsWith("%PDF");
        Http.Reply r = new Http.Reply(200, type != null ? type : pdf ? "application/pdf" : "application/octet-stream", b);
        if (pdf)
            r.headers.put("Thumbnail-File-Size", String.valueOf(b.length));
        return r;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String s(JsonObject o, String key) {
        return Store.str(o, key, null);
    }

    private static boolean matches(String hay, String needle) {
        return needle == null || hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private static String sessionId(Http.Request rq) {
        for (String c : rq.headers.containsKey("cookie") ? rq.headers.get("cookie") : new ArrayList<String>())
            for (String part : c.split(";"))
                if (part.trim().startsWith("JSESSIONID="))
                    return part.trim().substring(11);
        return null;
    }

    // ---- routing ----

    @Override
    public synchronized Http.Reply handle(Http.Request rq) {
        Object out = route(rq, rq.path, rq.params, sessions.get(String.valueOf(sessionId(rq))));
        return out instanceof JsonObject ? json(200, (JsonObject) out) : out == null ? json(404, header("SD404", "Not found")) : (Http.Reply) out;
    }

    /** A JsonObject (sent with status 200) or a Reply. */
    private Object route(Http.Request rq, String path, Map<String, String> params, JsonObject user) {
        String p = path.startsWith(USER) ? path.substring(USER.length()) : path.startsWith(PUB) ? "public/" + path.substring(PUB.length()) : path;
        String login = s(user, "loginName");
        JsonObject l = link(params.containsKey("key") ? "key" : "id", params.containsKey("key") ? params.get("key") : params.get("linkId"));
        switch (p) {
            case "/server/common/api/v7/checkDomain.json":
                return ok("Domain is valid");
            case "auth/login.json":
                return login(params);
            case "public/forgotPassword.json": {
                JsonObject u = store.user(String.valueOf(params.get("loginName")).trim());
                return u == null ? header("SD206", "Please enter a valid login name")
                        : ok("Instructions to reset your password have been sent to " + s(u, "emailId1"));
            }
            case "public/company/getLogo": {
                JsonObject c = data.getAsJsonObject("company");
                return binary(Store.image(240, 80, Color.decode(s(c, "logoColor")), s(c, "companyName"), "png"), "image/png");
            }
            case "public/share/link/preview.json": {
                String err = check(l, params.get("password"), true);
                if (err != null)
                    return fail(err);
                // a signed-in user who opens someone's link finds it among the received ones
                if (login != null && !login.equals(s(l, "createdBy")) && !recipient(l, login)) {
                    if (!l.has("recipients"))
                        l.add("recipients", new JsonArray());
                    l.getAsJsonArray("recipients").add(login);
                }
                return items(linkJson(rq, l));
            }
            case "public/share/getFoldercontents.json": {
                String err = check(l, params.get("password"), true);
                Store.Node root = err == null ? store.live(s(l, "resourceId")) : null;
                Store.Node f = params.get("folderId") == null ? root : store.live(params.get("folderId"));
                if (err != null || l.get("resourceType").getAsInt() != 1 || f == null || !f.folder || !store.within(f, root))
                    return fail(err != null ? err : "SD258");
                return page(rows(Store.sort(store.children(f), params.get("sortOrder"), params.get("resourceType")), -1), params, "size");
            }
            case "public/share/preview.json":
            case "public/share/file/getImage.json":
            case "public/share/file/getPdf.json": {
                boolean info = p.endsWith("preview.json");
                // the rendition URLs the app builds carry the key only, no password
                String err = check(l, params.get("password"), info);
                Store.Node n = err == null ? file(params.get("fileId")) : null;
                // a file of the linked folder (at any depth), or the linked file itself
                if (n != null && !(l.get("resourceType").getAsInt() == 1 ? store.within(n, store.live(s(l, "resourceId")))
                        : s(l, "resourceId").equals(String.valueOf(n.id))))
                    n = null;
                if (info)
                    return err != null ? fail(err) : n == null ? fail("SD269") : items(store.previewInfo(n, "SHARE"));
                return err != null ? json(404, fail(err)) : rendition(n, p, params);
            }
        }
        if (!path.startsWith(USER))
            return json(404, header("SD404", "No such endpoint: " + path));
        // renditions answer 401 so that nobody takes the JSON for file bytes
        if (user == null)
            return p.matches(".*(userProfileImage/get|getImage|getPdf)\\.json") ? json(401, header("SD401", "Session expired"))
                    : header("SD401", "Session expired");
        if (p.startsWith("wkf/") || p.equals("user/list.json"))
            return p.matches("wkf/.*/(getImage|getPdf|download)\\.json") ? binary(workflows.rendition(p, params, user), null)
                    : workflows.handle(p, params, rq.files, user);
        switch (p) {
            case "auth/logout.json":
                sessions.remove(sessionId(rq));
                return ok("Logged out");
            case "userProfileImage/get.json": {
                JsonObject u = store.user(params.get("loginName"));
                return binary(u == null ? null : Store.image(64, 64, Color.decode(Store.str(u, "avatarColor", "#607D8B")),
                        s(u, "firstName").substring(0, 1) + s(u, "lastName").substring(0, 1), "png"), "image/png");
            }
            case "project/list.json":
                return projects(params);
            case "department/list.json": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("departments"))
                    if (matches(s(e.getAsJsonObject(), "name"), params.get("searchText")))
                        rows.add(e.getAsJsonObject());
                return page(rows, params, "size");
            }
            case "metadata/getMetaClass.json": {
                JsonObject mc = store.find("metaClasses", "id", params.get("id"));
                if (mc == null)
                    return header("SD404", "Meta class not found");
                JsonObject o = items(Store.obj("className", s(mc, "className"), "groupName", s(mc, "groupName")));
                o.getAsJsonArray("Items").addAll(mc.getAsJsonArray("fields"));
                return o;
            }
            case "file/preview.json": {
                Store.Node n = file(params.get("fileId"));
                return n == null ? fail("SD269") : items(store.previewInfo(n, params.get("fileType")));
            }
            case "file/getImage.json":
            case "file/getPdf.json":
                // the app asks these paths for workflow files' pages, texts and PDFs too
                return file(params.get("fileId")) == null ? binary(workflows.rendition("wkf/" + p, params, user), null)
                        : rendition(file(params.get("fileId")), p, params);
            case "share/getLink.json":
                return getLink(rq, params, user);
            case "share/updateLink.json":
                if (l == null || !login.equals(s(l, "createdBy")))
                    return fail("SD1328");
                l.addProperty("allowDownload", num(params.get("allowDownload"), 2));
                l.remove("expiryDate");
                if (params.get("expiryDate") != null && !params.get("expiryDate").isEmpty())
                    l.addProperty("expiryDate", params.get("expiryDate"));
                return items(linkJson(rq, l));
            case "share/sentLinks/list.json":
            case "share/receivedLinks/list.json": {
                // newest first
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject k : links)
                    if (p.startsWith("share/sent") ? login.equals(s(k, "createdBy")) : recipient(k, login))
                        rows.add(0, linkJson(rq, k));
                return page(rows, params, "pageSize");
            }
            case "share/linkGetDetails.json":
                return l == null || !(login.equals(s(l, "createdBy")) || recipient(l, login)) ? fail("SD1328") : items(linkJson(rq, l));
        }
        int slash = p.indexOf('/');
        JsonObject o = slash < 0 ? null : container(p.substring(0, slash), p.substring(slash + 1), params, rq.files, user.get("id").getAsInt());
        return o != null ? o : json(404, header("SD404", "No such endpoint: " + path));
    }

    // ---- account and lists ----

    private Object login(Map<String, String> params) {
        JsonObject u = store.user(String.valueOf(params.get("loginName")).trim());
        if (u == null)
            return header("SD205", "Invalid login name or password");
        int max = u.get("maxLoginRetryCountForLock").getAsInt(), attempts = u.get("loginAttempts").getAsInt();
        JsonObject locked = header("SD394", "Your account is locked after " + max + " failed sign-in attempts. Contact your administrator.");
        if (attempts >= max)
            return locked;
        if (!s(u, "password").equals(params.get("password"))) {
            u.addProperty("loginAttempts", ++attempts);
            if (attempts >= max)
                return locked;
            JsonObject o = header("SD205", "Invalid login name or password");
            o.add("User", Store.obj("loginName", s(u, "loginName"), "loginAttempts", attempts, "maxLoginRetryCountForLock", max));
            return o;
        }
        u.addProperty("loginAttempts", 0);
        u.addProperty("lastLoginDate", Store.now());
        String sid = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(sid, u);
        JsonObject shown = u.deepCopy(), o = ok("Login successful");
        shown.remove("password");
        shown.remove("avatarColor");
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("company").entrySet())
            if (!c.getKey().equals("logoColor"))
                shown.add(c.getKey(), c.getValue());
        o.add("User", shown);
        Http.Reply r = json(200, o);
        r.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return r;
    }

    /** Projects of one type (projectTypeId 2 = partner, else 1), filtered, by name, with owner and root folder. */
    private JsonObject projects(final Map<String, String> params) {
        String type = params.get("projectTypeId") == null ? "1" : params.get("projectTypeId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("projects")) {
            JsonObject p = e.getAsJsonObject().deepCopy(), owner = store.user(s(p, "ownerLoginName"));
            p.addProperty("ownerFirstName", s(owner, "firstName"));
            p.addProperty("ownerLastName", s(owner, "lastName"));
            p.addProperty("rootFolderId", String.valueOf(store.root("project:" + s(p, "projectId")).id));
            if (s(p, "projectTypeId").equals(type) && matches(s(p, "projectName"), params.get("searchText"))
                    && (params.get("scheduleStatus") == null || params.get("scheduleStatus").equals(s(p, "scheduleStatus")))
                    && (params.get("deleteStatus") == null || params.get("deleteStatus").equals(s(p, "projectStatus")))
                    && (params.get("freezeStatus") == null || params.get("freezeStatus").equals("UNFROZEN") != p.get("isFrozen").getAsBoolean()))
                rows.add(p);
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = s(a, "projectName").compareToIgnoreCase(s(b, "projectName"));
                return "DESC".equals(params.get("sortOrder")) ? -c : c;
            }
        });
        return page(rows, params, "size");
    }

    // ---- files and folders ----

    private Store.Node file(String id) {
        Store.Node n = store.live(id);
        return n == null || n.folder ? null : n;
    }

    private Http.Reply rendition(Store.Node n, String p, Map<String, String> params) {
        if (n == null || p.endsWith("getPdf.json"))
            return binary(n != null && Store.kind(n.name).equals("pdf") && !n.publishing ? n.bytes : null, null);
        Object[] img = store.image(n, params.get("pageId"));
        return binary(img == null ? null : (byte[]) img[1], img == null ? null : (String) img[0]);
    }

    private List<JsonObject> rows(List<Store.Node> nodes, int uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Node n : nodes)
            rows.add(store.json(n, uid));
        return rows;
    }

    /** A node of this container kind (binned ones only if asked); roots can't be addressed. */
    private Store.Node node(String kind, String id, boolean binned, int uid) {
        Store.Node n = store.any(id);
        return n == null || !mine(kind, n, uid) || n.trashRoot != 0 && !binned || store.isRoot(n) ? null : n;
    }

    /** The node lies in a container of this kind, and in the user's own My Files for "myfiles". */
    private static boolean mine(String kind, Store.Node n, int uid) {
        return n.ck.startsWith(kind + ":") && (!kind.equals("myfiles") || n.ck.equals("myfiles:" + uid));
    }

    /** The operations of one container kind: project, department, myfiles, share (or shareSpace). */
    private JsonObject container(String c, String op, Map<String, String> params, Map<String, Part> files, int uid) {
        String kind = c.equals("shareSpace") ? "share" : c, id = params.containsKey(kind + "Id") ? params.get(kind + "Id") : params.get("containerId");
        if (!Arrays.asList("project", "department", "myfiles", "share").contains(kind))
            return null;
        // the container the request names: project and department by id, My Files by user, share 1
        String ck = kind.equals("myfiles") ? "myfiles:" + uid : kind.equals("share") ? "share:1"
                : store.find(kind + "s", kind.equals("project") ? "projectId" : "id", id) == null ? null : kind + ":" + id;
        boolean folder = op.startsWith("folder");
        switch (op) {
            case "folder/listContents.json":
            case "folder/list.json": {
                String fid = params.get("folderId");
                Store.Node f = fid != null && !fid.equals("-1") ? store.live(fid) : ck == null ? null : store.root(ck);
                if (f == null || !f.folder || !mine(kind, f, uid))
                    return fail("SD258");
                return page(rows(Store.sort(store.children(f), params.get("sortOrder"), params.get("resourceType")), uid), params, "size");
            }
            case "favorites/list.json":
            case "recyclebin/list.json":
            case "advSearch.json": {
                String filter = op.startsWith("fav") ? "fav" : op.startsWith("recycle") ? "bin" : String.valueOf(params.get("searchText"));
                return ck == null ? fail("SD258")
                        : page(rows(Store.sort(store.select(ck, filter, uid), params.get("sortOrder"), params.get("resourceType")), uid), params, "size");
            }
            case "folder/add.json":
            case "file/create.json":
            case "file/add.json": {
                String parentId = params.get(folder ? "parentId" : "folderId");
                Store.Node parent = parentId != null ? node(kind, parentId, false, uid) : ck == null ? null : store.root(ck);
                if (parent == null || !parent.folder)
                    return fail("SD258");
                if (!folder && files.isEmpty())
                    return header("SD400", "No file was sent");
                Part part = folder ? null : files.values().iterator().next();
                String name = folder ? String.valueOf(params.get("name")).trim() : part.fileName.replaceAll(".*[/\\\\]", ""), bad = badName(name);
                // an upload the server refuses answers with the upload code of its container
                if (bad != null || store.sibling(parent, name, null) != null)
                    return header(folder ? bad != null ? "SD400" : "SD409" : kind.equals("myfiles") ? "MF1013" : "SD206",
                            bad != null ? bad : "An item named " + name + " already exists in this folder");
                return items(store.json(store.add(parent, name, folder, folder ? null : part.bytes, uid), uid));
            }
            case "folder/edit.json":
            case "file/rename.json":
            case "file/edit.json": {
                Store.Node n = node(kind, params.get(folder ? "folderId" : "fileId"), false, uid);
                String name = String.valueOf(params.get(folder ? "name" : "fileName")).trim(), bad = badName(name);
                if (n == null || n.folder != folder)
                    return fail(folder ? "SD258" : "SD269");
                // the app sends a file's new name without its extension, and the file keeps it
                String ext = Store.ext(n.name);
                if (!folder && !ext.isEmpty() && !Store.ext(name).equals(ext))
                    name = name + "." + ext;
                if (bad != null || store.sibling(n.parent, name, n) != null)
                    return header(bad != null ? "SD400" : "SD409", bad != null ? bad : "An item named " + name + " already exists in this folder");
                n.name = name;
                n.modified = Store.now();
                n.modifiedBy = uid;
                return items(store.json(n, uid));
            }
            case "file/delete.json":
            case "folder/delete.json":
            case "recyclebin/restore.json": {
                boolean restore = op.startsWith("recycle"), permanent = "TRUE".equalsIgnoreCase(params.get("permanentDelete"));
                JsonArray done = new JsonArray(), failed = new JsonArray();
                for (String key : new String[]{"fileIds", "folderIds"})
                    for (String i : params.containsKey(key) ? params.get(key).split(",") : new String[0]) {
                        Store.Node n = node(kind, i, restore || permanent, uid);
                        String code = key.equals("fileIds") ? "SD269" : "SD258";
                        if (n == null || n.folder != code.equals("SD258") || restore && n.trashRoot != n.id) {
                            failed.add(Store.obj("id", i.trim(), "errorCode", code, "errorMessage", s(fail(code).getAsJsonObject("Header"), "message")));
                            continue;
                        }
                        done.add(Store.obj("id", i.trim(), "name", n.name));
                        if (restore)
                            store.restore(n);
                        else if (permanent)
                            store.purge(n);
                        else
                            store.trash(n);
                    }
                // the failed items only when something failed, as the app compares their codes
                JsonObject o = failed.size() == 0 ? ok(restore ? "Restored" : "Deleted") : fail(s(failed.get(0).getAsJsonObject(), "errorCode"));
                o.add("Items", failed.size() == 0 ? done : failed);
                return o;
            }
            case "recyclebin/empty.json":
                if (ck == null)
                    return fail("SD258");
                for (Store.Node n : store.select(ck, "bin", uid))
                    store.purge(n);
                return ok("Recycle bin emptied");
            case "file/properties.json":
            case "folder/properties.json": {
                Store.Node n = node(kind, params.get(folder ? "folderId" : "fileId"), false, uid);
                return n == null || n.folder != folder ? fail(folder ? "SD258" : "SD269") : items(store.properties(n));
            }
            case "favorites/add.json":
            case "favorites/delete.json": {
                boolean isFolder = params.get("folderIds") != null, add = op.equals("favorites/add.json");
                Store.Node n = node(kind, params.get(isFolder ? "folderIds" : "fileIds"), false, uid);
                if (n == null || n.folder != isFolder)
                    return fail(isFolder ? "SD258" : "SD269");
                if (add)
                    n.favBy.add(uid);
                else
                    n.favBy.remove(uid);
                return ok(add ? "Added to favorites" : "Removed from favorites");
            }
        }
        return null;
    }

    /** Null when the name is fine, else why not. */
    private static String badName(String name) {
        if (name.isEmpty())
            return "Please enter a name";
        return name.matches(".*[\\\\/:*?\"<>|].*") ? "A name can't contain any of \\ / : * ? \" < > |" : null;
    }

    // ---- share links ----

    private JsonObject link(String key, String value) {
        for (JsonObject l : links)
            if (s(l, key).equals(value))
                return l;
        return null;
    }

    private static boolean recipient(JsonObject l, String login) {
        return l.has("recipients") && l.getAsJsonArray("recipients").contains(new JsonPrimitive(login));
    }

    /** Null when the link may be opened, else the SDResponseCodes code why not. */
    private String check(JsonObject l, String password, boolean checkPassword) {
        if (l == null)
            return "SD1328";
        String expiry = s(l, "expiryDate"), secret = Store.str(l, "password", "");
        if (expiry != null && new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()).compareTo(expiry) > 0)
            return "SD1348";
        if (checkPassword && !secret.isEmpty() && !secret.equals(password))
            return password == null || password.isEmpty() ? "SD1371" : "SD1349";
        int type = l.get("resourceType").getAsInt();
        return resource(l) != null ? null : type == 1 ? "SD258" : type == 2 ? "SD269" : "SD680";
    }

    /** The linked folder or file node (type 1, 2), or the workflow definition (else); null when gone. */
    private Object resource(JsonObject l) {
        String id = s(l, "resourceId");
        int type = l.get("resourceType").getAsInt();
        if (type == 1 || type == 2) {
            Store.Node n = store.live(id);
            return n == null || n.folder != (type == 1) ? null : n;
        }
        for (JsonElement w : data.getAsJsonArray("workflows"))
            if (id.equals(s(w.getAsJsonObject(), "definitionId")) || id.equals(s(w.getAsJsonObject(), "id")))
                return w;
        return null;
    }

    /** The user's link to the resource, made on the first request. */
    private JsonObject getLink(Http.Request rq, Map<String, String> params, JsonObject user) {
        String id = String.valueOf(params.get("resourceId")), login = s(user, "loginName");
        int type = num(params.get("resourceType"), 2);
        for (JsonObject l : links)
            if (login.equals(s(l, "createdBy")) && id.equals(s(l, "resourceId")) && l.get("resourceType").getAsInt() == type)
                return items(linkJson(rq, l));
        // letters and digits only, as the app reads the key back with UrlQuerySanitizer
        JsonObject l = Store.obj("id", nextLinkId, "key", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36), "createdBy", login, "resourceType", type, "resourceId", id,
                "containerType", params.get("containerType"), "allowDownload", 2, "createdDate", Store.now());
        Object r = resource(l);
        String ck = r instanceof Store.Node ? ((Store.Node) r).ck : "", err = check(l, null, false);
        if (ck.startsWith("myfiles:") && !ck.equals("myfiles:" + s(user, "id")))
            return header("SD501", "Permission denied");
        if (err != null)
            return fail(err);
        nextLinkId++;
        links.add(l);
        return items(linkJson(rq, l));
    }

    /** A ShareLink as the app's pojo reads it; the link URL carries the key as "key". */
    private JsonObject linkJson(Http.Request rq, JsonObject l) {
        JsonObject by = store.user(s(l, "createdBy"));
        int type = l.get("resourceType").getAsInt();
        Object r = resource(l);
        JsonObject w = r instanceof JsonElement ? ((JsonElement) r).getAsJsonObject() : null;
        String name = r instanceof Store.Node ? ((Store.Node) r).name : w != null ? Store.str(w, "name", "Workflow") : Store.str(l, "resourceName", "(removed)");
        return Store.obj("id", s(l, "id"), "link", "http://" + rq.header("host") + "/server/share/link?key=" + s(l, "key"),
                "sharedDate", s(l, "createdDate"), "resourceType", type, "resourceId", s(l, "resourceId"), "resourceName", name,
                "resourceDescription", Store.str(w, "description", name), "objectType", type == 1 ? "FOLDER" : type == 2 ? "FILE" : "WORKFLOW",
                "accessType", "3", "passwordProtected", String.valueOf(!Store.str(l, "password", "").isEmpty()),
                "allowDownload", num(s(l, "allowDownload"), 2), "expiryDate", s(l, "expiryDate"), "createdByFirstName", s(by, "firstName"),
                "createdByLastName", s(by, "lastName"), "containerType", s(l, "containerType"),
                "containerId", r instanceof Store.Node ? store.containerId((Store.Node) r) : null);
    }
}

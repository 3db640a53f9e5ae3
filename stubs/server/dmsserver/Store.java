// Stand-in for the document-management server (test support, not part of the app): the folder
// tree of every container (projects, departments, My Files, Share space), the stored files with
// their bytes, and the renditions drawn from them (page images, PDFs, logo and avatars).
package dmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Files and folders in memory. A container key is "project:ID", "department:ID", "myfiles:USERID"
 * or "share:1"; each container has a hidden root folder that its top-level items name as parent.
 */
class Store {

    /** A file or folder. trashRoot is 0 while live, else the id of the item whose deletion binned it. */
    static class Node {
        int id, createdBy, modifiedBy, trashRoot, revision = 1, pages = 1;
        boolean folder, publishing;
        String name, ck, created, modified, deleted, metaClassId;
        Node parent;
        byte[] bytes;
        JsonObject meta;
        Set<Integer> favBy = new HashSet<>();
    }

    final JsonObject data;
    final Map<Integer, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Node> roots = new HashMap<>();
    private int nextId = 100000;

    Store(JsonObject data) {
        this.data = data;
        // the root folders first, named as client paths start: project, department, login name
        for (JsonElement p : data.getAsJsonArray("projects"))
            root("project:", p.getAsJsonObject(), "projectId", "projectName", user(str(p.getAsJsonObject(), "ownerLoginName", "")));
        for (JsonElement d : data.getAsJsonArray("departments"))
            root("department:", d.getAsJsonObject(), "id", "name", user("alice"));
        for (JsonElement u : data.getAsJsonArray("users"))
            root("myfiles:", u.getAsJsonObject(), "id", "loginName", u.getAsJsonObject());
        root("share:", obj("id", 1, "name", "ShareCenter"), "id", "name", user("alice"));
        for (JsonElement c : data.getAsJsonArray("tree"))
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("items"))
                seed(e.getAsJsonObject(), root(str(c.getAsJsonObject(), "container", "") + ":" + str(c.getAsJsonObject(), "id", "")));
    }

    private void root(String kind, JsonObject c, String idKey, String nameKey, JsonObject owner) {
        Node r = new Node();
        r.id = nextId++;
        r.folder = true;
        r.ck = kind + str(c, idKey, "");
        r.name = str(c, nameKey, "");
        r.created = r.modified = "2024-01-02T08:00:00";
        r.createdBy = r.modifiedBy = owner.get("id").getAsInt();
        roots.put(r.ck, r);
        nodes.put(r.id, r);
    }

    /** A tree entry of the data file: a folder ("items") or a file, with its bytes or how to draw them. */
    private void seed(JsonObject e, Node parent) {
        Node n = new Node();
        n.id = e.get("id").getAsInt();
        n.name = str(e, "name", "");
        n.folder = e.has("items");
        n.parent = parent;
        n.ck = parent.ck;
        n.created = str(e, "createdDate", "2024-03-01T09:30:00");
        n.modified = str(e, "modifiedDate", n.created);
        n.createdBy = n.modifiedBy = e.has("createdBy") ? user(str(e, "createdBy", "")).get("id").getAsInt() : parent.createdBy;
        n.revision = Integer.parseInt(str(e, "revision", "1"));
        n.publishing = e.has("publishing") && e.get("publishing").getAsBoolean();
        n.metaClassId = str(e, "metaClassId", null);
        n.meta = e.has("meta") ? e.getAsJsonObject("meta") : null;
        if (e.has("favoriteOf"))
            for (JsonElement f : e.getAsJsonArray("favoriteOf"))
                n.favBy.add(user(f.getAsString()).get("id").getAsInt());
        nodes.put(n.id, n);
        if (n.folder) {
            for (JsonElement c : e.getAsJsonArray("items"))
                seed(c.getAsJsonObject(), n);
            return;
        }
        n.pages = Integer.parseInt(str(e, "pages", "1"));
        if (e.has("base64"))
            n.bytes = Base64.getDecoder().decode(str(e, "base64", ""));
        else if (e.has("text"))
            n.bytes = str(e, "text", "").getBytes(StandardCharsets.UTF_8);
        else if (e.has("image")) {
            JsonArray a = e.getAsJsonArray("image");
            n.bytes = image(a.get(0).getAsInt(), a.get(1).getAsInt(), Color.decode(a.get(2).getAsString()),
                    a.size() > 3 ? a.get(3).getAsString() : null, ext(n.name).equals("png") ? "png" : "jpg");
        } else if (kind(n.name).equals("pdf"))
            n.bytes = pdf(n.name, n.pages);
        else
            n.bytes = ("Document " + n.name + ", " + n.pages + " page(s)\n").getBytes(StandardCharsets.UTF_8);
        if (kind(n.name).equals("pdf"))
            n.pages = pdfPages(n.bytes);
    }

    // ---- look-ups ----

    Node root(String ck) {
        return roots.get(ck);
    }

    boolean isRoot(Node n) {
        return n.parent == null;
    }

    JsonObject find(String array, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(array))
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key, null)))
                return e.getAsJsonObject();
        return null;
    }

    JsonObject user(String loginName) {
        return find("users", "loginName", loginName);
    }

    /** A node in any state, or null. */
    Node any(String id) {
        try {
            return nodes.get(Integer.valueOf(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A live (not binned) node, or null. */
    Node live(String id) {
        Node n = any(id);
        return n == null || n.trashRoot != 0 ? null : n;
    }

    List<Node> children(Node folder) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values())
            if (n.parent == folder && n.trashRoot == 0)
                out.add(n);
        return out;
    }

    List<Node> descendants(Node folder) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values())
            if (n != folder && within(n, folder))
                out.add(n);
        return out;
    }

    boolean within(Node n, Node folder) {
        for (Node p = n; p != null; p = p.parent)
            if (p == folder)
                return true;
        return false;
    }

    /** Items of a container: "bin" (binned ones), "fav" (live favourites of the user) or names with a text. */
    List<Node> select(String ck, String filter, int userId) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values())
            if (ck.equals(n.ck) && !isRoot(n) && (filter.equals("bin") ? n.trashRoot == n.id : n.trashRoot == 0
                    && (filter.equals("fav") ? n.favBy.contains(userId) : n.name.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)))))
                out.add(n);
        return out;
    }

    /** Folders first, then files, each by name; resourceType FILE or FOLDER keeps only that kind. */
    static List<Node> sort(List<Node> list, final String sortOrder, String resourceType) {
        List<Node> out = new ArrayList<>();
        for (Node n : list)
            if (resourceType == null || n.folder == resourceType.equalsIgnoreCase("FOLDER"))
                out.add(n);
        Collections.sort(out, new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                int c = a.name.compareToIgnoreCase(b.name);
                return a.folder != b.folder ? (a.folder ? -1 : 1) : "DESC".equals(sortOrder) ? -c : c;
            }
        });
        return out;
    }

    Node sibling(Node folder, String name, Node except) {
        for (Node n : children(folder))
            if (n != except && n.name.equalsIgnoreCase(name))
                return n;
        return null;
    }

    // ---- changes ----

    Node add(Node parent, String name, boolean folder, byte[] bytes, int userId) {
        Node n = new Node();
        n.id = nextId++;
        n.name = name;
        n.folder = folder;
        n.parent = parent;
        n.ck = parent.ck;
        n.created = n.modified = now();
        n.createdBy = n.modifiedBy = userId;
        n.bytes = bytes;
        if (bytes != null && kind(name).equals("pdf"))
            n.pages = pdfPages(bytes);
        nodes.put(n.id, n);
        return n;
    }

    void trash(Node n) {
        n.deleted = now();
        n.trashRoot = n.id;
        for (Node d : descendants(n))
            if (d.trashRoot == 0) {
                d.trashRoot = n.id;
                d.deleted = n.deleted;
            }
    }

    /** Takes a binned item back to its folder, or to the container's root when that folder is gone. */
    void restore(Node n) {
        int mark = n.trashRoot;
        for (Node d : nodes.values())
            if (d.trashRoot == mark) {
                d.trashRoot = 0;
                d.deleted = null;
            }
        if (n.parent.trashRoot != 0 || !nodes.containsKey(n.parent.id))
            n.parent = root(n.ck);
    }

    void purge(Node n) {
        for (Node d : descendants(n))
            nodes.remove(d.id);
        nodes.remove(n.id);
    }

    // ---- JSON ----

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement)
                o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else if (kv[i + 1] instanceof Number)
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else if (kv[i + 1] instanceof Boolean)
                o.addProperty((String) kv[i], (Boolean) kv[i + 1]);
            else if (kv[i + 1] != null)
                o.addProperty((String) kv[i], kv[i + 1].toString());
        return o;
    }

    String containerId(Node n) {
        return n.ck.split(":")[1];
    }

    /** Path as the server shows it: "/" + container name + folders + name. */
    String clientPath(Node n) {
        return n == null ? "" : clientPath(n.parent) + "/" + n.name;
    }

    /** A FileFolder row as the app's FileFolder pojos read it. */
    JsonObject json(Node n, int userId) {
        return obj("id", String.valueOf(n.id), "name", n.name, "folder", n.folder, "parentId", n.parent == null ? null : String.valueOf(n.parent.id),
                "objectType", n.ck.split(":")[0].toUpperCase(Locale.ROOT) + "_FILE", "containerId", containerId(n),
                "createdDate", n.created, "modifiedDate", n.modified, "deletedDate", n.deleted,
                "favorite", n.favBy.contains(userId), "size", n.folder ? null : size(n.bytes.length));
    }

    /** FileFolderProperty: size, counts, path, dates, people and meta data. */
    JsonObject properties(Node n) {
        long bytes = n.folder ? 0 : n.bytes.length;
        int files = 0, folders = 0;
        for (Node d : n.folder ? descendants(n) : new ArrayList<Node>())
            if (d.trashRoot == 0) {
                bytes += d.folder ? 0 : d.bytes.length;
                folders += d.folder && d.parent == n ? 1 : 0;
                files += !d.folder && d.parent == n ? 1 : 0;
            }
        JsonObject c = find("users", "id", String.valueOf(n.createdBy)), m = find("users", "id", String.valueOf(n.modifiedBy));
        return obj("id", String.valueOf(n.id), "name", n.name, "folder", n.folder, "size", size(bytes), "clientPath", clientPath(n),
                "fileCount", n.folder ? String.valueOf(files) : null, "folderCount", n.folder ? String.valueOf(folders) : null,
                "pageCount", n.folder ? null : String.valueOf(n.pages), "revisionCount", n.folder ? null : String.valueOf(n.revision),
                "createdDate", n.created, "createdByFirstName", str(c, "firstName", null), "createdByLastName", str(c, "lastName", null),
                "modifiedDate", n.modified, "modifiedByFirstName", str(m, "firstName", null), "modifiedByLastName", str(m, "lastName", null),
                "metaClassId", n.metaClassId, "metaProperties", n.metaClassId == null ? null : n.meta == null ? "{}" : n.meta.toString());
    }

    /** PreviewInfo of a stored file: how it previews (previewType), pages, revision and publish state. */
    JsonObject previewInfo(Node n, String fileType) {
        String kind = kind(n.name);
        return obj("fileId", String.valueOf(n.id), "fileName", n.name, "fileSize", size(n.bytes.length), "fileType", fileType,
                "containerId", containerId(n), "clientPath", clientPath(n), "revision", n.revision, "totalPages", n.pages,
                "minimalPreviewPageCount", 0, "minimalPdfStatus", "NORMAL_PREVIEW", "previewType", kind.toUpperCase(Locale.ROOT),
                "published", !n.publishing && !kind.equals("none"), "publishing", n.publishing);
    }

    /**
     * The getImage.json rendition: the image or text itself, or a drawn page; null when the file
     * has no such page or no preview. Index 0 is the content type.
     */
    Object[] image(Node n, String pageId) {
        String kind = kind(n.name);
        int page = pageId == null ? 1 : Integer.parseInt(pageId.trim());
        if (n.publishing || kind.equals("none") || page < 1 || page > n.pages)
            return null;
        String type = kind.equals("image") ? "image/" + (ext(n.name).equals("png") ? "png" : "jpeg") : kind.equals("svg") ? "image/svg+xml"
                : kind.equals("text") ? "text/plain; charset=UTF-8" : kind.equals("sdn") ? "text/html; charset=UTF-8" : null;
        return new Object[]{type == null ? "image/png" : type, type == null ? page(n.name, page, n.pages) : n.bytes};
    }

    // ---- helpers ----

    static String str(JsonObject o, String key, String def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    static String size(long bytes) {
        return bytes < 1024 ? bytes + " B" : bytes < 1048576 ? String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0)
                : String.format(Locale.ENGLISH, "%.1f MB", bytes / 1048576.0);
    }

    static String ext(String name) {
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** Preview kind by extension: image, svg, text, sdn, pdf, pages (drawn page by page) or none. */
    static String kind(String name) {
        String e = " " + ext(name) + " ";
        return " png jpg jpeg ".contains(e) ? "image" : " svg sdn pdf ".contains(e) ? e.trim()
                : " txt csv log md xml json ".contains(e) ? "text"
                : " doc docx xls xlsx ppt pptx odt rtf dwg ".contains(e) ? "pages" : "none";
    }

    static int pdfPages(byte[] pdf) {
        Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find())
            count++;
        return Math.max(1, count);
    }

    // ---- renditions ----

    static byte[] image(int w, int h, Color fill, String label, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (label != null)
            text(g, label, 6, h / 2 + 6, Math.max(10, h / 3), fill.getRed() + fill.getGreen() + fill.getBlue() > 380 ? Color.BLACK : Color.WHITE);
        return encode(img, format);
    }

    /** One page of a document the server "renders": its name and page number on white. */
    static byte[] page(String name, int page, int total) {
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.GRAY);
        g.drawRect(4, 4, 291, 391);
        // one mark per page number, so that pages differ even where no font can be loaded
        for (int i = 0; i < page; i++)
            g.fillRect(20 + 12 * (i % 20), 360 - 12 * (i / 20), 8, 8);
        text(g, name, 20, 60, 16, Color.BLACK);
        text(g, "Page " + page + " of " + total, 20, 100, 16, Color.DARK_GRAY);
        return encode(img, "png");
    }

    private static void text(Graphics2D g, String s, int x, int y, int size, Color c) {
        try {
            g.setColor(c);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            g.drawString(s, x, y);
        } catch (Throwable noFonts) {
            // a machine without fonts still gets the picture, only without its text
        }
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small valid PDF with one line of text per page. */
    static byte[] pdf(String title, int pages) {
        String t = title.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1");
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++)
            kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String s = "BT /F1 24 Tf 72 720 Td (" + t + " - page " + (i + 1) + ") Tj ET";
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder sb = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

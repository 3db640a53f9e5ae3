// Stand-in for the document-management server (test support, not part of the app): the workflow
// API under /server/user/api/v7/wkf/ and the user list. Definitions (start form, steps with their
// assignees, observers, look-up tables) and seed instances come from the "workflows" value of
// stubs/dms-data.json; instances, tasks, files and queries then live in memory.
package dmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Workflow definitions, the instances started from them and their tasks, attached files and
 * query messages. The steps of a definition run in order: each step's assignee gets a task;
 * approving or reviewing it moves the instance on to the next step, rejecting it or finishing the
 * last step completes the instance. Delegating hands the open task to another user.
 */
public class WorkflowApi {

    /** A started workflow; values by variable: text, {firstName, lastName} or file ids. */
    static class Inst {
        int id;
        JsonObject def, by, modifiedBy, values = new JsonObject();
        String name, priority, status = "IN_PROGRESS", workflowStatus, created, modified, completed;
    }

    /** The work of one step for one user; status IN_PROGRESS, COMPLETED or CANCELLED, outcome its taskStatus. */
    static class Task {
        int id, step;
        Inst inst;
        JsonObject to;
        String status = "IN_PROGRESS", outcome, assigned, due, done, comment;
    }

    /** One query message about an instance, from one user to another. */
    static class Query {
        int id;
        Inst inst;
        Task task;
        JsonObject from, to;
        String message, created;
    }

    /** An uploaded file, bound to an instance (MAIN_DOC or REFERENCE_DOC) once a form or task names it. */
    static class WFile {
        int id;
        String name, created, type, field, mapId;
        byte[] bytes;
        JsonObject by;
        Inst inst;
    }

    private static final Pattern SELECT = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*");

    private final JsonObject data;
    private final List<JsonObject> defs = new ArrayList<>();
    private final Map<String, Inst> insts = new LinkedHashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<Query> queries = new ArrayList<>();
    private final Map<String, WFile> files = new LinkedHashMap<>();
    // instances, tasks and queries share one series; file ids stay clear of the folder tree's
    private int nextId = 1001, nextFile = 900001;

    public WorkflowApi(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("workflows"))
            defs.add(e.getAsJsonObject());
        // seed instances are played through the same steps the app drives
        for (JsonObject d : defs)
            for (JsonElement e : arr(d, "instances")) {
                JsonObject seed = e.getAsJsonObject();
                Inst i = create(d, user(str(seed, "createdBy")), str(seed, "name"), str(seed, "priority"), str(seed, "createdDate"));
                keep(i, seed.has("values") ? seed.getAsJsonObject("values") : new JsonObject());
                for (JsonElement f : arr(seed, "files"))
                    seedFile(i, f.getAsJsonObject());
                for (JsonElement a : arr(seed, "actions")) {
                    JsonObject o = a.getAsJsonObject();
                    String at = str(o, "date");
                    if (o.has("cancel"))
                        cancel(i, i.by, str(o, "cancel"), at);
                    else {
                        keep(i, o.has("values") ? o.getAsJsonObject("values") : new JsonObject());
                        finish(open(i), str(o, "outcome"), str(o, "comment"), at);
                    }
                }
                for (JsonElement q : arr(seed, "queries"))
                    ask(i, user(str(q.getAsJsonObject(), "from")), str(q.getAsJsonObject(), "message"), str(q.getAsJsonObject(), "date"));
            }
    }

    /** The reply to a path relative to /server/user/api/v7/, null for an unknown one. */
    public JsonObject handle(String path, Map<String, String> p, Map<String, Part> parts, JsonObject user) {
        String me = str(user, "loginName"), now = Store.now();
        List<JsonObject> rows = new ArrayList<>();
        // the instance and the task a request names, under whichever key its endpoint uses
        Inst i = inst(any(p, "processInstanceId", "wkfInstanceId", "wkfProcessInstanceId"));
        Task t = task(any(p, "taskInstanceId", "wkfTaskInstanceId", "wkfTaskInstanceIds"));
        JsonObject noInst = fail("SD404", "Request not found"), refused = mayWork(t, me);
        switch (path) {
            case "user/list.json":
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject().deepCopy();
                    u.remove("password");
                    u.remove("avatarColor");
                    if (has(u, p.get("searchText"), "loginName", "firstName", "lastName", "emailId1"))
                        rows.add(u);
                }
                return page(rows, p, "size", 20);
            case "wkf/definition/list.json":
                for (JsonObject d : defs)
                    rows.add(defRow(d));
                return list(rows, p, "status", "workflowStatus", "workflowType");
            case "wkf/startForm/get.json": {
                JsonObject d = def(p.get("definitionId"));
                if (d == null)
                    return fail("SD680", "The workflow no longer exists");
                rows.add(Store.obj("objectType", "WKF_REQUEST_HEADER", "requestNameEditEnabled", str(d, "requestNameEditEnabled", "true"), "requestNameTemplateExpression", str(d, "requestNameTemplate")));
                rows.addAll(form(d, null, null));
                return items(rows);
            }
            case "wkf/lookup/evaluate.json":
            case "wkf/lookup/autofill/evaluate.json":
                return lookup(p.get("criteria"), path.contains("autofill") ? s(p.get("lookupValue")) : null);
            case "wkf/instance/start.json": {
                JsonObject d = def(p.get("definitionId")), values = new JsonObject();
                if (d == null)
                    return fail("SD680", "The workflow no longer exists");
                String err = take(d, null, p.get("formData"), values, new JsonObject()), name = p.get("name") == null ? "" : p.get("name").trim();
                if (err != null)
                    return fail("SD400", err);
                i = create(d, user, name.isEmpty() ? str(d, "name") + " - " + str(user, "firstName") + " " + str(user, "lastName") : name, p.get("priority"), now);
                keep(i, values);
                return items(instRow(i));
            }
            case "wkf/myTask/list.json":
                for (Task k : tasks.values())
                    if (me.equals(login(k.to)))
                        rows.add(taskRow(k));
                return list(rows, p, "activitiStatus", "priority");
            case "wkf/myInstance/list.json":
            case "wkf/observeInstance/list.json":
                for (Inst k : insts.values())
                    if (path.startsWith("wkf/myI") ? me.equals(login(k.by)) : arr(k.def, "observers").contains(new JsonPrimitive(me)))
                        rows.add(instRow(k));
                return list(rows, p, "activitiStatus", "priority");
            case "wkf/myTask/getDetails.json": {
                if (t == null)
                    return fail("SD404", "Task not found");
                rows.add(taskRow(t));
                rows.addAll(form(t.inst.def, t.status.equals("IN_PROGRESS") ? step(t) : new JsonObject(), t.inst.values));
                return items(rows);
            }
            case "wkf/instance/getDetails.json": {
                if (i == null)
                    return noInst;
                rows.add(instRow(i));
                rows.addAll(form(i.def, new JsonObject(), i.values));
                return items(rows);
            }
            case "wkf/task/complete.json": {
                JsonObject values = new JsonObject();
                if (refused != null)
                    return refused;
                String status = p.get("taskStatus");
                if (type(step(t)).equals("APPROVE") && !"APPROVED".equals(status) && !"REJECTED".equals(status))
                    return fail("SD400", "Please approve or reject the task");
                String err = take(t.inst.def, step(t), p.get("formData"), values, t.inst.values);
                List<WFile> refs = new ArrayList<>();
                for (JsonElement e : p.get("taskFileDetails") == null ? new JsonArray() : arr(parse(p.get("taskFileDetails")), "fileList")) {
                    WFile f = files.get(str(e.getAsJsonObject(), "fileId"));
                    if (f == null)
                        err = "File " + str(e.getAsJsonObject(), "fileId") + " not found";
                    refs.add(f);
                }
                if (err != null)
                    return fail("SD400", err);
                keep(t.inst, values);
                for (WFile f : refs)
                    bind(f, t.inst, "REFERENCE_DOC", null);
                finish(t, status, p.get("comment") != null ? p.get("comment") : p.get("reason"), now);
                return ok("Task completed");
            }
            case "wkf/myTask/delegate.json": {
                JsonObject to = user(p.get("delegateToLoginName"));
                if (to == null)
                    return fail("SD404", "User not found");
                if (refused != null)
                    return refused;
                if (login(to).equals(me))
                    return fail("SD400", "The task is already assigned to you");
                delegate(t, to, p.get("delegationComment"), now);
                return ok("Task delegated");
            }
            case "wkf/instance/cancel.json": {
                if (i == null)
                    return noInst;
                if (!me.equals(login(i.by)))
                    return fail("SD403", "Only the initiator can cancel this request");
                if (!i.status.equals("IN_PROGRESS"))
                    return fail("SD400", "The request is already closed");
                cancel(i, user, p.get("reason"), now);
                return ok("Request cancelled");
            }
            case "wkf/request/task/list.json": {
                if (i == null)
                    return noInst;
                // the history oldest first; asked for a query's header (wkfProcessInstanceId), the latest task first
                for (Task k : tasks.values())
                    if (k.inst == i)
                        rows.add(p.containsKey("wkfProcessInstanceId") ? 0 : rows.size(), taskRow(k));
                return items(rows);
            }
            case "wkf/file/add.json": {
                if (parts.isEmpty())
                    return fail("SD400", "No file was sent");
                Part part = parts.containsKey("workflowFile") ? parts.get("workflowFile") : parts.values().iterator().next();
                WFile f = file(part.fileName.replaceAll(".*[/\\\\]", ""), part.bytes, user, now);
                f.mapId = p.get("formTaskMapId");
                return items(Store.obj("objectType", "WKF_FILE", "fileId", s(f.id)));
            }
            case "wkf/file/list.json": {
                if (i == null)
                    return noInst;
                // main documents first, then the reference documents
                for (String type : new String[]{"MAIN_DOC", "REFERENCE_DOC"})
                    for (WFile f : files.values())
                        if (f.inst == i && type.equals(f.type))
                            rows.add(fileRow(f));
                return items(rows);
            }
            case "wkf/file/preview.json": {
                WFile f = files.get(s(p.get("fileId")).trim());
                if (f == null)
                    return fail("SD269", "File not found");
                String kind = Store.kind(f.name);
                return items(Store.obj("fileId", s(f.id), "fileName", f.name, "fileSize", Store.size(f.bytes.length), "fileType", "WORKFLOW",
                        "containerId", f.inst == null ? null : s(f.inst.id), "clientPath", "/" + (f.inst == null ? "" : f.inst.name + "/") + f.name,
                        "revision", 1, "totalPages", pages(f), "minimalPreviewPageCount", 0, "minimalPdfStatus", "NORMAL_PREVIEW",
                        "previewType", kind.toUpperCase(Locale.ROOT), "published", !kind.equals("none"), "publishing", false));
            }
            case "wkf/query/list.json": {
                if (p.get("queryTypes") == null) {
                    // a thread: every message about the instance, oldest first
                    for (Query q : queries)
                        if (q.inst == i)
                            rows.add(msgRow(q));
                    return page(rows, p, "pageSize", Math.max(1, rows.size()));
                }
                String types = p.get("queryTypes"), ids = "," + p.get("processInstanceIds") + ",";
                for (Query q : queries)
                    if ((types.contains("ASSIGNED_TOME") && me.equals(login(q.to)) || types.contains("INITIATED_BYME") && me.equals(login(q.from)))
                            && (p.get("wkfTaskInstanceId") == null || t != null && t.inst == q.inst)
                            && (p.get("processInstanceIds") == null || ids.contains("," + q.inst.id + ",")))
                        rows.add(queryRow(q));
                return list(rows, p, "activitiStatus", "priority");
            }
            case "wkf/query/add.json": {
                String message = p.get("message") == null ? "" : p.get("message").trim();
                if (i == null)
                    return noInst;
                if (message.isEmpty())
                    return fail("SD400", "Please enter a message");
                if (!i.status.equals("IN_PROGRESS"))
                    return fail("SD400", "The request is already closed");
                return items(queryRow(ask(i, user, message, now)));
            }
        }
        return null;
    }

    /** getImage (a drawn page, or the image or text itself), getPdf and download of a file; null for none. */
    public byte[] rendition(String path, Map<String, String> p, JsonObject user) {
        WFile f = files.get(s(p.get("fileId")).trim());
        if (f == null)
            return null;
        String kind = Store.kind(f.name);
        if (path.endsWith("download.json"))
            return f.bytes;
        if (path.endsWith("getPdf.json"))
            return kind.equals("pdf") ? f.bytes : null;
        int page = num(p.get("pageId"), 1);
        if (kind.equals("none") || page < 1 || page > pages(f))
            return null;
        return kind.matches("image|svg|text|sdn") ? f.bytes : Store.page(f.name, page, pages(f));
    }

    // ---- the state machine ----

    /** A new instance at its first step. */
    private Inst create(JsonObject d, JsonObject by, String name, String priority, String at) {
        Inst i = new Inst();
        i.id = nextId++;
        i.def = d;
        i.by = i.modifiedBy = by;
        i.name = name;
        i.priority = "2".equals(priority) || "HIGH".equalsIgnoreCase(priority) ? "HIGH" : "NORMAL";
        i.created = i.modified = at;
        insts.put(s(i.id), i);
        assign(i, 0, null, at, null);
        return i;
    }

    /** A task of the step for the user (null: the step's assignee), due after the step's dueDays unless given. */
    private void assign(Inst i, int step, JsonObject to, String at, String due) {
        Task t = new Task();
        t.id = nextId++;
        t.inst = i;
        t.step = step;
        t.to = to != null ? to : user(str(step(t), "assignee"));
        t.assigned = at;
        t.due = due != null ? due : plusDays(at, num(str(step(t), "dueDays"), 3));
        tasks.put(s(t.id), t);
    }

    /** Closes the task with its outcome; the instance moves on to the next step, or ends. */
    private void finish(Task t, String status, String comment, String at) {
        Inst i = t.inst;
        boolean approve = type(step(t)).equals("APPROVE");
        t.status = "COMPLETED";
        t.outcome = approve ? status : "COMPLETED";
        t.done = i.modified = at;
        t.comment = comment;
        i.modifiedBy = t.to;
        boolean rejected = approve && "REJECTED".equals(status);
        if (!rejected && t.step + 1 < steps(i.def).size())
            assign(i, t.step + 1, null, at, null);
        else {
            i.status = "COMPLETED";
            i.workflowStatus = rejected ? "Rejected" : "Approved";
            i.completed = at;
        }
    }

    /** The task is cancelled as DELEGATED; the new assignee gets the same step and due date. */
    private void delegate(Task t, JsonObject to, String comment, String at) {
        t.status = "CANCELLED";
        t.outcome = "DELEGATED";
        t.done = at;
        t.comment = comment;
        assign(t.inst, t.step, to, at, t.due);
    }

    private void cancel(Inst i, JsonObject by, String reason, String at) {
        i.status = "CANCELLED";
        i.modified = at;
        i.modifiedBy = by;
        for (Task t : tasks.values())
            if (t.inst == i && t.status.equals("IN_PROGRESS")) {
                t.status = "CANCELLED";
                t.done = at;
                t.comment = reason;
            }
    }

    /** A query goes to the initiator, or from the initiator to the current assignee (else an observer). */
    private Query ask(Inst i, JsonObject from, String message, String at) {
        Query q = new Query();
        q.id = nextId++;
        q.inst = i;
        q.task = open(i);
        q.from = q.to = from;
        q.message = message;
        q.created = at;
        List<String> whom = new ArrayList<>();
        whom.add(login(i.by));
        if (q.task != null)
            whom.add(login(q.task.to));
        for (JsonElement o : arr(i.def, "observers"))
            whom.add(o.getAsString());
        for (String w : whom)
            if (!w.equals(login(from)) && user(w) != null) {
                q.to = user(w);
                break;
            }
        queries.add(q);
        return q;
    }

    /** Null when the user may work on the task, else the refusal. */
    private static JsonObject mayWork(Task t, String me) {
        return t == null ? fail("SD404", "Task not found") : !t.status.equals("IN_PROGRESS") ? fail("SD400", "The task is already closed")
                : !me.equals(login(t.to)) ? fail("SD403", "The task is not assigned to you") : null;
    }

    // ---- forms ----

    /**
     * A field's access at a step (null: on the start form): on the start form its own (EDITABLE when
     * unset); at a step EDITABLE where the step lists it, HIDDEN while hidden and empty, else READABLE.
     */
    private static String access(JsonObject f, JsonObject step, JsonObject values) {
        String own = str(f, "fieldAccessType", "EDITABLE");
        if (step == null)
            return own;
        if (arr(step, "editable").contains(new JsonPrimitive(str(f, "variable"))))
            return "EDITABLE";
        return own.equals("HIDDEN") && !values.has(str(f, "variable")) ? "HIDDEN" : "READABLE";
    }

    /** The fields as WorkflowRequestBody reads them, with their access at the step and the instance's values. */
    private static List<JsonObject> form(JsonObject d, JsonObject step, JsonObject values) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(d, "form")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            String access = access(f, step, values == null ? new JsonObject() : values);
            JsonElement v = values == null ? null : values.get(str(f, "variable"));
            f.addProperty("fieldAccessType", access);
            // only what can be entered here can be required here
            if (!access.equals("EDITABLE"))
                f.remove("isRequired");
            if (!f.has("taskFormMapId"))
                f.addProperty("taskFormMapId", str(f, "id"));
            if (v != null && v.isJsonObject()) {
                f.addProperty("firstName", str(v.getAsJsonObject(), "firstName"));
                f.addProperty("lastName", str(v.getAsJsonObject(), "lastName"));
            } else if (v != null && v.isJsonPrimitive())
                f.addProperty("value", v.getAsString());
            out.add(f);
        }
        return out;
    }

    /**
     * Reads formData ({"fields": [{id, variable, fieldType, variableValue | fileList | firstName,
     * lastName}]}) into values: only the fields editable here. Null when it is complete, else why not.
     */
    private String take(JsonObject d, JsonObject step, String formData, JsonObject values, JsonObject old) {
        for (JsonElement e : arr(parse(formData), "fields")) {
            JsonObject in = e.getAsJsonObject(), f = null;
            for (JsonElement x : arr(d, "form"))
                if (s(str(in, "variable")).equals(str(x.getAsJsonObject(), "variable")))
                    f = x.getAsJsonObject();
            if (f == null || !access(f, step, old).equals("EDITABLE"))
                continue;
            String type = str(f, "fieldType"), var = str(f, "variable");
            if (type.equals("NAME") && !(str(in, "firstName", "") + str(in, "lastName", "")).trim().isEmpty())
                values.add(var, Store.obj("firstName", str(in, "firstName", ""), "lastName", str(in, "lastName", "")));
            else if (type.equals("FILE") && in.has("fileList") && in.getAsJsonArray("fileList").size() > 0) {
                for (JsonElement id : in.getAsJsonArray("fileList"))
                    if (!files.containsKey(id.getAsString()))
                        return "File " + id.getAsString() + " not found";
                values.add(var, in.getAsJsonArray("fileList"));
            } else if (!type.equals("NAME") && !type.equals("FILE") && !str(in, "variableValue", "").isEmpty())
                values.addProperty(var, str(in, "variableValue"));
        }
        for (JsonElement e : arr(d, "form")) {
            JsonObject f = e.getAsJsonObject();
            String var = str(f, "variable");
            if ("true".equals(str(f, "isRequired")) && access(f, step, old).equals("EDITABLE") && !values.has(var) && !old.has(var))
                return str(f, "name") + " is required";
        }
        return null;
    }

    /** Stores a form's values; the files of its FILE fields become main documents. */
    private void keep(Inst i, JsonObject values) {
        for (Map.Entry<String, JsonElement> v : values.entrySet()) {
            i.values.add(v.getKey(), v.getValue());
            if (v.getValue().isJsonArray())
                for (JsonElement id : v.getValue().getAsJsonArray())
                    bind(files.get(id.getAsString()), i, "MAIN_DOC", fieldName(i.def, v.getKey()));
        }
    }

    private static void bind(WFile f, Inst i, String type, String field) {
        f.inst = i;
        f.type = type;
        f.field = field;
    }

    private WFile file(String name, byte[] bytes, JsonObject by, String at) {
        WFile f = new WFile();
        f.id = nextFile++;
        f.name = name;
        f.bytes = bytes;
        f.by = by;
        f.created = at;
        files.put(s(f.id), f);
        return f;
    }

    /** A seed file: its text, a PDF of its pages, or a drawn image. */
    private void seedFile(Inst i, JsonObject seed) {
        String name = str(seed, "name"), ext = Store.ext(name);
        byte[] b = seed.has("text") ? str(seed, "text").getBytes(StandardCharsets.UTF_8) : ext.equals("pdf") ? Store.pdf(name, num(str(seed, "pages"), 1))
                : Store.image(160, 120, Color.decode(str(seed, "color", "#90A4AE")), name, ext.equals("png") ? "png" : "jpg");
        bind(file(name, b, i.by, i.created), i, str(seed, "type", "MAIN_DOC"), fieldName(i.def, str(seed, "field")));
    }

    // ---- look-ups ----

    /**
     * Evaluates a criteria of the form "SELECT col AS display, col AS value[, col AS variable...]
     * FROM table [WHERE col = 'v' [AND ...]]" over a look-up table of the definitions. An empty or
     * unfilled ({{var}}) value matches every row. With pick (auto-fill), the row whose value column
     * equals pick gives each further column to the variable it is named as.
     */
    private JsonObject lookup(String criteria, String pick) {
        Matcher m = SELECT.matcher(s(criteria));
        JsonArray table = null;
        for (JsonObject d : defs)
            if (table == null && m.matches() && d.has("lookupTables") && d.getAsJsonObject("lookupTables").has(m.group(2)))
                table = d.getAsJsonObject("lookupTables").getAsJsonArray(m.group(2));
        if (table == null)
            return fail("SD400", "Invalid look-up criteria: " + criteria);
        List<String[]> cols = new ArrayList<>();
        for (String c : m.group(1).split(",")) {
            String[] a = c.trim().split("(?i)\\s+AS\\s+");
            cols.add(new String[]{a[0].trim(), a[a.length - 1].trim()});
        }
        String display = column(cols, "display", 0), value = column(cols, "value", cols.size() > 1 ? 1 : 0);
        List<JsonObject> out = new ArrayList<>();
        rows:
        for (JsonElement e : table) {
            JsonObject r = e.getAsJsonObject();
            for (String cond : m.group(3) == null ? new String[0] : m.group(3).split("(?i)\\s+AND\\s+")) {
                String[] kv = cond.split("=", 2);
                String want = kv.length < 2 ? "" : kv[1].trim().replaceAll("^'(.*)'$", "$1").replace("''", "'");
                if (!want.isEmpty() && !want.contains("{{") && !want.equalsIgnoreCase(str(r, kv[0].trim())))
                    continue rows;
            }
            if (pick == null)
                out.add(Store.obj("displayValue", str(r, display), "fieldValue", str(r, value)));
            else if (pick.equals(str(r, value)))
                for (String[] c : cols)
                    if (!c[1].equals("display") && !c[1].equals("value"))
                        out.add(Store.obj("variable", c[1], "value", str(r, c[0])));
        }
        return items(out);
    }

    private static String column(List<String[]> cols, String alias, int fallback) {
        for (String[] c : cols)
            if (c[1].equals(alias))
                return c[0];
        return cols.get(fallback)[0];
    }

    // ---- rows ----

    /** WorkflowAvailableWorkflowInstance. */
    private JsonObject defRow(JsonObject d) {
        int main = 0;
        for (JsonElement f : arr(d, "form"))
            main += "FILE".equals(str(f.getAsJsonObject(), "fieldType")) ? 1 : 0;
        JsonObject o = Store.obj("id", str(d, "id"), "name", str(d, "name"), "description", str(d, "description"),
                "categoryName", str(d, "categoryName"), "createdDate", str(d, "createdDate"), "status", str(d, "status", "ACTIVE"),
                "workflowStatus", str(d, "workflowStatus", "PUBLISH"), "workflowType", str(d, "workflowType", "NORMAL"),
                "hasFileUpload", s(main > 0), "mainDocUploadFieldCount", s(main));
        who(o, "createdBy", user(str(d, "createdBy")));
        return o;
    }

    /** WorkflowRequestInstance (and WorkflowObservingWorkflowInstance); currentTaskInfo is "taskId|assignee:step name". */
    private JsonObject instRow(Inst i) {
        Task open = open(i), last = null;
        for (Task t : tasks.values())
            last = t.inst == i ? t : last;
        JsonObject o = Store.obj("id", s(i.id), "name", i.name, "activitiStatus", i.status, "workflowStatus", i.workflowStatus,
                "priority", i.priority, "createdDate", i.created, "modifiedDate", i.modified, "completedDate", i.completed,
                "currentTaskInfo", open == null ? null : open.id + "|" + login(open.to) + ":" + str(step(open), "name"),
                "wkfProcessDefId", str(i.def, "id"), "wkfProcessName", str(i.def, "name"), "lastTaskInstanceId", last == null ? null : s(last.id));
        who(o, "createdBy", i.by);
        who(o, "modifiedBy", i.modifiedBy);
        return o;
    }

    /** WorkflowTaskInstance: a task row, the head of task details and a history row. */
    private JsonObject taskRow(Task t) {
        Inst i = t.inst;
        JsonObject o = Store.obj("id", s(t.id), "name", str(step(t), "name"), "taskType", type(step(t)), "taskStatus", t.outcome,
                "activitiStatus", t.status, "wkfProcessInstanceId", s(i.id), "wkfProcessInstanceName", i.name, "wkfProcessName", str(i.def, "name"),
                "priority", i.priority, "workflowStatus", i.workflowStatus, "requestInitiatorCreatedDate", i.created, "createdDate", t.assigned,
                "assignedToDate", t.assigned, "dueDate", t.due, "updatedDate", t.done, "completedDate", t.done, "comment", t.comment);
        who(o, "requestInitiator", i.by);
        who(o, "assignedTo", t.to);
        who(o, "createdBy", i.by);
        return o;
    }

    /** WorkflowQueryInstance: a row of the query lists. */
    private JsonObject queryRow(Query q) {
        JsonObject o = Store.obj("id", s(q.id), "message", q.message, "createdDate", q.created, "activitiStatus", q.inst.status,
                "priority", q.inst.priority, "recipientId", str(q.to, "id"), "wkfProcessInstanceId", s(q.inst.id), "wkfProcessInstanceName", q.inst.name,
                "wkfProcessName", str(q.inst.def, "name"), "wkfTaskInstanceId", q.task == null ? null : s(q.task.id),
                "wkfTaskInstanceName", q.task == null ? null : str(step(q.task), "name"));
        who(o, "createdBy", q.from);
        who(o, "recipientUser", q.to);
        return o;
    }

    /** QueryMessage: a message of a thread (the server spells wkfProcssName so). */
    private static JsonObject msgRow(Query q) {
        JsonObject o = Store.obj("id", s(q.id), "message", q.message, "createdDate", q.created, "wkfProcessDefId", str(q.inst.def, "id"),
                "wkfProcessInstanceId", s(q.inst.id), "wkfProcssName", str(q.inst.def, "name"), "wkfProcessInstanceName", q.inst.name);
        who(o, "createdBy", q.from);
        return o;
    }

    /** WorkflowFile; wkfFileUploadType MAIN_DOC or REFERENCE_DOC. */
    private static JsonObject fileRow(WFile f) {
        JsonObject o = Store.obj("fileId", s(f.id), "fileName", f.name, "fileSize", Store.size(f.bytes.length), "fileType", Store.ext(f.name),
                "createdDate", f.created, "fieldName", f.field, "wkfFormTaskMapId", f.mapId, "wkfFileUploadType", f.type, "wkfInstanceId", s(f.inst.id));
        who(o, "createdBy", f.by);
        return o;
    }

    /** prefix + Id, FirstName, LastName, LoginName, EmailId of the user. */
    private static void who(JsonObject o, String prefix, JsonObject u) {
        for (String k : new String[]{"Id:id", "FirstName:firstName", "LastName:lastName", "LoginName:loginName", "EmailId:emailId1"})
            o.addProperty(prefix + k.split(":")[0], str(u, k.split(":")[1]));
    }

    // ---- lists and replies ----

    /** Rows filtered by the params named and searchText, sorted by sort and sortOrder, paged by pageSize. */
    private static JsonObject list(List<JsonObject> rows, Map<String, String> p, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            boolean keep = has(r, p.get("searchText"), "name", "wkfProcessInstanceName", "wkfProcessName", "description", "categoryName", "message");
            for (String k : keys)
                keep &= p.get(k) == null || p.get(k).equalsIgnoreCase(str(r, k));
            if (keep)
                out.add(r);
        }
        final String key = p.containsKey("sort") ? p.get("sort") : "createdDate";
        final int dir = "ASC".equalsIgnoreCase(p.get("sortOrder")) ? 1 : -1;
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = str(a, key, "").compareToIgnoreCase(str(b, key, ""));
                return dir * (c != 0 ? c : Integer.compare(num(str(a, "id"), 0), num(str(b, "id"), 0)));
            }
        });
        return page(out, p, "pageSize", 20);
    }

    private static JsonObject page(List<JsonObject> rows, Map<String, String> p, String sizeKey, int size) {
        size = Math.max(1, num(p.get(sizeKey), size));
        int page = Math.max(1, num(p.get("page"), 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
            a.add(rows.get(i));
        JsonObject o = ok("Success");
        o.add("Body", Store.obj("Items", a, "currentPage", page, "totalNumPages", Math.max(1, (rows.size() + size - 1) / size), "totalNumItems", rows.size()));
        return o;
    }

    private static boolean has(JsonObject r, String text, String... keys) {
        if (text == null || text.trim().isEmpty())
            return true;
        for (String k : keys)
            if (str(r, k, "").toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT)))
                return true;
        return false;
    }

    private static JsonObject items(List<JsonObject> rows) {
        JsonObject o = ok("Success");
        o.add("Items", new JsonArray());
        for (JsonObject r : rows)
            o.getAsJsonArray("Items").add(r);
        return o;
    }

    private static JsonObject items(JsonObject row) {
        return items(Collections.singletonList(row));
    }

    private static JsonObject ok(String message) {
        return fail("SD200", message);
    }

    private static JsonObject fail(String code, String message) {
        return Store.obj("Header", Store.obj("code", code, "message", message));
    }

    // ---- look-ups of the state ----

    private JsonObject user(String login) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (e.getAsJsonObject().get("loginName").getAsString().equals(login))
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject def(String id) {
        for (JsonObject d : defs)
            if (str(d, "id", "").equals(s(id).trim()))
                return d;
        return null;
    }

    private Inst inst(String id) {
        return insts.get(s(id).trim());
    }

    private Task task(String id) {
        return tasks.get(s(id).trim());
    }

    /** The instance's task in progress, or null. */
    private Task open(Inst i) {
        for (Task t : tasks.values())
            if (t.inst == i && t.status.equals("IN_PROGRESS"))
                return t;
        return null;
    }

    private static JsonArray steps(JsonObject d) {
        return d.getAsJsonArray("steps");
    }

    private static JsonObject step(Task t) {
        return steps(t.inst.def).get(t.step).getAsJsonObject();
    }

    /** APPROVE or REVIEW. */
    private static String type(JsonObject step) {
        return str(step, "taskType", "APPROVE");
    }

    private static String fieldName(JsonObject d, String variable) {
        for (JsonElement f : arr(d, "form"))
            if (str(f.getAsJsonObject(), "variable", "").equals(variable))
                return str(f.getAsJsonObject(), "name");
        return null;
    }

    private static int pages(WFile f) {
        return Store.kind(f.name).equals("pdf") ? Store.pdfPages(f.bytes) : 1;
    }

    // ---- helpers ----

    private static String any(Map<String, String> p, String... keys) {
        for (String k : keys)
            if (p.get(k) != null)
                return p.get(k);
        return null;
    }

    private static String s(Object o) {
        return String.valueOf(o);
    }

    private static String login(JsonObject u) {
        return str(u, "loginName", "");
    }

    private static String str(JsonObject o, String key) {
        return Store.str(o, key, null);
    }

    private static String str(JsonObject o, String key, String def) {
        return Store.str(o, key, def);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A JSON object from text, or null for none or bad JSON. */
    private static JsonObject parse(String json) {
        try {
            JsonElement e = JsonParser.parseString(s(json));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException bad) {
            return null;
        }
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String plusDays(String date, int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        try {
            return f.format(new Date(f.parse(date).getTime() + days * 86400000L));
        } catch (ParseException e) {
            return date;
        }
    }
}

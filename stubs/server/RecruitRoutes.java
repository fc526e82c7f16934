/*
 * Part of the stand-in for the app's HTTP server: recruitment. Job posts of authenticated
 * organisations, résumés with their education, work and project parts, deliveries of a résumé to
 * a post, company profiles and the company authentications (the back office reviews them through
 * review()); the dictionaries and the salary steps the screens pick from are plain data here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecruitRoutes implements XbsServer.Routes {

    /** Dictionaries: type -> {value, label} rows. */
    private static final Map<String, String[][]> DICTS = new HashMap<>();

    static {
        DICTS.put("highest_schooling_number", new String[][]{{"1", "博士"}, {"2", "硕士"}, {"3", "本科"},
                {"4", "大专"}, {"5", "高中"}, {"6", "中专以下"}});
        DICTS.put("work_years_number", new String[][]{{"1", "不限"}, {"2", "1年以下"}, {"3", "1-3年"},
                {"4", "3-5年"}, {"5", "5-10年"}, {"6", "10年以上"}});
        DICTS.put("work_type_number", new String[][]{{"1", "全职"}, {"2", "兼职"}, {"3", "实习"}});
        DICTS.put("person_count_scope", new String[][]{{"1", "20人以下"}, {"2", "20-99人"},
                {"3", "100-499人"}, {"4", "500-999人"}, {"5", "1000人以上"}});
        DICTS.put("marital_status_number", new String[][]{{"1", "未婚"}, {"2", "已婚"}, {"3", "离异"}});
        DICTS.put("apply_job_status_number", new String[][]{{"1", "离职-随时到岗"}, {"2", "在职-月内到岗"},
                {"3", "在职-考虑机会"}, {"4", "在职-暂不考虑"}});
        DICTS.put("political_status_number", new String[][]{{"1", "党员"}, {"2", "团员"},
                {"3", "群众"}, {"4", "民主党派"}, {"5", "无党派人士"}});
    }

    /** Monthly salary steps in thousands. */
    private static final String[] K_LIST = {"1", "2", "3", "4", "5", "6", "7", "8", "10", "12", "15", "20", "25", "30", "50"};

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        s.route("GET", "/a/dict/getDictList/{type}", c -> c.ok(dict(c, c.param("type"))));
        s.route("GET", "/a/recruit/findKList", c -> c.ok(K_LIST));
        s.route("POST", "/a/recruit/getListRecruitPosition/{p}/{s}", c -> c.ok(page(c, positionsWhere(p -> true))));
        s.route("GET", "/a/recruit/getRecruitPosition/{id}", c -> c.ok(positionView(position(c, c.param("id")))));
        s.route("GET", "/a/sysOffice/findCompany/{org}", c -> c.ok(companies().get(c.param("org"))));
        s.route("GET", "/a/u/sysOffice/getCompany/{org}", c -> c.ok(companies().get(c.param("org"))));
        s.route("GET", "/a/u/sysOffice/findListByOrg/{org}", c -> c.ok(offices(c.param("org"))));
        s.route("POST", "/a/u/sysOffice/improveCompanyInfo", this::improveCompany);

        s.route("GET", "/a/u/recruit/position/authentication", c -> c.ok(!approvedOrgs(c.userId).isEmpty()));
        s.route("GET", "/a/u/recruit/position/chooseOrg", c -> c.ok(approved(c.userId)));
        s.route("GET", "/a/u/recruit/position/getPosition/{id}", c -> c.ok(positionView(ownPosition(c, c.param("id")))));
        s.route("POST", "/a/u/recruit/position/productPosition", this::productPosition);
        s.route("POST", "/a/u/recruit/position/myProductPosition/{p}/{s}",
                c -> c.ok(page(c, positionsWhere(p -> c.userId.equals(str(p, "userId"))))));
        s.route("GET", "/a/u/recruit/position/removePosition/{id}", this::removePosition);
        s.route("POST", "/a/u/recruit/position/findResumesByPositionId/{p}/{s}", this::receivedResumes);
        s.route("GET", "/a/u/recruit/position/myAuthentication/{p}/{s}", c -> c.ok(page(c, myAuths(c.userId))));
        s.route("GET", "/a/u/recruit/position/getAuthentication/{id}", c -> c.ok(ownAuth(c, c.param("id"))));
        s.route("POST", "/a/u/recruit/position/saveAuthentication", this::saveAuthentication);

        s.route("GET", "/a/u/recruit/resume/myResume", c -> c.ok(resumeView(myResume(c), true)));
        s.route("GET", "/a/u/recruit/resume/myResumeBaseInfo", c -> c.ok(resumeView(myResume(c), false)));
        s.route("GET", "/a/u/recruit/resume/getResume/{id}", this::getResume);
        s.route("POST", "/a/u/recruit/resume/findResumes/{p}/{s}", this::findResumes);
        s.route("GET", "/a/u/recruit/resume/deliverResume/{id}", this::deliver);
        s.route("POST", "/a/u/recruit/resume/submitResumeExtendInfo/{id}", this::submitExtend);
        s.route("POST", "/a/u/recruit/resume/submitResumeBaseInfo/{id}", c -> submitBase(c, null));
        s.route("POST", "/a/u/recruit/resume/submitResumeBaseInfo/{id}/{code}", c -> submitBase(c, c.param("code")));
        for (String part : new String[]{"Education", "WorkExp", "ProjectExp"}) {
            s.route("GET", "/a/u/recruit/resume/find" + part + "s/{id}", c -> c.ok(parts(ownResume(c, c.param("id")), part)));
            s.route("GET", "/a/u/recruit/resume/get" + part + "/{id}", c -> c.ok(ownPart(c, part)));
            s.route("POST", "/a/u/recruit/resume/save" + part + "/{id}", c -> savePart(c, part));
            s.route("GET", "/a/u/recruit/resume/remove" + part + "/{id}", c -> removePart(c, part));
        }
    }

    /**
     * The back office's review of an authentication: approved ("1") or rejected ("2") with a reason.
     * Approval lets its user recruit (publish posts, browse résumés) from the next sign-in.
     */
    public static void review(Store store, String authId, boolean approved, String reason) {
        synchronized (store) {
            JsonObject a = store.<Map<String, JsonObject>>table("recruit.auths", LinkedHashMap::new).get(authId);
            a.addProperty("isApproval", approved ? "1" : "2");
            a.addProperty("notApproval", approved ? "" : reason);
            if (approved) store.users.get(a.get("userId").getAsString()).addProperty("allowRecruit", true);
        }
    }

    // ---- tables and helpers

    private Map<String, JsonObject> table(String name) {
        return store.table("recruit." + name, LinkedHashMap::new);
    }

    private Map<String, JsonObject> companies() {
        return table("companies");
    }

    private Map<String, Set<String>> deliveries() {
        return store.table("recruit.deliveries", HashMap::new);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String idOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "id") : null;
    }

    private static JsonArray dict(Ctx c, String type) {
        String[][] rows = DICTS.get(type);
        c.require(rows != null, "字典不存在");
        JsonArray list = new JsonArray();
        for (String[] r : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("value", r[0]);
            o.addProperty("label", r[1]);
            list.add(o);
        }
        return list;
    }

    /** The label of a dictionary value; fails with msg when the value is not in it. */
    private static String label(Ctx c, String type, String value, String msg) {
        for (String[] r : DICTS.get(type)) {
            if (r[0].equals(value)) return r[1];
        }
        throw c.fail(msg);
    }

    private static JsonObject city(Ctx c, JsonObject body, String key) {
        String id = idOf(body, key);
        String[] row = id == null ? null : UserRoutes.areaRow(id);
        c.require(row != null && !row[2].equals("0"), "请选择城市");
        JsonObject o = new JsonObject();
        o.addProperty("id", row[0]);
        o.addProperty("name", row[1]);
        return o;
    }

    private static JsonArray page(Ctx c, List<JsonObject> all) {
        int p = Integer.parseInt(c.param("p")), size = Integer.parseInt(c.param("s"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (p - 1) * size); i < Math.min(all.size(), p * size); i++) out.add(all.get(i));
        return out;
    }

    private static int year(String yearDotMonth) {
        return Integer.parseInt(yearDotMonth.split("\\.")[0]);
    }

    // ---- organisations, authentications, company profiles

    private List<JsonObject> userOrgs(String userId) {
        List<JsonObject> orgs = store.<Map<String, List<JsonObject>>>table("user.orgs", HashMap::new).get(userId);
        if (orgs != null) return orgs;
        List<JsonObject> one = new ArrayList<>();
        one.add(store.users.get(userId).getAsJsonObject("currentOrg"));
        return one;
    }

    private List<JsonObject> myAuths(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : table("auths").values()) {
            if (userId.equals(str(a, "userId"))) list.add(0, a);
        }
        return list;
    }

    private List<JsonObject> approved(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : myAuths(userId)) {
            if ("1".equals(str(a, "isApproval"))) list.add(a);
        }
        return list;
    }

    private Set<String> approvedOrgs(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject a : approved(userId)) ids.add(idOf(a, "org"));
        return ids;
    }

    private JsonObject ownAuth(Ctx c, String id) {
        JsonObject a = table("auths").get(id);
        c.require(a != null && c.userId.equals(str(a, "userId")), "认证信息不存在");
        return a;
    }

    /** New (all four photos) or a resubmission of a rejected one (new photos replace the old). */
    private void saveAuthentication(Ctx c) {
        JsonObject b = c.obj();
        String id = str(b, "id");
        String[] files = {"businessLicencePath", "idCardFrontPath", "idCardReversePath", "handIdCardReversePath"};
        JsonObject a;
        if (empty(id)) {
            String orgId = idOf(b, "org");
            JsonObject org = null;
            for (JsonObject o : userOrgs(c.userId)) {
                if (o.get("id").getAsString().equals(orgId)) org = o;
            }
            c.require(org != null, "您不属于该组织");
            for (JsonObject other : myAuths(c.userId)) {
                c.require(!orgId.equals(idOf(other, "org")) || "2".equals(str(other, "isApproval")), "该组织已提交认证");
            }
            a = new JsonObject();
            a.addProperty("id", store.nextId());
            a.addProperty("userId", c.userId);
            a.add("org", org);
            for (String f : files) c.require(fileOf(b, f) != null, "请上传全部认证照片");
        } else {
            a = ownAuth(c, id);
            c.require("2".equals(str(a, "isApproval")), "认证审核中或已通过，不能修改");
        }
        for (String f : files) {
            String url = fileOf(b, f);
            if (url != null) {
                JsonObject meta = new JsonObject();
                meta.addProperty("fileContent", url);
                a.add(f, meta);
            }
        }
        a.addProperty("isApproval", "3");
        a.addProperty("notApproval", "");
        table("auths").put(a.get("id").getAsString(), a);
    }

    private static String fileOf(JsonObject b, String key) {
        JsonElement e = b.get(key);
        String url = e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "fileContent") : null;
        return empty(url) ? null : url;
    }

    private JsonArray offices(String orgId) {
        JsonArray list = new JsonArray();
        JsonObject company = companies().get(orgId);
        if (company != null) list.add(company.get("office"));
        return list;
    }

    private void improveCompany(Ctx c) {
        JsonObject b = c.obj();
        String orgId = idOf(b, "org");
        c.require(orgId != null && approvedOrgs(c.userId).contains(orgId), "该组织未通过企业认证");
        String name = b.has("office") ? str(b.getAsJsonObject("office"), "name") : null;
        c.require(!empty(name), "请填写公司名称");
        for (String k : new String[]{"companyAddress", "corporateRepresentative", "registeredCapital", "companyOfficialWebsite"}) {
            c.require(!empty(str(b, k)), "公司信息不完整");
        }
        JsonObject old = companies().get(orgId);
        JsonObject company = b.deepCopy();
        company.addProperty("id", old != null ? old.get("id").getAsString() : store.nextId());
        JsonObject office = company.getAsJsonObject("office");
        office.addProperty("id", old != null ? idOf(old, "office") : store.nextId());
        String scope = str(b, "personCountScope");
        if (!empty(scope)) company.addProperty("personCountScopeLabel", label(c, "person_count_scope", scope, "人员规模错误"));
        companies().put(orgId, company);
    }

    // ---- positions

    private List<JsonObject> positionsWhere(java.util.function.Predicate<JsonObject> which) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : table("positions").values()) {
            if (which.test(p)) list.add(0, positionView(p));
        }
        return list;
    }

    private JsonObject position(Ctx c, String id) {
        JsonObject p = table("positions").get(id);
        c.require(p != null, "职位不存在");
        return p;
    }

    private JsonObject ownPosition(Ctx c, String id) {
        JsonObject p = position(c, id);
        c.require(c.userId.equals(str(p, "userId")), "职位不存在");
        return p;
    }

    /** The post with its organisation's company profile. */
    private JsonObject positionView(JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonObject company = companies().get(idOf(p, "org"));
        if (company != null) {
            v.add("sysOfficeExtendInfo", company);
            JsonObject rc = company.deepCopy();
            rc.addProperty("companyName", str(company.getAsJsonObject("office"), "name"));
            v.add("recruitCompany", rc);
        }
        return v;
    }

    private void productPosition(Ctx c) {
        JsonObject b = c.obj();
        String id = str(b, "id");
        JsonObject old = empty(id) ? null : ownPosition(c, id);
        String orgId = idOf(b, "org");
        c.require(orgId != null && approvedOrgs(c.userId).contains(orgId), "请先认证企业信息！");
        c.require(!empty(str(b, "positionName")), "请填写职位名称");
        String count = str(b, "advertisePersonCount");
        c.require(count != null && count.matches("[1-9]\\d{0,4}"), "招聘人数错误");
        c.require(!empty(str(b, "positionResponsibility")) && !empty(str(b, "positionRequirements")), "请填写岗位职责和要求");
        int down = b.get("monthlyPayDown").getAsInt(), up = b.get("monthlyPayUp").getAsInt();
        c.require(down > 0 && down <= up, "最低工资不能大于最高工资");
        JsonObject p = b.deepCopy();
        p.remove("sysOfficeExtendInfo");
        p.addProperty("id", old != null ? id : store.nextId());
        p.addProperty("userId", c.userId);
        for (JsonObject a : approved(c.userId)) {
            if (orgId.equals(idOf(a, "org"))) p.add("org", a.get("org"));
        }
        p.add("city", city(c, b, "city"));
        p.addProperty("workTypeLabel", label(c, "work_type_number", str(b, "workTypeNumber"), "请选择工作性质"));
        p.addProperty("workYearsLabel", label(c, "work_years_number", str(b, "workYearsNumber"), "请选择经验要求"));
        p.addProperty("lowestSchoolingLabel", label(c, "highest_schooling_number", str(b, "lowestSchoolingNumber"), "请选择最低学历"));
        p.addProperty("payDownPostion", kIndex(c, down));
        p.addProperty("payUpPostion", kIndex(c, up) - 1);
        table("positions").put(p.get("id").getAsString(), p);
    }

    /** Index of a salary step in the list (the pickers' lower column is this list less its last). */
    private static int kIndex(Ctx c, int k) {
        for (int i = 0; i < K_LIST.length; i++) {
            if (K_LIST[i].equals(String.valueOf(k))) return i;
        }
        throw c.fail("薪资范围错误");
    }

    private void removePosition(Ctx c) {
        String id = ownPosition(c, c.param("id")).get("id").getAsString();
        table("positions").remove(id);
        deliveries().remove(id);
    }

    private void receivedResumes(Ctx c) {
        JsonObject rp = c.obj().getAsJsonObject("recruitPosition");
        String id = ownPosition(c, rp == null ? null : str(rp, "id")).get("id").getAsString();
        List<JsonObject> list = new ArrayList<>();
        for (String resumeId : deliveries().getOrDefault(id, new LinkedHashSet<>())) {
            list.add(0, resumeView(table("resumes").get(resumeId), true));
        }
        c.ok(page(c, list));
    }

    // ---- résumés

    private JsonObject myResume(Ctx c) {
        for (JsonObject r : table("resumes").values()) {
            if (c.userId.equals(str(r, "userId"))) return r;
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId());
        r.addProperty("userId", c.userId);
        r.addProperty("isPrivate", "2");
        table("resumes").put(r.get("id").getAsString(), r);
        return r;
    }

    private JsonObject ownResume(Ctx c, String id) {
        JsonObject r = table("resumes").get(id);
        c.require(r != null && c.userId.equals(str(r, "userId")), "简历不存在");
        return r;
    }

    /** A résumé as the screens read it: its user, age and years of work; with its parts when full. */
    private JsonObject resumeView(JsonObject r, boolean full) {
        JsonObject v = r.deepCopy();
        JsonObject user = store.users.get(str(r, "userId"));
        JsonObject u = new JsonObject();
        for (String k : new String[]{"id", "name", "mobile", "photo", "userExtendInfo"}) {
            if (user.has(k)) u.add(k, user.get(k));
        }
        v.add("user", u);
        int now = Calendar.getInstance().get(Calendar.YEAR);
        if (!empty(str(r, "bornDate"))) v.addProperty("age", now - year(str(r, "bornDate")));
        v.addProperty("workAge", empty(str(r, "joinWorkTime")) ? 0 : now - year(str(r, "joinWorkTime")));
        if (full) {
            JsonArray works = parts(r, "WorkExp");
            v.add("recruitEducationList", parts(r, "Education"));
            v.add("recruitWorkExperienceList", works);
            v.add("recruitProjectExperienceList", parts(r, "ProjectExp"));
            if (works.size() > 0) v.addProperty("latestWork", str(works.get(0).getAsJsonObject(), "companyName"));
        }
        return v;
    }

    /** A résumé shows to its owner, and to others when not hidden or when delivered to their post. */
    private void getResume(Ctx c) {
        JsonObject r = table("resumes").get(c.param("id"));
        c.require(r != null, "简历不存在");
        boolean visible = c.userId.equals(str(r, "userId")) || !"1".equals(str(r, "isPrivate"));
        for (Map.Entry<String, Set<String>> d : deliveries().entrySet()) {
            JsonObject p = table("positions").get(d.getKey());
            visible |= d.getValue().contains(str(r, "id")) && p != null && c.userId.equals(str(p, "userId"));
        }
        c.require(visible, "该简历已隐藏");
        c.ok(resumeView(r, true));
    }

    private void findResumes(Ctx c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : table("resumes").values()) {
            if (!"1".equals(str(r, "isPrivate")) && !empty(str(r, "bornDate"))) list.add(0, resumeView(r, false));
        }
        c.ok(page(c, list));
    }

    private void deliver(Ctx c) {
        JsonObject p = position(c, c.param("id"));
        c.require(!c.userId.equals(str(p, "userId")), "不能投递自己发布的职位");
        JsonObject r = myResume(c);
        c.require(!empty(str(r, "bornDate")), "请先完善简历基本信息");
        c.require(deliveries().computeIfAbsent(str(p, "id"), k -> new LinkedHashSet<>()).add(str(r, "id")), "您已投递过该职位");
    }

    private void submitExtend(Ctx c) {
        JsonObject r = ownResume(c, c.param("id"));
        JsonObject b = c.obj();
        for (String k : new String[]{"evaluation", "hopePosition", "hopeIndustry"}) {
            if (b.has(k)) r.addProperty(k, str(b, k));
        }
        String isPrivate = str(b, "isPrivate");
        if (isPrivate != null) {
            c.require(isPrivate.equals("1") || isPrivate.equals("2"), "参数错误");
            r.addProperty("isPrivate", isPrivate);
        }
        if (b.has("hopeMonthlyPayDown")) {
            int down = b.get("hopeMonthlyPayDown").getAsInt(), up = b.get("hopeMonthlyPayUp").getAsInt();
            c.require(down <= up, "最低薪资不能大于最高薪资");
            r.addProperty("hopeMonthlyPayDown", down);
            r.addProperty("hopeMonthlyPayUp", up);
            r.addProperty("payDownPostion", kIndex(c, down));
            r.addProperty("payUpPostion", kIndex(c, up) - 1);
            r.add("hopeCity", city(c, b, "hopeCity"));
        }
    }

    /** Base info; a user without a mobile proves the one sent with the SMS code sent to it. */
    private void submitBase(Ctx c, String code) {
        JsonObject r = ownResume(c, c.param("id"));
        JsonObject b = c.obj();
        JsonObject u = b.has("user") ? b.getAsJsonObject("user") : new JsonObject();
        String name = str(u, "name"), mobile = str(u, "mobile");
        c.require(!empty(name), "用户姓名不能为空");
        c.require(mobile != null && mobile.matches("1\\d{10}"), "手机号格式错误");
        boolean hasMobile = c.user.has("mobile") && !c.user.get("mobile").isJsonNull();
        if (!hasMobile || !mobile.equals(c.user.get("mobile").getAsString())) {
            c.require(code != null && store.checkSms("user", mobile, code, true), "验证码错误");
        }
        for (String k : new String[]{"bornDate", "joinWorkTime"}) {
            c.require(str(b, k) != null && str(b, k).matches("\\d{4}\\.\\d{1,2}"), "日期格式错误");
        }
        r.addProperty("bornDate", str(b, "bornDate"));
        r.addProperty("joinWorkTime", str(b, "joinWorkTime"));
        r.addProperty("applyJobStatusNumber", str(b, "applyJobStatusNumber"));
        r.addProperty("applyJobStatusLabel", label(c, "apply_job_status_number", str(b, "applyJobStatusNumber"), "求职状态不能为空"));
        r.addProperty("politicalStatusNumber", str(b, "politicalStatusNumber"));
        label(c, "political_status_number", str(b, "politicalStatusNumber"), "政治面貌不能为空");
        r.addProperty("maritalStatusNumber", str(b, "maritalStatusNumber"));
        label(c, "marital_status_number", str(b, "maritalStatusNumber"), "婚姻状况不能为空");
        r.addProperty("highestSchoolingNumber", str(b, "highestSchoolingNumber"));
        r.addProperty("highestSchoolingLabel", label(c, "highest_schooling_number", str(b, "highestSchoolingNumber"), "学历不能为空"));
        r.add("liveCity", city(c, b, "liveCity"));
        c.user.addProperty("name", name);
        c.user.addProperty("mobile", mobile);
        c.user.getAsJsonObject("userExtendInfo").addProperty("sex", b.has("sex") && b.get("sex").getAsBoolean());
    }

    // ---- résumé parts: Education, WorkExp, ProjectExp

    private JsonArray parts(JsonObject resume, String part) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : table(part).values()) {
            if (str(resume, "id").equals(str(o, "resumeId"))) list.add(o);
        }
        String key = part.equals("Education") ? "startYear" : "startDate";
        list.sort((x, y) -> String.valueOf(str(y, key)).compareTo(String.valueOf(str(x, key))));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonObject ownPart(Ctx c, String part) {
        JsonObject o = table(part).get(c.param("id"));
        c.require(o != null, "记录不存在");
        ownResume(c, str(o, "resumeId"));
        return o;
    }

    private void savePart(Ctx c, String part) {
        JsonObject r = ownResume(c, c.param("id"));
        JsonObject b = c.obj();
        String id = str(b, "id");
        JsonObject prev = empty(id) ? null : table(part).get(id);
        c.require(empty(id) || prev != null && str(r, "id").equals(str(prev, "resumeId")), "记录不存在");
        JsonObject o = b.deepCopy();
        o.addProperty("id", empty(id) ? store.nextId() : id);
        o.addProperty("resumeId", str(r, "id"));
        String from, to;
        if (part.equals("Education")) {
            c.require(!empty(str(b, "schoolName")), "请填写毕业院校");
            c.require(!empty(str(b, "professionName")), "请填写专业名称");
            o.addProperty("schoolingLabel", label(c, "highest_schooling_number", str(b, "schoolingNumber"), "请选择学历"));
            from = str(b, "startYear");
            to = str(b, "endYear");
            c.require(from != null && to != null, "请选择在校时间");
            o.addProperty("yearSectionLabel", from + "-" + to);
        } else {
            String[] required = part.equals("WorkExp") ? new String[]{"positionName", "companyName", "companyIndustry", "deptName"}
                    : new String[]{"projectName", "projectRole", "projectDescription"};
            for (String k : required) c.require(!empty(str(b, k)), "信息不完整");
            from = str(b, "startDate");
            to = str(b, "endDate");
            if (part.equals("ProjectExp")) {
                c.require(from != null && to != null, "请选择起止时间");
                o.addProperty("timeSectionLabel", from + "-" + to);
            }
        }
        c.require(from == null || to == null || from.compareTo(to) <= 0, "开始时间不能大于结束时间");
        table(part).put(o.get("id").getAsString(), o);
    }

    /** A résumé keeps at least one entry of each part. */
    private void removePart(Ctx c, String part) {
        JsonObject o = ownPart(c, part);
        c.require(parts(table("resumes").get(str(o, "resumeId")), part).size() > 1, "至少保留一条记录");
        table(part).remove(str(o, "id"));
    }
}

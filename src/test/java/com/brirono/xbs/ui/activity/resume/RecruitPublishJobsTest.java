/*
 * Follows the employer side of recruitment through the app: reaching the recruitment hub from the
 * user zone, uploading authentication photos from the community screen's publish menu, publishing
 * a post with its company profile, and editing or deleting posts. The signed-in employer drives
 * the screens and also talks to the server through call, which takes no token; the rules test
 * switches users by setting HttpsContext.userToken before calling it. RecruitRoutes.review acts as
 * the back office that approves or rejects. Child screens are started from the Intent their parent
 * recorded, and back() hands each result to the parent by hand. Photos go through PickActivity
 * with a file URI, and served() fetches the stored URL so the bytes can be compared with those
 * picked.
 */
package com.brirono.xbs.ui.activity.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.repair.SelectCityActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.brirono.xbs.ui.activity.zone.CirCleActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.activity.zone.UserZoneActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.model.PickActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.RecruitRoutes;

public class RecruitPublishJobsTest extends AppTestBase {

    /**
     * The URL written into every slot of a directly sent authentication; the rules test relies on
     * it reading back unchanged in slots that were not re-picked.
     */
    private static final String FILE = "{\"fileContent\":\"http://127.0.0.1/f.png\"}";
    /**
     * Field names of the four photo slots, in the same order as the form's iv_img1 to iv_img4, so
     * index i pairs a slot with its field.
     */
    private static final String[] PHOTOS = {"businessLicencePath", "idCardFrontPath", "idCardReversePath", "handIdCardReversePath"};

    // ---- helpers

    private JsonObject call(String path, String json) {
        // A null body sends GET and any other body sends POST.
        return envelope(json == null ? "GET" : "POST", path, json);
    }

    /**
     * Set by signIn and read by login to know when the app has fetched this user's info.
     */
    private String userId;

    /** Signs in through the app's LoginManager; returns the id of the user's organisation. */
    private String signIn() {
        userId = server.addUser("13900000002", "pw1234");
        login();
        // The org id is returned because every authentication, profile and post names it.
        return server.store().users.get(userId).getAsJsonObject("currentOrg").get("id").getAsString();
    }

    /** Signs in as the app does, and waits for the user info that sign-in fetches. */
    private void login() {
        // Cleared first so the wait cannot pass on a value left from an earlier sign-in. That lets
        // login be repeated after the server's view of the user changes, as after allowRecruit or
        // an approval.
        AppConfig.userId = null;
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName("13900000002").setPassword("pw1234").login();
        waitFor(() -> HttpsContext.isLogin && userId.equals(AppConfig.userId));
        settle();
    }

    private static List<String> tabs(CirCleActivity circle) {
        TabLayout tabs = circle.findViewById(R.id.tab);
        List<String> names = new ArrayList<>();
        // Tab titles in order, so tests compare the whole list exactly.
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        return names;
    }

    private JsonObject myAuth() {
        // The first listed authentication; each user here holds only one.
        return call("/a/u/recruit/position/myAuthentication/1/8", null).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** An authentication sent as the upload screen sends it, then reviewed by the back office. */
    private void authenticated(String org, boolean approved) {
        call("/a/u/recruit/position/saveAuthentication", "{\"org\":{\"id\":\"" + org + "\"},\"businessLicencePath\":"
                + FILE + ",\"idCardFrontPath\":" + FILE + ",\"idCardReversePath\":" + FILE + ",\"handIdCardReversePath\":" + FILE + "}");
        // A rejection always carries a fixed reason and an approval none.
        RecruitRoutes.review(server.store(), myAuth().get("id").getAsString(), approved, approved ? null : "照片不清晰");
    }

    private String post(String org) {
        call("/a/u/sysOffice/improveCompanyInfo", "{\"org\":{\"id\":\"" + org + "\"},\"office\":{\"name\":\"星辰科技\"},"
                + "\"companyAddress\":\"南京\",\"corporateRepresentative\":\"王五\",\"registeredCapital\":\"500\","
                + "\"companyOfficialWebsite\":\"www.x.cn\",\"personCountScope\":\"2\"}");
        call("/a/u/recruit/position/productPosition", "{\"positionName\":\"Android工程师\",\"org\":{\"id\":\"" + org
                + "\"},\"city\":{\"id\":\"320100\"},\"workTypeNumber\":\"1\",\"monthlyPayDown\":8,\"monthlyPayUp\":15,"
                + "\"workYearsNumber\":\"3\",\"lowestSchoolingNumber\":\"3\",\"advertisePersonCount\":\"2\","
                + "\"positionResponsibility\":\"开发\",\"positionRequirements\":\"熟悉Java\"}");
        // The first listed post's id, which is the only post after one call.
        return posts().get(0).getAsJsonObject().get("id").getAsString();
    }

    private JsonArray posts() {
        return call("/a/u/recruit/position/myProductPosition/1/10", "{}").getAsJsonArray("data");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // The Intent is started as given, so it must already name its component; that is why the
        // rules test builds its CompanyInfoActivity Intent with the class.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a view that opens a picker (after its list loads), sets the wheels and presses 确定. */
    private static void pick(Activity a, int id, int... values) {
        // Kept so the wait can tell a new dialog opened, because pickers that load a list show
        // late.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = new ArrayList<>();
        // Collects every wheel in view order. values[i] goes to the i-th wheel, so for salary, 7
        // and 9 read back as '8k-15k', and 9 and 10 are stored as 12 and 20.
        find(root, NumberPicker.class, null, wheels);
        // With no values, as for rl_build_time, every wheel stays at its start position.
        for (int i = 0; i < values.length; i++) ((NumberPicker) wheels.get(i)).setValue(values[i]);
        List<View> submit = new ArrayList<>();
        find(root, TextView.class, "确定", submit);
        // The first exact '确定' is pressed; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        submit.get(0).performClick();
    }

    private static void find(View v, Class<?> type, String text, List<View> out) {
        // The cast runs only when a text is given, so a text search must pass TextView or a
        // subclass. With a null text, every instance of the type is collected depth-first.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, text, out);
        }
    }

    private static View row(RecyclerView rv, int id) {
        rv.measure(0, 0);
        // Laid out 5000 high so all rows get views. It returns the first child holding the id, or
        // null, which lets callers wait for a row to appear or disappear.
        rv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(id) != null) return rv.getChildAt(i);
        }
        return null;
    }

    /** Opens the community screen's publish menu and taps its recruitment entry; returns what it starts. */
    private Intent recruitMenu(CirCleActivity circle) {
        circle.findViewById(R.id.icon_add).performClick();
        // icon_add opens a popup window, and tv_personal inside it is the recruitment entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_personal).performClick();
        // The entry may choose its target only after a server reply, so peek waits without
        // consuming the Intent and next() then takes it.
        waitFor(() -> shadowOf(circle).peekNextStartedActivity() != null);
        return next(circle);
    }

    private CirCleActivity circle() {
        AppConfig.nickName = "老板";
        // Each call builds a fresh screen, so its tabs reflect the login state at that moment.
        return Robolectric.buildActivity(CirCleActivity.class).setup().get();
    }

    /** Picks a photo through the picker stand-in for the slot; returns its bytes. */
    private static byte[] photo(Activity form, int slot, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The content is the name plus ' bytes', so each slot's upload can be told apart when it
        // is served back.
        byte[] bytes = (name + " bytes").getBytes("UTF-8");
        Files.write(f.toPath(), bytes);
        form.findViewById(slot).performClick();
        // Built from the Intent the slot click recorded. The picker starts a further activity, and
        // handing it RESULT_OK with the file URI for that request is how the chosen file reaches
        // the form.
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, next(form)).setup().get();
        shadowOf(picker).receiveResult(next(picker), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return bytes;
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // A real fetch from the test server; try-with-resources closes the stream even when an
            // assertion is pending.
            return in.readAllBytes();
        }
    }

    /** Hands a started screen's result back to the starter, as Android does. */
    private static void back(Activity starter, Intent started, Activity child) {
        // The child must have finished, since only then is its result handed back.
        assertTrue(child.isFinishing());
        // Passes the child's recorded code and data to the starter's onActivityResult, together
        // with the original Intent so the request code matches.
        shadowOf(starter).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---- tests

    @Test
    public void job103_recruitHubFromZoneRoutesToItsScreens() {
        signIn();
        UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
        zone.findViewById(R.id.rl_recruit).performClick();
        UserRecruitActivity hub = start(UserRecruitActivity.class, next(zone));
        // rows[i] must open screens[i]; the arrays are paired by index.
        int[] rows = {R.id.tv_recruit_auth, R.id.tv_recruit_me, R.id.tv_recruit_release};
        Class<?>[] screens = {MyResumeAuthActivity.class, MyResumeActivity.class, MyPublishActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(hub).getComponent().getClassName());
        }
        // tv_left finishes the hub.
        hub.findViewById(R.id.tv_left).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void job110_authenticationPhotosUploadedFromCircleMenuThenPostingOpens() throws Exception {
        signIn();
        // The back office lets this user recruit before any authentication.
        server.store().users.get(userId).addProperty("allowRecruit", true);
        // Signs in again so the app fetches the user info with allowRecruit set.
        login();
        CirCleActivity circle = circle();
        Intent up = recruitMenu(circle);
        assertEquals(ResumeAuthInfoUpActivity.class.getName(), up.getComponent().getClassName());
        // With no authentication yet, the menu sends the user to the upload form with this toast.
        assertEquals("请先认证企业信息！", ShadowToast.getTextOfLatestToast());

        ResumeAuthInfoUpActivity form = start(ResumeAuthInfoUpActivity.class, up);
        // A commit with no photos stops at the first missing slot, the licence.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择营业执照照片", ShadowToast.getTextOfLatestToast());
        int[] slots = {R.id.iv_img1, R.id.iv_img2, R.id.iv_img3, R.id.iv_img4};
        List<byte[]> sent = new ArrayList<>();
        // Each slot gets its own file, auth0.png to auth3.png, so the bytes can be matched slot by
        // slot.
        for (int i = 0; i < 4; i++) sent.add(photo(form, slots[i], "auth" + i + ".png"));
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(form::isFinishing);

        JsonObject auth = myAuth();
        // isApproval '3' is the state right after a commit and before review.
        assertEquals("3", auth.get("isApproval").getAsString());
        for (int i = 0; i < 4; i++) {
            String url = auth.getAsJsonObject(PHOTOS[i]).get("fileContent").getAsString();
            // Uploaded photos are stored on the test server, so their URLs start with its base URL
            // and serve back the bytes that were picked.
            assertTrue(url, url.startsWith(server.baseUrl() + "/"));
            assertEquals(new String(sent.get(i), "UTF-8"), new String(served(url), "UTF-8"));
        }
        // under review the menu still leads to the upload; once approved it leads to posting
        assertEquals(ResumeAuthInfoUpActivity.class.getName(), recruitMenu(circle).getComponent().getClassName());
        RecruitRoutes.review(server.store(), auth.get("id").getAsString(), true, null);
        // After approval the same menu entry opens the posting form.
        assertEquals(ReleaseResumeActivity.class.getName(), recruitMenu(circle).getComponent().getClassName());
    }

    @Test
    public void job107_108_publishPostWithCompanyProfileFromCircleMenu() {
        String org = signIn();
        // Before authentication there are four tabs. After approval and a fresh login, '简历'
        // appears as the fourth of five.
        assertEquals(List.of("圈子", "文库", "知道", "职位"), tabs(circle()));
        authenticated(org, true);
        login();
        CirCleActivity circle = circle();
        assertEquals(List.of("圈子", "文库", "知道", "简历", "职位"), tabs(circle));
        ReleaseResumeActivity form = start(ReleaseResumeActivity.class, recruitMenu(circle));
        type(form, R.id.edit_place, "Android工程师");
        type(form, R.id.edit_recruit_count, "3");
        form.findViewById(R.id.rl_company_info).performClick();
        // Opening the company profile before choosing an organisation is refused.
        assertEquals("请选择组织", ShadowToast.getTextOfLatestToast());
        // The org picker's first entry is the organisation named on the authentication, as the
        // next line checks.
        pick(form, R.id.rl_org, 0);
        assertEquals(myAuth().getAsJsonObject("org").get("orgName").getAsString(), text(form, R.id.tv_org_name));

        // the company profile
        form.findViewById(R.id.rl_company_info).performClick();
        Intent toCompany = next(form);
        CompanyInfoActivity company = start(CompanyInfoActivity.class, toCompany);
        settle();
        type(company, R.id.edit_company_name, "星辰科技");
        type(company, R.id.edit_company_address, "苏州工业园区");
        type(company, R.id.edit_corporation_name, "王五");
        type(company, R.id.edit_register_capital, "500");
        type(company, R.id.edit_official_website, "http://x.cn");
        company.findViewById(R.id.rl_save_company).performClick();
        assertEquals("请填写正确格式的网址", ShadowToast.getTextOfLatestToast());
        type(company, R.id.edit_official_website, "WWW.X.CN");
        pick(company, R.id.rl_people_count, 2);
        // Wheel index 2 on the people count reads '100-499人'.
        assertEquals("100-499人", text(company, R.id.tv_people_count));
        // The build-time picker is submitted at its start values.
        pick(company, R.id.rl_build_time);
        company.findViewById(R.id.rl_company_introduction).performClick();
        Intent toSummary = next(company);
        WorkContentActivity summary = start(WorkContentActivity.class, toSummary);
        type(summary, R.id.edit_work, "做智能硬件");
        summary.findViewById(R.id.tv_save).performClick();
        // The summary's result must reach the company screen before it saves, or the profile lacks
        // its summary.
        back(company, toSummary, summary);
        company.findViewById(R.id.rl_save_company).performClick();
        waitFor(company::isFinishing);
        back(form, toCompany, company);
        // The company screen's result sets tv_company_status to the company name.
        assertEquals("星辰科技", text(form, R.id.tv_company_status));

        form.findViewById(R.id.rl_city).performClick();
        Intent toProvince = next(form);
        SelectProvinceActivity province = start(SelectProvinceActivity.class, toProvince);
        RecyclerView provinces = province.findViewById(R.id.rv);
        waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getItemCount() > 0);
        // Province, then city; the city screen's tv_right confirms, and the results travel back
        // city to province, then province to form, in that order.
        click(provinces, "江苏省");
        Intent toCity = next(province);
        SelectCityActivity city = start(SelectCityActivity.class, toCity);
        RecyclerView cities = city.findViewById(R.id.rv);
        waitFor(() -> cities.getAdapter().getItemCount() > 0);
        click(cities, "苏州市");
        city.findViewById(R.id.tv_right).performClick();
        back(province, toCity, city);
        back(form, toProvince, province);
        assertEquals("苏州市", text(form, R.id.tv_work_place));

        // Work nature index 1 is stored as '兼职', experience index 2 as '1-3年' and schooling index
        // 2 as '本科', as the final assertion reads back.
        pick(form, R.id.rl_work_nature, 1);
        pick(form, R.id.rl_salary_range, 7, 9);
        assertEquals("8k-15k", text(form, R.id.tv_salary_range));
        pick(form, R.id.rl_experience, 2);
        pick(form, R.id.rl_school_record, 2);
        form.findViewById(R.id.rl_place_describe).performClick();
        Intent toDes = next(form);
        PositionDesActivity des = start(PositionDesActivity.class, toDes);
        type(des, R.id.edit_position_duty, "开发App");
        type(des, R.id.edit_position_require, "熟悉Java");
        des.findViewById(R.id.tv_save_position).performClick();
        back(form, toDes, des);
        form.findViewById(R.id.rl_recruit_save).performClick();
        waitFor(form::isFinishing);
        Intent done = next(form);
        assertEquals(CommitOverActivity.class.getName(), done.getComponent().getClassName());
        // After saving, the form finishes and starts CommitOverActivity with DATA_TYPE 4.
        assertEquals(4, done.getIntExtra("DATA_TYPE", 0));

        JsonObject p = posts().get(0).getAsJsonObject();
        assertEquals("Android工程师", p.get("positionName").getAsString());
        // Choosing '苏州市' stores city id 320500.
        assertEquals("320500", p.getAsJsonObject("city").get("id").getAsString());
        // Joins the stored fields with '|' so that one assertion shows them all; the pay bounds
        // print as JSON numbers.
        assertEquals("兼职|8|15|1-3年|本科|3|开发App", p.get("workTypeLabel").getAsString() + "|" + p.get("monthlyPayDown") + "|"
                + p.get("monthlyPayUp") + "|" + p.get("workYearsLabel").getAsString() + "|" + p.get("lowestSchoolingLabel").getAsString()
                + "|" + p.get("advertisePersonCount").getAsString() + "|" + p.get("positionResponsibility").getAsString());
        JsonObject profile = p.getAsJsonObject("sysOfficeExtendInfo");
        assertEquals("星辰科技", profile.getAsJsonObject("office").get("name").getAsString());
        // The profile saved from the form is attached to the post as sysOfficeExtendInfo.
        assertEquals("100-499人|做智能硬件|www.x.cn", profile.get("personCountScopeLabel").getAsString() + "|"
                + profile.get("companySummary").getAsString() + "|" + profile.get("companyOfficialWebsite").getAsString());
    }

    private static void click(RecyclerView list, String label) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<View> found = new ArrayList<>();
        find(list, TextView.class, label, found);
        View row = found.get(0);
        while (row.getParent() != list && !row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    @Test
    public void job109_myPostsShowEditDeleteAndLeadToReceivedResumes() {
        String org = signIn();
        authenticated(org, true);
        String id = post(org);
        MyPublishActivity mine = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        RecyclerView rv = mine.findViewById(R.id.xrv);
        // Polls until a row with a position name is laid out.
        waitFor(() -> row(rv, R.id.tv_position_name) != null);
        View row = row(rv, R.id.tv_position_name);
        assertEquals("8k-15k", ((TextView) row.findViewById(R.id.tv_position_salary)).getText().toString());
        assertEquals("1-3年", ((TextView) row.findViewById(R.id.tv_work_time)).getText().toString());

        row.findViewById(R.id.ll_position).performClick();
        Intent toDetail = next(mine);
        // The owner's list passes POSITION_FLAG '1', and that detail offers rl_look_recruit, which
        // opens ReceiveResumeActivity for this post id.
        assertEquals("1", toDetail.getStringExtra("POSITION_FLAG"));
        PositionDetailActivity detail = start(PositionDetailActivity.class, toDetail);
        settle();
        detail.findViewById(R.id.rl_look_recruit).performClick();
        Intent received = next(detail);
        assertEquals(ReceiveResumeActivity.class.getName(), received.getComponent().getClassName());
        assertEquals(id, received.getStringExtra("POSITION_ID"));

        // Uses the row found earlier; the edit form loads the post and fills its fields, which the
        // wait on the salary text shows.
        row.findViewById(R.id.tv_edit_position).performClick();
        ReleaseResumeActivity edit = start(ReleaseResumeActivity.class, next(mine));
        waitFor(() -> "8k-15k".equals(text(edit, R.id.tv_salary_range)));
        assertEquals("Android工程师|星辰科技|南京市|2", text(edit, R.id.edit_place) + "|" + text(edit, R.id.tv_company_status)
                + "|" + text(edit, R.id.tv_work_place) + "|" + text(edit, R.id.edit_recruit_count));
        type(edit, R.id.edit_place, "高级Android工程师");
        pick(edit, R.id.rl_salary_range, 9, 10);
        edit.findViewById(R.id.rl_recruit_save).performClick();
        waitFor(edit::isFinishing);
        JsonObject held = posts().get(0).getAsJsonObject();
        // Still one post under the same id, so saving an edited post updates it instead of adding
        // one.
        assertEquals(1, posts().size());
        assertEquals(id + "|高级Android工程师|12|20", held.get("id").getAsString() + "|" + held.get("positionName").getAsString()
                + "|" + held.get("monthlyPayDown") + "|" + held.get("monthlyPayUp"));

        // Reloads the list so that the row shows the edited name.
        mine.loadPositions();
        waitFor(() -> "高级Android工程师".equals(((TextView) row(rv, R.id.tv_position_name)
                .findViewById(R.id.tv_position_name)).getText().toString()));
        row(rv, R.id.tv_position_name).findViewById(R.id.tv_delete_position).performClick();
        // The delete button shows a confirm dialog, and tv_sure removes the post; the row goes
        // once the list reloads, and the server list is then empty.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否要删除", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> row(rv, R.id.tv_position_name) == null);
        assertEquals(0, posts().size());
    }

    // ---- rules

    @Test
    public void rules_savedProfileSavesAgainUnchanged_rejectedAuthResubmitReplacesOnlyThePickedPhoto() throws Exception {
        String org = signIn();
        authenticated(org, true);
        post(org);
        // This Intent names its class because start() uses Intents as given.
        CompanyInfoActivity company = start(CompanyInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CompanyInfoActivity.class).putExtra("ORG_ID", org));
        // post() stored personCountScope '2', which shows as '20-99人'. Saving without changes must
        // keep that label on the post, unlike wheel index 2, which shows '100-499人'.
        waitFor(() -> "20-99人".equals(text(company, R.id.tv_people_count)));
        company.findViewById(R.id.rl_save_company).performClick();
        waitFor(company::isFinishing);
        assertEquals("20-99人", posts().get(0).getAsJsonObject().getAsJsonObject("sysOfficeExtendInfo")
                .get("personCountScopeLabel").getAsString());

        // Switches the session by hand to a second user. isLogin is cleared while the token
        // changes and set again after, so later calls and screens act as that user.
        HttpsContext.isLogin = false;
        String other = server.addUser("13900000003", "pw1234");
        HttpsContext.userToken = server.store().signIn(other);
        HttpsContext.isLogin = true;
        // This user's authentication is rejected, so the list offers tv_status_deal on its row.
        authenticated(server.store().users.get(other).getAsJsonObject("currentOrg").get("id").getAsString(), false);
        MyResumeAuthActivity mine = Robolectric.buildActivity(MyResumeAuthActivity.class).setup().get();
        // the list's pull-to-refresh starts after a short delay and animation
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView rv = mine.findViewById(R.id.rv);
        waitFor(() -> row(rv, R.id.tv_status_deal) != null);
        // tv_status_deal on the rejected row opens the upload form with the stored photos filled
        // in.
        row(rv, R.id.tv_status_deal).findViewById(R.id.tv_status_deal).performClick();
        ResumeAuthInfoUpActivity form = start(ResumeAuthInfoUpActivity.class, next(mine));
        form.findViewById(R.id.iv_delete2).performClick();
        // Clearing slot 2 makes commit stop with the front ID card toast, so the other three slots
        // count as filled from the stored photos.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择正面身份证照片", ShadowToast.getTextOfLatestToast());
        // Only slot 2 is picked again; the other three must keep the URL sent directly, as checked
        // below.
        byte[] front = photo(form, R.id.iv_img2, "front.png");
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(form::isFinishing);

        JsonObject auth = myAuth();
        // A resubmission goes back to '3' and waits for review again.
        assertEquals("3", auth.get("isApproval").getAsString());
        assertEquals(new String(front, "UTF-8"), new String(served(auth.getAsJsonObject("idCardFrontPath")
                .get("fileContent").getAsString()), "UTF-8"));
        for (String kept : new String[]{PHOTOS[0], PHOTOS[2], PHOTOS[3]}) {
            assertEquals("http://127.0.0.1/f.png", auth.getAsJsonObject(kept).get("fileContent").getAsString());
        }
    }
}

/*
 * Drives the recruitment screens end to end against the in-process test server, from the seeker's
 * side and from the employer's. The party not under test is set up by posting JSON straight to the
 * server with a token taken from the server's store. The user under test signs in through
 * LoginManager, so the screens read the static HttpsContext.userToken and HttpsContext.isLogin,
 * which some tests overwrite to act as the employer. Each test builds activities with Robolectric
 * and waits for asynchronous loads with waitFor. It follows navigation by taking the next started
 * Intent from one screen and starting the target with it. The helpers must run in order:
 * employerPost reads the employer's currentOrg, gets the authentication approved before posting,
 * and saves the company profile before listing the post.
 */
package com.brirono.xbs.ui.activity.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.fragment.resume.PositionFragment;
import com.brirono.xbs.ui.fragment.resume.RecruitFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.RecruitRoutes;

public class RecruitJobsTest extends AppTestBase {

    /** A plain host for the recruitment tabs. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because AppCompatActivity refuses a
            // non-AppCompat theme, and the hosted fragments inflate AppCompat widgets.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A fixed id derived from android.R.id.content lets host() add fragments here with the
            // same expression; the +100 keeps it apart from the system content frame.
            root.setId(android.R.id.content + 100);
            setContentView(root);
        }
    }

    /**
     * Fills every photo slot of an authentication body sent directly; nothing in this class
     * fetches its URL.
     */
    private static final String FILE = "{\"fileContent\":\"http://127.0.0.1/f.png\"}";

    // ---- helpers: the other side (an employer) talks to the server directly

    private JsonObject call(String token, String path, String json) {
        // The method follows the body: a null json sends GET and any other body, even "{}", sends
        // POST, which is why list endpoints are called with "{}". The reply is parsed as an
        // object, so a reply that is not a JSON object throws.
        return JsonParser.parseString(request(server, token, json == null ? "GET" : "POST", path, json)).getAsJsonObject();
    }

    private String token(String userId) {
        // Issues a session token from the store without going through LoginManager, so it does not
        // set HttpsContext.
        return server.store().signIn(userId);
    }

    /** Signs in through the app's LoginManager; returns the user id. */
    private String signIn(String phone) {
        // The account is registered on the server first, so the app's login has a user to match.
        String id = server.addUser(phone, "pw1234");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(phone).setPassword("pw1234").login();
        // Blocks until HttpsContext.isLogin turns true; only then can callers use
        // HttpsContext.userToken, as the tests do right after.
        waitFor(() -> HttpsContext.isLogin);
        return id;
    }

    /** An employer with an approved authentication, a company profile and one post; returns its id. */
    private String employerPost(String bossToken, String bossId) {
        // Every added user carries a currentOrg, and its id ties the authentication, the profile
        // and the post to one organisation.
        String org = server.store().users.get(bossId).getAsJsonObject("currentOrg").get("id").getAsString();
        // All four photo paths are sent because the rules test shows that a request with only the
        // licence creates no authentication.
        call(bossToken, "/a/u/recruit/position/saveAuthentication", "{\"org\":{\"id\":\"" + org + "\"},\"businessLicencePath\":"
                + FILE + ",\"idCardFrontPath\":" + FILE + ",\"idCardReversePath\":" + FILE + ",\"handIdCardReversePath\":" + FILE + "}");
        // Takes the first listed authentication, which is the only one this employer has.
        String authId = call(bossToken, "/a/u/recruit/position/myAuthentication/1/8", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // Approval is done on the store through RecruitRoutes.review rather than through an
        // endpoint. Without it productPosition answers '请先认证企业信息！'.
        RecruitRoutes.review(server.store(), authId, true, null);
        // These values are what the first test expects on screen later: the name on the detail,
        // capital 500 shown as '500万', and the address shown as '公司地址：南京'.
        call(bossToken, "/a/u/sysOffice/improveCompanyInfo", "{\"org\":{\"id\":\"" + org + "\"},\"office\":{\"name\":\"星辰科技\"},"
                + "\"companyAddress\":\"南京\",\"corporateRepresentative\":\"王五\",\"registeredCapital\":\"500\","
                + "\"companyOfficialWebsite\":\"www.x.cn\",\"personCountScope\":\"2\"}");
        // The pay bounds are JSON numbers, not strings; 8 and 15 come back on the list row as
        // '8k-15k', and city 320100 shows as '南京市'.
        JsonObject r = call(bossToken, "/a/u/recruit/position/productPosition", "{\"positionName\":\"Android工程师\",\"org\":{\"id\":\""
                + org + "\"},\"city\":{\"id\":\"320100\"},\"workTypeNumber\":\"1\",\"monthlyPayDown\":8,\"monthlyPayUp\":15,"
                + "\"workYearsNumber\":\"3\",\"lowestSchoolingNumber\":\"3\",\"advertisePersonCount\":\"2\","
                + "\"positionResponsibility\":\"开发\",\"positionRequirements\":\"熟悉Java\"}");
        // The whole reply is the assertion message, so a refused post shows the server's
        // returnMsg.
        assertEquals(r.toString(), "0", r.get("returnCode").getAsString());
        // The first id on the employer's own list is this post, since the employer has posted
        // nothing else.
        return call(bossToken, "/a/u/recruit/position/myProductPosition/1/10", "{}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    private void baseInfo(String token, String resumeId, String mobile) {
        // The name and mobile sent here are what the employer later sees on the received row and
        // in the preview. Sex true reopens as the boy checkbox, and political status 5 shows as
        // '无党派人士'.
        JsonObject r = call(token, "/a/u/recruit/resume/submitResumeBaseInfo/" + resumeId, "{\"user\":{\"name\":\"张三\",\"mobile\":\""
                + mobile + "\"},\"bornDate\":\"1995.3\",\"joinWorkTime\":\"2017.7\",\"applyJobStatusNumber\":\"1\","
                + "\"politicalStatusNumber\":\"5\",\"maritalStatusNumber\":\"1\",\"highestSchoolingNumber\":\"3\","
                + "\"liveCity\":{\"id\":\"320100\"},\"sex\":true}");
        assertEquals(r.toString(), "0", r.get("returnCode").getAsString());
    }

    private String myResumeId(String token) {
        // A GET for the caller's own resume; its id is the path segment every resume-part endpoint
        // takes.
        return call(token, "/a/u/recruit/resume/myResume", null).getAsJsonObject("data").get("id").getAsString();
    }

    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Presses the submit text of the picker dialog on top. */
    private static void submitPicker() {
        // Uses the newest dialog, so the picker must have been opened just before. If no view in
        // it reads '确定', find returns null and the click throws NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        View submit = find(d.getWindow().getDecorView(), "确定");
        submit.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first in child order. It returns the first TextView, buttons included, whose text
        // equals the label exactly, or null when there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static Intent next(Activity a) {
        // Pops the recorded start, so each call consumes one Intent, and a second call for the
        // same click returns null.
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass points the Intent at the requested type, so an Intent recorded for any
        // component, or a bare one, starts that class. setup() then runs the lifecycle up to
        // visible.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private View host(Fragment f) {
        // A fresh Host for each call, so fragments never share an activity or its state.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, so f.getView() is already set on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 100, f).commitNow();
        // the tab's pull-to-refresh starts after a short delay and animation
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return f.getView();
    }

    // ---- tests

    @Test
    public void job104_106_browsePostsOpenCompanyAndDeliverResume() {
        // The employer is set up by direct calls before the seeker signs in, so HttpsContext ends
        // up holding the seeker's session.
        String bossId = server.addUser("13900000002", "pw1234");
        String post = employerPost(token(bossId), bossId);
        signIn("13900000001");
        baseInfo(HttpsContext.userToken, myResumeId(HttpsContext.userToken), "13900000001");

        PositionFragment tab = new PositionFragment();
        View root = host(tab);
        // Waits until the tab lists exactly the one post.
        waitFor(() -> list(root, R.id.rv).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(root, R.id.rv);
        // A RecyclerView makes row views only on layout, so it is measured and laid out at
        // 1080x1920 before getChildAt(0).
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        assertEquals("8k-15k", text(row, R.id.tv_position_salary));
        assertEquals("南京市", text(row, R.id.tv_work_city));
        row.findViewById(R.id.rl_position).performClick();
        Intent open = next(tab.getActivity());
        // The row must hand the detail screen the same id the employer's list returned.
        assertEquals(post, open.getStringExtra("POSITION_ID"));

        // The recorded Intent is kept because it opens the detail a second time below.
        PositionDetailActivity detail = start(PositionDetailActivity.class, open);
        waitFor(() -> "星辰科技".equals(text(detail.getWindow().getDecorView(), R.id.tv_company_name)));
        assertEquals("500万", text(detail.getWindow().getDecorView(), R.id.tv_company_capital));
        detail.findViewById(R.id.rl_company_info).performClick();
        CompanyDetailActivity company = start(CompanyDetailActivity.class, next(detail));
        waitFor(() -> "公司地址：南京".equals(text(company.getWindow().getDecorView(), R.id.tv_company_address)));

        // The first press of rl_post_recruit ends with the detail finishing. A second detail on
        // the same post then answers with the already-delivered toast, so one seeker can deliver
        // to one post only once.
        detail.findViewById(R.id.rl_post_recruit).performClick();
        waitFor(detail::isFinishing);
        PositionDetailActivity again = start(PositionDetailActivity.class, open);
        // the screen knows the post's id only once its detail has loaded
        waitFor(() -> "星辰科技".equals(text(again.getWindow().getDecorView(), R.id.tv_company_name)));
        again.findViewById(R.id.rl_post_recruit).performClick();
        waitFor(() -> "您已投递过该职位".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job105_109_113_employerSeesDeliveredResumeAndPreviewsIt() {
        // Both sides are set up by direct calls here; the seeker delivers with a GET on
        // deliverResume, and only afterwards does the app take on the employer's session.
        String bossId = server.addUser("13900000002", "pw1234");
        String bossToken = token(bossId);
        String post = employerPost(bossToken, bossId);
        String seekerId = server.addUser("13900000001", "pw1234");
        String seeker = token(seekerId);
        baseInfo(seeker, myResumeId(seeker), "13900000001");
        assertEquals("0", call(seeker, "/a/u/recruit/resume/deliverResume/" + post, null).get("returnCode").getAsString());

        // The static session fields are set by hand instead of logging in, so the screens that
        // follow act as the employer.
        HttpsContext.isLogin = true;
        HttpsContext.userToken = bossToken;
        View root = host(new RecruitFragment());
        // The recruit tab shows one entry once the delivery is in.
        waitFor(() -> list(root, R.id.rv).getAdapter().getItemCount() == 1);

        ReceiveResumeActivity received = start(ReceiveResumeActivity.class, new Intent().putExtra("POSITION_ID", post));
        RecyclerView rv = received.findViewById(R.id.xrv);
        waitFor(() -> rv.getAdapter().getItemCount() > 2); // beyond the refresh header and the footer
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View row = null;
        // Scans every laid-out child and keeps the last one holding tv_user_name, so header and
        // footer rows are skipped. If none has it, row stays null and the next line throws.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.tv_user_name) != null) row = rv.getChildAt(i);
        }
        assertEquals("张三", text(row, R.id.tv_user_name));
        row.performClick();
        PreviewResumeActivity preview = start(PreviewResumeActivity.class, next(received));
        waitFor(() -> "张三".equals(text(preview.getWindow().getDecorView(), R.id.tv_user_name)));
        // The phone in the preview is the mobile sent in baseInfo.
        assertEquals("13900000001", text(preview.getWindow().getDecorView(), R.id.tv_user_phone));
    }

    @Test
    public void job111_112_113_fillResumePartsAndPreview() {
        signIn("13900000001");
        // The screen loads the signed-in user's resume by itself, using the session signIn left.
        MyResumeActivity resume = Robolectric.buildActivity(MyResumeActivity.class).setup().get();
        // the screen knows the resume's id only once it has loaded (the private mark is then set)
        waitFor(() -> shadowOf(((ImageView) resume.findViewById(R.id.cb_private)).getDrawable())
                .getCreatedFromResId() == R.drawable.text_rb_orange);
        // Read after the screen has loaded, to compare against what the server holds at the end.
        String resumeId = myResumeId(HttpsContext.userToken);
        // Two passes add two education entries, which is why the resume list and the preview later
        // count 2.
        for (String school : new String[]{"南京大学", "东南大学"}) {
            resume.findViewById(R.id.tv_education_experience).performClick();
            AddEducationActivity edu = start(AddEducationActivity.class, next(resume));
            type(edu, R.id.edit_school, school);
            type(edu, R.id.edit_major, "计算机");
            // Kept so the wait below can tell that a new dialog opened, because the record picker
            // shows only after its list loads.
            Dialog before = ShadowDialog.getLatestDialog();
            edu.findViewById(R.id.rl_record).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            // Submits the wheel at its start position; the last assertion shows that the first
            // saved entry's schooling label is then '博士'.
            submitPicker();
            edu.findViewById(R.id.rl_time).performClick();
            // Submitted straight after the click, so the time picker must already be the newest
            // dialog.
            submitPicker();
            edu.findViewById(R.id.tv_save_education).performClick();
            waitFor(edu::isFinishing);
        }
        resume.findViewById(R.id.tv_work_experience).performClick();
        AddWorkActivity work = start(AddWorkActivity.class, next(resume));
        type(work, R.id.edit_job, "工程师");
        type(work, R.id.edit_company, "星辰科技");
        type(work, R.id.edit_industry, "软件");
        type(work, R.id.edit_department, "研发部");
        work.findViewById(R.id.tv_save_work).performClick();
        waitFor(work::isFinishing);

        resume.findViewById(R.id.rl_comment).performClick();
        WorkContentActivity comment = start(WorkContentActivity.class, next(resume));
        type(comment, R.id.edit_work, "认真负责");
        comment.findViewById(R.id.tv_save).performClick();
        waitFor(comment::isFinishing);
        // After settle, pressing rl_comment again checks that the screen passes the saved text on
        // in the EVALUATION extra.
        settle();
        resume.findViewById(R.id.rl_comment).performClick();
        assertEquals("认真负责", next(resume).getStringExtra("EVALUATION"));

        // Waits until the resume screen lists both entries before opening the preview.
        waitFor(() -> list(resume.getWindow().getDecorView(), R.id.rv_education).getAdapter().getItemCount() == 2);
        resume.findViewById(R.id.tv_preview_resume).performClick();
        PreviewResumeActivity preview = start(PreviewResumeActivity.class, next(resume));
        // The preview's adapters appear only after its load, so waiting for the education adapter
        // also guards the work count.
        waitFor(() -> list(preview.getWindow().getDecorView(), R.id.rv_education).getAdapter() != null);
        assertEquals(2, list(preview.getWindow().getDecorView(), R.id.rv_education).getAdapter().getItemCount());
        assertEquals(1, list(preview.getWindow().getDecorView(), R.id.rv_work).getAdapter().getItemCount());
        // Confirms through the server that every part landed on the resume the screen loaded and
        // that the evaluation was stored.
        JsonObject held = call(HttpsContext.userToken, "/a/u/recruit/resume/myResume", null).getAsJsonObject("data");
        assertEquals(resumeId, held.get("id").getAsString());
        assertEquals("认真负责", held.get("evaluation").getAsString());
        assertEquals("博士", held.getAsJsonArray("recruitEducationList").get(0).getAsJsonObject().get("schoolingLabel").getAsString());
    }

    @Test
    public void job111_educationReopenedAndSavedKeepsItsSchoolExperience() {
        signIn("13900000004");
        String resumeId = myResumeId(HttpsContext.userToken);
        // The entry is saved directly with a schoolExperience, shown on the form in tv_undergo.
        // Reopening and saving without changes must not drop it.
        call(HttpsContext.userToken, "/a/u/recruit/resume/saveEducation/" + resumeId, "{\"schoolName\":\"南大\",\"professionName\":\"数学\","
                + "\"schoolingNumber\":\"3\",\"startYear\":\"2013\",\"endYear\":\"2017\",\"schoolExperience\":\"学生会主席\"}");
        String eduId = call(HttpsContext.userToken, "/a/u/recruit/resume/findEducations/" + resumeId, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // Both extras point the form at the existing entry, so its fields load from the server
        // before saving.
        AddEducationActivity edu = start(AddEducationActivity.class, new Intent().putExtra("EDUCATION_ID", eduId).putExtra("RECRUITRESUME_ID", resumeId));
        waitText(edu.getWindow().getDecorView(), R.id.tv_undergo, "学生会主席");
        edu.findViewById(R.id.tv_save_education).performClick();
        waitFor(edu::isFinishing);
        // The raw reply text is checked, so the field must come back with exactly this key and
        // value.
        String held = request("GET", "/a/u/recruit/resume/getEducation/" + eduId, null);
        assertTrue(held, held.contains("\"schoolExperience\":\"学生会主席\""));
    }

    private static NumberPicker wheel(View v) {
        // Returns only the first NumberPicker found depth-first, which is enough for the
        // single-wheel political status picker.
        if (v instanceof NumberPicker) return (NumberPicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker w = wheel(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void job112_baseInfoReopensWithTheSexAndPoliticalStatusSaved() {
        String id = signIn("13900000003");
        String resumeId = myResumeId(HttpsContext.userToken);
        baseInfo(HttpsContext.userToken, resumeId, "13900000003");
        Intent edit = new Intent().putExtra("RECRUITRESUME_ID", resumeId);
        UserRecruitInfoActivity info = start(UserRecruitInfoActivity.class, edit);
        waitText(info.getWindow().getDecorView(), R.id.tv_political_status, "无党派人士");
        // Sex true from baseInfo reopens as the boy box checked.
        assertTrue(((CheckBox) info.findViewById(R.id.cb_boy)).isChecked());
        Dialog before = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.rl_political_status).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        NumberPicker political = wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Looks the label up among the wheel's displayed values, so the test does not depend on
        // their order.
        political.setValue(Arrays.asList(political.getDisplayedValues()).indexOf("群众"));
        submitPicker();
        info.findViewById(R.id.rl_recruit_save).performClick();
        waitFor(info::isFinishing);
        // Saving the form keeps sex true on the user's userExtendInfo in the store.
        assertTrue(server.store().users.get(id).getAsJsonObject("userExtendInfo").get("sex").getAsBoolean());

        UserRecruitInfoActivity again = start(UserRecruitInfoActivity.class, edit);
        // Reopening with the same Intent reads back from the server, proving the new status was
        // saved.
        waitText(again.getWindow().getDecorView(), R.id.tv_political_status, "群众");
    }

    @Test
    public void job110_myAuthenticationsListAndDetailShowReview() {
        String bossId = signIn("13900000002");
        String org = server.store().users.get(bossId).getAsJsonObject("currentOrg").get("id").getAsString();
        call(HttpsContext.userToken, "/a/u/recruit/position/saveAuthentication", "{\"org\":{\"id\":\"" + org + "\"},\"businessLicencePath\":"
                + FILE + ",\"idCardFrontPath\":" + FILE + ",\"idCardReversePath\":" + FILE + ",\"handIdCardReversePath\":" + FILE + "}");
        String authId = call(HttpsContext.userToken, "/a/u/recruit/position/myAuthentication/1/8", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // A rejection with a reason; the detail later shows '未通过' together with that reason.
        RecruitRoutes.review(server.store(), authId, false, "执照不清晰");

        MyResumeAuthActivity mine = Robolectric.buildActivity(MyResumeAuthActivity.class).setup().get();
        // Lets the list's delayed refresh start before the adapter is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView rv = mine.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // rl_auth on the only row opens the detail of that authentication.
        rv.getChildAt(0).findViewById(R.id.rl_auth).performClick();
        ResumeAuthInfoActivity info = start(ResumeAuthInfoActivity.class, next(mine));
        waitFor(() -> "未通过".equals(text(info.getWindow().getDecorView(), R.id.tv_auth_result)));
        assertEquals("执照不清晰", text(info.getWindow().getDecorView(), R.id.tv_auth_reason));
        info.findViewById(R.id.btn_edit).performClick();
        // The edit button of a rejected authentication leads to the upload form.
        assertEquals(ResumeAuthInfoUpActivity.class.getName(), next(info).getComponent().getClassName());
    }

    // ---- rules

    @Test
    public void rules_postingNeedsApprovedAuthentication_hiddenResumes_lastPartKept() {
        String bossId = server.addUser("13900000002", "pw1234");
        String boss = token(bossId);
        String org = server.store().users.get(bossId).getAsJsonObject("currentOrg").get("id").getAsString();
        String postJson = "{\"positionName\":\"P\",\"org\":{\"id\":\"" + org + "\"},\"city\":{\"id\":\"320100\"},\"workTypeNumber\":\"1\","
                + "\"monthlyPayDown\":8,\"monthlyPayUp\":15,\"workYearsNumber\":\"3\",\"lowestSchoolingNumber\":\"3\","
                + "\"advertisePersonCount\":\"2\",\"positionResponsibility\":\"a\",\"positionRequirements\":\"b\"}";
        // Posting before any authentication is refused with this message.
        assertEquals("请先认证企业信息！", call(boss, "/a/u/recruit/position/productPosition", postJson).get("returnMsg").getAsString());
        call(boss, "/a/u/recruit/position/saveAuthentication", "{\"org\":{\"id\":\"" + org + "\"},\"businessLicencePath\":" + FILE + "}");
        // A request with only the licence photo leaves the list empty, so all four photos are
        // needed.
        assertEquals(0, call(boss, "/a/u/recruit/position/myAuthentication/1/8", null).getAsJsonArray("data").size());
        call(boss, "/a/u/recruit/position/saveAuthentication", "{\"org\":{\"id\":\"" + org + "\"},\"businessLicencePath\":"
                + FILE + ",\"idCardFrontPath\":" + FILE + ",\"idCardReversePath\":" + FILE + ",\"handIdCardReversePath\":" + FILE + "}");
        // authentication reports false while the full request still awaits review.
        assertTrue(!call(boss, "/a/u/recruit/position/authentication", null).get("data").getAsBoolean());
        String authId = call(boss, "/a/u/recruit/position/myAuthentication/1/8", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        RecruitRoutes.review(server.store(), authId, true, null);
        // A lower bound of 20 above the upper 15 is refused even after approval, and the same body
        // with 8 succeeds on the next line.
        assertEquals("最低工资不能大于最高工资", call(boss, "/a/u/recruit/position/productPosition",
                postJson.replace("\"monthlyPayDown\":8", "\"monthlyPayDown\":20")).get("returnMsg").getAsString());
        assertEquals("0", call(boss, "/a/u/recruit/position/productPosition", postJson).get("returnCode").getAsString());

        String seeker = token(server.addUser("13900000001", "pw1234"));
        String resumeId = myResumeId(seeker);
        baseInfo(seeker, resumeId, "13900000001");
        // isPrivate '1' hides the resume: it drops out of the employer's search, and a direct
        // fetch answers '该简历已隐藏'.
        call(seeker, "/a/u/recruit/resume/submitResumeExtendInfo/" + resumeId, "{\"isPrivate\":\"1\"}");
        assertEquals(0, call(boss, "/a/u/recruit/resume/findResumes/1/6", "{}").getAsJsonArray("data").size());
        assertEquals("该简历已隐藏", call(boss, "/a/u/recruit/resume/getResume/" + resumeId, null).get("returnMsg").getAsString());

        call(seeker, "/a/u/recruit/resume/saveEducation/" + resumeId, "{\"schoolName\":\"南大\",\"professionName\":\"数学\","
                + "\"schoolingNumber\":\"3\",\"startYear\":\"2013\",\"endYear\":\"2017\"}");
        String eduId = call(seeker, "/a/u/recruit/resume/findEducations/" + resumeId, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The resume's only education entry cannot be removed.
        assertEquals("至少保留一条记录", call(seeker, "/a/u/recruit/resume/removeEducation/" + eduId, null).get("returnMsg").getAsString());
        // The employer cannot read the seeker's education entry by id; the reply is '简历不存在'.
        assertEquals("简历不存在", call(boss, "/a/u/recruit/resume/getEducation/" + eduId, null).get("returnMsg").getAsString());
    }
}

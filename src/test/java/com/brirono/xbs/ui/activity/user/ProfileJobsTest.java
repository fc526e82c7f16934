/*
 * Drives the signed-in user's profile screen end to end against the test server and checks both
 * what the screen shows and what the server store holds. Text rows open a separate editor screen,
 * and the result of that screen is handed back. The sex row uses a picker dialog, the area row
 * goes through the province and city screens, and the photo row goes through an image picker
 * before the upload. The JsonObject returned by signIn is the store's own record, so the tests
 * read it after the screen steps to see what the server saved. A direct request to the nickname
 * route covers the uniqueness rules that the community popups rely on.
 */
package com.brirono.xbs.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.google.gson.JsonObject;
import com.luck.picture.lib.model.PickActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The profile screen, its text editor, area choice and avatar upload. */
public class ProfileJobsTest extends UserTestBase {

    /**
     * Taps a profile row and builds the editor screen from the intent the profile started. It
     * types the value, submits, and hands the editor's finishing result back to the profile as
     * Android would. It returns the started intent's "EDIT" int extra as a string ("-1" when
     * absent), so a caller can check which field mode the row asked for.
     */
    String editText(UserInfoActivity info, int row, String value) {
        info.findViewById(row).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        WorkRejectActivity editor = Robolectric.buildActivity(WorkRejectActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_reject)).setText(value);
        editor.findViewById(R.id.tv_submit).performClick();
        // finished() asserts that the editor is finishing, so a submit that leaves the editor open
        // fails here rather than later.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, finished(editor));
        return edit.getIntExtra("EDIT", -1) + "";
    }

    @Test
    public void job17_editProfileNicknameSignSexArea() {
        JsonObject user = signIn(PHONE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(PHONE, AccountJobsTest.meName(main.get()));
        // The main screen is paused before the profile is opened, so resuming it at the end shows
        // whether it reloads the changed name.
        main.pause();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The IM number appearing means the profile's initial load has arrived, so later edits
        // cannot be overwritten by it.
        waitFor(() -> text(info, R.id.tv_im).equals(user.get("imNo").getAsString()));

        // The nickname is typed with surrounding spaces and the profile is expected to show and
        // store it trimmed. The nickname row asks for mode 1 and the sign row asks for mode 2.
        assertEquals("1", editText(info, R.id.rl_nickname, "  小白  "));
        waitFor(() -> text(info, R.id.tv_nickname).equals("小白"));
        assertEquals("2", editText(info, R.id.rl_sign, "专修空调"));
        waitFor(() -> text(info, R.id.tv_sign).equals("专修空调"));
        info.findViewById(R.id.rl_sex).performClick();
        // Index 1 of the sex dialog is the entry the screen shows as female, and the server stores
        // it as sex false (checked below).
        pick(1);
        waitFor(() -> text(info, R.id.tv_sex).equals("女"));

        info.findViewById(R.id.rl_area).performClick();
        Intent province = shadowOf(info).getNextStartedActivity();
        // The province screen's result arrives with request code 6. chooseCity walks the province
        // list, then the city list, and returns the province screen's final intent.
        shadowOf(info).receiveResult(province, 6, chooseCity(province, "江苏省", "南京市"));
        waitFor(() -> text(info, R.id.tv_area).equals("江苏省南京市"));

        // The record is live store state, so the values saved by the edits above can be read
        // without fetching again.
        JsonObject ext = user.getAsJsonObject("userExtendInfo");
        assertEquals("小白", ext.get("nickName").getAsString());
        assertEquals("专修空调", ext.get("sign").getAsString());
        assertEquals(false, ext.get("sex").getAsBoolean());
        // The chosen city is stored by its area id rather than by its name.
        assertEquals("320100", ext.getAsJsonObject("city").get("id").getAsString());
        // Resuming the main screen must show the new nickname in place of the one read before the
        // edits.
        assertEquals("小白", AccountJobsTest.meName(main.resume().get()));

        // A second visit shows what the server holds.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> text(again, R.id.tv_area).equals("江苏省南京市") && text(again, R.id.tv_sex).equals("女"));
    }

    @Test
    public void job17_avatarGoesToCloudStorageAndIsServedBack() throws Exception {
        JsonObject user = signIn(PHONE);
        // Points uploads at the test server, so the cloud file is written where the test can fetch
        // it back.
        AppConfig.uploadEndpoint = server.baseUrl();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The upload URL checked below carries the user id, so the profile must know the signed-in
        // id before the photo is chosen.
        waitFor(() -> AppConfig.userId.equals(user.get("id").getAsString()));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // The file starts with a PNG-like header followed by arbitrary bytes, and it is compared
        // byte for byte after download.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);

        info.findViewById(R.id.rl_photo).performClick();
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The image picker starts its own gallery activity. Feeding that activity's result back
        // with a file URI stands in for the user choosing the file.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> user.has("photo"));
        String url = user.get("photo").getAsString();
        // The served URL must be the test server base, then "/cloud-files/2/", then the user id,
        // then a file name. The URL is passed as the failure message so a mismatch shows it.
        assertTrue(url, url.startsWith(server.baseUrl() + "/cloud-files/2/" + user.get("id").getAsString() + "/"));
        assertTrue(url.endsWith(".png"));
        waitFor(() -> url.equals(AppConfig.userPhoto));
        try (java.io.InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps every byte to exactly one char, so the string comparison is exact
            // even for bytes such as 0x89.
            assertEquals(new String(bytes, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
        }
    }

    /** Sends the nickname as the community popups do (their screens are other areas'); returns the failure or null. */
    private String[] setNickName(String nickName) {
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setNickName(nickName);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        // A one-element array lets the anonymous listener record the outcome. It stays null until
        // a callback fires, and waitFor polls for that.
        String[] outcome = new String[1];
        HttpQueue.getInstance().request(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> r) {
                outcome[0] = "ok";
            }

            @Override
            public void onFailed(String code, String msg) {
                // A failure records the server's message, so callers compare against the message
                // text rather than the code.
                outcome[0] = msg;
            }
        });
        waitFor(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void job19_communityNicknameIsUniqueAndShowsOnTheProfile() {
        // A second user who already holds the nickname makes the first request below a duplicate.
        String other = server.addUser("13900000002", "secret1");
        server.store().users.get(other).getAsJsonObject("userExtendInfo").addProperty("nickName", "阿白");
        JsonObject user = signIn(PHONE);
        // The server refuses a taken nickname and an empty one, then accepts a free one and saves
        // it on the signed-in user's record.
        assertEquals("该昵称已被使用", setNickName("阿白")[0]);
        assertEquals("昵称不能为空", setNickName("")[0]);
        assertEquals("ok", setNickName("小白")[0]);
        assertEquals("小白", user.getAsJsonObject("userExtendInfo").get("nickName").getAsString());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> text(info, R.id.tv_nickname).equals("小白"));
        info.findViewById(R.id.rl_nickname).performClick();
        // Once the nickname has been set this way, tapping the nickname row starts no editor.
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}

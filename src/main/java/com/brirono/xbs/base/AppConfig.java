package com.brirono.xbs.base;

import com.brirono.xbs.bean.im.ImUserInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * What the app knows while it runs: the server's address, the device, the signed-in user and
 * organisation, the chosen city, and the chat users seen so far.
 */
public final class AppConfig {

    public static final String DEVICE_ID_KEY = "DEVICE_ID";

    /** The server's base URL, from the server_url setting. */
    public static String baseUrl = "";

    public static String deviceId = "";

    public static String  userId = "";
    public static String  userName = "";
    public static String  userNickname = "";
    public static String  nickName = "";
    public static String  userPhoto = "";
    public static String  mobile = "";
    public static String  imNo = "";
    public static String  imToken = "";
    public static Object  balance;
    public static Integer userPoint;
    public static BigDecimal walletBalance = new BigDecimal("0.00");
    public static Boolean sex;
    public static boolean allowRecruit;

    public static String  orgId = "";
    public static String  orgCode = "";
    public static String  orgShortName = "";
    public static Boolean withdrawAble;

    public static String cityId = "320100";
    public static String cityName = "";

    public static int msgTotalCount;

    public static Map<String, ImUserInfo> imUserInfoCache = new HashMap<>();

    public static int unreadMessageCount;
    public static int pendingUploadCount;
    /** Cloud-storage endpoint uploads go to (setting upload_endpoint, read by App). */
    public static String uploadEndpoint = "";
    /** Upload business id of the community's photos. */
    public static String CLOUD_BUCKET = "community";
    /** Whether the signed-in account is a personal one (the zone menu then offers its own entry). */
    public static boolean isPersonal;
    /** Picture a share shows when the post has none (the app's logo). */
    public static String logoUrl = "";

    private AppConfig() {
    }
}

/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing). The served SDK (15.8.40) cannot
 * answer here: under Robolectric its repeat-call guard answers "5000" at once, and past it it
 * calls Alipay's hosts (mobilegw / loggw) and answers "4000". The app's pay and top-up screens
 * import this class instead; it takes the order string and answers unpaid ("6001", cancelled)
 * unless a test's own payer answers it.
 */
package billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PayTask {

    /** Every order string handed over, in order. */
    public static final List<String> orders = new CopyOnWriteArrayList<>();
    /** A test's own payer: takes the order string, answers the resultStatus ("9000" paid). */
    public static volatile Function<String, String> payer;

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(String.valueOf(orderInfo));
        Function<String, String> p = payer;
        String status = p == null ? "6001" : p.apply(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // result is always empty, and memo is the cancel text for every status except 9000.
        // Alipay's payV2 fills both from the actual payment.
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}

/*
 * Routes the three buttons: the device-list and drawing screens need a logged-in user, otherwise
 * the login dialog opens. Scan opens the QR activity for a result, and onActivityResult sends a
 * decoded string to fetchDeviceByCode. That method picks the endpoint by login state and opens the
 * add or info screen depending on the returned device. initData is empty, so nothing loads when
 * the fragment becomes visible.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceQr;
import com.brirono.xbs.ui.activity.device.DeviceAddActivity;
import com.brirono.xbs.ui.activity.device.DeviceInfoActivity;
import com.brirono.xbs.ui.activity.device.DeviceListActivity;
import com.brirono.xbs.ui.activity.device.DevicePaperClassActivity;
import com.brirono.xbs.ui.activity.device.DeviceQRActivity;
import com.yanzhenjie.nohttp.RequestMethod;

public class DeviceFragment extends AppLoadFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initView() {
        findView(R.id.btn_device).setOnClickListener(this);
        findView(R.id.btn_drawing).setOnClickListener(this);
        findView(R.id.btn_scan).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_device:
                // The static login flag is read at click time, so logging in later takes effect
                // without recreating the fragment.
                if (HttpsContext.isLogin) {
                    startActivity(new Intent(getActivity(), DeviceListActivity.class));
                } else {
                    requireLogin();
                }
                break;
            case R.id.btn_drawing:
                if (HttpsContext.isLogin) {
                    startActivity(new Intent(getActivity(), DevicePaperClassActivity.class));
                } else {
                    requireLogin();
                }
                break;
            case R.id.btn_scan:
                Intent intent = new Intent(getActivity(), DeviceQRActivity.class);
                intent.putExtra("QR", 10);
                // The request code 10 must match the check in onActivityResult; the same value is
                // also passed as the "QR" extra.
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan with no data intent is ignored, and resultCode is not consulted.
        if (data == null)
            return;
        if (requestCode == 10) {
            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;
            // Bundle.getInt returns 0 for a missing key, so a result without "result_type" matches
            // neither branch and is ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                fetchDeviceByCode(result);
            } else if (bundle.getInt("result_type") == 2) {
                showToast("二维码解析失败!");
            }
        }
    }

    private void fetchDeviceByCode(String code) {
        // Logged-in users query their own equipment path and others the public one; the scanned
        // code is then added as a path segment.
        String url = HttpsContext.isLogin ? "/a/u/equipment/getMyEquipmentByCode/" : "/a/qr/getMyEquipmentByCode/";
        BeanRequest request = new BeanRequest<>(url, RequestMethod.GET, DeviceQr.class);
        request.path(code);
        sendRequest(request, new HttpListener<BaseResp<DeviceQr>>() {
            @Override
            public void onSucceed(BaseResp<DeviceQr> baseResp) {
                DeviceQr deviceQr = baseResp.getData();
                // A successful response with no data opens nothing.
                if (deviceQr == null) return;
                Bundle bundle = new Bundle();
                Intent intent;
                // The two screens read different extra keys, "ADD" or "INFO", so the key must
                // match the activity chosen here.
                if (deviceQr.isAddAble()) {
                    intent = new Intent(getActivity(), DeviceAddActivity.class);
                    bundle.putSerializable("ADD", deviceQr);
                } else {
                    intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    bundle.putSerializable("INFO", deviceQr);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}

/*
 * Shows three groups of result photos for one service record, each in its own three-column grid:
 * the service bill, the standing person, and the fault card with its box. All three come from a
 * single request keyed by the service id in the launching intent. initViews sets the styled
 * section titles and layout managers and creates empty url lists. loadData then fetches the
 * attachments, and showAttachments turns each group into file-content strings for an ImageAdapter.
 * The back button reopens ProtextionServicePhotoActivity with the same id, and the finish button
 * just closes this screen.
 */
package com.brirono.xbs.ui.activity.screen.protection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.bean.repair.RepairExecutedAttachments;
import com.brirono.xbs.ui.adapter.ImageAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ProtextionServicePhotoActivityNext extends AppBaseActivity implements View.OnClickListener {
    private RecyclerView serviceBillView;
    private RecyclerView standInfoView;
    private RecyclerView faultBoxView;
    /**
     * Each url list is created once in initViews and only appended to, and it is the same list
     * object the matching adapter displays.
     */
    private ArrayList<String> serviceBillUrls;
    private ArrayList<String> standInfoUrls;
    private ArrayList<String> faultBoxUrls;
    private String serviceId;
    /**
     * Replaced in showAttachments by the lists from the server. Any of these may be null, in which
     * case its grid gets no adapter.
     */
    private List<RepairExecutedAttachment> serviceBills;
    private List<RepairExecutedAttachment> standInfos;
    private List<RepairExecutedAttachment> faultBoxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_photo_next);
        initViews();
        // initViews has to come first: it creates the url lists and layout managers that the
        // response handler uses.
        loadData();
    }

    private void initViews() {

        // 标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_center);
        titleView.setText("结果照片");

        TextView finishView = findViewById(R.id.tv_right);
        finishView.setText("完成");
        finishView.setOnClickListener(this);

        TextView serviceBillText = findViewById(R.id.tv_screen1);
        TextView standInfoText = findViewById(R.id.tv_screen2);
        TextView faultBoxText = findViewById(R.id.tv_screen3);

        serviceBillText.setText(buildTitleSpan("服务单照片"));
        standInfoText.setText(buildTitleSpan("站人照片"));
        faultBoxText.setText(buildTitleSpan("故障标识卡及箱体照片"));

        serviceBillView = findViewById(R.id.rv_screen1);
        standInfoView = findViewById(R.id.rv_screen2);
        faultBoxView = findViewById(R.id.rv_screen3);

        // Each RecyclerView needs its own layout manager instance. All three use three vertical
        // columns and are set before any data arrives, so a grid with no adapter simply stays
        // empty.
        ImageGridLayoutManager billManager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        ImageGridLayoutManager standInfoManager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        ImageGridLayoutManager faultBoxManager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

        serviceBillView.setLayoutManager(billManager);
        standInfoView.setLayoutManager(standInfoManager);
        faultBoxView.setLayoutManager(faultBoxManager);

        serviceBillUrls = new ArrayList<>();
        standInfoUrls = new ArrayList<>();
        faultBoxUrls = new ArrayList<>();

        serviceBills = new ArrayList<>();
        standInfos = new ArrayList<>();
        faultBoxes = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // Going back starts a new copy of the first photo screen with the same service id
                // and closes this one. The first screen had already finished when it opened this
                // one, so there is nothing to return to.
                Intent before = new Intent(this, ProtextionServicePhotoActivity.class);
                before.putExtra("SERVICE_ID", serviceId);
                startActivity(before);
                finish();
                break;
            case R.id.tv_right:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // This is a different endpoint from the one the first screen uses. A null id is
        // concatenated as the text null.
        String url = "/a/u/repair/bigViewOp/image/getBigViewOpBillInfo/" + serviceId;
        BeanRequest<RepairExecutedAttachments> beanRequest = new BeanRequest<>(url, RequestMethod.GET, RepairExecutedAttachments.class);

        sendRequest(beanRequest, new HttpListener<BaseResp<RepairExecutedAttachments>>() {
            @Override
            public void onSucceed(BaseResp<RepairExecutedAttachments> resp) {
                RepairExecutedAttachments attachments = resp.getData();
                // A response without data leaves all three grids empty.
                if (attachments != null) {
                    showAttachments(attachments);
                }
            }
        });
    }

    /**
     * 构建界面内容
     *
     * @param attachments 结果照片附件
     */
    private void showAttachments(RepairExecutedAttachments attachments) {
        serviceBills = attachments.getServiceBills();
        standInfos = attachments.getStandInfos();
        faultBoxes = attachments.getFaultBoxs();

        // A null group is skipped entirely. An empty list still gets an adapter, over an empty url
        // list.
        if (serviceBills != null) {
            for (RepairExecutedAttachment attachment : serviceBills) {
                // Only the file content string is used, and attachments keep their server order.
                String imgUrl = attachment.getFileContent();
                serviceBillUrls.add(imgUrl);
            }
            ImageAdapter adapter = new ImageAdapter(this, serviceBillUrls);
            serviceBillView.setAdapter(adapter);
        }

        if (standInfos != null) {
            for (RepairExecutedAttachment attachment : standInfos) {
                String imgUrl = attachment.getFileContent();
                standInfoUrls.add(imgUrl);
            }
            ImageAdapter adapter = new ImageAdapter(this, standInfoUrls);
            standInfoView.setAdapter(adapter);
        }

        if (faultBoxes != null) {
            for (RepairExecutedAttachment attachment : faultBoxes) {
                String imgUrl = attachment.getFileContent();
                faultBoxUrls.add(imgUrl);
            }
            ImageAdapter adapter = new ImageAdapter(this, faultBoxUrls);
            faultBoxView.setAdapter(adapter);
        }

    }

    /**
     * Returns the title followed by a fixed note, with the title in dark 16dp and the note in gray
     * 12dp. The offsets 5 and 6 below are tied to the note's six characters, so changing the note
     * text means changing them too.
     */
    private SpannableStringBuilder buildTitleSpan(String title) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        String note = "(至多9张)";
        builder.append(note);

        int colorDark = Color.parseColor("#333333");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorDark);
        // Example: for a four-character title the builder holds 10 characters, so the dark and
        // 16dp spans cover indices 0 to 5 and the gray and 12dp spans cover 4 to 10.
        builder.setSpan(colorSpan, 0, builder.length() - 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true flag makes 16 a dp value rather than pixels.
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(16, true);
        builder.setSpan(spanSize, 0, builder.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int colorGray = Color.parseColor("#999999");
        ForegroundColorSpan noteSpan = new ForegroundColorSpan(colorGray);
        // Starts six characters from the end, which is where the note begins.
        builder.setSpan(noteSpan, builder.length() - 6, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan noteSize = new AbsoluteSizeSpan(12, true);
        builder.setSpan(noteSize, builder.length() - 6, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }
}

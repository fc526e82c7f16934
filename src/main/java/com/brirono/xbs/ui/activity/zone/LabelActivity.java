/*
 * Lets the user build a list of up to three tag strings, shown as removable chips in a FlowView,
 * and returns it to the caller. Each edit of the input queries the server for matching labels. A
 * non-null result fills the RecyclerView; a null result shows an empty hint and a save button that
 * adds the typed text. tv_over sends the list back with result code 100.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityLabel;
import com.brirono.xbs.ui.adapter.LabelAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.WordActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签
 */

public class LabelActivity extends AppBaseActivity implements View.OnClickListener{
    private EditText labelInput;                            //搜索框
    private FlowView labelFlow;                             //标签布局
    /**
     * Starts as an empty list. showLabels replaces it with the LABEL extra when that extra is
     * non-empty, and the chips' delete handlers remove entries from it by index.
     */
    private ArrayList<String> labels;
    private LabelAdapter labelAdapter;
    private RecyclerView labelList;
    private TextView saveButton, emptyHint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        initViews();
        bindInputWatcher();                                 //绑定输入框监听器
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        labels = new ArrayList<>();
        // May be null; showLabels then returns early and labels stays the empty list.
        ArrayList<String> label = getIntent().getStringArrayListExtra("LABEL");
        emptyHint = findViewById(R.id.tv_label);
        labelFlow = (FlowView) findViewById(R.id.fv_label);
        labelList = (RecyclerView) findViewById(R.id.rv_labels);
        ArrayList<CommunityLabel> communityLabels = new ArrayList<>();
        labelList.setLayoutManager(new LinearLayoutManager(this));
        saveButton = (TextView) findViewById(R.id.tv_save);
        // The adapter starts empty and receives the search results through setLabels.
        labelAdapter = new LabelAdapter(this, communityLabels,saveButton,labelList);
        labelList.setAdapter(labelAdapter);
        labelInput = (EditText) findViewById(R.id.edit_label);
        findViewById(R.id.icon_label_back).setOnClickListener(this);
        findViewById(R.id.tv_over).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        showLabels(label);
    }

    /**
     * 绑定输入框监听器
     */
    private void bindInputWatcher() {
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Clearing the input sends no request, so the last results stay on screen.
                if (TextUtils.isEmpty(s)) return;
                searchLabels(s);//搜索标签
            }
        });
    }

    /**
     * 搜索标签
     */
    private void searchLabels(String s) {
        CommunityLabel communityLabel = new CommunityLabel();
        communityLabel.setLabelText(s);//内容
        String url = "/a/communityNoLogin/getListCommunityLabel";
        BeanListRequest<CommunityLabel> request = new BeanListRequest<>(url, RequestMethod.POST, CommunityLabel.class);
        request.setRequestBody(communityLabel);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityLabel>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityLabel>> baseResp) {
                onLabelsResult(baseResp);
            }

            public void onLabelsResult(BaseResp<List<CommunityLabel>> listBaseResp) {
                List<CommunityLabel> data = listBaseResp.getData();
                // Only null data counts as no match; an empty list still shows the list and hides
                // the save button.
                if (data != null) {     //存在
                    emptyHint.setVisibility(View.GONE);
                    labelList.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);
                    labelAdapter.setLabels(data);
                } else {                //不存在
                    emptyHint.setVisibility(View.VISIBLE);
                    labelList.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.icon_label_back:
                finish();
                break;
            case R.id.tv_save://点击并添加增加到集合添加到集合
                addLabelFromInput();
                break;
            case R.id.tv_over:
                // Returning needs at least one tag. The list goes back in the LABEL extra with
                // result code 100.
                if (labels == null || labels.size() == 0) {
                    showToast("标签不能为空");
                    return;
                }
                Intent intent = new Intent(this, WordActivity.class);
                intent.putStringArrayListExtra("LABEL", labels);
                setResult(100, intent);
                finish();
                break;
        }
    }
    /**
     * 点击向集合中添加标签
     */
    public void addLabel(String labelText) {
        if (!TextUtils.isEmpty(labelText)) {
            // Accepts when the size is 0 to 2 and shows the limit toast at 3. Duplicates are not
            // checked, so the same text can be added twice.
            if (labels.size() < 3) {
                labels.add(labelText);
                showLabels(labels);
                labelInput.setText("");
            } else {
                showToast("最多选择3个标签");
            }
        }

    }

    /**
     * 向集合中添加標簽
     */
    private void addLabelFromInput(){
        String label = labelInput.getText().toString();
        // Only an exactly empty string is rejected, so text of only spaces becomes a tag.
        if(label.equals("")){
            return ;
        }else{
            if (labels.size() < 3) {
                labels.add(label);
                // Each addition rebuilds every chip through showLabels and then clears the input.
                showLabels(labels);
                labelInput.setText("");
            } else {
                showToast("最多选择3个标签");
            }
        }
    }
    /**
     * 显示全部 Label
     */
    public void showLabels(ArrayList<String> labels) {
        // A null or empty list returns before the flow is cleared, so the existing chips stay.
        if (labels == null || labels.size() == 0) {
            return;
        }
        // When called from the add methods, the argument is already this.labels; from initViews it
        // adopts the caller's list.
        this.labels = labels;           //标签记录
        labelFlow.removeAllViews();    //移除所有子View
        final TextView[] labelTextViews = new TextView[this.labels.size()];    //记录TextView控件
        final ImageView[] deleteViews = new ImageView[this.labels.size()];          //记录删除控件
        for (int i = 0; i < this.labels.size(); i++) {
            // attachToRoot is false so the chip gets layout params from labelFlow; addView below
            // attaches it.
            View labelView = LayoutInflater.from(this).inflate(
                    R.layout.item_labview1, labelFlow, false);
            TextView textViewLabel = (TextView) labelView.findViewById(R.id.tv_label);
            ImageView deleteView = (ImageView) labelView
                    .findViewById(R.id.iv_delete);
            //设置标签内容
            textViewLabel.setText(this.labels.get(i));
            labelTextViews[i] = textViewLabel;
            deleteViews[i] = deleteView;
            labelFlow.addView(labelView);   //添加标签
            //删除标签的监听
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 按当前位置删除，之前的删除会使原下标失效
                    int k = labelFlow.indexOfChild(labelView);
                    // Removing the view and the list entry at the same k keeps chips and labels
                    // aligned. k is -1 when this chip is already gone, and then nothing is
                    // removed.
                    if (k >= 0) {
                        labelFlow.removeViewAt(k);
                        LabelActivity.this.labels.remove(k);
                    }
                }
            });
        }
    }
}

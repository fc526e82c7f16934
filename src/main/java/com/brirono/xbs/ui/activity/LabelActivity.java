/*
 * Lets the user pick up to three text labels and returns them to the calling screen as a result.
 * Starting labels come from the intent's "LABEL" list and are drawn as chips in a flow view, each
 * with its own delete icon. Typing in the input box posts the text to a label search endpoint and
 * fills a result list; when nothing comes back, it shows an empty hint and a save button instead.
 * The save button and addLabel both append to the labels list, every change is redrawn by
 * showLabels, and the finish button returns the list with result code 100.
 */
package com.brirono.xbs.ui.activity;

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

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommunityLabel;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.CommunityLabelResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.LabelAdapter;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class LabelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current selection; it starts empty and is replaced by any non-empty list that showLabels
     * receives, so later adds and removes act on that list itself.
     */
    private ArrayList<String> labels;
    private EditText labelInput;
    private FlowView labelFlow;
    private RecyclerView resultList;
    private TextView saveView;
    private LabelAdapter resultAdapter;
    private TextView emptyLabelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        initViews();
        setupTextWatcher();
    }

    private void initViews() {
        labels = new ArrayList<>();
        // This local hides the field. A null or empty extra leaves the field as the empty list
        // above, because showLabels ignores such input.
        ArrayList<String> labels = getIntent().getStringArrayListExtra("LABEL");
        emptyLabelView = (TextView) findView(R.id.tv_label);
        labelFlow = (FlowView) findView(R.id.fv_label);
        resultList = (RecyclerView) findView(R.id.rv_labels);
        ArrayList<CommunityLabel> results = new ArrayList<>();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        saveView = (TextView) findView(R.id.tv_save);
        // The adapter starts with an empty list and is refilled through setData after each search;
        // it also receives the save view and the result list.
        resultAdapter = new LabelAdapter(this, results, saveView, resultList);
        resultList.setAdapter(resultAdapter);

        labelInput = (EditText) findView(R.id.edit_label);
        findView(R.id.icon_label_back).setOnClickListener(this);
        findView(R.id.tv_over).setOnClickListener(this);
        saveView.setOnClickListener(this);


        // Must run after labelFlow is found, since showLabels draws into it.
        showLabels(labels);
    }

    private void setupTextWatcher() {
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Text for which shouldSkipSearch returns true sends no request. Any other text is
                // searched on every edit, so each keystroke can post a request.
                if (shouldSkipSearch(input)) {
                    return;
                }
                searchLabels(input);
            }
        });
    }

    private void searchLabels(String input) {
        CommunityLabel param = new CommunityLabel();
        param.setLabelText(input);
        String json = JsonUtils.toJson(param);
        apiClient.post(LabelActivity.this, "a/communityNoLogin/getListCommunityLabel", json, new HttpCallback() {
            @Override
            public void onSuccess(String message, Call call, Response response) {
                CommunityLabelResp resp = JsonUtils.fromJson(message, CommunityLabelResp.class);
                // With no parsed body or no data list, the empty hint and the save button appear,
                // so the typed text can still be kept as a new label through tv_save.
                if (resp == null || resp.getData() == null) {
                    emptyLabelView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    saveView.setVisibility(View.VISIBLE);
                } else {
                    emptyLabelView.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    saveView.setVisibility(View.GONE);
                    resultAdapter.setData(resp.getData());
                }

            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // Only a failure that still carries an HTTP response shows a message, taken from
                // the return text in its body. A null response shows nothing, and a body that
                // can't be read or parsed is only printed.
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_label_back:
                finish();
                break;
            case R.id.tv_over:
                // At least one label is required before leaving this way.
                if (labels == null || labels.size() == 0) {
                    showToast("标签不能为空");
                    return;
                }
                // The intent only carries the result back through setResult and is not started.
                // The caller gets result code 100 and the list under "LABEL".
                Intent wordIntent = new Intent(LabelActivity.this, WordActivity.class);
                wordIntent.putStringArrayListExtra("LABEL", labels);
                setResult(100, wordIntent);
                LabelActivity.this.finish();
                break;
            case R.id.tv_save:
                addLabelFromInput();
                break;
        }
    }

    /**
     * Same rules as addLabelFromInput, except that TextUtils.isEmpty also turns away null. Below
     * three labels it appends, redraws and clears the input. At three it only shows a toast, so a
     * fourth label is never added.
     */
    public void addLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if (labels.size() < 3) {
            labels.add(label);
            showLabels(labels);
            labelInput.setText("");
        } else {
            showToast("最多选择3个标签");
        }
    }

    /**
     * Adds the raw input text, spaces included; only an exact empty string is skipped.
     */
    private void addLabelFromInput() {
        String label = labelInput.getText().toString();
        if (label.equals("")) {
            return;
        }
        if (labels.size() < 3) {
            labels.add(label);
            showLabels(labels);
            labelInput.setText("");
        } else {
            showToast("最多选择3个标签");
        }
    }

    /**
     * Null or empty input returns before anything is assigned or redrawn, so the field and the
     * flow view keep what they had.
     */
    public void showLabels(final ArrayList<String> inputLabels) {
        if (inputLabels == null || inputLabels.size() == 0) {
            return;
        }
        labels = inputLabels;
        labelFlow.removeAllViews();
        // Arrays indexed like labels. Each delete listener captures them to find its own position.
        final TextView[] labView = new TextView[labels.size()];
        final ImageView[] labDeleteIcon = new ImageView[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_labview1, labelFlow, false);
            final TextView labelViewText = (TextView) view.findViewById(R.id.tv_label);
            final ImageView labelDeleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
            labelViewText.setText(labels.get(i));
            labView[i] = labelViewText;
            labDeleteIcon[i] = labelDeleteIcon;
            labelFlow.addView(view);
            //移除标签
            labelDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < labDeleteIcon.length; i++) {
                        if (labelDeleteIcon.equals(labDeleteIcon[i])) {
                            // The view is removed here because deleting the last label leaves an
                            // empty list, and showLabels then returns without clearing the flow
                            // view.
                            labelFlow.removeViewAt(i);
                            labels.remove(i);
                            // Rebuild so the remaining delete icons map to current positions
                            showLabels(labels);
                            break;
                        }
                    }
                }
            });
        }
    }
}

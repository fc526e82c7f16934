/*
 * Single text-entry screen used, according to the "EDIT" extra, to write a rejection reason (0),
 * edit the nickname (1) or edit the signature (2). The last two are prefilled from the "NICK_NAME"
 * or "SIGN" extras. Submit returns the text under "REJECT_ISSUE" with RESULT_OK; quit finishes
 * with no result data.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.xbs.R;

public class WorkRejectActivity extends AppBaseActivity implements View.OnClickListener
{
    private TextView titleView;
    private EditText inputEdit;
    private String nickName,signature;
    /**
     * The value returned on submit: updated, trimmed, on every edit, and set untrimmed by
     * fillInput in the prefilled modes. If nothing is typed in mode 0 it stays null and the extra
     * is null.
     */
    private String currentText;
    private int editType;//修改类型
    //0：拒绝单原因；1：修改用户昵称；2：修改用户签名；

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_reject);
        nickName=getIntent().getStringExtra("NICK_NAME");
        signature=getIntent().getStringExtra("SIGN");
        editType=getIntent().getIntExtra("EDIT",0);

        titleView=(TextView) findViewById(R.id.rl_titles);
        inputEdit=(EditText) findViewById(R.id.edit_reject);
        // Runs before the TextWatcher is added, so the prefilled text never passes through
        // afterTextChanged; that is why fillInput sets currentText itself.
        fillInput();
        // Puts the cursor after any prefilled text.
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                currentText=s.toString().trim();
            }
        });

        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit:
                finish();
                break;
            case R.id.tv_submit:
                Intent intent = new Intent();
                intent.putExtra("REJECT_ISSUE", currentText);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void fillInput()
    {
        // Mode 0 leaves the field empty and multi-line; any other value also leaves it untouched.
        switch (editType)
        {
            case 0:{
                break;
            }
            case 1:{
                currentText=nickName;
                inputEdit.setSingleLine(true);
                inputEdit.setEllipsize(TextUtils.TruncateAt.END);
                inputEdit.setText(currentText);
                titleView.setText("用户昵称");
                break;
            }
            case 2:{
                currentText=signature;
                inputEdit.setSingleLine(true);
                inputEdit.setEllipsize(TextUtils.TruncateAt.END);
                inputEdit.setText(signature);
                titleView.setText("用户签名");
                break;
            }
        }
    }
}

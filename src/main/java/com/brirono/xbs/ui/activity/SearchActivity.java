/*
 * Collects a search keyword and returns it to the caller under the "SEARCH_WORD" extra with result
 * code 33. Its back button returns an empty keyword so the caller can clear its search.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.xbs.R;

public class SearchActivity extends AppBaseActivity implements View.OnClickListener
{
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        searchInput=(EditText)findViewById(R.id.et_search);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_left://返回
            {
                Intent intent=new Intent();//将搜索关键字置空
                // The empty string, unlike a missing extra, still reaches the caller's result
                // handling and resets its search.
                intent.putExtra("SEARCH_WORD","");
                setResult(33,intent);
                finish();
                break;
            }case R.id.tv_search://搜索
            {
                String key=searchInput.getText().toString();
                // An empty entry shows a toast and keeps the screen open instead of returning.
                if(TextUtils.isEmpty(key))
                {
                    showToast("请输入搜索关键字");
                    return;
                }
                Intent intent=new Intent();
                intent.putExtra("SEARCH_WORD",key);
                setResult(33,intent);
                finish();
                break;
            }
        }
    }
}

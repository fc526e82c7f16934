/*
 * Two-pane browser for library categories fetched from the server. On start, loadMenu asks
 * getClassify for the categories under parent id "0" and puts them in the left menu list. It then
 * asks getClassify2 for the children of the first entry and shows them in the right list. Tapping
 * a menu entry marks it selected and requests that entry's children the same way. A response with
 * no data leaves the lists as they were, and a failure shows the server's return message when a
 * response body is present.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityLibraryClassify;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.CommunityLibraryClassifyResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.LibraryClassifyAdapter;
import com.brirono.xbs.ui.adapter.ClassifyMenuAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LibraryTypeActivity extends BaseActivity implements View.OnClickListener {
    private ListView menuList;
    private ListView homeList;
    /**
     * Replaced by the server list in showMenu. Clicked positions index into it, so it must stay
     * the same list the menu adapter shows.
     */
    private List<CommunityLibraryClassify> menuItems;
    private List<CommunityLibraryClassify> homeItems;
    private ClassifyMenuAdapter menuAdapter;
    private LibraryClassifyAdapter homeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_type);
        initViews();
        loadMenu();
    }

    private void initViews() {
        menuItems = new ArrayList<>();
        homeItems = new ArrayList<>();
        menuList = (ListView) findView(R.id.lv_menu);
        homeList = (ListView) findView(R.id.lv_home);

        // Both adapters start empty. The menu gets its data through setClassifies and the right
        // pane through setData.
        menuAdapter = new ClassifyMenuAdapter(menuItems, this);
        homeAdapter = new LibraryClassifyAdapter(homeItems, this);
        homeList.setAdapter(homeAdapter);
        menuList.setAdapter(menuAdapter);

        findView(R.id.icon_type_back).setOnClickListener(this);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is set before the request and the menu is redrawn right after, so
                // the highlight moves even if the children never arrive.
                menuAdapter.setSelectedIndex(position);
                loadMenuChildren(position);
                menuAdapter.notifyDataSetInvalidated();
            }
        });
    }

    private void loadMenuChildren(int position) {
        // Id and name of the tapped entry. Children are requested by sending a classify whose
        // parent carries only that id, and the name goes to setData along with the children.
        final String typeId = menuItems.get(position).getId();
        final String name = menuItems.get(position).getName();
        CommunityLibraryClassify param = new CommunityLibraryClassify();
        CommunityLibraryClassify p1 = new CommunityLibraryClassify();
        p1.setId(typeId);
        param.setParent(p1);
        String json = JsonUtils.toJson(param);
        apiClient.post(this, "a/u/communityLogin/getClassify2", json, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                CommunityLibraryClassifyResp resp = JsonUtils.fromJson(data, CommunityLibraryClassifyResp.class);
                showClassifyList(resp, name);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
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

    /**
     * An empty or missing data list leaves the right pane showing the previous children.
     */
    private void showClassifyList(CommunityLibraryClassifyResp resp, String name) {
        List<CommunityLibraryClassify> data = resp.getData();
        if(data == null || data.size() == 0){
        }else{
            homeAdapter.setData(data, name);
        }

    }

    /**
     * Same request as loadMenuChildren, but for the first entry of data, so the right pane has
     * content before any tap. The caller must pass a non-empty list.
     */
    private void loadChildren(List<CommunityLibraryClassify> data) {
        final String typeId = data.get(0).getId();
        final String name = data.get(0).getName();
        CommunityLibraryClassify param = new CommunityLibraryClassify();
        CommunityLibraryClassify p1 = new CommunityLibraryClassify();
        p1.setId(typeId);
        param.setParent(p1);
        String json = JsonUtils.toJson(param);
        apiClient.post(this, "a/u/communityLogin/getClassify2", json, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                CommunityLibraryClassifyResp resp = JsonUtils.fromJson(data, CommunityLibraryClassifyResp.class);
                showChildClassify(resp, name);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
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

    /**
     * Handles the response the same way as showClassifyList: empty data changes nothing, and
     * otherwise the right pane shows the children under the given name.
     */
    private void showChildClassify(CommunityLibraryClassifyResp resp, String name) {
        List<CommunityLibraryClassify> data = resp.getData();
        if(data == null || data.size() == 0){
        }else{
            homeAdapter.setData(data, name);
        }
    }

    private void loadMenu() {
        CommunityLibraryClassify p0 = new CommunityLibraryClassify();
        // Parent id "0" asks for the top-level categories.
        p0.setId("0");
        CommunityLibraryClassify param = new CommunityLibraryClassify();
        param.setParent(p0);
        String json = JsonUtils.toJson(param);
        apiClient.post(this, "a/u/communityLogin/getClassify", json, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                CommunityLibraryClassifyResp resp = JsonUtils.fromJson(data, CommunityLibraryClassifyResp.class);
                showMenu(resp);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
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

    private void showMenu(CommunityLibraryClassifyResp resp) {
        List<CommunityLibraryClassify> data = resp.getData();
        if (data == null || data.size() == 0) {
        } else {
            // Assigned before loadChildren and setClassifies so that both use the new list. For
            // example, with three returned entries, a tap at position 2 reads the third.
            menuItems = data;
            loadChildren(menuItems);
            menuAdapter.setClassifies(menuItems);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_type_back:
                finish();
                break;
        }
    }
}

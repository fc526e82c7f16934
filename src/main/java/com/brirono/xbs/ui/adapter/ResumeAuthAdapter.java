/*
 * Lists résumé authentication records, each showing the organisation's name and logo, an approval
 * status label and an action word. Each holder keeps the record it last bound and that record's
 * approval code. One onClick handles both the row tap and the action-text tap. The row opens
 * ResumeAuthInfoActivity with an IS_EDIT flag taken from the code. The action text opens the same
 * screen for codes '3' and '1', and for any other code passes the whole record to
 * ResumeAuthInfoUpActivity. Rows change only through setAuthList, which also refreshes the list.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitAuthentication;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.SysOrgExtendInfo;
import com.brirono.xbs.ui.activity.resume.MyResumeAuthActivity;
import com.brirono.xbs.ui.activity.resume.ResumeAuthInfoActivity;
import com.brirono.xbs.ui.activity.resume.ResumeAuthInfoUpActivity;

import java.util.List;

public class ResumeAuthAdapter extends RecyclerView.Adapter<ResumeAuthAdapter.AuthViewHolder> {

    private MyResumeAuthActivity activity;
    /**
     * Null until setAuthList is called, which gives zero rows.
     */
    private List<RecruitAuthentication> authList;

    public ResumeAuthAdapter(MyResumeAuthActivity activity) {
        this.activity = activity;
    }

    public void setAuthList(List<RecruitAuthentication> authList) {
        this.authList = authList;
        notifyDataSetChanged();
    }


    @Override
    public AuthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAuthViewHolder(parent,viewType);
    }

    public AuthViewHolder createAuthViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auth_list, parent, false);
        return new AuthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AuthViewHolder holder, int position) {
        bindAuthViewHolder(holder,position);
    }

    public void bindAuthViewHolder(AuthViewHolder holder, int position) {
        holder.bind(authList.get(position));
    }

    @Override
    public int getItemCount() {
        return authList == null ? 0 : authList.size();
    }

    class AuthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CircleImageView logoView;
        private TextView orgNameText;
        private TextView statusText;
        private TextView dealText;
        private RelativeLayout itemLayout;

        /**
         * Record from the last bind; onClick reads it, so a tap acts on the row currently shown.
         */
        private RecruitAuthentication authItem;

        /**
         * Approval code copied from authItem at bind time and compared as the strings '1', '2' and
         * '3'.
         */
        private String isApproval;
        public AuthViewHolder(View itemView) {
            super(itemView);
            logoView = (CircleImageView) itemView.findViewById(R.id.icon_auth);
            orgNameText = (TextView) itemView.findViewById(R.id.tv_org_name);
            statusText = (TextView) itemView.findViewById(R.id.tv_auth_status);
            dealText = (TextView) itemView.findViewById(R.id.tv_status_deal);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_auth);

            // Both views share this holder as their listener, and onClick tells them apart by view
            // id.
            itemLayout.setOnClickListener(this);
            dealText.setOnClickListener(this);
        }

        public void bind(RecruitAuthentication item) {

            this.authItem = item;

            // 企业名称
            SysOrg org = item.getOrg();
            // When org is null, neither the name text nor the logo is set by this bind.
            if (org != null) {
                // Uses the full organisation name, falling back to the short name when the full
                // name is null or empty.
                if (!TextUtils.isEmpty(org.getOrgName())) {
                    orgNameText.setText(org.getOrgName());
                }else {
                    orgNameText.setText(org.getShortName());
                }
                SysOrgExtendInfo sysOrgExtendInfo = org.getSysOrgExtendInfo();
                // The logo loads centre-cropped with no animation; the avatar placeholder shows
                // while it loads.
                if (sysOrgExtendInfo != null) {
                    // 头像
                    Glide.with(activity)
                            .load(sysOrgExtendInfo.getLogoUrl())
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(R.drawable.ic_user_avatar)
                            .into(logoView);
                }
            }

            // 状态
            isApproval = item.getIsApproval();
            // '3' shows the pending label with a view action, '2' the not-passed label with an
            // edit action, and any other value, null included, the passed label with a view
            // action.
            if ("3".equals(isApproval)) {
                statusText.setText("未审核");
                dealText.setText("查看");
            }else if("2".equals(isApproval)){
                // 未通过
                dealText.setText("编辑");
                statusText.setText("未通过");
            }else {
                // 已通过
                dealText.setText("查看");
                statusText.setText("已通过");
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_auth:
                    Intent intent = new Intent(activity,ResumeAuthInfoActivity.class);
                    intent.putExtra("RESUME_AUTH_ID",authItem.getId());

                    // '3' and '1' send IS_EDIT '1'; every other code, such as '2' or null, sends
                    // '2'.
                    if ("3".equals(isApproval)||"1".equals(isApproval)) {
                        intent.putExtra("IS_EDIT","1");
                    }else {
                        intent.putExtra("IS_EDIT","2");
                    }

                    activity.startActivity(intent);
                    break;
                case R.id.tv_status_deal:
                    // Same split as the row tap. For '3' or '1' the action text opens the detail
                    // screen with IS_EDIT '1'. Otherwise the whole record goes to the editing
                    // screen under RECRUIT_AUTH, so the record type must be storable as an Intent
                    // extra.
                    if ("3".equals(isApproval)||"1".equals(isApproval)) {
                        // 查看
                        Intent intent2 = new Intent(activity,ResumeAuthInfoActivity.class);
                        intent2.putExtra("RESUME_AUTH_ID",authItem.getId());
                        intent2.putExtra("IS_EDIT","1");
                        activity.startActivity(intent2);
                    } else {
                        // 编辑
                        Intent intent3 = new Intent(activity,ResumeAuthInfoUpActivity.class);
                        intent3.putExtra("RECRUIT_AUTH",authItem);
                        activity.startActivity(intent3);
                    }
                    break;
            }
        }
    }
}

/*
 * Shows bank statement entries, each with its change issue, creation date and fee label, and opens
 * PayStatementDetailActivity for the tapped entry. The PayStatementActivity owner supplies the
 * list plus stateType and walletType. Those two values are fixed at construction and sent
 * unchanged to every detail screen under STATE_TYPE and WALLET_TYPE, next to the entry's id under
 * PAY_ID. setStatements swaps in a new list and redraws every row, and a null list shows no rows.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.pay.BankStatement;
import com.brirono.xbs.ui.activity.user.PayStatementActivity;
import com.brirono.xbs.ui.activity.user.PayStatementDetailActivity;

import java.util.List;

/**
 * 银行交易流水记录
 */

public class PayStatementAdapter extends RecyclerView.Adapter<PayStatementAdapter.PayStatementViewHolder> {

    private List<BankStatement> statements;

    private PayStatementActivity activity;

    private int stateType;

    private boolean walletType;

    public PayStatementAdapter(List<BankStatement> statements, PayStatementActivity activity,
                               int stateType, boolean walletType) {
        this.statements = statements;
        this.activity = activity;
        this.stateType = stateType;
        this.walletType = walletType;
    }

    /**
     * Only the reference is replaced; notifyDataSetChanged then rebinds every visible row against
     * the new list, so no per-item change tracking is needed.
     */
    public void setStatements(List<BankStatement> statements) {
        this.statements = statements;
        notifyDataSetChanged();
    }

    @Override
    public PayStatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_pay_list,
                        parent,
                        false);
        return new PayStatementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayStatementViewHolder holder, final int position) {
        // A null entry makes bind return early, so a recycled row keeps whatever text it showed
        // for its previous entry.
        holder.bind(statements.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up again at tap time by the position captured when the row
                // was bound. A null entry at that index makes the tap do nothing.
                BankStatement statement = statements.get(position);
                if (statement == null) return;
                String id = statement.getId();
                Intent intent = new Intent(activity, PayStatementDetailActivity.class);
                intent.putExtra("PAY_ID", id);
                intent.putExtra("STATE_TYPE", stateType);
                intent.putExtra("WALLET_TYPE", walletType);
                // Started with startActivity, so no result comes back to this screen.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until a list is set.
        return statements == null ? 0 : statements.size();
    }

    public class PayStatementViewHolder extends RecyclerView.ViewHolder {

        private final TextView toolText;
        private final TextView timeText;
        private final TextView moneyText;

        public PayStatementViewHolder(View itemView) {
            super(itemView);
            toolText = (TextView) itemView.findViewById(R.id.tv_deal_tool);
            timeText = (TextView) itemView.findViewById(R.id.tv_deal_time);
            moneyText = (TextView) itemView.findViewById(R.id.tv_deal_money);
        }

        /**
         * Each of the three views takes its getter's value as returned, with no formatting or
         * empty check here.
         */
        public void bind(BankStatement statement) {
            if (statement == null) return;

            toolText.setText(statement.getChangeIssue());
            timeText.setText(statement.getCreateDate());
            moneyText.setText(statement.getFeeLabel());
        }
    }
}

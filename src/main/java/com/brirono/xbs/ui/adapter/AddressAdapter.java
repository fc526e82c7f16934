/*
 * Lists SysUserAddress entries for AddressUserActivity and hands the tapped one back to it. Each
 * bind stores its address in the holder, and the row's click handler reads that stored object into
 * a result Intent under USER_ADDRESS. It then sets result code 2 and finishes the activity. The
 * list is used as passed in, and a null list counts as empty.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    private AddressUserActivity activity;
    private List<SysUserAddress> addresses;

    public AddressAdapter(AddressUserActivity activity, List<SysUserAddress> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(addresses.get(position));
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView checkBox;
        private final TextView nameView;
        private final TextView mobileView;
        private final TextView addressView;
        private final TextView doorView;

        /**
         * Set by bind and read by onItemClick, so a recycled row always returns the address it
         * currently shows.
         */
        private SysUserAddress address;

        public AddressViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckedTextView) itemView.findViewById(R.id.ctv);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            mobileView = (TextView) itemView.findViewById(R.id.tv_mobile);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            doorView = (TextView) itemView.findViewById(R.id.tv_door);

            // Only the R.id.item view inside the row reacts to taps.
            itemView.findViewById(R.id.item).setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            Intent data = new Intent();
            data.putExtra("USER_ADDRESS", address);
            activity.setResult(2, data);
            activity.finish();
        }

        public void bind(SysUserAddress address) {
            this.address = address;

            // A null field skips its setText, so the view keeps whatever text it last had.
            String linkManName = this.address.getLinkMan();
            String linkManTel = this.address.getLinkTel();
            String linkManAddress = this.address.getDetailAddress();
            String houseNumer = this.address.getHouseNumer();
            // This is a Boolean object, so a missing flag is null and is treated below as not
            // default.
            Boolean isDefault = this.address.getDefault();
            // 设置联系人姓名
            if (linkManName != null) {
                this.nameView.setText(linkManName);
            }
            // 设置联系人电话号码
            if (linkManTel != null) {
                this.mobileView.setText(linkManTel);
            }
            // 设置详细地址
            if (linkManAddress != null) {
                this.addressView.setText(linkManAddress);
            }
            // 设置门牌号
            if (houseNumer != null) {
                this.doorView.setText(houseNumer);
            }
            // 设置默认地址
            if (isDefault != null && isDefault) {
                this.checkBox.setChecked(true);
                // For the default entry, the plain address text set above is replaced by the
                // six-character bracketed prefix followed by the address.
                String lm = "[默认地址]" + linkManAddress;
                SpannableStringBuilder builder = new SpannableStringBuilder(lm);
                // The span covers indices 0 to 6, which is exactly the bracketed prefix.
                // EXCLUSIVE_INCLUSIVE also colors text inserted right at the span's end.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#34B6FF")), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                this.addressView.setText(builder);
            } else {
                // Unchecking here resets a recycled holder that last showed a default address.
                this.checkBox.setChecked(false);
            }
        }
    }
}

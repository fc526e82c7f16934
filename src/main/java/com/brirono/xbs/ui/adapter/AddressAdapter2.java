/*
 * Shows the user's saved addresses in a list. Each row has edit and delete buttons and a checkable
 * default-address box, and all server calls and screen launches go through the owning
 * AddressManagerActivity. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder
 * and bindViewHolder, which pass each row's address and index to AddressViewHolder.bind. A tap in
 * a row goes to the holder's onClick. That either starts AddressAddActivity for a result, sends a
 * delete request, or records the row in the shared selectedPosition and sends a set-default
 * request. On a successful delete the list given to the constructor is edited in place, so the
 * caller's list changes too.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.ui.activity.user.AddressAddActivity;
import com.brirono.xbs.ui.activity.user.AddressManagerActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class AddressAdapter2 extends RecyclerView.Adapter {

    private AddressManagerActivity activity;
    private List<SysUserAddress> addressList;
    /**
     * Index of the row the user last checked. It starts at -2, which matches no row because row
     * indexes start at 0, and it returns to -2 when the checked row is deleted.
     */
    private int selectedPosition = -2;
    /**
     * While true, each row's check comes from the address's own default flag. A tap switches to
     * position-based checks, and they stay position-based after a delete.
     */
    private boolean defaultPending = true;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((AddressViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The list is kept by reference and is not copied; getItemCount treats a null list as zero
     * rows.
     */
    public AddressAdapter2(AddressManagerActivity activity, List<SysUserAddress> addressList) {
        this.activity = activity;
        this.addressList = addressList;
    }

    public AddressViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address0, parent, false);
        return new AddressViewHolder(view);
    }

    public void bindViewHolder(AddressViewHolder vh, int position) {
        vh.bind(addressList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return addressList == null ? 0 : addressList.size();
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddress(String addressId) {
        // Only the id is sent in the POST body, wrapped in a new SysUserAddress. onClick has
        // already moved the check mark before this call, so the success callback has nothing to
        // update.
        SysUserAddress address = new SysUserAddress(addressId);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/address/editUserDefaultAddress", RequestMethod.POST, Void.class);
        request.setRequestBody(address);
        activity.sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // 列表已在本地更新，无需处理
            }
        });
    }

    /**
     * 编辑地址
     */
    private void openEditAddress(SysUserAddress address) {
        // The address travels as the ADDRESS extra, and the result comes back to
        // AddressManagerActivity's onActivityResult under request code 101.
        Intent intent = new Intent(activity, AddressAddActivity.class);
        intent.putExtra("ADDRESS", address);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * 删除地址
     */
    private void deleteAddress(String addressId, SysUserAddress address) {
        // The id is part of the URL path of a GET request, and the list changes only inside
        // onSucceed, after the server answers.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/address/removeUserAddress/" + addressId, RequestMethod.GET, Void.class);
        activity.sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // Removing a row shifts positions, so selectedPosition is moved along with the
                // rows to keep pointing at the chosen address.
                int removedIndex = addressList.indexOf(address);
                addressList.remove(address);
                // Example: with rows A, B, C and C checked at index 2, deleting A (index 0) moves
                // selectedPosition to 1, which is still C. Deleting C sets it to -2. Deleting a
                // row after the checked one leaves it unchanged. indexOf must run before remove,
                // because the index is lost once the row is gone.
                if (removedIndex >= 0 && removedIndex < selectedPosition) {
                    selectedPosition--;
                } else if (removedIndex == selectedPosition) {
                    selectedPosition = -2;
                }
                // Every row is rebound so each holder picks up its new index and the adjusted
                // check.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps the address, id and index from this row's latest bind so onClick knows which address a
     * tap refers to; the check box and both buttons share this one listener.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position = -1;
        private String addressId;
        private SysUserAddress address;
        private final TextView nameView;
        private final TextView mobileView;
        private final TextView addressView;
        private final TextView doorView;
        private final CheckedTextView checkBox;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            mobileView = itemView.findViewById(R.id.tv_mobile);
            addressView = itemView.findViewById(R.id.tv_address);
            doorView = itemView.findViewById(R.id.tv_door);
            checkBox = itemView.findViewById(R.id.ctv);
            checkBox.setOnClickListener(this);
            itemView.findViewById(R.id.btn_edit).setOnClickListener(this);
            itemView.findViewById(R.id.btn_delete).setOnClickListener(this);
        }

        protected void bind(SysUserAddress address, int position) {
            this.position = position;
            this.address = address;
            addressId = this.address.getId();

            String name = this.address.getLinkMan();
            String mobile = this.address.getLinkTel();
            String addr = this.address.getDetailAddress();
            String room = this.address.getHouseNumer();
            Boolean defaulted = this.address.getDefault();

            if (name != null) {
                nameView.setText(name);
            }
            if (mobile != null) {
                mobileView.setText(mobile);
            }
            if (addr != null) {
                addressView.setText(addr);
            }
            if (room != null) {
                doorView.setText(room);
            }
            // Once a tap has happened, the address's own flag is ignored and only the row at
            // selectedPosition is checked. Example: after tapping row 1, row 1 is checked and
            // every other row is unchecked whatever its server flag says. Before any tap, a null
            // flag counts as unchecked.
            if (!defaultPending) {
                defaulted = selectedPosition == this.position;
            }
            checkBox.setChecked(defaulted == null ? false : defaulted);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_edit:
                    openEditAddress(address);
                    break;
                case R.id.btn_delete:
                    deleteAddress(addressId, address);
                    break;
                case R.id.ctv:
                    // The state is set before notifyDataSetChanged so the rebind shows exactly one
                    // check, at this index; the server request follows without waiting for it.
                    selectedPosition = position;
                    defaultPending = false;
                    notifyDataSetChanged();
                    setDefaultAddress(addressId);
                    break;
            }
        }
    }
}

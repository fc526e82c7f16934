/*
 * Lists map search results (POIs) and, on a tap, returns the chosen place's coordinates and name
 * to the hosting activity, but only when the place lies in the service city. setPois replaces the
 * list and redraws it, and each bound row sends its click to selectAddress. That method first
 * compares the POI's own city with the service city. If they differ, it asks the Baidu reverse
 * geocoder for the city at the POI's coordinates and decides again in the asynchronous callback.
 * Both accepting paths set result code 105 with LAT, LON and ADDRESS extras and finish the
 * activity.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brirono.xbs.R;

import java.util.List;

public class PoiAddressAdapter extends RecyclerView.Adapter<PoiAddressAdapter.PoiViewHolder> {

    private Activity activity;
    private List<PoiInfo> pois;
    /**
     * A city is accepted when it equals this string or is contained in it; for example, a service
     * city of "北京市" accepts a POI city of "北京".
     */
    private String serviceCity;

    public PoiAddressAdapter(Activity activity, String serviceCity) {
        this.activity = activity;
        this.serviceCity = serviceCity;
    }

    public void setPois(List<PoiInfo> pois) {
        this.pois = pois;
        notifyDataSetChanged();
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address1, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PoiViewHolder holder, int position) {
        final PoiInfo info = pois.get(position);
        // A null entry returns early, so the recycled row keeps the text and click listener from
        // its previous binding.
        if (info == null) return;

        final String city = info.city;
        final String name = info.name;
        final String address = info.address;

        holder.nameView.setText(name);
        // A null city or address is printed as "null" by String.format.
        holder.addressView.setText(String.format("%s %s", city, address));

        // The POI name, not its address, is passed to selectAddress, so the ADDRESS extra carries
        // the POI name.
        holder.itemLayout.setOnClickListener(v -> selectAddress(city, info, name, v));
    }

    private void selectAddress(String city, PoiInfo info, String poiName, View v) {
        // The POI city must be non-null here, because equals returns false for null and then
        // contains rejects a null argument.
        if (serviceCity.equals(city) || serviceCity.contains(city)) {
            // A POI without a location is still accepted on this path, with 0,0 as its
            // coordinates, while the other branch refuses it.
            double latitude = 0d;
            double longitude = 0d;
            LatLng point = info.location;
            if (point != null) {
                latitude = point.latitude;
                longitude = point.longitude;
            }

            Intent intent = new Intent();
            intent.putExtra("LAT", latitude);
            intent.putExtra("LON", longitude);
            intent.putExtra("ADDRESS", poiName);
            // The caller reads result code 105 and these three extras, so both accepting paths
            // must set the same keys.
            activity.setResult(105, intent);
            activity.finish();
        } else {
            // 非服务城市：通过反向地理编码再次确认所在城市
            LatLng location = info.location;
            // Without coordinates, a reverse lookup is impossible, so the POI is rejected at once.
            if (location == null) {
                Toast.makeText(activity, "服务城市和所选城市不相同", Toast.LENGTH_SHORT).show();
                return;
            }
            final double latitude = location.latitude;
            final double longitude = location.longitude;

            // A new geocoder is created for each tap, and its listener runs later, so the activity
            // stays open until the lookup answers.
            GeoCoder geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // A null result or a failed lookup does nothing: no toast is shown and no
                    // result is set.
                    if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                        if (serviceCity.equals(addressDetail.city) || serviceCity.contains(addressDetail.city)) {
                            Intent intent = new Intent();
                            intent.putExtra("LAT", latitude);
                            intent.putExtra("LON", longitude);
                            intent.putExtra("ADDRESS", poiName);
                            activity.setResult(105, intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "服务城市和所选城市不相同", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // The coordinates captured above are reused in the callback, so the returned LAT and
            // LON are the POI's own point.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));

        }
    }

    @Override
    public int getItemCount() {
        return pois == null ? 0 : pois.size();
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView addressView;
        private final RelativeLayout itemLayout;

        public PoiViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            nameView = (TextView) itemView.findViewById(R.id.tv_address1);
            addressView = (TextView) itemView.findViewById(R.id.tv_address2);
        }
    }
}

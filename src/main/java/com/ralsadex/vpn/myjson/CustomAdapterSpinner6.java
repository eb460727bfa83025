/*
 * Fills a spinner from a VpnModel. Each row shows a flag looked up by country code, the long
 * country name, the upper-cased VPN type (or "x" when it is null) and a coloured status label
 * chosen by level. Each row is inflated once and then reused through a ViewHolder kept in the
 * view's tag. Flags are resolved by drawable name at run time.
 */
package com.ralsadex.vpn.myjson;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.vpn.R;
import com.ralsadex.vpn.myjson.appconfig.StaticTxt;
import com.ralsadex.vpn.myjson.model.Vpn;
import com.ralsadex.vpn.myjson.model.VpnModel;

import java.util.Locale;

class CustomAdapterSpinner6 extends BaseAdapter {

    private Context context;
    private VpnModel vpnModel;

    CustomAdapterSpinner6(Context context, VpnModel vpnModel) {
        this.context = context;
        this.vpnModel = vpnModel;
    }

    @Override
    public int getCount() {
        // A null model yields zero rows, so getView is not asked for any position.
        return vpnModel != null ? vpnModel.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        Vpn vpn;

        try {
            // If the model cannot return position i, the recycled view is handed back unchanged
            // instead of throwing; that view may be null.
            vpn = vpnModel.get(i);
        }catch (Exception ignored){
            return view ;
        }

        // Only a fresh view is inflated and searched for its children. A recycled view carries its
        // ViewHolder in the tag, which is why the tag is set right after inflation.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.custom_spinner_items6, viewGroup, false);
            holder.icon = view.findViewById(R.id.imageView);
            holder.names=view.findViewById(R.id.textView);
            holder.subname=view.findViewById(R.id.textView2);
            holder.countx=view.findViewById(R.id.countx);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // setting the text and flag for every item in the list
        if (vpn.getVpntype() != null)
            holder.subname.setText(vpn.getVpntype().toUpperCase());
        else  holder.subname.setText("x");

        holder.icon.setImageResource(getFlagResource(vpn.getCountryShort()));
        holder.names.setText(vpn.getCountryLong());
        vpn.getVpn().size();

        // Level picks the label and its colour. Levels 1, 2, 3 and 4 each have their own string;
        // any other value, including 0, falls through to the free label in black. For example,
        // level 4 gives the beta string in cyan.
        if (vpn.getLevel() == 2){
            holder.countx.setText(R.string.vip_status);
            holder.countx.setTextColor(Color.RED);
        }else if (vpn.getLevel() == 1){
            holder.countx.setText(R.string.goodd_status);
            holder.countx.setTextColor(Color.BLUE);
        }
        else if (vpn.getLevel() == 3){
            holder.countx.setText(R.string.callvpn);
            holder.countx.setTextColor(Color.GREEN);
        }
        else if (vpn.getLevel() == 4){
            holder.countx.setText(R.string.beta);
            holder.countx.setTextColor(Color.CYAN);
        }
        else {
            holder.countx.setText(R.string.free_status);
            holder.countx.setTextColor(Color.BLACK);
        }



    return view;
    }

    /**
     * Lower-cases the code in the root locale, so "US" looks for a drawable named "us".
     * getIdentifier returns 0 when the package named by StaticTxt.APP_PNAME has no such drawable,
     * and then the launcher icon is used instead.
     */
    private int getFlagResource(String country) {
        String maybeResource = country.toLowerCase(Locale.ROOT);
        int drawableId = context.getResources().getIdentifier(maybeResource, "drawable", StaticTxt.APP_PNAME);
        if (drawableId != 0) {
            return drawableId;
        }
        return R.mipmap.ic_launcher; // fallback image
    }


    /**
     * Caches the four child views of one row so getView skips findViewById on reuse.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView names;
        TextView subname;
        TextView countx;
    }
}

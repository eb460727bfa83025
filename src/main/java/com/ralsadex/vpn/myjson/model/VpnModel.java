/*
 * Gson container pairing a "ca" string with a list of Vpn entries; callers read entries by index
 * with get and count them with size.
 */
package com.ralsadex.vpn.myjson.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VpnModel  implements Serializable {

    @SerializedName("ca")
    @Expose
    private String ca;
    @SerializedName("vpns")
    @Expose
    private List<Vpn> vpns = new ArrayList<>();

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to size() - 1.
     */
    public Vpn get(int position ) {
        return this.vpns.get(position);
    }

    public List<Vpn> getVpns() {

        return vpns;
    }
    public void addvpn(Vpn vpn) {
        this.vpns.add( vpn);
    }

    public void setVpns(List<Vpn> vpns) {
        this.vpns = vpns;
    }

    public int size() {
        // Returns 0 when setVpns(null) has cleared the list, where vpns.size() would throw; an
        // empty list also gives 0.
        if((this.vpns==null) || (this.vpns.size()==0) ) return 0;
        else return this.vpns.size();
    }


}

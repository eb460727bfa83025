/*
 * Record of device and connection diagnostics that Gson can write to JSON: brand, model and SDK
 * level, VPN and VIP counts, network flags, user IP and country, the chosen VPN, and two growing
 * string lists for debug lines and errors. Every field carries @SerializedName and @Expose, so it
 * is written under the key shown even when Gson is set to require @Expose. Callers fill it through
 * setters and append with addline and addError.
 */
package com.ralsadex.vpn.myjson.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DebugInfo implements Serializable {



    /**
     * The key is uppercase BRAND while the next field uses mixed-case Model, so JSON readers must
     * match these exact spellings.
     */
    @SerializedName("BRAND")
    @Expose
    private String BRAND;

    @SerializedName("Model")
    @Expose
    private String Model;
    @SerializedName("sdknumber")
    @Expose
    private String sdknumber;
    /**
     * Starts as an empty list so addline works without a prior setDebug; after setDebug(null),
     * addline throws NullPointerException.
     */
    @SerializedName("debug")
    @Expose
    private List<String> debug = new ArrayList<String>();
    /**
     * Boxed, so it stays null and Gson leaves it out by default until set, unlike the primitive
     * restore, which defaults to false.
     */
    @SerializedName("foundgood")
    @Expose
    private Boolean foundgood;
    @SerializedName("restore")
    @Expose
    private boolean restore;
    @SerializedName("error")
    @Expose
    private List<String> error = new ArrayList<String>();
    @SerializedName("selectedvpn")
    @Expose
    private String selectedvpn;
    @SerializedName("userCountry")
    @Expose
    private String userCountry;
    @SerializedName("vipcount")
    @Expose
    private Integer vipcount;
    @SerializedName("vpncount")
    @Expose
    private Integer vpncount;
    @SerializedName("googleplay")
    @Expose
    private Boolean googleplay;
    @SerializedName("wifi")
    @Expose
    private Boolean wifi;
    @SerializedName("userip")
    @Expose
    private String userip;

    @SerializedName("fbcurl")
    @Expose
    private String fbcurl;

    public String getUserip() {
        return userip;
    }

    public void setUserip(String userip) {
        this.userip = userip;
    }

    public Boolean getWifi() {
        return wifi;
    }

    public void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }

    public Boolean getGoogleplay() {
        return googleplay;
    }

    public void setGoogleplay(Boolean googleplay) {
        this.googleplay = googleplay;
    }

    public Integer getVpncount() {
        return vpncount;
    }

    public void setVpncount(Integer vpncount) {
        this.vpncount = vpncount;
    }

    /**
     * Returns text, not the stored Integer: after setVipcount(12) it gives "12", and if the field
     * is unset, String.valueOf yields the string "null" rather than null.
     */
    public String getVipcount() {
        return String.valueOf(vipcount);
    }

    public void setVipcount(Integer vipcount) {
        this.vipcount = vipcount;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getSelectedvpn() {
        return selectedvpn;
    }

    public void setSelectedvpn(String selectedvpn) {
        this.selectedvpn = selectedvpn;
    }

    public List<String> getError() {
        return error;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    /**
     * Appends to whatever list getError returns, so a list handed to setError is changed in place.
     */
    public void addError(String vpn) {
        this.getError().add(vpn);
    }

    public boolean isRestore() {
        return restore;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public Boolean getFoundgood() {
        return foundgood;
    }

    public void setFoundgood(Boolean foundgood) {
        this.foundgood = foundgood;
    }

    public List<String> getDebug() {
        return debug;
    }

    public void setDebug(List<String> debug) {
        this.debug = debug;
    }

    public void addline(String vpn) {
        this.getDebug().add(vpn);
    }

    public String getSdknumber() {
        return sdknumber;
    }

    public void setSdknumber(String sdknumber) {
        this.sdknumber = sdknumber;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public String getFbcurl() {
        return fbcurl;
    }

    public void setFbcurl(String fbcurl) {
        this.fbcurl = fbcurl;
    }
}

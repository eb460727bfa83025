/*
 * One VPN server entry mapped to JSON by Gson through the @SerializedName keys: address and port
 * as strings, long and short country names, a list of strings under "vpn", a type, a score, a ping
 * speed and a level. VpnModel holds a list of these.
 */
package com.ralsadex.vpn.myjson.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vpn implements Serializable
{

    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("CountryLong:")
    @Expose
    private String countryLong;
    @SerializedName("CountryShort")
    @Expose
    private String countryShort;
    /**
     * Starts empty so addvpn can append at once; after setVpn(null), addvpn throws
     * NullPointerException.
     */
    @SerializedName("vpn")
    @Expose
    private List<String> vpn = new ArrayList<String>();
    @SerializedName("vpntype")
    @Expose
    private String vpntype;
    @SerializedName("score")
    @Expose
    private Integer score;
    @SerializedName("port")
    @Expose
    private String port;
    /**
     * Boxed Long, so getPingspeed returns null until a value is set; setPingspeed takes a
     * primitive long and autoboxes it.
     */
    @SerializedName("pingspeed")
    @Expose
    private Long pingspeed;
    /**
     * Primitive int, so when no value has been set it reads as 0 rather than null.
     */
    @SerializedName("level")
    @Expose
    private int level;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public  String getCountryLong() {
        return countryLong;
    }

    public void setCountryLong(String countryLong) {
        this.countryLong = countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public List<String> getVpn() {
        return vpn;
    }

    public void setVpn(List<String> vpn) {
        this.vpn = vpn;
    }
    public void addvpn(String vpn) {
        this.vpn.add( vpn);
    }

    public String getVpntype() {
        return vpntype;
    }

    public void setVpntype(String vpntype) {
        this.vpntype = vpntype;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Long getPingspeed() {
        return pingspeed;
    }

    public void setPingspeed(long pingspeed) {
        this.pingspeed = pingspeed;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


}

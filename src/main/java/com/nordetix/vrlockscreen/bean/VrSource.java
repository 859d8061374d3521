/*
 * Holds one VR picture source: identity, URIs, size, MD5, lock and coin fields, and whether it
 * comes from the network. setAsLockScreen saves part of the fields as JSON in shared preferences
 * under "VrSource". getLockScreenSource reads only picUri and isFromNet back into this same
 * object. The two methods share that key and the JSON field names, so both must change together.
 */
package com.nordetix.vrlockscreen.bean;

import android.content.Context;
import android.text.TextUtils;

import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VrSource implements Serializable {

    /**
     * Shared preferences key that holds the chosen lock screen source as a JSON string.
     */
    private static final String SAVE_NAME = "VrSource";

    private int id;
    private String name;
    private String preUri;
    private String picUri;
    private int picSize;
    private String picMd5;
    private boolean isLock;
    private int coins;
    private boolean isFromNet;

    public VrSource(int id, String name, String preUri, String picUri, int picSize, String picMd5, boolean isLock, int coins, boolean isFromNet) {
        this.id = id;
        this.name = name;
        this.preUri = preUri;
        this.picUri = picUri;
        this.picSize = picSize;
        this.picMd5 = picMd5;
        this.isLock = isLock;
        this.coins = coins;
        this.isFromNet = isFromNet;
    }

    public VrSource() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreUri() {
        return preUri;
    }

    public void setPreUri(String preUri) {
        this.preUri = preUri;
    }

    public String getPicUri() {
        return picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public int getPicSize() {
        return picSize;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    public String getPicMd5() {
        return picMd5;
    }

    public void setPicMd5(String picMd5) {
        this.picMd5 = picMd5;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isFromNet() {
        return isFromNet;
    }

    public void setFromNet(boolean fromNet) {
        isFromNet = fromNet;
    }

    /**
     * Only id, name, preUri, picUri and isFromNet are written; size, MD5, lock state and coins are
     * not saved. If building the JSON throws, nothing is written and the earlier saved value
     * stays.
     */
    public void setAsLockScreen(Context context) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("name", name);
            object.put("preUri", preUri);
            object.put("picUri", picUri);
            object.put("isFromNet", isFromNet);
            SharedPreferencesUtil.setString(context, SAVE_NAME, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills this object instead of returning a value, and it touches only picUri and isFromNet.
     * The defaults are set first, so an empty preference gives picUri "local1" and isFromNet
     * false.
     */
    public void getLockScreenSource(Context context) {
        String str = SharedPreferencesUtil.getString(context, SAVE_NAME, "");
        isFromNet = false;
        picUri = "local1";
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject object = new JSONObject(str);
                // optBoolean gives false and optString gives "" for a missing key. If parsing
                // throws, the defaults set above remain.
                isFromNet = object.optBoolean("isFromNet");
                picUri = object.optString("picUri");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

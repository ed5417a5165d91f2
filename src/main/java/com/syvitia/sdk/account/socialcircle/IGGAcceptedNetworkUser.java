package com.syvitia.sdk.account.socialcircle;

import com.syvitia.util.LogUtils;
import com.syvitia.util.Sex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGAcceptedNetworkUser {

    /**
     * Key-value bag whose keys live in only one of two maps: set removes a key from both before
     * storing it, so a later set with the other kind replaces the earlier value.
     */
    public static class ExtraInfo {

        private int version;
        private Map<String, String> stringValues;
        private Map<String, Map<String, String>> mapValues;

        private static final String VERSION = "_version";

        private ExtraInfo(){
            this.stringValues = new HashMap<String, String>();
            this.mapValues = new HashMap<String, Map<String, String>>();
        }

        /**
         * Versions below 3 are rejected here; 1 and 2 come only from the reserved factories, which
         * use the private constructor and skip this check.
         */
        public ExtraInfo(int version) throws Exception {
            this();
            if(version < 3){
                throw new Exception("At least version value is greater than 2!");
            }

            this.version = version;
        }

        private void removeKey(String key) {
            if(this.stringValues.containsKey(key)){
                this.stringValues.remove(key);
            }

            if(this.mapValues.containsKey(key)){
                this.mapValues.remove(key);
            }
        }

        public void set(String key, String value) {
            removeKey(key);
            this.stringValues.put(key, value);
        }

        public void set(String key, Map<String, String> values){
            removeKey(key);
            this.mapValues.put(key, values);
        }

        // valid when at least one value is set
        public boolean isValid() {
            // A freshly built ExtraInfo is invalid. After toJSONObject has run it is always valid,
            // because that call stores _version among the string values.
            return this.stringValues.size() == 0 ? (this.mapValues.size() == 0 ? false : true) : true;
        }

        public JSONObject toJSONObject(){
            // The version is stored as a string value under _version, so version 3 gives
            // "_version":"3"; nested maps are then added as objects under their own keys.
            stringValues.put(VERSION, version+"");
            JSONObject json = mapToJson(stringValues);

            if(this.mapValues != null && this.mapValues.size() > 0){
                for (String key : this.mapValues.keySet()) {
                    JSONObject tmpJson = mapToJson(this.mapValues.get(key));
                    try {
                        json.put(key, tmpJson);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }

            return json;
        }

        private JSONObject mapToJson(Map<String, String> map) {
            JSONObject json = new JSONObject();
            if(map != null && map.size() > 0){
                for (String key : map.keySet()) {
                    try {
                        json.put(key, map.get(key));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }
            return json;
        }

        private void setVersion(int version){
            this.version = version;
        }

        public static ExtraInfo reservedVersion1(String firstname, String lastname){
            ExtraInfo info = new ExtraInfo();
            info.setVersion(1);
            info.set("first_name", firstname);
            info.set("last_name", lastname);
            return info;
        }

        public static ExtraInfo reservedVersion2(String firstname, String lastname, Sex sex){
            ExtraInfo info = new ExtraInfo();
            info.setVersion(2);
            info.set("first_name", firstname);
            info.set("last_name", lastname);
            // Sex is stored as the enum's ordinal in decimal text, so the first constant gives
            // "0".
            info.set("sex", sex.ordinal()+"");
            return info;
        }

    }

    private static final String TAG = "IGGAcceptedNetworkUser";
    // uid of the account in the platform
    public String uniqueId;
    // nickname of the account in the platform
    public String nickName;

    // optional extra info
    public ExtraInfo extraInfo;

    public IGGAcceptedNetwork acceptedNetwork;

    /**
     * Only nickname and uid are set; extra info and network stay null, so the serialized info is
     * an empty object.
     */
    public static IGGAcceptedNetworkUser mobileContactUser(String nickName, String uniqueId) {
        IGGAcceptedNetworkUser user = new IGGAcceptedNetworkUser();
        user.uniqueId = uniqueId;
        user.nickName = nickName;
        return user;
    }

    public void setExtraInfo(ExtraInfo info) {
        // Null or empty info is ignored with a warning, and any earlier extra info is kept.
        if(info != null && info.isValid()){
            this.extraInfo = info;
        } else {
            LogUtils.w(TAG, "extraInfo is invalid!");
        }
    }

    public void setAcceptedNetwork(IGGAcceptedNetwork network) {
        this.acceptedNetwork = network;
    }

    public IGGAcceptedNetwork getAcceptedNetwork() {
        return this.acceptedNetwork;
    }

    public static String convertArrayToJson(ArrayList<IGGAcceptedNetworkUser> list) {
        JSONArray array = new JSONArray();
        // An entry that throws while being serialized, such as one with a null uid or nickname, is
        // logged and left out; the other entries are still added.
        if(list != null && list.size() >= 0){
            for (IGGAcceptedNetworkUser user : list) {
                try {
                    JSONObject json = new JSONObject();
                    // Spaces are stripped from the uid, so "12 34" becomes "1234".
                    json.put("uid", user.uniqueId.replace(" ", ""));
                    json.put("nickname", escapeUnicode(user.nickName));
                    JSONObject extraInfo = new JSONObject();
                    if(user.extraInfo != null){
                        extraInfo = user.extraInfo.toJSONObject();
                    }
                    json.put("info", extraInfo);
                    array.put(json);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
        
        return array.toString().replace("\\\\", "\\");
    }

    private static String escapeUnicode(String input){
        char[] ch = input.toCharArray();
        String unicodeText = "";
        for(int i=0; i < ch.length; i++){
            String unicodeByte = Integer.toHexString(ch[i]);
            // \\u escapes need exactly four hex digits
            while(unicodeByte.length() < 4){
                unicodeByte = "0"+unicodeByte;
            }
            unicodeText += "\\u"+unicodeByte;
        }
        LogUtils.i(TAG, "unicodeBytes is: "+unicodeText);
        return unicodeText;
    }

}

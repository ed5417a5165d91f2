/*
 * Orders server LinkInfo entries for callers: a pick held in memory wins outright; otherwise
 * GENERAL mode returns the configured list as is, and PICK_OVER mode moves a pick saved in a
 * private SharedPreferences file to the front when its saved stamp equals updatedAt. Picks are
 * saved as LinkInfo.toPersistenceData text, rebuilt with LinkInfo.createFromData and matched
 * against entries with LinkInfo.equals. setSal, setSalRuleMode and setUpdatedAt must run before
 * getPickPrefix or setPickPrefix, because both branch on those fields.
 */
package com.garbelix.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerListModelLinkImpl implements ServerListModel{

    private final static String TAG = "ServerListModelLinkImpl";

    private final static String PICK_PREFIX = "pick_prefix";
    private final static String SAL_RULE_MODE = "sal_rule_mode";
    private final static String UPDATED_AT = "updated_at";

    /**
     * The two read helpers check this for null and fall back instead of reading the file.
     */
    private Context context;
    private String persistentFileName;
    private List<LinkInfo> sal;
    private SALRuleMode salRuleMode;
    private String updatedAt;
    /**
     * Held only in memory; setPickPrefix(null) clears it, so the mode rules apply again.
     */
    private LinkInfo pickPrefix;

    public ServerListModelLinkImpl(Context context, String persistentFileName) {
        this.context = context;
        this.persistentFileName = persistentFileName;
        this.sal= new ArrayList<>();
        this.salRuleMode = SALRuleMode.GENERAL;
    }

    /**
     * Blanks all three keys in one synchronous commit, so a pick saved under PICK_OVER is no
     * longer found.
     */
    private void clearPersistentInfo(){
        SharedPreferences sp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PICK_PREFIX, "");
        editor.putString(SAL_RULE_MODE, "");
        editor.putString(UPDATED_AT, "");
        editor.commit();
    }


    /**
     * Returns null only when context is null; otherwise the result is whatever createFromData
     * makes of the saved text, which is "" when nothing was saved.
     */
    private LinkInfo getPickLink(){
        String pickPrefixTmp = "";

        if (context == null){
            LogUtils.e(TAG, "context is null.");
            return null;
        }else {
            pickPrefixTmp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX, "");
        }
        return LinkInfo.createFromData(pickPrefixTmp);
    }

    /**
     * Falls back to "" when context is null, so the PICK_OVER branch then matches only if
     * updatedAt is also "".
     */
    private String getUpdatedAtTmp(){
        String updatedAtTmp = "";

        if (context == null){
            LogUtils.e(TAG, "context is null.");
        }else {
            updatedAtTmp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT, "");
        }

        return updatedAtTmp;
    }

    private void updatePersistentInfo(LinkInfo pick_prefix, String sal_rule_mode, String updated_at){
        SharedPreferences sp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null pick is stored as "", the same value clearPersistentInfo writes.
        editor.putString(PICK_PREFIX, pick_prefix != null ? pick_prefix.toPersistenceData() : "");
        editor.putString(SAL_RULE_MODE, sal_rule_mode);
        editor.putString(UPDATED_AT, updated_at);
        editor.commit();
    }

    @Override
    public List<LinkInfo> getPickPrefix() {
        List<LinkInfo> res = new ArrayList<>();
        if (pickPrefix != null){
            res.add(pickPrefix);
        }else {
            switch (salRuleMode){
                case GENERAL:
                    res.addAll(sal);
                    break;
                case PICK_OVER:
                    // The saved stamp is the receiver, so a null updatedAt just fails the match
                    // and the list is returned in its own order.
                    if (getUpdatedAtTmp().equals(updatedAt)){
                        LinkInfo tmpPickLink = getPickLink();
                        if (tmpPickLink != null){
                            List<LinkInfo> restTmp = new ArrayList<>();
                            boolean ok = false;
                            // From the first entry equal to the saved pick onward, entries go to
                            // res and earlier ones follow after, e.g. [x, y, z] with pick z gives
                            // [z, x, y]; with no match every entry goes to restTmp and the order
                            // is kept.
                            for (LinkInfo prefix : sal){
                                if (prefix.equals(tmpPickLink)){
                                    ok = true;
                                }
                                if (!ok){
                                    restTmp.add(prefix);
                                }else{
                                    res.add(prefix);
                                }
                            }
                            res.addAll(restTmp);
                        }else {
                            res.addAll(sal);
                        }
                    }else {
                        res.addAll(sal);
                    }
                    break;
                default:
                    LogUtils.e(TAG, "Unknown Type:" + salRuleMode);
                    break;
            }
        }
        for (LinkInfo linkInfo : res) {
            LogUtils.d(TAG, "getPickPrefix:" + linkInfo.toString());
        }
        return res;
    }

    /**
     * Returns the live internal list, so a caller that edits it changes what getPickPrefix
     * returns.
     */
    public List<LinkInfo> getSal() {
        return sal;
    }

    @Override
    public SALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void setPickPrefix(LinkInfo pickPrefix) {
        // Assigned before persisting; in PICK_OVER a null value is persisted as an empty pick.
        this.pickPrefix = pickPrefix;

        // GENERAL keeps the pick in memory only and clears any PICK_OVER data left in the file;
        // PICK_OVER saves pick, mode name and current stamp together so getPickPrefix can match
        // them later.
        switch (salRuleMode){
            case GENERAL:
                String tempRule = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE, "");
                if (SALRuleMode.PICK_OVER.name().equals(tempRule)){
                    clearPersistentInfo();
                }
                break;
            case PICK_OVER:
                updatePersistentInfo(pickPrefix, salRuleMode.name(), updatedAt);
                break;
            default:
                LogUtils.e(TAG, "Unknown Type:" + salRuleMode);
                break;
        }
    }

    /**
     * A null list leaves the current entries alone; otherwise the list is emptied and refilled, so
     * an empty argument clears it.
     */
    public void setSal(List<LinkInfo> sal) {
        if (sal != null){
            this.sal.clear();
            this.sal.addAll(sal);
        }
    }

    public void setSalRuleMode(SALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("mode:").append(salRuleMode.name()).append("\n");
        sb.append("prefixes:").append(sal).append("\n");
        sb.append("persistentFileName:").append(persistentFileName).append("\n");

        return sb.toString();
    }
}

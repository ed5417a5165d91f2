/*
 * Holds one parsed server list (prefix links, rule mode and server timestamp) and decides in what
 * order callers should try the links. getPickPrefix reads back the link and timestamp that
 * setPickPrefix saved to the SharedPreferences file named in the constructor, so the two methods
 * share state through that file and it survives restarts. A pick set on this instance always wins.
 * Otherwise GENERAL returns the list as given, and PICK_OVER rotates the list to start at the
 * saved pick, but only while the saved timestamp matches the current one.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LinkInfo模型 IGGServerListModel.
 *
 */
public class ServerListModelLinkImpl implements ServerListModel {

    private final static String TAG = "IGGServerListModel";
    /**
     * Keys inside the SharedPreferences file; clearPersistentInfo and updatePersistentInfo always
     * write all three together.
     */
    private final static String UPDATED_AT = "updated_at";
    private final static String PICK_PREFIX = "pick_prefix";
    private final static String SAL_RULE_MODE = "sal_rule_mode";

    private Context context;
    private String persistentFileName; //持久化存储记录ｓａｌ－ｒｕｌｅ数据所用文件名
    private List<LinkInfo> sal;
    private String updatedAt;
    private IGGSALRuleMode salRuleMode;//策略模式：general 或 pick_over（优先使用上次选中的链接）
    /**
     * Set by setPickPrefix on this instance; while it is non-null it overrides the rule mode in
     * getPickPrefix.
     */
    private LinkInfo pickPrefix;


    public ServerListModelLinkImpl(Context context, String persistenentFileName) {
        this.context = context;
        this.persistentFileName = persistenentFileName;
        this.sal = new ArrayList<LinkInfo>();
        this.salRuleMode = IGGSALRuleMode.GENERAL;
    }

    public List<LinkInfo> getSal() {
        return sal;
    }

    /**
     * A null argument leaves the current list untouched; otherwise the entries are copied into the
     * list owned here, so later changes to the caller's list do not reach it.
     */
    public void setSal(List<LinkInfo> sal) {
        if (sal != null) {
            this.sal.clear();
            this.sal.addAll(sal);
        }
    }

    @Override
    public IGGSALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    public void setSalRuleMode(IGGSALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public List<LinkInfo> getPickPrefix() {
        List<LinkInfo> prefixes = new ArrayList<LinkInfo>();
        if (pickPrefix != null) {
            prefixes.add(pickPrefix);
        } else {
            switch (this.salRuleMode) {
                case GENERAL:
                    prefixes.addAll(sal);
                    break;
                case PICK_OVER:
                    // The stored timestamp is compared with the one from the latest parse. Any
                    // mismatch, including a null updatedAt, means the list changed since the pick
                    // was saved, so the old pick is ignored and the server order is kept.
                    if (!getUpdatedAtTmp().equals(this.updatedAt)) {//更新Link
                        prefixes.addAll(sal);
                    } else {
                        LinkInfo link = getPickLink();
                        if (link != null) {
                            List<LinkInfo> tmp = new ArrayList<LinkInfo>();
                            // Rotates the list to start at the first entry equal to the saved
                            // link, with earlier entries collected in tmp and appended after the
                            // rest. For example, sal A,B,C,D with saved C gives C,D,A,B; if no
                            // entry matches, every entry lands in tmp and the original order comes
                            // back.
                            boolean markSeg = false;
                            for (LinkInfo l : sal) {
                                if (l.equals(link)) {
                                    markSeg = true;
                                }
                                if (!markSeg) {
                                    tmp.add(l);
                                } else {
                                    prefixes.add(l);
                                }
                            }
                            prefixes.addAll(tmp);
                        } else {
                            prefixes.addAll(sal);
                        }
                    }
                    break;
                default:
                    LogUtils.e(TAG, "Unknown Type:" + salRuleMode);
                    break;
            }
        }

        for (LinkInfo l : prefixes) {
            LogUtils.i(TAG, "getPickPrefix:" + l.toString());
        }

        return prefixes;
    }

    @Override
    public void setPickPrefix(LinkInfo pickPrefix) {
        this.pickPrefix = pickPrefix;
        // GENERAL keeps nothing on disk and wipes any state that an earlier PICK_OVER
        // configuration left behind. PICK_OVER saves the pick together with the timestamp that
        // getPickPrefix later compares against.
        switch (this.salRuleMode) {
            case GENERAL:
                SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
                String currentSalRuleMode = preferences.getString(SAL_RULE_MODE, "");
                if (IGGSALRuleMode.PICK_OVER.name().equals(currentSalRuleMode)) {
                    clearPersistentInfo();
                }
                break;
            case PICK_OVER:
                // A null pick is stored as "", the same value clearPersistentInfo writes.
                updatePersistentInfo(pickPrefix, salRuleMode.name(), updatedAt);
                break;
            default:
                LogUtils.e(TAG, "Unknown Type:" + this.salRuleMode);
                break;
        }
    }


    private void clearPersistentInfo() {
        SharedPreferences.Editor editor = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).edit();
        editor.putString(PICK_PREFIX, "");
        editor.putString(SAL_RULE_MODE, "");
        editor.putString(UPDATED_AT, "");
        // commit writes synchronously, so the cleared values are on disk before the caller
        // continues.
        editor.commit();
    }

    private void updatePersistentInfo(LinkInfo pickPrefix, String ruleModeName, String updatedAt) {
        SharedPreferences.Editor editor = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).edit();
        editor.putString(PICK_PREFIX, pickPrefix != null ? pickPrefix.toPersistenceData() : "");
        editor.putString(SAL_RULE_MODE, ruleModeName);
        editor.putString(UPDATED_AT, updatedAt);
        editor.commit();
    }

    @Override
    public String toString() {
        return "mode:" + salRuleMode.name() + "\nprefixes:" + sal + "\npersistentFileName:" + persistentFileName + "\n";
    }

    /**
     * Returns "" when there is no context, which differs from any non-empty updatedAt, so
     * getPickPrefix then falls back to the full list.
     */
    private String getUpdatedAtTmp() {
        if (context == null) {
            LogUtils.e(TAG, "context is null.");
            return "";
        }

        return context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT, "");
    }

    private LinkInfo getPickLink() {
        if (context == null) {
            LogUtils.e(TAG, "context is null.");
            return null;
        }
        // Whatever LinkInfo.createFromData returns for the stored text is used as is;
        // getPickPrefix treats a null result as no saved pick.
        String persistenceData = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX, "");
        return LinkInfo.createFromData(persistenceData);
    }

}

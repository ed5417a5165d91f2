/*
 * Holds one rule family's server prefix list and decides the order in which prefixes are offered.
 * A prefix set through setPickPrefix wins outright in memory. Otherwise GENERAL mode yields the
 * list as given. PICK_OVER mode reads SharedPreferences and, if the stored updatedAt matches this
 * model's, rotates the list to start from the prefix picked before. setPickPrefix saves the choice
 * in PICK_OVER mode, and a GENERAL model clears any PICK_OVER record left behind. Prefixes are
 * kept as plain strings, so each LinkInfo returned carries the undefined timeout.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IGGServerListModel implements ServerListModel {
    private static final String TAG = "IGGServerListModel";
    private static final String PICK_PREFIX = "pick_prefix";
    private static final String SAL_RULE_MODE = "sal_rule_mode";
    private static final String UPDATED_AT = "updated_at";
    private Context context;
    private String persistentFileName;
    /**
     * Prefixes in server order. Any timeout on an incoming LinkInfo is dropped when it is stored.
     */
    private List<String> sal;
    private IGGSALRuleMode salRuleMode;
    private String updatedAt;
    private String pickPrefix;

    public IGGServerListModel(Context context, String persistentFileName) {
        this.context = context;
        this.persistentFileName = persistentFileName;
        this.sal = new ArrayList<>();
        this.salRuleMode = IGGSALRuleMode.GENERAL;
    }


    /**
     * Builds new LinkInfo objects on each call, so changes to the returned list do not affect the
     * model.
     */
    public List<LinkInfo> getSal() {
        List<LinkInfo> list = new ArrayList<>();
        for (String prefix :
                sal) {
            list.add(new LinkInfo(prefix));
        }
        return list;
    }

    /**
     * A null list leaves the current prefixes unchanged; otherwise they are replaced, keeping only
     * each item's prefix.
     */
    public void setSal(List<LinkInfo> sal) {
        if (sal != null){
            this.sal.clear();
            for (LinkInfo linkInfo :
                    sal) {
                this.sal.add(linkInfo.getPrefix());
            }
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

        List<String> pickPrefixList = new ArrayList<>();
        // An in-memory pick from setPickPrefix takes priority over both modes and yields a
        // single-entry list.
        if (!TextUtils.isEmpty(pickPrefix)){
            pickPrefixList.add(pickPrefix);
        }else {
            switch (salRuleMode){
                case GENERAL:
                    pickPrefixList.addAll(sal);
                    break;
                case PICK_OVER:
                    String localUpdatedAt = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT,"");
                    // The saved pick is reused only when it was recorded against the same
                    // updatedAt. A different updatedAt, or no saved record (empty default), falls
                    // back to server order.
                    if (localUpdatedAt.equals(updatedAt)){

                        String persistentPrefix = context.getSharedPreferences(persistentFileName,Context.MODE_PRIVATE).getString(PICK_PREFIX,"");
                        if (TextUtils.isEmpty(persistentPrefix)){
                            pickPrefixList.addAll(sal);
                        }else {
                            // Rotates the list so the saved prefix comes first: items from it to
                            // the end, then the items before it. For example, sal [a,b,c,d] with
                            // saved c gives [c,d,a,b]. If the saved prefix is not in sal, every
                            // item goes into pickDescList and the original order stays.
                            List<String> pickASCList= new ArrayList<>();
                            List<String> pickDescList = new ArrayList<>();
                            boolean isPickAsc = false;
                            for (String item:sal
                                 ) {
                                if (item.equals(persistentPrefix)){
                                    isPickAsc = true;
                                }
                                if (!isPickAsc){
                                    pickDescList.add(item);
                                }else {
                                    pickASCList.add(item);
                                }
                            }
                            pickPrefixList.addAll(pickASCList);
                            pickPrefixList.addAll(pickDescList);
                        }
                    }else {
                        pickPrefixList.addAll(sal);
                    }
                    break;
            }
        }

        List<LinkInfo> list = new ArrayList<>();
        for (String prefix :
                pickPrefixList) {
            LogUtils.d(TAG,"getPickPrefix:"+prefix);
            list.add(new LinkInfo(prefix));
        }
        return list;
    }

    @Override
    public void setPickPrefix(LinkInfo pickPrefix) {
        // A null pick is logged and ignored, leaving any earlier pick in place.
        if (pickPrefix == null){
            LogUtils.e(TAG,"setPickPrefix pickPrefix is null.");
            return;
        }

        this.pickPrefix = pickPrefix.getPrefix();

        switch (salRuleMode){
            case GENERAL:
                // GENERAL mode saves nothing, but it clears a record left by PICK_OVER so that
                // getPickPrefix no longer finds a matching updatedAt and saved prefix.
                String localRuleMode = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE,"");
                if (IGGSALRuleMode.PICK_OVER.name().equals(localRuleMode)){
                    updatePersistentInfo(context,"","","");
                }
                break;

            case PICK_OVER:
                // Saves the pick together with the mode name and this model's updatedAt;
                // getPickPrefix compares that updatedAt before reusing the pick.
                updatePersistentInfo(context,this.pickPrefix,salRuleMode.name(),this.updatedAt);
                break;
        }
    }

    /**
     * Writes all three keys and calls commit, which writes synchronously, so the stored record is
     * replaced as a whole.
     */
    private void updatePersistentInfo(Context context,String pickPrefix,String salRuleMode,String updatedAt) {
        SharedPreferences.Editor editor = context.getSharedPreferences(persistentFileName,Context.MODE_PRIVATE).edit();
        editor.putString(PICK_PREFIX,pickPrefix);
        editor.putString(SAL_RULE_MODE,salRuleMode);
        editor.putString(UPDATED_AT,updatedAt);
        editor.commit();
    }


    @Override
    public String toString() {
        return "mode:"+salRuleMode.name()+"\n"
                +"prefixes:"+sal+"\n"
                +"persistentFileName:"+persistentFileName+"\n";
    }
}

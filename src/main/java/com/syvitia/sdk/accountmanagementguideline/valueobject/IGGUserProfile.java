/*
 * Mutable holder for a user profile: an ID, a login type, a real-name verification state and the
 * list of bound-account profiles. Each value is read and written through a plain getter and setter
 * pair, with no validation or defaults.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import java.util.List;

/**
 * 游戏用户配置文件信息
 */
public class IGGUserProfile {
    private String IGGID;
    private String loginType;
    private IGGRealNameVerificationState realNameVerificationState;
    /**
     * The setter stores the list reference it is given, including null, and the getter returns
     * that same reference, so the caller and this object share one list.
     */
    private List<IGGUserBindingProfile> bindingProfiles;

    /**
     * 用户的 IGGID
     *
     */
    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    /**
     * 登录方式
     *
     */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * 账号实名验证状态
     *
     */
    public IGGRealNameVerificationState getRealNameVerificationState() {
        return realNameVerificationState;
    }

    public void setRealNameVerificationState(IGGRealNameVerificationState realNameVerificationState) {
        this.realNameVerificationState = realNameVerificationState;
    }

    /**
     * 该IGG账号已绑定的账户信息
     *
     */
    public List<IGGUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public void setBindingProfiles(List<IGGUserBindingProfile> bindingProfiles) {
        this.bindingProfiles = bindingProfiles;
    }
}

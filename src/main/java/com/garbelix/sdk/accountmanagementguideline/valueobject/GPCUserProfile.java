package com.garbelix.sdk.accountmanagementguideline.valueobject;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;

import java.util.List;

/**
 * The current user as the guideline caches it: id, login type and the bound accounts.
 */
public class GPCUserProfile {
    private String userId;
    private String loginType;
    private GPCRealNameVerificationState realNameVerificationState;
    /**
     * The list is stored as passed, not copied, so later changes by the caller show here.
     */
    private List<GPCUserBindingProfile> bindingProfiles;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public GPCRealNameVerificationState getRealNameVerificationState() {
        return realNameVerificationState;
    }

    public void setRealNameVerificationState(GPCRealNameVerificationState realNameVerificationState) {
        this.realNameVerificationState = realNameVerificationState;
    }

    /**
     * Null until the bindings have been loaded; an empty list means loaded with no binding.
     */
    public List<GPCUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public void setBindingProfiles(List<GPCUserBindingProfile> bindingProfiles) {
        // Passing null marks the bindings as not loaded again, unlike an empty list.
        this.bindingProfiles = bindingProfiles;
    }
}

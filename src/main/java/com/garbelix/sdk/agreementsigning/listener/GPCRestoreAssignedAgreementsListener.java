package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.garbelix.sdk.error.GPCException;

import java.util.List;

/**
 * Result of restoring the settings-page policies with the user's recorded consents.
 */
public interface GPCRestoreAssignedAgreementsListener {
    /**
     * agrees and disagrees are the recorded consent keys, taken from the cached check reply.
     */
    void onSuccess(GPCAgreementSigningInSetting inSetting, List<String> agrees, List<String> disagrees);

    void onFailure(GPCException exception);
}

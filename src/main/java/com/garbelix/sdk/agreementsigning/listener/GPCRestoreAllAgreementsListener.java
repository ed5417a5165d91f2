package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement;
import com.garbelix.sdk.error.GPCException;

import java.util.List;

/**
 * Result of restoring every policy of the last cached check.
 */
public interface GPCRestoreAllAgreementsListener {
    /**
     * Built from the last cached check reply, so it reflects that reply rather than fresh server
     * state.
     */
    void onSuccess(List<GPCAgreement> agreements);

    void onFailure(GPCException exception);
}

/*
 * Works as a per-instance registry: every lazily built component and the payment share this
 * object's monitor, so the check-then-create in each synchronized getter builds at most one
 * instance per feature even when threads race. Delegating getters take no lock and return what the
 * stub gives at call time. preparePayment must run before getPayment yields a non-null value, and
 * a later prepare swaps the instance that callers of getPayment receive from then on.
 */
package com.syvitia.sdk.framework.stub;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.IGGExperimentalEventCollection;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.ingamereporting.IGGInGameReporting;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.risk.IGGRiskManagement;
import com.syvitia.sdk.storage.IGGStorage;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.util.LogUtils;

/**
 * Hands out the feature components for Kungfu. Login, the guideline and event collection come
 * from the InstanceStub; the others are built on first use and kept, one instance per feature.
 * Agreement signing and app rating are built per call, since their constructor argument fixes
 * their mode.
 */
public class Components {
    private static final String TAG = "Components";

    /**
     * Not cached here; each delegating getter asks the stub again.
     */
    private final InstanceStub instanceStub;

    /**
     * Each stays null until its getter first runs, then is reused for the lifetime of this object.
     */
    private IGGExperimentalEventCollection experimentalEventCollection;
    private IGGStorage storage;
    private IGGCompliance compliance;
    private IGGIncidentCollector incidentCollector;
    private IGGInGameReporting inGameReporting;
    private IGGRiskManagement riskManagement;
    private IGGTranslator translator;
    /**
     * Replaced on every preparePayment instead of being built once like the fields above.
     */
    private IGGPayment payment;

    public Components(InstanceStub instanceStub) {
        this.instanceStub = instanceStub;
    }

    public IGGLogin getLogin() {
        return instanceStub.getIGGLogin();
    }

    /**
     * Fresh instance each call, so two callers never share state through this method.
     */
    public IGGAgreementSigning getAgreementSigning(String informType) {
        return new IGGAgreementSigning(informType);
    }

    public IGGAppRating getAppRating(IGGAppRatingStatus status) {
        // Also built per call; the status passed in belongs to that instance only.
        return new IGGAppRating(status);
    }

    public IGGEventCollection getEventCollection() {
        return instanceStub.getIGGEventCollection();
    }

    /**
     * Holds this object's lock across the null check and the assignment; without it two threads
     * could each build and return a different instance.
     */
    public synchronized IGGExperimentalEventCollection getExperimentalEventCollection() {
        if (experimentalEventCollection == null) {
            experimentalEventCollection = new IGGExperimentalEventCollection();
        }
        return experimentalEventCollection;
    }

    public IGGAccountManagementGuideline getAccountManagementGuideline() {
        return instanceStub.getIGGAccountManagementGuideline();
    }

    public synchronized IGGStorage getStorage() {
        if (storage == null) {
            storage = new IGGStorage();
        }
        return storage;
    }

    public synchronized IGGCompliance getCompliance() {
        if (compliance == null) {
            compliance = new IGGCompliance();
        }
        return compliance;
    }

    public synchronized IGGIncidentCollector getIncidentCollector() {
        if (incidentCollector == null) {
            incidentCollector = new IGGIncidentCollector();
        }
        return incidentCollector;
    }

    public synchronized IGGInGameReporting getInGameReporting() {
        if (inGameReporting == null) {
            inGameReporting = new IGGInGameReporting();
        }
        return inGameReporting;
    }

    public synchronized IGGRiskManagement getRiskManagement() {
        if (riskManagement == null) {
            riskManagement = new IGGRiskManagement();
        }
        return riskManagement;
    }

    public synchronized IGGTranslator getTranslator() {
        if (translator == null) {
            translator = new IGGTranslator();
        }
        return translator;
    }

    /**
     * Each prepare builds a new payment for the given activity and type; it replaces the earlier
     * one that getPayment returns.
     */
    public synchronized void preparePayment(Activity activity, IGGSDKConstant.PaymentType paymentType,
                                            IGGPayment.IGGPurchaseListener listener) {
        LogUtils.i(TAG, "preparePayment:" + paymentType);
        // Assigned before initialize runs; both steps happen under the lock that getPayment also
        // takes.
        payment = new IGGPayment(activity, paymentType);
        payment.initialize(listener);
    }

    /**
     * Null until preparePayment has run.
     */
    public synchronized IGGPayment getPayment() {
        // Blocks while preparePayment holds the lock, so it returns either the previous payment or
        // one whose initialize call has returned.
        return payment;
    }
}

/*
 * Caches feature objects in one map keyed by class, building each on first request and handing it
 * back on later ones. Every method except getAppRating synchronizes on this object, so the lookup
 * in instance and the store in put happen under one lock and two threads cannot build two copies
 * of a class. All the agreement signing methods share one object stored under
 * GPCAgreementSigningImpl. Payment is not built lazily: only preparePayment stores it, and
 * getPayment just reads the map.
 */
package com.garbelix.sdk.kit;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigning;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigningImpl;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigningV2;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.blacklistedword.GPCBlackListedWord;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.ingamereporting.GPCInGameReporting;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature instances handed out by Kungfu. Each class gets one lazily built instance, kept
 * until the host is released. The app rating is built anew for each status.
 */
public class Modules {
    public Context context;
    /**
     * Keyed by the class passed to put, not by the runtime class of the value.
     */
    public Map<Class, Object> instances = new HashMap<Class, Object>();

    public Modules(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T instance(Class<T> type) {
        // Returns null when nothing is stored; the cast holds for entries added through put, whose
        // signature pairs each value with its key type.
        return (T) instances.get(type);
    }

    public synchronized <T> T put(Class<T> type, T instance) {
        // Replaces any earlier value for the key and returns the one just stored, so a getter can
        // build, cache and return in one expression.
        instances.put(type, instance);
        return instance;
    }

    public synchronized void clear() {
        // After this, each getter builds a new instance on its next call, and getPayment gives
        // null until preparePayment runs again.
        instances.clear();
    }

    public synchronized GPCLogin getLogin() {
        GPCLogin login = instance(GPCLogin.class);
        return null != login ? login : put(GPCLogin.class, new GPCLogin(context));
    }

    public synchronized GPCAccountManagementGuideline getAccountManagementGuideline() {
        GPCAccountManagementGuideline guideline = instance(GPCAccountManagementGuideline.class);
        // Built on the cached login, so both share one login.
        return null != guideline ? guideline : put(GPCAccountManagementGuideline.class, new GPCAccountManagementGuideline(getLogin()));
    }

    /**
     * V1 and V2 are the same implementation. The inform type ("asap"/"kindly") is chosen by the
     * game when it calls the signing controller, the implementation keeps none.
     */
    public synchronized GPCAgreementSigning getAgreementSigning(String informType) {
        return getAgreementSigningImpl();
    }

    public synchronized GPCAgreementSigningV2 getAgreementSigningV2() {
        return getAgreementSigningImpl();
    }

    public synchronized GPCAgreementSigningImpl getAgreementSigningImpl() {
        GPCAgreementSigningImpl signing = instance(GPCAgreementSigningImpl.class);
        // The game id is read once, when the object is first built, and passed to it as a value.
        return null != signing ? signing : put(GPCAgreementSigningImpl.class,
                new GPCAgreementSigningImpl(GPCConfigurationManager.sharedInstance().configuration().getGameId()));
    }

    public GPCAppRating getAppRating(GPCAppRatingStatus status) {
        // Not synchronized, as nothing shared is read or written; two calls with the same status
        // still give two objects.
        return new GPCAppRating(status);
    }

    public synchronized GPCBlackListedWord getBlackListedWord() {
        GPCBlackListedWord word = instance(GPCBlackListedWord.class);
        return null != word ? word : put(GPCBlackListedWord.class, new GPCBlackListedWord());
    }

    public synchronized GPCCompliance getCompliance() {
        GPCCompliance compliance = instance(GPCCompliance.class);
        return null != compliance ? compliance : put(GPCCompliance.class, new GPCCompliance());
    }

    public synchronized GPCEventCollection getEventCollection() {
        GPCEventCollection collection = instance(GPCEventCollection.class);
        return null != collection ? collection : put(GPCEventCollection.class, new GPCEventCollection());
    }

    public synchronized GPCExperimentalEventCollection getExperimentalEventCollection() {
        GPCExperimentalEventCollection collection = instance(GPCExperimentalEventCollection.class);
        return null != collection ? collection : put(GPCExperimentalEventCollection.class, new GPCExperimentalEventCollection());
    }

    /**
     * Builds the payment for the game's activity and starts loading its items; the listener gets
     * the result. getPayment hands out this instance afterwards.
     */
    public synchronized void preparePayment(Activity activity, GPCSDKConstant.PaymentType type, GPCPayment.GPCPurchaseListener listener) {
        // Any earlier payment in the map is replaced, so getPayment afterwards gives this new one.
        GPCPayment payment = put(GPCPayment.class, new GPCPayment(activity, type));
        // Called while the lock on this object is held, so other synchronized Modules methods wait
        // until initialize returns.
        payment.initialize(listener);
    }

    public synchronized GPCPayment getPayment() {
        // Never builds an instance: it gives null before the first preparePayment and after clear.
        return instance(GPCPayment.class);
    }

    public synchronized GPCInGameReporting getInGameReporting() {
        GPCInGameReporting reporting = instance(GPCInGameReporting.class);
        return null != reporting ? reporting : put(GPCInGameReporting.class, new GPCInGameReporting());
    }

    public synchronized GPCIncidentCollector getIncidentCollector() {
        GPCIncidentCollector collector = instance(GPCIncidentCollector.class);
        // The collector looks up its context and service in its constructor, so the cached one
        // keeps those from its first build.
        return null != collector ? collector : put(GPCIncidentCollector.class, new GPCIncidentCollector());
    }

    public synchronized GPCRiskManagement getRiskManagement() {
        GPCRiskManagement risk = instance(GPCRiskManagement.class);
        return null != risk ? risk : put(GPCRiskManagement.class, new GPCRiskManagement());
    }

    public synchronized GPCStorage getStorage() {
        GPCStorage storage = instance(GPCStorage.class);
        return null != storage ? storage : put(GPCStorage.class, new GPCStorage());
    }

    public synchronized GPCTranslator getTranslator() {
        GPCTranslator translator = instance(GPCTranslator.class);
        return null != translator ? translator : put(GPCTranslator.class, new GPCTranslator());
    }
}

/*
 * Static getters that return the SDK's service and helper objects, all following one pattern. If
 * ModuleBaseFactory holds a spy for the requested type, its class name is logged at error level
 * and the spy is returned. Otherwise a new default implementation is built on every call. Nothing
 * is cached, and unlike Factory, no method here is synchronized. Some defaults take the caller's
 * arguments, such as a Context or translation settings. App rating instead looks up a URL matcher
 * from ModulesManager's local config at call time.
 */
package com.garbelix.sdk.utils.factory;

import android.content.Context;

import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceAGImpl;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService;
import com.garbelix.sdk.apprating.service.AppRatingService;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.misc.AgreementSigningServiceImpl;
import com.garbelix.sdk.misc.AppRatingServiceImpl;
import com.garbelix.sdk.misc.DeviceServiceImpl;
import com.garbelix.sdk.misc.GPCCDNUploaderImpl;
import com.garbelix.sdk.misc.GPCCDNUploaderV2Impl;
import com.garbelix.sdk.misc.IncidentServiceImpl;
import com.garbelix.sdk.misc.MobileDeviceManager;
import com.garbelix.sdk.misc.RealNameCacheService;
import com.garbelix.sdk.misc.RealNameVerificationServiceImpl;
import com.garbelix.sdk.misc.RiskServiceImpl;
import com.garbelix.sdk.misc.StorageServiceImpl;
import com.garbelix.sdk.misc.TranslationServiceImpl;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.realname.GPCRealNameVerification;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.GPCCDNUploaderV2;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

public final class MiscFactory extends ModuleBaseFactory {

	public static final String TAG = "MiscFactory";

	/**
	 * The default is AccountServiceAGImpl; each call creates a separate instance, so any state
	 * inside one is not shared with the next caller.
	 */
	public static AccountService getAccountService() {
		AccountService spyObject = ModuleBaseFactory.getSpyObject(AccountService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new AccountServiceAGImpl();
	}

	/**
	 * Spy-first lookup as above; the default is a new AgreementSigningServiceImpl each time.
	 */
	public static AgreementSigningService getAgreementSigningService() {
		AgreementSigningService spyObject = ModuleBaseFactory.getSpyObject(AgreementSigningService.class);
		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new AgreementSigningServiceImpl();
	}

	public static AppRatingService getAppRatingService() {
		AppRatingService spyObject = ModuleBaseFactory.getSpyObject(AppRatingService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		// The "config" general URL is resolved only when no spy exists. ModulesManager's local
		// config manager must therefore be usable before this runs, and the lookup repeats on each
		// call.
		IURLMatcher matcher = ModulesManager.getLocalConfigManager().getGeneralUrl("config");

		return new AppRatingServiceImpl(matcher);
	}

	/**
	 * The V1 uploader has its own spy slot keyed by GPCCDNUploader, separate from
	 * getCDNUploaderV2.
	 */
	public static GPCCDNUploader getCDNUploader() {
		GPCCDNUploader spyObject = ModuleBaseFactory.getSpyObject(GPCCDNUploader.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new GPCCDNUploaderImpl();
	}

	/**
	 * A spy registered for GPCCDNUploader does not affect this method, which looks up only
	 * GPCCDNUploaderV2.
	 */
	public static GPCCDNUploaderV2 getCDNUploaderV2() {
		GPCCDNUploaderV2 spyObject = ModuleBaseFactory.getSpyObject(GPCCDNUploaderV2.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}
		return new GPCCDNUploaderV2Impl();
	}

	public static DeviceService getDeviceService() {
		DeviceService spyObject = ModuleBaseFactory.getSpyObject(DeviceService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new DeviceServiceImpl();
	}

	/**
	 * The context reaches only the default IncidentServiceImpl; when a spy is registered the
	 * argument is ignored.
	 */
	public static IncidentService getIncidentService(Context context) {
		IncidentService spyObject = ModuleBaseFactory.getSpyObject(IncidentService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new IncidentServiceImpl(context);
	}

	/**
	 * MobileDeviceManager is a concrete class that serves both as the spy key and as the default
	 * type, so a spy must be an instance of it.
	 */
	public static MobileDeviceManager getMobileDeviceService(Context context) {
		MobileDeviceManager spyObject = ModuleBaseFactory.getSpyObject(MobileDeviceManager.class);
		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new MobileDeviceManager(context);
	}

    public static RealNameVerification getRealNameVerification() {
        RealNameVerification spyObject = ModuleBaseFactory.getSpyObject(RealNameVerification.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }

        return new GPCRealNameVerification();
    }

	/**
	 * Each call makes a new RealNameCacheService, so a caller that needs one shared instance must
	 * keep the returned object.
	 */
	public static RealNameCacheService getRealNameVerificationCacheService() {
		RealNameCacheService spyObject = ModuleBaseFactory.getSpyObject(RealNameCacheService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new RealNameCacheService();
	}

	/**
	 * Distinct from getRealNameVerification: this one looks up RealNameVerificationService and
	 * defaults to RealNameVerificationServiceImpl.
	 */
	public static RealNameVerificationService getRealNameVerificationService() {
		RealNameVerificationService spyObject = ModuleBaseFactory
				.getSpyObject(RealNameVerificationService.class);
		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new RealNameVerificationServiceImpl();
	}

	public static RiskService getRiskService() {
		RiskService spyObject = ModuleBaseFactory.getSpyObject(RiskService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new RiskServiceImpl();
	}

	public static StorageService getStorageService() {
		StorageService spyObject = ModuleBaseFactory.getSpyObject(StorageService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new StorageServiceImpl();
	}

	/**
	 * env, filePath and countryCode are used only to build the default TranslationServiceImpl; a
	 * spy is returned as is, whatever values are passed.
	 */
	public static TranslationService getTranslationService(String env, String filePath, String countryCode) {
		TranslationService spyObject = ModuleBaseFactory.getSpyObject(TranslationService.class);

		if (spyObject != null) {
			LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
			return spyObject;
		}

		return new TranslationServiceImpl(env, filePath, countryCode);
	}
}

/*
 * Static getters for non-payment service objects, all built on one pattern: ask
 * ModuleBaseFactory.getSpyObject for an object registered under the interface's fully qualified
 * class name, then log it and return it if one is found, or else construct a new default
 * implementation. A registered object is the same instance on every call, while the default path
 * creates a fresh object on each call. addSpy must run before a getter for the override to take
 * effect, and it only changes calls made after it.
 */
package com.syvitia.sdk.utils.factory;

import android.content.Context;

import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.AccountServiceAGImpl;
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService;
import com.syvitia.sdk.agreementsigning.service.IGGAgreementSigningServiceAGImpl;
import com.syvitia.sdk.apprating.service.AppRatingService;
import com.syvitia.sdk.apprating.service.AppRatingServiceAGImpl;
import com.syvitia.sdk.incident.service.IncidentService;
import com.syvitia.sdk.incident.service.IncidentServiceAGImpl;
import com.syvitia.sdk.push.service.DeviceService;
import com.syvitia.sdk.push.service.DeviceServiceAGImpl;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.realname.helper.RealNameVerification;
import com.syvitia.sdk.realname.service.RealNameVerificationCacheService;
import com.syvitia.sdk.realname.service.RealNameVerificationService;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationServiceAGImpl;
import com.syvitia.sdk.risk.service.RiskService;
import com.syvitia.sdk.risk.service.RiskServiceImpl;
import com.syvitia.sdk.storage.IGGCDNUploader;
import com.syvitia.sdk.storage.service.CDNUploaderImpl;
import com.syvitia.sdk.storage.service.StorageService;
import com.syvitia.sdk.storage.service.StorageServiceImpl;
import com.syvitia.sdk.translate.service.TranslationService;
import com.syvitia.sdk.translate.service.TranslationServiceAGImpl;
import com.syvitia.util.LogUtils;

/**
 * Misc factory.
 * 
 */
public final class MiscFactory extends ModuleBaseFactory {

	/**
	 * Log tag shared by the override warnings of every getter in this class.
	 */
	private static final String TAG = "MiscFactory";

	/**
	 * Get TranslationService.
	 * @param appId
	 * @param appKey
	 * @param secretKey
	 * @param env
	 * @return
	 */
	public static TranslationService getTranslationService(String appId,String appKey,String secretKey,int env) {
		// The key is TranslationService.class.getName(), so an override must be registered as
		// addSpy("com.syvitia.sdk.translate.service.TranslationService", obj); a key of just
		// "TranslationService" would not match, and the default would be built.
		TranslationService obj = getSpyObject(TranslationService.class);
		if (obj != null) {
			// Logged at error level so that a substituted object stands out in the logs; appId,
			// appKey, secretKey and env are not used on this path.
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		// Without an override, the four arguments are passed unchanged to a new
		// TranslationServiceAGImpl.
		return new TranslationServiceAGImpl(appId,appKey,secretKey,env);
	}

	/**
	 * Get StorageService
	 * @return
	 */
	public static StorageService getStorageService() {
		StorageService obj = getSpyObject(StorageService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		// Like the other defaults, a new StorageServiceImpl is made on each call, so state is not
		// shared between callers.
		return new StorageServiceImpl();
	}

	/**
	 * Get IGGCDNUploader
	 * @return
	 */
	public static IGGCDNUploader getIGGCDNUploader() {
		IGGCDNUploader obj = getSpyObject(IGGCDNUploader.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		// The interface type IGGCDNUploader is also the lookup key, while CDNUploaderImpl is only
		// the fallback.
		return new CDNUploaderImpl();
	}

	/**
	 * Get RiskService
	 * 
	 * @return
	 */
	public static RiskService getRiskService() {
		RiskService obj = getSpyObject(RiskService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new RiskServiceImpl();
	}
	
	/**
	 * Get RealNameVerificationCacheService
	 * 
	 * @return
	 */
	public static RealNameVerificationCacheService getRealNameVerificationCacheService() {
		// Here the lookup type and the default type are the same concrete class, so the override
		// key is RealNameVerificationCacheService's own fully qualified name.
		RealNameVerificationCacheService obj = getSpyObject(RealNameVerificationCacheService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new RealNameVerificationCacheService();
	}
	
	/**
	 * Get RealNameVerificationService
	 * 
	 * @return
	 */
	 public static RealNameVerificationService getRealNameVerificationService() {
		RealNameVerificationService obj = getSpyObject(RealNameVerificationService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		// The override is looked up under the RealNameVerificationService interface name, not
		// under the name of this implementation class.
		return new IGGRealNameVerificationServiceAGImpl();
	}
	
	/**
	 * Get RealNameVerification
	 * 
	 * @return
	 */
	public static RealNameVerification getRealNameVerification() {
		RealNameVerification obj = getSpyObject(RealNameVerification.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		// As with the cache service, the lookup key is RealNameVerification.class.getName(), not
		// IGGRealNameVerification.
		return new IGGRealNameVerification();
	}

	/**
	 * Get DeviceService
	 * @return
	 */
	public static DeviceService getDeviceService() {
		DeviceService obj = getSpyObject(DeviceService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new DeviceServiceAGImpl();
	}

	/**
	 * Get MobileDeviceService
	 * @return
	 */
	public static MobileDeviceService getMobileDeviceService(Context ctx) {
		// A registered override is returned without ctx; only the default MobileDeviceService
		// receives the Context.
		MobileDeviceService obj = getSpyObject(MobileDeviceService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new MobileDeviceService(ctx);
	}

	/**
	 * Get IncidentService
	 * 
	 * @return
	 */
	public static IncidentService getIncidentService(Context context) {
		// As in getMobileDeviceService, context reaches only the default IncidentServiceAGImpl and
		// is ignored when an override exists.
		IncidentService obj = getSpyObject(IncidentService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new IncidentServiceAGImpl(context);
	}

	/**
	 * Get AppRatingService
	 * @return
	 */
	public static AppRatingService getAppRatingService() {
		AppRatingService obj = getSpyObject(AppRatingService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new AppRatingServiceAGImpl();
	}

	/**
	 * Get AgreementSigningService
	 * @param productId
	 * 			Product id.
	 * @param language
	 * @return
	 */
	public static AgreementSigningService getAgreementSigningService(String productId, String language) {
		// productId and language reach only the default implementation; a registered override gets
		// neither, so it must already hold whatever values it needs.
		AgreementSigningService obj = getSpyObject(AgreementSigningService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new IGGAgreementSigningServiceAGImpl(productId, language);
	}

	/**
	 * Get AccountService
	 * @return
	 */
	public static AccountService getAccountService() {
		AccountService obj = getSpyObject(AccountService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		// A new AccountServiceAGImpl is created per call; registering an AccountService override
		// makes every later call share that one object.
		return new AccountServiceAGImpl();
	}
}

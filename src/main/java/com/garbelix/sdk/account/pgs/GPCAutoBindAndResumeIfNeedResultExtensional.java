package com.garbelix.sdk.account.pgs;

/**
 * 用來標記接到的回調，是屬於哪一個場合
 */
public enum GPCAutoBindAndResumeIfNeedResultExtensional {
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> 開始執行 autoBind</p>
	 */
	onAutoBindInit,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> 執行 autoBind 成功</p>
	 */
	onAutoBindSuccess,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> 執行 autoBind 失敗</p>
	 */
	onAutoBindFail,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> 準備階段發生error</p>
	 */
	onPrepareFail,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> Process END for NOT_PGS_LOGIN</p>
	 */
	onProcessEndForNotPGSLogin,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> Process END for PGS_NOT_AVAILABLE</p>
	 */
	onProcessEndForPGSNotAvailable,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> Process END for GET_PGS_TOKEN_FAIL</p>
	 */
	onProcessEndForGetPGSTokenFail,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> Process END for Bind same PGS</p>
	 */
	onProcessEndForBindSamePGS,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> Process END for SKIP</p>
	 */
	onProcessEndForSkip,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> Process END for PROCESS_CURRENT_USER_ID_UNBIND</p>
	 */
	onProcessCurrentUserIDUnbind,
	/**
	 * <p>{@link GPCAutoBindAndResumeIfNeedResultListener#onProccess}
	 * <p> autoBind 被app config 關閉</p>
	 */
	onAutoBindCloseByAppConfig,;

	/**
	 * Hand-written list rather than values(), so a new constant must be added here too or callers
	 * iterating this array will miss it.
	 */
	public static GPCAutoBindAndResumeIfNeedResultExtensional[] getAllValues() {
		// A fresh array on each call, so callers may change it without affecting others.
		return new GPCAutoBindAndResumeIfNeedResultExtensional[]{
			onAutoBindInit,
			onAutoBindSuccess,
			onAutoBindFail,
			onPrepareFail,
			onProcessEndForNotPGSLogin,
			onProcessEndForPGSNotAvailable,
			onProcessEndForGetPGSTokenFail,
			onProcessEndForBindSamePGS,
			onProcessEndForSkip,
			onProcessCurrentUserIDUnbind,
			onAutoBindCloseByAppConfig
		};

	}
}

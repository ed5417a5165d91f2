/*
 * Loads localized strings from asset JSON files into static state and serves them by key. There
 * are two modes: a forced locale set by forceI18N, which once non-empty takes priority in init,
 * getString and getCurrentI18NItem, and a game-ID mode in which characters 4-5 of a 10- or
 * 11-character ID pick the language item, with EN for any other ID. init or forceI18N must run
 * before getString, which otherwise logs an error and returns an empty string. Each language item
 * may name several asset files, which are merged into one JSON object.
 */
package com.garbelix.sdk.i18n;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class GPCI18NHelper {

	private static final String TAG = "GPCI18NHelper";
	private static String sGameId = "";
	private static JSONObject sJson;
	private static String sForceGameId = "";
	private static String sForceLocale = "";
	private static JSONObject sForceJson;

	/**
	 * 强制进行初始化，并根据传入的区域码进行区域切换语言.
	 *
	 * @param context         activity的上下文.用于调用方法
	 *                        {@link #init(Context, String)}
	 * @param gameId          GameId
	 * @param countryPostCode 区域码。
	 */
	public static void forceI18N(Context context, String gameId, String countryPostCode) {
		// The locale is stored before init so that init takes its forced branch, which loads by
		// locale alone and ignores the game ID; nothing in this class clears sForceLocale
		// afterwards.
		sForceGameId = gameId;
		sForceLocale = countryPostCode;
		init(context, sForceGameId);
	}

	/**
	 * 当前语言对象
	 *
	 * @return {@link com.garbelix.sdk.i18n.GPCI18NItem}
	 */
	public static GPCI18NItem getCurrentI18NItem() {

		if (!TextUtils.isEmpty(sForceLocale)) {
			return GPCI18NItem.getItemByLocale(sForceLocale);
		}

		if (!verifyGameId(sGameId)) {
			return GPCI18NItem.EN;
		} else {
			// Example: for the ID "ABCDxyEFGH" the code passed to getItemByCode is "xy"; the
			// length check in verifyGameId keeps index 6 in range.
			return GPCI18NItem.getItemByCode(sGameId.substring(4, 6));
		}
	}

	private static JSONObject getJSONByGameId(Context context, String gameId) {
		if (!verifyGameId(gameId)) {
			return loadResourceByI18NItem(context, GPCI18NItem.EN);
		} else {
			return loadResourceByI18NItem(context, GPCI18NItem.getItemByCode(gameId.substring(4, 6)));
		}
	}

	/**
	 * 通过locale获取字符串
	 *
	 * @param context 上下文对象
	 * @param locale  区域码。
	 * @return 资源文件
	 * @see #getJSONByGameId(Context context, String gameId)
	 */
    private static JSONObject getJSONByLocale(Context context, String locale) {
        return GPCI18NHelper.loadResourceByI18NItem(context, GPCI18NItem.getItemByLocale(locale));
    }

    public static Locale getLocaleByCurrentI18NItem() {
        // On API level 36 and above the item's locale string is parsed as a language tag; on older
        // releases it is passed to the Locale constructor as a language.
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            return Locale.forLanguageTag(GPCI18NHelper.getCurrentI18NItem().getLocale());
        } else {
            return new Locale(GPCI18NHelper.getCurrentI18NItem().getLocale());
        }
    }

	/**
	 * 通过file名称来获取assets目录下对应文件的内容
	 *
	 * @param context  上下文对象
	 * @param fileName 文件名称
	 * @return json内容
	 */
	private static String getResourceFromAssets(Context context, String fileName) {
		// Lines are appended without separators, so line breaks in the file are dropped; on any
		// read error the result stays empty, which makes the JSON parse in loadResourceByI18NItem
		// fail and that file be skipped.
		String result = "";

		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			InputStreamReader streamReader = new InputStreamReader(is);
			BufferedReader bufferReader = new BufferedReader(streamReader);
			StringBuilder strBuilder = new StringBuilder();
			String line;
			while ((line = bufferReader.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过推荐的key值来获取文字内容
	 *
	 * @param key 推荐key值。
	 * @return 资源文件的key值对应的文字内容，没有获取到时返回空字符串。
	 */
	public static String getString(String key) {
		if (!TextUtils.isEmpty(sForceLocale)) {
			if (sForceJson == null) {
				Log.e(TAG, "please force init i18n!");
				return "";
			} else {
				// optString gives an empty string for a missing key.
				return sForceJson.optString(key);
			}
		}

		if (sJson == null) {
			Log.e(TAG, "please init i18n!");
			return "";
		} else {
			return sJson.optString(key);
		}
	}

	/**
	 * 初始化工程。
	 *
	 * @param context activity的上下文.用于调用方法
	 *                {@link #getJSONByGameId(Context, String)}
	 * @param gameId  GameId。调用方法
	 *                {@link #load(Context, String)}所需要的gameId参数
	 */
	public static void init(Context context, String gameId) {
		if (!TextUtils.isEmpty(sForceLocale)) {
			try {
				Log.i(TAG, "force init:" + sForceLocale);
				sForceJson = getJSONByLocale(context, sForceLocale);
				Log.i(TAG, "force resource:" + sForceJson);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()), e);
			}
			return;
		}
		// On the first call any gameId is loaded, an invalid one giving EN strings; later calls
		// with an invalid ID are ignored and keep the current strings.
		if (TextUtils.isEmpty(sGameId)) {
			load(context, gameId);
		} else {
			if (!verifyGameId(gameId)) {
				return;
			}

			// A reload happens only when the stored ID is invalid or the language code in positions
			// 4-5 changes. A different ID with the same code reuses the loaded strings.
			if (verifyGameId(sGameId) && gameId.substring(4, 6).equals(sGameId.substring(4, 6))) {
				Log.i(TAG, "i18n init finish");
			} else {
				load(context, gameId);
			}
		}
	}

	/**
	 * 按照gameId来执行加载。
	 *
	 * @param context activity的上下文.用于调用方法
	 *                {@link #getJSONByGameId(Context, String)}
	 * @param gameId  GameId
	 */
	private static void load(Context context, String gameId) {
		try {
			Log.i(TAG, "i18n tools init");
			// The ID is stored before loading, so it stays recorded even if loading fails, and
			// later init calls compare against it.
			sGameId = gameId;
			Log.i(TAG, "game id :" + gameId);
			sJson = getJSONByGameId(context, gameId);
			Log.i(TAG, "resource:" + sJson);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}

	private static JSONObject loadResourceByI18NItem(Context context, GPCI18NItem item) {
		JSONObject mergeRes = new JSONObject();

		// Keys from later files overwrite equal keys from earlier ones; a file that fails to read
		// or parse is logged and skipped, so the result may be partial or empty but is never null.
		for (String res : item.getModuleResourcePath()) {
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(getResourceFromAssets(context, res));
				Iterator<String> keys = jsonRes.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					mergeRes.put(key, jsonRes.get(key));
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "mergeResource error", e);
			}
		}
		return mergeRes;
	}

	/**
	 * 效验当前GameId，GameId的合理性
	 *
	 * @param gameId 要进行合法性检查的GameId
	 * @return true：合法；false：不合法
	 */
	private static boolean verifyGameId(String gameId) {
		if (TextUtils.isEmpty(gameId)) {
			return false;
		}
		return gameId.length() == 10 || gameId.length() == 11;
	}

	/**
	 * 通过key值获取字符串
	 *
	 * @param key  资源文件Key
	 * @param args 用于格式化
	 * @return 文字内容
	 */
	public static String getString(String key, Object... args) {
		if (!TextUtils.isEmpty(sForceLocale)) {
			if (sForceJson == null) {
				Log.e(TAG, "please force init i18n!");
				return "";
			} else {
				String text = sForceJson.optString(key);
				// Formatting uses Locale.US whatever the active language; a specifier that does
				// not match args throws from String.format, since nothing here catches it.
				return String.format(Locale.US, text, args);
			}
		}
		if (sJson == null) {
			Log.e(TAG, "please init i18n!");
			return "";
		} else {
			String text = sJson.optString(key);
			return String.format(Locale.US, text, args);
		}
	}
}

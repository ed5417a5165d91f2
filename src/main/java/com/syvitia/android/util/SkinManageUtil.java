/*
 * Maps integer keys to Android resources in two separate ways. getCharString turns a STRING_* key
 * and a language code into a localized string read through the given Context. getImageResource
 * turns a view, background or text key and a skin index into a resource id: a drawable id for the
 * VIEW_* keys and a color id for the BG_* and TXT_* keys. Both methods are static, keep no state
 * and need no call order. The two key families reuse the same numbers, for example 1 is both
 * STRING_NO_INTERNET and BG_HOME, so a key only means something together with the method it is
 * passed to.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.wegamers.sns.sdk.R;

/**
 * Holds only constants and two static lookups. Within each family the values are unique: the image
 * keys are 0 to 16 plus 20 to 22, and the STRING_* keys are 0 to 7. A new key must take an unused
 * number in its own family and needs a matching case in the method that reads it, or it falls
 * through to that method's fallback.
 */
public class SkinManageUtil {

	/**
	 * WebLoadingView 加载条图片
	 */
	public static final int VIEW_WEB_LOADING 		= 0;
	/**
	 * 返回按钮
	 */
	public static final int VIEW_BACK_BTN 			= 2;
	/**
	 * 前进按钮
	 */
	public static final int VIEW_FORWARD_BTN 		= 3;
	/**
	 * 刷新按钮
	 */
	public static final int VIEW_REFRESH_BTN 		= 4;
	/**
	 * 关闭按钮
	 */
	public static final int VIEW_CLOSE_BTN 			= 5;
	/**
	 * 没有网络提示动画
	 */
	public static final int VIEW_NO_NET_ICON 		= 6;
	/**
	 * SDK加载图标
	 */
	public static final int VIEW_SDK_LOADING 		= 7;
	

	/**
	 * 清除按钮
	 */
	public static final int VIEW_EMPTY_BTN			= 12;
	/**
	 * 空数据页图标
	 */
	public static final int VIEW_EMPTY_DATA_IMG		= 13;
	/**
	 * 无网络页-中间图标
	 */
	public static final int VIEW_NO_INTERNET_IMG	= 14;
	
	
	
	
	/**
	 * 锁屏横屏界面
	 */
	public static final int VIEW_SCREEN_LOCK_HOR	= 15;
	/**
	 * 锁屏竖屏界面
	 */
	public static final int VIEW_SCREEN_LOCK_VER	= 16;
	

	/**
	 * 正常字体颜色
	 */
	public static final int TXT_COMMON = 20;
	/**
	 * 高亮文字
	 */
	public static final int TXT_CLICK = 21;
	/**
	 * 灰色提示文字
	 */
	public static final int TXT_GRAY = 22;
	
	
	/**
	 * WebLoadingView背景色
	 */
	public static final int BG_HOME 		= 1;
	/**
	 * 聊天背景
	 */
	public static final int BG_HEAD_ICON 	= 8;
	/**
	 * 评论或分割线背景
	 */
	public static final int BG_COMMENT 		= 9;
	/**
	 * 底部导航背景
	 */
	public static final int BG_BOTTOM_MENU 	= 10;
	
	/**
	 * 家
	 */
	public static final int VIEW_HOME_BTN 	= 11;
	
	

	
	
	
	/**
	 * "无网络",点击重新加载, 
	 */
	public static final int STRING_NO_INTERNET 	= 1;
	
	/**
	 * 点击重新加载 
	 */
	public static final int STRING_RELOAD 		= 2;
	/**
	 * 应用需要版本
	 */
	public static final int STRING_VER 			= 3;
	/**
	 * Notice
	 */
	public static final int STRING_NOTICE_DIALOG 	= 4;
	/**
	 * 打开白名单以外的网址链接提示语
	 */
	public static final int STRING_URL_WHITE_MESSAGE 	= 5;
	
	/**
	 * 确定
	 */
	public static final int STRING_OK 	= 6;
	/**
	 * 取消
	 */
	public static final int STRING_CANCEL 	= 7;
	
	/**
	 * 空数据提示语
	 */
	public static final int STRING_EMPTY_DATA 	= 0;

	/**
	 * TXT提示语
	 * @param context
	 * @param key 提示语类型 (STRING_*)
	 * @param lang 语言代码, 为空时使用 "en"
	 * @return 对应语言的提示语, 未知类型返回空串
	 */
	public static String getCharString(Context context, int key, String lang){
		// Starts empty, so a key that matches no case returns "" without ever touching the
		// context. For example, key 8 with lang "de" gives "".
		String string="";
		// TextUtils.isEmpty is true for both null and "", so a missing code becomes "en" here and
		// the lang.equals calls below can never hit a null.
		if(TextUtils.isEmpty(lang)){
			lang="en";
		}
		// Every case below runs the same chain of exact, case-sensitive equals checks over sixteen
		// codes, then an else that reads the same resource as "en". Any code outside the chain,
		// such as "EN", "zh" or "zh_tw", therefore gets the English text rather than an error.
		// Supporting a new language means adding a branch to each of the eight cases.
		switch (key) {
		// STRING_EMPTY_DATA is 0, which is also the value of VIEW_WEB_LOADING in the image key
		// family; here it selects the wg_h5_txt_dataloadexception resources.
		case STRING_EMPTY_DATA:
			// The explicit "en" branch returns the same resource as the final else, so removing it
			// would not change any result; it only ends the chain early for the most common code.
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_ru);
			}else if (lang.equals("zh_TW")) {
				// "zh_TW" and "zh_CN" differ only in their suffix. Because equals is exact,
				// "zh_TW" reads the _tw resource and "zh_CN" the _cn resource, while a bare "zh"
				// falls through to English.
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_fr);
			}else if (lang.equals("in")) {
				// The code checked here is "in" but the resource suffix is _id. So lang "in"
				// yields wg_h5_txt_dataloadexception_id, while lang "id" matches nothing and
				// yields English.
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_vn);
			}else if (lang.equals("arb")) {
				// The code checked here is "arb" but the resource suffix is _ar. So lang "ar"
				// matches nothing and falls back to English.
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception_jp);
			}else {
				// The fallback for unrecognised language codes reads the same resource as "en".
				string = context.getResources().getString(
						R.string.wg_h5_txt_dataloadexception);
			}
			// Without this break, control would fall into the STRING_NO_INTERNET case and
			// overwrite string with the network message. Every case below ends with a break for
			// the same reason.
			break;
		// STRING_NO_INTERNET (1) reads the notice_tip_txt_network resources, using the same
		// language chain and English fallback.
		case STRING_NO_INTERNET:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_fr);
			}else if (lang.equals("in")) {
				// Same "in" to _id mapping as in the first case; the sixteen codes and their
				// suffixes are identical in every case.
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network_jp);
			}else {
				string = context.getResources().getString(
						R.string.notice_tip_txt_network);
			}
			// Ends the no-internet lookup so that STRING_RELOAD's branches cannot replace its
			// result.
			break;
		// STRING_RELOAD (2) reads the newuser_btn_loadagain resources. For example,
		// getCharString(ctx, STRING_RELOAD, null) first turns lang into "en" and then returns
		// newuser_btn_loadagain.
		case STRING_RELOAD:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_fr);
			}else if (lang.equals("in")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain_jp);
			}else {
				string = context.getResources().getString(
						R.string.newuser_btn_loadagain);
			}
			break;
		// STRING_VER (3) reads the sdk_err_version_and resources, with the same per-language
		// branches.
		case STRING_VER:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_fr);
			}else if (lang.equals("in")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.sdk_err_version_and_jp);
			}else {
				string = context.getResources().getString(
						R.string.sdk_err_version_and);
			}
			break;
		// STRING_NOTICE_DIALOG (4) reads the sdk_txt_view resources.
		case STRING_NOTICE_DIALOG:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_fr);
			}else if (lang.equals("in")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.sdk_txt_view_jp);
			}else {
				string = context.getResources().getString(
						R.string.sdk_txt_view);
			}
			break;
		// STRING_URL_WHITE_MESSAGE (5) reads the chat_openurl_prompt resources.
		case STRING_URL_WHITE_MESSAGE:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_fr);
			}else if (lang.equals("in")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt_jp);
			}else {
				string = context.getResources().getString(
						R.string.chat_openurl_prompt);
			}
			break;
		// STRING_OK (6) reads the web_group_txt_more_yes resources and pairs with STRING_CANCEL
		// below for a two-button prompt.
		case STRING_OK:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_fr);
			}else if (lang.equals("in")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes_jp);
			}else {
				string = context.getResources().getString(
						R.string.web_group_txt_more_yes);
			}
			break;
		// STRING_CANCEL (7) reads the web_group_txt_more_no resources; it is the last key the
		// switch handles.
		case STRING_CANCEL:
			if (lang.equals("en")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no);
			}else if (lang.equals("ru")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_ru);
			}else if (lang.equals("zh_TW")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_tw);
			}else if (lang.equals("zh_CN")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_cn);
			}else if (lang.equals("de")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_de);
			}else if (lang.equals("es")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_es);
			}else if (lang.equals("fr")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_fr);
			}else if (lang.equals("in")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_id);
			}else if (lang.equals("it")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_it);
			}else if (lang.equals("kr")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_kr);
			}else if (lang.equals("pt")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_pt);
			}else if (lang.equals("th")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_th);
			}else if (lang.equals("tr")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_tr);
			}else if (lang.equals("vn")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_vn);
			}else if (lang.equals("arb")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_ar);
			}else if (lang.equals("jp")) {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no_jp);
			}else {
				string = context.getResources().getString(
						R.string.web_group_txt_more_no);
			}
			// The last case also breaks. A key of 8 or more, or a negative key, skips every case
			// and keeps the initial empty string.
			break;
		}
		// The context is dereferenced only inside a matched case, so it must be non-null whenever
		// key is one of the STRING_* values.
		return string;
	}
	
	/**
	 * skin: 0 default, 1 women, 2 dark, 3 lm, 4 cc
	 */
	public static int getImageResource(int key, int skin){
		// Two-level lookup: the outer switch picks the element and the inner switch picks the skin
		// variant. Skins 0 to 4 are handled for every key; any other skin value breaks out of the
		// inner switch and reaches the common_white fallback at the end.
		switch (key) {
		// VIEW_HOME_BTN (11) returns the ic_*home drawables.
		case VIEW_HOME_BTN:
			// Skin 4 is listed before skin 3 in every inner switch. Switch labels have no order
			// dependence, so this ordering does not affect the result.
			switch(skin){
			case 0:
				return R.drawable.ic_home;
			case 1:
				return R.drawable.ic_women_home;
			case 2:
				return R.drawable.ic_dark_home;
			case 4:
				return R.drawable.ic_cc_home;
			case 3:
				return R.drawable.ic_lm_home;
			}
			// Reached only when skin is outside 0 to 4. It leaves the outer switch, so the method
			// returns common_white instead of running the next key's cases.
			break;
		// VIEW_WEB_LOADING (0) returns the bar color drawables. VIEW_SDK_LOADING returns the same
		// five ids, so changing one without the other makes the two loading views diverge.
		case VIEW_WEB_LOADING:
			switch(skin){
				case 0:
					return R.drawable.ic_igg_web_default_barcolor;
				case 1:
					return R.drawable.ic_igg_web_women_barcolor;
				case 2:
					return R.drawable.ic_igg_web_dark_barcolor;
				case 4:
					return R.drawable.ic_igg_web_cc_barcolor;
				case 3:
					return R.drawable.ic_igg_web_lm_barcolor;
			}
			break;
		// VIEW_CLOSE_BTN (5) returns the ic_*back_game drawables, not a separate close image.
		case VIEW_CLOSE_BTN:
			switch(skin){
			case 0:
				return R.drawable.ic_back_game;
			case 1:
				return R.drawable.ic_women_back_game;
			case 2:
				return R.drawable.ic_dark_back_game;
			case 4:
				return R.drawable.ic_cc_back_game;
			case 3:
				return R.drawable.ic_lm_back_game;
			}
			break;
		// VIEW_NO_NET_ICON (6) returns the ic_*no_data drawables, the same set as
		// VIEW_EMPTY_DATA_IMG. The ic_*no_internet set is used only by VIEW_NO_INTERNET_IMG.
		case VIEW_NO_NET_ICON:
			switch(skin){
			case 0:
				return R.drawable.ic_no_data;
			case 1:
				return R.drawable.ic_women_no_data;
			case 2:
				return R.drawable.ic_dark_no_data;
			case 4:
				return R.drawable.ic_cc_no_data;
			case 3:
				return R.drawable.ic_lm_no_data;
			}
			break;
		// VIEW_SDK_LOADING (7) returns exactly the same ids as VIEW_WEB_LOADING for each skin.
		case VIEW_SDK_LOADING:
			switch(skin){
				case 0:
					return R.drawable.ic_igg_web_default_barcolor;
				case 1:
					return R.drawable.ic_igg_web_women_barcolor;
				case 2:
					return R.drawable.ic_igg_web_dark_barcolor;
				case 4:
					return R.drawable.ic_igg_web_cc_barcolor;
				case 3:
					return R.drawable.ic_igg_web_lm_barcolor;
			}
			break;
		// VIEW_EMPTY_BTN (12) returns the ic_igg_btn_* drawables, one per skin.
		case VIEW_EMPTY_BTN:
			switch(skin){
			case 0:
				return R.drawable.ic_igg_btn_default;
			case 1:
				return R.drawable.ic_igg_btn_women;
			case 2:
				return R.drawable.ic_igg_btn_dark;
			case 4:
				return R.drawable.ic_igg_btn_cc;
			case 3:
				return R.drawable.ic_igg_btn_lm;
			}
			break;
		// VIEW_EMPTY_DATA_IMG (13) returns the same no_data drawables as VIEW_NO_NET_ICON.
		case VIEW_EMPTY_DATA_IMG:
			switch(skin){
			case 0:
				return R.drawable.ic_no_data;
			case 1:
				return R.drawable.ic_women_no_data;
			case 2:
				return R.drawable.ic_dark_no_data;
			case 4:
				return R.drawable.ic_cc_no_data;
			case 3:
				return R.drawable.ic_lm_no_data;
			}
			break;
		// VIEW_NO_INTERNET_IMG (14) is the only key that returns the ic_*no_internet drawables.
		case VIEW_NO_INTERNET_IMG:
			switch(skin){
			case 0:
				return R.drawable.ic_no_internet;
			case 1:
				return R.drawable.ic_women_no_internet;
			case 2:
				return R.drawable.ic_dark_no_internet;
			case 4:
				return R.drawable.ic_cc_no_internet;
			case 3:
				return R.drawable.ic_lm_no_internet;
			}
			break;
			
		// VIEW_FORWARD_BTN (3) returns the ic_igg_forward_*_selector drawables; the resource names
		// must match the drawable files exactly as spelled.
		case VIEW_FORWARD_BTN:
			switch(skin){
			case 0:
				return R.drawable.ic_igg_forward_defualt_selector;
			case 1:
				return R.drawable.ic_igg_forward_women_selector;
			case 2:
				return R.drawable.ic_igg_forward_dark_selector;
			case 4:
				return R.drawable.ic_igg_forward_cc_selector;
			case 3:
				return R.drawable.ic_igg_forward_lm_selector;
			}
			break;
		// VIEW_REFRESH_BTN (4) returns the ic_*refresh drawables.
		case VIEW_REFRESH_BTN:
			switch(skin){
			case 0:
				return R.drawable.ic_refresh;
			case 1:
				return R.drawable.ic_women_refresh;
			case 2:
				return R.drawable.ic_dark_refresh;
			case 4:
				return R.drawable.ic_cc_refresh;
			case 3:
				return R.drawable.ic_lm_refresh;
			}
			break;
			
		// VIEW_BACK_BTN (2) returns the ic_igg_back_*_selector drawables. Passing STRING_RELOAD,
		// which is also 2, to this method would select these drawables as well.
		case VIEW_BACK_BTN:
			switch(skin){
			case 0:
				return R.drawable.ic_igg_back_defualt_selector;
			case 1:
				return R.drawable.ic_igg_back_women_selector;
			case 2:
				return R.drawable.ic_igg_back_dark_selector;
			case 4:
				return R.drawable.ic_igg_back_cc_selector;
			case 3:
				return R.drawable.ic_igg_back_lm_selector;
			}
			break;
			
		// VIEW_SCREEN_LOCK_HOR (15) and VIEW_SCREEN_LOCK_VER (16) return separate horizontal and
		// vertical image sets for each skin.
		case VIEW_SCREEN_LOCK_HOR:
			switch(skin){
			case 0:
				return R.drawable.ic_screem_hor_lock;
			case 1:
				return R.drawable.ic_screem_hor_lock_women;
			case 2:
				return R.drawable.ic_screem_hor_lock_dark;
			case 4:
				return R.drawable.ic_screem_hor_lock_cc;
			case 3:
				return R.drawable.ic_screem_hor_lock_lm;
			}
			break;
			
		case VIEW_SCREEN_LOCK_VER:
			switch(skin){
			case 0:
				return R.drawable.ic_screem_ver_lock;
			case 1:
				return R.drawable.ic_screem_ver_lock_women;
			case 2:
				return R.drawable.ic_screem_ver_lock_dark;
			case 4:
				return R.drawable.ic_screem_ver_lock_cc;
			case 3:
				return R.drawable.ic_screem_ver_lock_lm;
			}
			break;
		// From this case on, the results are R.color ids rather than drawables, so the caller must
		// resolve them as colors. BG_BOTTOM_MENU (10) maps to the bg_line_c3 colors.
		case BG_BOTTOM_MENU:
			switch(skin){
			case 0:
				return R.color.bg_line_c3;
			case 1:
				return R.color.bg_line_c3_women;
			case 2:
				return R.color.bg_line_c3_dark;
			case 4:
				return R.color.bg_line_c3_cc;
			case 3:
				return R.color.bg_line_c3_lm;
			}
			break;
			
		// BG_COMMENT (9) maps to the bg_line_c5 colors.
		case BG_COMMENT:
			switch(skin){
				case 0:
					return R.color.bg_line_c5;
				case 1:
					return R.color.bg_line_c5_women;
				case 2:
					return R.color.bg_line_c5_dark;
				case 4:
					return R.color.bg_line_c5_cc;
				case 3:
					return R.color.bg_line_c5_lm;
					
			}
			break;
		// BG_HEAD_ICON (8) maps to the bg_line_c4 colors.
		case BG_HEAD_ICON:
			switch(skin){
			case 0:
				return R.color.bg_line_c4;
			case 1:
				return R.color.bg_line_c4_women;
			case 2:
				return R.color.bg_line_c4_dark;
			case 4:
				return R.color.bg_line_c4_cc;
			case 3:
				return R.color.bg_line_c4_lm;
				
			}
			break;
			
		// BG_HOME (1) maps to the bg_line_c2 colors.
		case BG_HOME:
			switch(skin){
			case 0:
				return R.color.bg_line_c2;
			case 1:
				return R.color.bg_line_c2_women;
			case 2:
				return R.color.bg_line_c2_dark;
			case 4:
				return R.color.bg_line_c2_cc;
			case 3:
				return R.color.bg_line_c2_lm;
				
			}
			break;
			
		// The TXT_* keys (20 to 22) sit apart from the 0 to 16 range and map to text colors:
		// TXT_COMMON returns txt_c4.
		case TXT_COMMON:
			switch(skin){
			case 0:
				return R.color.txt_c4;
			case 1:
				return R.color.txt_c4_women;
			case 2:
				return R.color.txt_c4_dark;
			case 4:
				return R.color.txt_c4_cc;
			case 3:
				return R.color.txt_c4_lm;
			}
			break;
		// TXT_CLICK (21) returns the txt_c5 colors.
		case TXT_CLICK:
			switch(skin){
			case 0:
				return R.color.txt_c5;
			case 1:
				return R.color.txt_c5_women;
			case 2:
				return R.color.txt_c5_dark;
			case 4:
				return R.color.txt_c5_cc;
			case 3:
				return R.color.txt_c5_lm;
			}
			break;
			
		// TXT_GRAY (22) returns the txt_c6 colors.
		case TXT_GRAY:
			switch(skin){
			case 0:
				return R.color.txt_c6;
			case 1:
				return R.color.txt_c6_women;
			case 2:
				return R.color.txt_c6_dark;
			case 4:
				return R.color.txt_c6_cc;
			case 3:
				return R.color.txt_c6_lm;
			}
			break;
		}
		// Fallback for an unknown key, or for a skin outside 0 to 4. It is always a color id, even
		// for a VIEW_* drawable key: for example, getImageResource(VIEW_BACK_BTN, 5) returns
		// R.color.common_white.
		return R.color.common_white;
	}

}

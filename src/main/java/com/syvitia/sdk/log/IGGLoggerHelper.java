/*
 * Builds the collection URLs for login logs and ad logs by region. Each method prefixes
 * IGGURLHelper's HTTP head to a host chosen from the IDC. For TW it also reads the configured
 * family and uses the partner host when that family is FP.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.utils.common.IGGURLHelper;

public class IGGLoggerHelper {

	public static String loginLogAPI(IGGSDKConstant.IGGIDC idc) {
		// Stays empty for any IDC value without a case, so the caller gets an empty URL rather
		// than an error. A null idc throws NullPointerException at the switch.
		String loginLogAPI = "";
		switch (idc) {
		case TW:
		{
			// Only TW is split by family: FP gets the partner host, and every other family gets
			// the TW host.
			if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
				loginLogAPI = IGGURLHelper.getHttpHead() + "collect-partner.sdk.example/loginlog.php";
			} else {
				loginLogAPI = IGGURLHelper.getHttpHead() + "collect-tw.sdk.example/loginlog.php";
			}
		}break;

		case SG:
		{
			loginLogAPI = IGGURLHelper.getHttpHead() + "collect-sg.sdk.example/loginlog.php";
		}break;
		
		case EU:
		{
			loginLogAPI = IGGURLHelper.getHttpHead() + "collect-eu.sdk.example/loginlog.php";
		}break;
		case SND:
		{
			loginLogAPI = IGGURLHelper.getHttpHead() + "collect-snd.sdk.example/loginlog.php";
		}break;
		}
		return loginLogAPI;
	}

	public static String ADXLogAPI(IGGSDKConstant.IGGIDC idc) {
		// Mirrors loginLogAPI host for host and differs only in the adlog.php path, so the two
		// switches must be kept in step when a region is added.
		String ADXLogAPI = "";
		switch (idc) {
		case TW:
		{
			if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
				ADXLogAPI = IGGURLHelper.getHttpHead() + "collect-partner.sdk.example/adlog.php";
			} else {
				ADXLogAPI = IGGURLHelper.getHttpHead() + "collect-tw.sdk.example/adlog.php";
			}
		}break;

		case SG:
		{
			ADXLogAPI = IGGURLHelper.getHttpHead() + "collect-sg.sdk.example/adlog.php";
		}break;
		
		case EU:
		{
			ADXLogAPI = IGGURLHelper.getHttpHead() + "collect-eu.sdk.example/adlog.php";
		}break;
		case SND:
		{
			ADXLogAPI = IGGURLHelper.getHttpHead() + "collect-snd.sdk.example/adlog.php";
		}break;
		}
		return ADXLogAPI;
	}


}

/*
 * Picks a purchase currency from the device's country and turns a currency into a short label for
 * display. detectByCountry fills a static country-to-currency table on its first call and reads
 * the country code from the context module, or from the device when that module is absent. It
 * falls back to the caller's default when the country is not in the table. getDisplayName works
 * the same way with a second lazily built table, which has a special label only for TWD.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

public class IGGCurrency {

    private static final String TAG = IGGCurrency.class.getSimpleName();
    

    /**
     * Static map from two-letter upper-case country code to enum constant name, built by the first
     * detectByCountry call and shared by every later call.
     */
    private static HashMap<String, String> countryCurrencies;
    /**
     * Static map from enum constant name to display label, built by the first getDisplayName call.
     */
    private static HashMap<String, String> displayNames;

    /**
     * The constant names act as keys: detectByCountry turns a stored name back into a constant
     * with valueOf, and the purchase price table is looked up by name(). Renaming a constant
     * changes both.
     */
    public enum Currency {
        USD, RMB, EUR, TWD, BRL, MXN, THB, RUB, JPY, KRW, IDR, VND,
        AED, QAR, EGP, INR,
        SGD, CAD, GBP, AUD,
        MOP, PHP, COP, MYR, TRY, SAR, CZK;
    }

    public static Currency detectByCountry(Currency defaultCurrency) {
        Currency ret = defaultCurrency;

        if (countryCurrencies == null) {
            countryCurrencies = new HashMap<String, String>();

            countryCurrencies.put("AS", Currency.USD.name());
            countryCurrencies.put("TW", Currency.TWD.name());
            countryCurrencies.put("BR", Currency.BRL.name());
            countryCurrencies.put("MX", Currency.MXN.name());
            countryCurrencies.put("TH", Currency.THB.name());
            countryCurrencies.put("RU", Currency.RUB.name());
            countryCurrencies.put("JP", Currency.JPY.name());
            countryCurrencies.put("KR", Currency.KRW.name());
            countryCurrencies.put("VN", Currency.VND.name());
            countryCurrencies.put("ID", Currency.IDR.name());

            countryCurrencies.put("CN", Currency.RMB.name());

            // Only these five euro countries are listed; any other country, including other euro
            // users, gets the caller's default.
            countryCurrencies.put("DE", Currency.EUR.name());
            countryCurrencies.put("ES", Currency.EUR.name());
            countryCurrencies.put("IT", Currency.EUR.name());
            countryCurrencies.put("PT", Currency.EUR.name());
            countryCurrencies.put("FR", Currency.EUR.name());

            countryCurrencies.put("AE", Currency.AED.name());
            countryCurrencies.put("QA", Currency.QAR.name());
            countryCurrencies.put("EG", Currency.EGP.name());
            countryCurrencies.put("IN", Currency.INR.name());
            countryCurrencies.put("SG", Currency.SGD.name());

            countryCurrencies.put("CA", Currency.CAD.name());
            countryCurrencies.put("GB", Currency.GBP.name());
            countryCurrencies.put("AU", Currency.AUD.name());
            countryCurrencies.put("MO", Currency.MOP.name());
            countryCurrencies.put("PH", Currency.PHP.name());
            countryCurrencies.put("CO", Currency.COP.name());
            countryCurrencies.put("MY", Currency.MYR.name());
            countryCurrencies.put("TR", Currency.TRY.name());
            countryCurrencies.put("SA", Currency.SAR.name());
            countryCurrencies.put("CZ", Currency.CZK.name());
        }

        String countryCode;
        if(ModulesManager.contextModule() != null){
            countryCode = ModulesManager.contextModule().getCountryCode();
        }else{
            LogUtils.e(TAG, "ModulesManager.contextModule() is null, IGGSDK is inited?");
            // The device fallback is upper-cased with Locale.US so it matches the upper-case table
            // keys whatever the device language is. The module's country code is used as it comes.
            countryCode = DeviceUtil.getCountryCode(ModulesManager.getContext()).toUpperCase(Locale.US);
        }
        // Example: country "TW" gives "TWD" and so Currency.TWD. Country "NZ" is not in the table,
        // so currency stays null and the default passed in is returned.
        String currency = countryCurrencies.get(countryCode);
        if (currency != null) {
            ret = Currency.valueOf(currency);
        }

        return ret;
    }

    public static String getDisplayName(Currency currency) {
        if(displayNames == null){
            displayNames = new HashMap<String, String>();
            displayNames.put(Currency.TWD.name(),"NT$");
        }
        // Example: TWD gives "NT$", while USD has no entry and falls back to its name, "USD".
        String displayName = displayNames.get(currency.name());
        if(displayName == null){
            displayName = currency.name();
        }
        return displayName;
    }
}

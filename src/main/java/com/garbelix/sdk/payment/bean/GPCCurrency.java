/*
 * Picks a currency from the device's country and turns a currency into a screen label or an ISO
 * 4217 code. Two static lookup tables are built the first time they are needed and then reused.
 * One maps upper-case two-letter country codes to enum names, and the other maps enum names to
 * display overrides. The country is read through DeviceUtil using the context from ModulesManager.
 * Both tables store enum names, so a looked-up value converts back with Currency.valueOf.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class is for analysing currency of API.
 */
public class GPCCurrency {

    public static final String TAG = "GPCCurrency";

    /**
     * It means screen display only.
     */
    public static HashMap<String,String> displayNames = null;

    /**
     * The Couple of country name and currency.
     */
    public static HashMap<String,String> currencyByCountry = null;

    /**
     * The currencies the payment code can price in. RMB is the only constant whose name differs
     * from its ISO 4217 code.
     */
    public enum Currency {
        USD,
        RMB,
        EUR,
        TWD,
        BRL,
        MXN,
        THB,
        RUB,
        JPY,
        KRW,
        IDR,
        VND,
        AED,
        QAR,
        EGP,
        INR,
        SGD,
        CAD,
        GBP,
        AUD,
        MOP,
        PHP,
        COP,
        MYR,
        TRY,
        SAR,
        CZK;

        /**
         * A new array is built on every call, in the same order as the declarations, so a caller
         * can change the returned array without affecting later calls. Adding a constant means
         * adding it here by hand too.
         */
        public static Currency[] getAll() {
            return new Currency[]{
                    USD,
                    RMB,
                    EUR,
                    TWD,
                    BRL,
                    MXN,
                    THB,
                    RUB,
                    JPY,
                    KRW,
                    IDR,
                    VND,
                    AED,
                    QAR,
                    EGP,
                    INR,
                    SGD,
                    CAD,
                    GBP,
                    AUD,
                    MOP,
                    PHP,
                    COP,
                    MYR,
                    TRY,
                    SAR,
                    CZK
            };
        }
    }

    /**
     * get currency by country.
     *
     * @param defaultCurrency
     * @return
     */
    public static Currency detectByCountry(Currency defaultCurrency ) {

        // The table is filled only on the first call, and later calls reuse it. Several countries
        // share EUR, so many codes can map to one currency.
        if ( currencyByCountry == null ) {
            currencyByCountry = new HashMap<>();

            // America
            currencyByCountry.put("AS", Currency.USD.name());

            currencyByCountry.put("TW", Currency.TWD.name());  // Taiwan
            currencyByCountry.put("BR", Currency.BRL.name());  // Brazil
            currencyByCountry.put("MX", Currency.MXN.name());  // Mexico
            currencyByCountry.put("TH", Currency.THB.name());  // Thailand
            currencyByCountry.put("RU", Currency.RUB.name());  // Russia
            currencyByCountry.put("JP", Currency.JPY.name());  // Japan
            currencyByCountry.put("KR", Currency.KRW.name());  // Korea
            currencyByCountry.put("VN", Currency.VND.name());  // Vietnam
            currencyByCountry.put("ID", Currency.IDR.name());  // Indonesia
            currencyByCountry.put("CN", Currency.RMB.name());   // China

            // EUROPE
            currencyByCountry.put("DE", Currency.EUR.name());   // Germany
            currencyByCountry.put("ES", Currency.EUR.name());   // spain
            currencyByCountry.put("IT", Currency.EUR.name());   // Italy
            currencyByCountry.put("PT", Currency.EUR.name());   // Portugal
            currencyByCountry.put("FR", Currency.EUR.name());   // France

            // MEA
            currencyByCountry.put("AE", Currency.AED.name()); //  United Arab Emirates
            currencyByCountry.put("QA", Currency.QAR.name()); //  Qatar
            currencyByCountry.put("EG", Currency.EGP.name()); //  Egypt

            //South Asia
            currencyByCountry.put("IN", Currency.INR.name());  // India
            currencyByCountry.put("SG", Currency.SGD.name());  // Singapore

            // North America
            currencyByCountry.put("CA", Currency.CAD.name());  // Canada

            currencyByCountry.put("GB", Currency.GBP.name());  // United Kingdom
            // Australia (include Oceania)
            currencyByCountry.put("AU", Currency.AUD.name());  // Australia

            // Macau
            currencyByCountry.put("MO",Currency.MOP.name());

            //Philippines
            currencyByCountry.put("PH", Currency.PHP.name());

            //Colombia
            currencyByCountry.put("CO", Currency.COP.name());

            //Malaysia
            currencyByCountry.put("MY", Currency.MYR.name());

            //Turkey
            currencyByCountry.put("TR", Currency.TRY.name());

            //Saudi Arabia
            currencyByCountry.put("SA", Currency.SAR.name());

            //Czech Republic
            currencyByCountry.put("CZ", Currency.CZK.name());

        }

        // The code is upper-cased with Locale.US so the result does not depend on the device
        // locale's casing rules, such as Turkish dotted i. For example, "tw" becomes "TW", which
        // maps to "TWD".
        String countryCode = DeviceUtil.getCountryCode(ModulesManager.getContext()).toUpperCase(Locale.US);
        String currency = currencyByCountry.get(countryCode);

        // A country missing from the table, for example NZ, falls back to defaultCurrency. That
        // value is returned unchecked, so a null default comes back as null.
        if ( currency == null ) {
            return defaultCurrency;
        }
        // valueOf cannot throw here because every stored value was produced by name() of an
        // existing constant; continuing the example, "TWD" returns Currency.TWD.
        return Currency.valueOf(currency);
    }

    /**
     *  Change the name of currencies for screen display, it should be location sensitive
     * @param currency
     * @return
     */
    public static String getDisplayName(Currency currency ) {

        // Built once and shared. TWD is the only currency with an override, shown as "NT$".
        if ( displayNames == null ) {
            displayNames = new HashMap<>();
            displayNames.put( Currency.TWD.name(), "NT$");
        }

        String displayName =  displayNames.get( currency.name() );
        // Without an override the enum name itself is shown, so USD displays as "USD" and RMB as
        // "RMB" rather than "CNY".
        if ( displayName == null) {
            return currency.name();
        }
        else
            return displayName;
    }

    /**
     * Get ISO(International Organization for Standardization) 4217 Currency Code
     *
     * @param currency
     * @return
     */
    public static String getISO4217DisplayName(Currency currency) {
        // The "USD" starting value is returned only for a constant that has no case below. Every
        // current constant has a case, so it matters only if a constant is added without one. A
        // null currency throws NullPointerException at the switch.
        String displayName = "USD";

        switch (currency) {
            case USD:
                displayName = "USD";
                break;
            case RMB:
                // RMB is mapped to the ISO code CNY. Every other case returns the enum's own name
                // unchanged.
                displayName = "CNY";
                break;
            case EUR:
                displayName = "EUR";
                break;
            case TWD:
                displayName = "TWD";
                break;
            case BRL:
                displayName = "BRL"; // Brazilian Real
                break;
            case MXN:
                displayName = "MXN"; // Mexican Peso
                break;
            case THB:
                displayName = "THB"; // Thai Baht
                break;
            case RUB:
                displayName = "RUB"; // Russian Ruble
                break;
            case JPY:
                displayName = "JPY"; // Japanese Yen
                break;
            case KRW:
                displayName = "KRW"; // South Korean Won
                break;
            case IDR:
                displayName = "IDR"; // Indonesian Rupiah
                break;
            case VND:
                displayName = "VND"; // Vietnamese Dong
                break;
            case AED:
                displayName = "AED"; // Arab Emirates Dirham
                break;
            case QAR:
                displayName = "QAR"; // Qatar Riyal
                break;
            case EGP:
                displayName = "EGP"; // Egypt Pound
                break;
            case INR:
                displayName = "INR";
                break;                   // Indian Rupee
            case SGD:
                displayName = "SGD";
                break;                   // Singapore Dollar
            case CAD:
                displayName = "CAD";
                break;                   // Canadian Dollar
            case GBP:
                displayName = "GBP";
                break;                   // United Kingdom Pound Sterling
            case MOP:
                displayName = "MOP";
                break;                   // Macau Pataca
            case AUD:
                displayName = "AUD";
                break;                     // Australian Dollar
            case PHP:
                displayName = "PHP";
                break;                     // Philippines Peso (ISO 3166-1 alpha-2, Philippines)
            case COP:
                displayName = "COP";
                break;                     // Colombian Peso
            case MYR:
                displayName = "MYR";
                break;                     // Malaysia Ringgit (ISO 3166-1 alpha-2, Malaysia)
            case TRY:
                displayName = "TRY";
                break;                     // Turkey Lira
            case SAR:
                displayName = "SAR";
                break;                     // Saudi Arabia
            case CZK:
                displayName = "CZK";
                break;                     // Czech Republic
        }

        return displayName;
    }

}

/*
 * Enumerates payment channels, each carrying a type string. For every constant declared here, that
 * string equals the constant's own name, so getType() and name() return the same text, e.g. "Test"
 * for Test. Declaration order fixes ordinal() and the order of values(), so inserting a constant
 * in the middle shifts the ordinals of all that follow it. valueOf() looks constants up by exact,
 * case-sensitive name: valueOf("Test") returns Test, while valueOf("test") throws
 * IllegalArgumentException.
 */
package com.syvitia.sdk.payment.bean;

/**
 * Payment channel
 *
 */
public enum IGGPaymentChannel {
    /**
     * Paypal
     */
    Paypal("Paypal"),
    /**
     * WesternUnion
     */
    WesternUnion("WesternUnion"),
    /**
     * Clickandbuy
     */
    Clickandbuy("Clickandbuy"),
    /**
     * Alipay
     */
    Alipay("Alipay"),
    /**
     * Test
     */
    Test("Test"),
    /**
     * Paysafecard
     */
    Paysafecard("Paysafecard"),
    /**
     * Onebip
     */
    Onebip("Onebip"),
    /**
     * Amazon
     */
    Amazon("Amazon"),
    /**
     * Moneybookers
     */
    Moneybookers("Moneybookers"),
    /**
     * Offerpal
     */
    Offerpal("Offerpal"),
    /**
     * Sometrics
     */
    Sometrics("Sometrics"),
    /**
     * Mycard
     */
    Mycard("Mycard"),
    /**
     * Supersonic
     */
    Supersonic("Supersonic"),
    /**
     * Mol
     */
    Mol("Mol"),
    /**
     * SuperRewards
     */
    SuperRewards("SuperRewards"),
    /**
     * Facebook
     */
    Facebook("Facebook"),
    /**
     * WallieCard
     */
    WallieCard("WallieCard"),
    /**
     * Apple
     */
    Apple("Apple"),
    /**
     * Android
     */
    Android("Android"),
    /**
     * Xsolla
     */
    Xsolla("Xsolla"),
    /**
     * Mobius
     */
    Mobius("Mobius"),
    /**
     * NganLuong
     */
    NganLuong("NganLuong"),
    /**
     * Kongregate
     */
    Kongregate("Kongregate"),
    /**
     * Kabam
     */
    Kabam("Kabam"),
    /**
     * Flurry
     */
    Flurry("Flurry"),
    /**
     * Qiwi
     */
    Qiwi("Qiwi"),
    /**
     * UC
     */
    UC("UC"),
    /**
     * Dena
     */
    Dena("Dena"),
    /**
     * AmazonMobile
     */
    AmazonMobile("AmazonMobile"),
    /**
     * GudungVoucher
     */
    GudungVoucher("GudungVoucher"),
    /**
     * Dj
     */
    Dj("Dj"),
    /**
     * Tapjoy
     */
    Tapjoy("Tapjoy"),
    /**
     * TStore
     */
    TStore("TStore"),
    /**
     * AOL
     */
    AOL("AOL"),
    /**
     * SingTel
     */
    SingTel("SingTel"),
    /**
     * Sponsorpay
     */
    Sponsorpay("Sponsorpay"),
    /**
     * AnZhi
     */
    AnZhi("AnZhi"),
    /**
     * ZingCredits
     */
    ZingCredits("ZingCredits"),
    /**
     * Fortumo
     */
    Fortumo("Fortumo"),
    /**
     * WindowsStore
     */
    WindowsStore("WindowsStore"),
    /**
     * Applovin
     */
    Applovin("Applovin"),
    /**
     * Tapcash
     */
    Tapcash("Tapcash"),
    /**
     * Naver
     */
    Naver("Naver"),
    /**
     * NativeX
     */
    NativeX("NativeX"),
    /**
     * Yandex
     */
    Yandex("Yandex"),
    /**
     * SoarD
     */
    SoarD("SoarD"),
    /**
     * mPoints
     */
    mPoints("mPoints"),
    /**
     * Kakao
     */
    Kakao("Kakao"),
    /**
     * SendingIO
     */
    SendingIO("SendingIO"),
    /**
     * CAReward
     */
    CAReward("CAReward"),
    /**
     * Zucks
     */
    Zucks("Zucks"),
    /**
     * Cafebazaar
     */
    Cafebazaar("Cafebazaar"),
    /**
     * OffGamers
     */
    OffGamers("OffGamers"),
    /**
     * BlueMobile
     */
    BlueMobile("BlueMobile"),
    /**
     * GPay
     */
    GPay("GPay"),
    /**
     * Codapay
     */
    Codapay("Codapay"),
    /**
     * UniPin
     */
    UniPin("UniPin"),
    /**
     * WeixinPay
     */
    WeixinPay("WeixinPay"),
    /**
     * AlipayMobile
     */
    AlipayMobile("AlipayMobile"),
    /**
     * WeChat
     */
    WeChat("WeChat"),
    /**
     * TencentPay
     */
    TencentPay("TencentPay"),
    /**
     * Unionpay
     */
    Unionpay("Unionpay"),
    /**
     * Cybersource
     */
    Cybersource("Cybersource"),
    /**
     * WiseCashier
     */
    WiseCashier("WiseCashier"),
    /**
     * Steam
     */
    Steam("Steam"),
    /**
     * Aptoide
     */
    Aptoide("Aptoide"),
    /**
     * NgayNay
     */
    NgayNay("NgayNay"),
    /**
     * Gamota
     */
    Gamota("Gamota"),
    /**
     * UniPinFlash
     */
    UniPinFlash("UniPinFlash"),
    /**
     * Samsung
     */
    Samsung("Samsung"),
    /**
     * Codashop
     */
    Codashop("Codashop"),
    /**
     * Repayment
     */
    Repayment("Repayment"),
    /**
     * QuickSDK
     */
    QuickSDK("QuickSDK"),
    /**
     * AlipayGlobal
     */
    AlipayGlobal("AlipayGlobal"),
    /**
     * Approval
     */
    Approval("Approval"),
    /**
     * EPrepag
     */
    EPrepag("EPrepag"),
    /**
     * SmilePay
     */
    SmilePay("SmilePay"),
    /**
     * Pagsmile
     */
    Pagsmile("Pagsmile"),
    /**
     * Smileone
     *
     */
    Smileone("Smileone"),
    /**
     * Hype
     *
     */
    Hype("Hype");

    /**
     * Set once by the constructor and never changed afterwards; it is the only data each constant
     * carries.
     */
    private String type;

    /**
     * Enum constructors are implicitly private, so only the constants above can create instances.
     */
    IGGPaymentChannel(String type) {
        this.type = type;
    }

    /**
     * Returns the string given at declaration, which is not derived from name(); renaming a
     * constant leaves this string as it was unless its argument is changed too, e.g. renaming
     * Repayment would still return "Repayment".
     */
    public String getType() {
        return type;
    }

}

/*
 * Plain mutable holder: the five boolean flags start true, the five value strings start empty, and
 * other and sign start null until assigned.
 */
package com.garbelix.sdk.utils.cryptoconfig;

public class DeRegisterSignInfo {
    public boolean AES = true;
    public boolean RSA = true;
    public boolean signNative = true;
    public boolean success = true;
    public boolean parsingConfiguration = true;
    public String other;
    public String aesValue = "";
    public String aesTimestampValue = "";
    public String aesTimestampMD5Value = "";
    public String signValue = "";
    public String RSAValue = "";
    public String sign;
}

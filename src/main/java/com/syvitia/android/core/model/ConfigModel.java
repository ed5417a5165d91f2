/*
 * Plain data holder for three page addresses and an integer next-request time.
 */
package com.syvitia.android.core.model;

public class ConfigModel {
    public String tagHomePage;
    public String communityHomePage;
    public String personalHomePage;
    public int nextReqTime;

}

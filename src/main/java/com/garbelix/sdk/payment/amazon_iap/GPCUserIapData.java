package com.garbelix.sdk.payment.amazon_iap;

/**
 * The Amazon user signed in to the Appstore and the marketplace the store reports for that user.
 */
public class GPCUserIapData {
    private final String amazonUserId;
    private final String amazonMarketplace;

    /**
     * Both values are kept as given, nulls included; the fields are final.
     */
    public GPCUserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public String getAmazonMarketplace() {
        return amazonMarketplace;
    }
}

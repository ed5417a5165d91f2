/*
 * Stand-in for Product of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central): a product of the
 * app's RuStore catalogue; price is in minor units (kopecks), priceLabel as RuStore shows it.
 */
package ru.rustore.sdk.billingclient.model.product;

public final class Product {
    private final String mProductId;
    private final ProductType mProductType;
    private final String mTitle;
    private final String mDescription;
    private final String mPriceLabel;
    private final Integer mPrice;
    private final String mCurrency;

    public Product(String productId, ProductType productType, String title, String description,
                   String priceLabel, Integer price, String currency) {
        mProductId = productId;
        mProductType = productType;
        mTitle = title;
        mDescription = description;
        mPriceLabel = priceLabel;
        mPrice = price;
        mCurrency = currency;
    }

    public String getProductId() {
        return mProductId;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPriceLabel() {
        return mPriceLabel;
    }

    public Integer getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }
}

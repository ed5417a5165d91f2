/*
 * Holds one purchasable game item and builds it from one of two server JSON layouts. The
 * deprecated createFromJSON reads "pc_"-prefixed keys, and createFromJsonV2 reads plain keys plus
 * an optional list of promotions. Both hand the same JSON object to IGGGameItemPurchase, so the
 * price data comes from the item record itself. Getters are synchronized while setters are not.
 * The nested Type, Category and Flag classes hold the integer codes that the type, category and
 * flag fields are compared against.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItem implements Serializable {
    private Integer id;
    /**
     * Boxed so it stays null when the JSON carries no linked subscription id.
     */
    private Integer associatedSubscriptionItemId;
    private String title;
    private Integer point;
    /**
     * In the V2 layout this is the sum of the points of all promotions, not a value read directly
     * from the item.
     */
    private Integer freePoints;
    private int type;
    private int category;
    private int flag;
    /**
     * Declared double but filled from an integer JSON value by both parsers, so any fraction is
     * truncated.
     */
    private double creditRate;
    private IGGGameItemPurchase purchase;
    private List<IGGGameItemPromotion> promotions;

    @Deprecated
    public static IGGGameItem createFromJSON(JSONObject jsonGameItem) throws JSONException {
        IGGGameItem ret = new IGGGameItem();

        ret.id = jsonGameItem.getInt("pc_id");
        ret.title = jsonGameItem.getString("pc_name");
        ret.point = jsonGameItem.getInt("pc_point");
        ret.freePoints = jsonGameItem.getInt("pc_free_point");
        ret.type = jsonGameItem.getInt("pc_type");
        ret.category = jsonGameItem.getInt("pc_category");
        ret.flag = jsonGameItem.getInt("pc_flag");
        if (!jsonGameItem.isNull("sc_id")) {
            ret.associatedSubscriptionItemId = jsonGameItem.getInt("sc_id");
        }
        ret.creditRate = jsonGameItem.getInt("pc_credit_rate");

        // The purchase fields sit in the same object as the item fields, so the whole item JSON
        // goes to the purchase parser.
        JSONObject jsonGameItemPurchase = jsonGameItem;
        ret.purchase = IGGGameItemPurchase.createFromJSON(jsonGameItemPurchase);

        return ret;
    }

    /**
     * "id", "name", "point", "category" and "type" are required. "flag", "present_list",
     * "related_sc_id" and "credit_rate" are optional; when one is missing or JSON null, its field
     * keeps its default (flag 0, promotions null, subscription id null, rate 0.0).
     */
    public static IGGGameItem createFromJsonV2(JSONObject jsonGameItem) throws JSONException {
        IGGGameItem ret = new IGGGameItem();

        ret.setId(jsonGameItem.getInt("id"));
        ret.setTitle(jsonGameItem.getString("name"));
        ret.setPoint(jsonGameItem.getInt("point"));
        // The mapping crosses over: the JSON "category" value is stored as type, and the JSON
        // "type" value as category.
        ret.setType(jsonGameItem.getInt("category"));
        ret.setCategory(jsonGameItem.getInt("type"));
        if (!jsonGameItem.isNull("flag")) {
            ret.setFlag(jsonGameItem.getInt("flag"));
        }
        // Example: a present_list holding promotions of 100 and 50 points gives freePoints 150.
        // With no present_list, freePoints is 0 rather than null.
        int freePoints = 0;
        if (!jsonGameItem.isNull("present_list")) {
            JSONArray promotionsJson = jsonGameItem.getJSONArray("present_list");
            List<IGGGameItemPromotion> promotions = new ArrayList<IGGGameItemPromotion>();
            for (int i = 0; i < promotionsJson.length(); i++) {
                JSONObject json = promotionsJson.getJSONObject(i);
                IGGGameItemPromotion promotion = IGGGameItemPromotion.createFromJson(json);
                freePoints = freePoints + promotion.getFreePoints();
                promotions.add(promotion);
            }
            ret.setPromotions(promotions);
        }
        ret.setFreePoints(freePoints);
        if (!jsonGameItem.isNull("related_sc_id")) {
            ret.setAssociatedSubscriptionItemId(jsonGameItem.getInt("related_sc_id"));
        }
        if (!jsonGameItem.isNull("credit_rate")) {
            ret.setCreditRate(jsonGameItem.getInt("credit_rate"));
        }
        JSONObject jsonGameItemPurchase = jsonGameItem;
        ret.setPurchase(IGGGameItemPurchase.createFromJsonV2(jsonGameItemPurchase));

        return ret;
    }

    /**
     * Getters lock on the item but setters do not, so the lock only orders one synchronized getter
     * against another.
     */
    public synchronized Integer getId() {
        return id;
    }

    public synchronized Integer getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized Integer getPoint() {
        return point;
    }

    public synchronized Integer getFreePoints() {
        return freePoints;
    }

    public synchronized int getType() {
        return type;
    }

    public synchronized int getCategory() {
        return category;
    }

    public synchronized int getFlag() {
        return flag;
    }

    public synchronized double getCreditRate() {
        return creditRate;
    }

    public synchronized IGGGameItemPurchase getPurchase() {
        return purchase;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public void setPurchase(IGGGameItemPurchase purchase) {
        this.purchase = purchase;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFreePoints(Integer freePoints) {
        this.freePoints = freePoints;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Null, not empty, when the V2 JSON had no present_list; the V1 parser never sets it.
     */
    public List<IGGGameItemPromotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<IGGGameItemPromotion> promotions) {
        this.promotions = promotions;
    }

    public void setAssociatedSubscriptionItemId(Integer associatedSubscriptionItemId) {
        this.associatedSubscriptionItemId = associatedSubscriptionItemId;
    }

    public void setCreditRate(double creditRate) {
        this.creditRate = creditRate;
    }

    @Override
    public String toString() {
        return "IGGGameItem{"
            +"id="+id
            +", associatedSubscriptionItemId=" + associatedSubscriptionItemId
            +", title='" + title + '\''
            +", point=" + point
            +", freePoints=" + freePoints
            +", type=" + type
            +", category=" + category
            +", flag=" + flag
            +", creditRate="+creditRate
            +", purchase=" + purchase
            +", promotions=" + promotions
        +'}';
    }

    /**
     * Codes for the type field: a consumable item or an auto-renewing subscription.
     */
    public static class Type {
        public static final int CONSUMABLE = 1;
        public static final int AUTO_RENEWABLE_SUBSCRIPTION = 2;
    }

    /**
     * Codes for the category field. The numbering has gaps, so compare against these constants
     * rather than against ranges.
     */
    public static class Category{
        public static final int CASH = 1;
        public static final int COIN = 2;
        public static final int GOLD = 3;
        public static final int SILVER = 4;
        public static final int ACTIVITY = 6;
        public static final int FRAUD = 11;
        public static final int REDEEMED_IN_STORE = 15;
        public static final int STORE_POINT = 16;
        public static final int SERVICE = 99;
    }

    /**
     * Codes for the flag field. The V2 parser leaves flag at 0 when the key is absent, and 0
     * matches none of these.
     */
    public static class Flag{
        public static final int NORMAL = 1;
        public static final int DISCOUNTED = 2;
        public static final int HOT = 3;
        public static final int NEW = 4;
    }
}

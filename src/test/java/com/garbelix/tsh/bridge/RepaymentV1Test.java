/*
 * Tests how GPCBridgeDispatcher maps a game's IGPCRepayment callbacks to bridge codes.
 * GameRepayment keeps the purchase listener from initialize and the query listener from
 * queryProducts, so a test can call them directly, as the SDK would. register() hands it to the
 * dispatcher and runs init with a listener that appends each purchase failure's code and subCode
 * to codes. tearDown destroys the dispatcher singleton so registrations do not carry into the next
 * test.
 */
package com.garbelix.tsh.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's repayment registered on the dispatcher: purchase failures and query results become
 * the bridge's codes (100204 for SDK code 121004, else 100202; 100101 / 100102 / 100103).
 */
@RunWith(RobolectricTestRunner.class)
public class RepaymentV1Test {

    /** The game's repayment object as the SDK calls it back. */
    private static class GameRepayment implements IGPCRepayment {
        /**
         * Set when the dispatcher's init initializes the game object; the tests call it directly
         * to raise purchase events.
         */
        IGPCRepaymentListener listener;
        /**
         * Set by queryProducts, so it is non-null only after the dispatcher has asked for
         * products.
         */
        IQueryRepaymentProductsListener queryListener;

        public void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy) {
        }

        public void initialize(Activity activity, IGPCRepaymentListener listener) {
            this.listener = listener;
        }

        public void repay(IGGRepaymentItem item) {
        }

        public void queryProducts(IQueryRepaymentProductsListener listener) {
            this.queryListener = listener;
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        public void destroy() {
        }
    }

    private final GameRepayment game = new GameRepayment();
    private final List<Integer> codes = new ArrayList<>();

    @After
    public void tearDown() {
        GPCBridgeDispatcher.sharedInstance().destroy();
    }

    private void register() {
        GPCBridgeDispatcher.sharedInstance().registerRepayment(game);
        GPCBridgeDispatcher.sharedInstance().init(null, new OnBridgeRepaymentInitListener() {
            public void onGatewayFailed(int code) {
            }

            public void onRepaymentFailed(int code) {
            }

            public void onTransactionPurchaseFailed(int code, int subCode) {
                // Two entries per failure: the bridge code, then the SDK code as an int.
                codes.add(code);
                codes.add(subCode);
            }

            public void onTransactionPurchaseFinished() {
            }

            public void onTransactionPurchasePurchased() {
            }

            public void onTransactionPurchasePurchasing() {
            }
        });
    }

    @Test
    public void purchaseFailureCode121004IsTheBridgesOwnOthersAreGeneric() {
        register();
        assertTrue(GPCBridgeDispatcher.sharedInstance().isRepaymentEnable());

        // 121004 maps to the bridge's own 100204, and 120301 maps to the generic 100202; each SDK
        // code follows its bridge code.
        game.listener.onTransactionPurchaseFailed(GPCException.exception("121004"), new IGGRepaymentItem());
        game.listener.onTransactionPurchaseFailed(GPCException.exception("120301"), new IGGRepaymentItem());

        assertEquals(List.of(100204, 121004, 100202, 120301), codes);
    }

    @Test
    public void queryResultsMapToOkFailedAndSuspended() throws Exception {
        register();
        final List<Object> results = new ArrayList<>();
        OnQueryProductsResultListener page = new OnQueryProductsResultListener() {
            public void onQueried(int code, JSONArray products, int extra) {
                results.add(code);
                results.add(products.length());
            }
        };
        IGGProduct product = new IGGProduct();
        // 990000 micros is 0.99 USD.
        product.id = "gem.99";
        product.currencyCode = "USD";
        product.priceAmountMicros = 990000;

        // This must come first: the dispatcher's queryProducts call is what sets
        // game.queryListener.
        GPCBridgeDispatcher.sharedInstance().onQueryProducts(page);
        // No error, not suspended, one product gives 100101 with one product; error 120101 gives
        // 100102 with none; the suspended flag gives 100103 with none.
        game.queryListener.onQueried(GPCException.noneException(), false, Collections.singletonList(product));
        game.queryListener.onQueried(GPCException.exception("120101"), false, Collections.<IGGProduct>emptyList());
        game.queryListener.onQueried(GPCException.noneException(), true, Collections.<IGGProduct>emptyList());

        assertEquals(List.of(100101, 1, 100102, 0, 100103, 0), results);
    }

    @Test
    public void initOverAnObjectThatIsNoRepaymentDoesNothing() {
        // The wrapped object is no IGPCRepayment; init must finish without throwing, and that
        // alone is the check.
        new RepaymentV1(new Object()).init(null, new OnBridgeRepaymentInitListener() {
            public void onGatewayFailed(int code) {
            }

            public void onRepaymentFailed(int code) {
            }

            public void onTransactionPurchaseFailed(int code, int subCode) {
            }

            public void onTransactionPurchaseFinished() {
            }

            public void onTransactionPurchasePurchased() {
            }

            public void onTransactionPurchasePurchasing() {
            }
        });
    }
}

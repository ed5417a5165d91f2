/*
 * Stand-in for ProductsUseCase of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central): the
 * products of the catalogue (RuStoreBillingClient's) with the ids asked for.
 */
package ru.rustore.sdk.billingclient.usecase;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class ProductsUseCase {

    public Task<List<Product>> getProducts(List<String> productIds) {
        List<Product> found = new ArrayList<>();
        for (Product product : RuStoreBillingClient.catalogue()) {
            if (productIds.contains(product.getProductId())) {
                found.add(product);
            }
        }
        return Task.success(found);
    }
}

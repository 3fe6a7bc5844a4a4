/*
 * Callback interface for reporting level starts, objectives, level ends, screen views and
 * purchases.
 */
package com.pridanix.core.analytics;

import com.pridanix.client.credits.Product;

public interface Analytics {

    void trackLevelStart(int level);
    void trackObjective(String objective);
    void trackLevelEnd(int level, boolean completed);

    void trackScreen(String screen);

    void trackPurchase(Product product);
}

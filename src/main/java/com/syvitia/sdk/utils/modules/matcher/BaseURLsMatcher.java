/*
 * Collects URLs from a list of single-URL matchers. The list starts empty and this class never
 * fills it, so a subclass or other code in the package must add matchers before URLs() is called.
 */
package com.syvitia.sdk.utils.modules.matcher;

import com.syvitia.sdk.IGGConfiguration;

import java.util.List;

/**
 *
 * URLs restoration support.
 *
 */
public class BaseURLsMatcher implements IURLsMatcher {

    protected List<IURLMatcher> matchers = new java.util.ArrayList<>();

    protected IGGConfiguration configuration;

    public BaseURLsMatcher(IGGConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Gives one entry per matcher in list order, keeping duplicates; with no matchers the result
     * is an empty list.
     */
    @Override
    public List<String> URLs() {
        List<String> result = new java.util.ArrayList<>();
        for (IURLMatcher item:matchers){
            result.add(item.URL());
        }
        return result;
    }
}

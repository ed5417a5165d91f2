/*
 * Lazily builds and caches one login object, one account-management guideline object and one
 * event-collection object. Each is created on first request and returned on later ones. The cache
 * is static, so every InstanceStub shares it; objects are keyed by runtime class, and a parallel
 * list holds the same objects. The guideline object wraps the cached login object, so requesting
 * it first creates the login object if needed. onDestroy empties the cache, so the next request
 * builds new objects.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceStub implements Stub {
    private static final String TAG = "InstanceStub";
    private static Map<Class, Object> classIntanceMap = new HashMap<Class, Object>();
    private static List<Object> intances = new ArrayList<Object>();
    private static boolean isCreated = false;

    /**
     * This is the context stored by onCreate; only getIGGLogin uses it.
     */
    private Context context;

    public InstanceStub() {
    }

    @Override
    public void onStartUp(IGGConfigurationProvider config) {

    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        if (isCreated) {
            LogUtils.d(TAG, "already created.");
            return;
        }
        this.context = context;
    }


    public synchronized IGGLogin getIGGLogin() {
        if (!classIntanceMap.containsKey(IGGLogin.class)) {
            addInstance(new IGGLogin(context));
        }
        return (IGGLogin) classIntanceMap.get(IGGLogin.class);
    }

    public synchronized IGGAccountManagementGuideline getIGGAccountManagementGuideline() {
        if (!classIntanceMap.containsKey(IGGAccountManagementGuideline.class)) {
            addInstance(new IGGAccountManagementGuideline(getIGGLogin()));
        }
        return (IGGAccountManagementGuideline) classIntanceMap.get(IGGAccountManagementGuideline.class);
    }

    public synchronized IGGEventCollection getIGGEventCollection() {
        if (!classIntanceMap.containsKey(IGGEventCollection.class)) {
            addInstance(new IGGEventCollection());
        }
        return (IGGEventCollection) classIntanceMap.get(IGGEventCollection.class);
    }

    /**
     * Entries are keyed by getClass(), so lookups such as IGGLogin.class match only because each
     * getter constructs exactly that class.
     */
    private static void addInstance(Object instance) {
        classIntanceMap.put(instance.getClass(), instance);
        intances.add(instance);
    }

    @Override
    public void onDestroy() {
        classIntanceMap.clear();
        intances.clear();
        isCreated = false;
    }
}

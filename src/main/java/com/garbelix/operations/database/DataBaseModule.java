/*
 * Hands out one shared resource DAO, creating it on first request from the context stored at
 * pre-init and closing it on destroy. Access is synchronized, so concurrent callers share one
 * instance.
 */
package com.garbelix.operations.database;

import android.content.Context;

import com.garbelix.operations.database.dao.OPSResourceDao;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * Owns the SDK's local tables; they open on first use.
 */
public class DataBaseModule implements Module {

    private Context context;
    private OPSResourceDao resourceDao;

    @Override
    public void onPreInit(Context context, Configuration config) {
        // getResourceDao needs this; called before onPreInit, it would build the DAO with a null
        // context.
        this.context = context;
    }

    public synchronized OPSResourceDao getResourceDao() {
        if (resourceDao == null) {
            resourceDao = new OPSResourceDao(context);
        }
        return resourceDao;
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
    }

    @Override
    public synchronized void onDestroy() {
        if (resourceDao != null) {
            resourceDao.close();
            // Nulling the field lets the next getResourceDao after a destroy open a fresh DAO.
            resourceDao = null;
        }
    }
}

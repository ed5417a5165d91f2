/*
 * Module whose lifecycle callbacks are all empty; its work is in post. Post accepts only the
 * EC_SDK_EVENT name and reads a JSON payload with an event name, event data and an optional level.
 * It maps the level to an escalation and importance pair and pushes the built internal event to
 * the SDK event collection. Other names are logged and ignored.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class EventBridgeModule implements Module {

    private static final String TAG = "EventBridgeModule";

    @Override
    public void onPreInit(Context context, GPCConfiguration config) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    public void post(String name, String data) {
        LogUtils.d(TAG, "post event: " + name + ", data: " + data);
        // Null or empty names, and calls made before ModulesManager is initialized, are logged and
        // dropped.
        if(name != null && !name.isEmpty()){

            if(!ModulesManager.isInited()) {
                LogUtils.e(TAG, "post Event failed, ModulesManager is not inited");
                return;
            }

            if("EC_SDK_EVENT".equals(name)) {
                LogUtils.d(TAG, "Handling EC_SDK_EVENT with data: " + data);
                try {
                    JSONObject json = new JSONObject(data);
                    // Both keys are required: getString throws if either is absent, and the catch
                    // below logs the error and drops the event.
                    String eventName = json.getString("event_name");
                    String eventData = json.getString("event_data");
                    // A missing or null event_level means 7, which maps to CRUCIAL with no
                    // escalation.
                    int eventLevel = 7; //預設值
                    if (!json.isNull("event_level")) {
                        // Throws if the value cannot be read as an int, which drops the event
                        // through the catch.
                        eventLevel = json.getInt("event_level");
                    }
                    GPCEventEscalation escalation = GPCEventEscalation.NONE;      // 預設無升壓
                    GPCEventImportance importance = GPCEventImportance.IMPORTANT; // 預設Important

                    // Levels form three groups: 1-3 BASIC, 4-6 IMPORTANT and 7-9 CRUCIAL. In each
                    // group the first level adds no escalation, the second LEVEL_1 and the third
                    // LEVEL_2. Example: 8 gives LEVEL_1 with CRUCIAL. Level 4 and any unlisted
                    // value keep the defaults NONE and IMPORTANT.
                    switch (eventLevel) {
                        case 1:
                            importance = GPCEventImportance.BASIC;
                            break;
                        case 2:
                            escalation = GPCEventEscalation.LEVEL_1;
                            importance = GPCEventImportance.BASIC;
                            break;
                        case 3:
                            escalation = GPCEventEscalation.LEVEL_2;
                            importance = GPCEventImportance.BASIC;
                            break;
                        case 5:
                            escalation = GPCEventEscalation.LEVEL_1;
                            break;
                        case 6:
                            escalation = GPCEventEscalation.LEVEL_2;
                            break;
                        case 7:
                            importance = GPCEventImportance.CRUCIAL;
                            break;
                        case 8:
                            escalation = GPCEventEscalation.LEVEL_1;
                            importance = GPCEventImportance.CRUCIAL;
                            break;
                        case 9:
                            escalation = GPCEventEscalation.LEVEL_2;
                            importance = GPCEventImportance.CRUCIAL;
                            break;
                    }
                    // event_data is parsed again as a JSON object; if that fails nothing is
                    // pushed.
                    GPCInternalEvent gpcInteralEvent = new GPCInternalEvent(eventName, new JSONObject(eventData));
                    SDKEventHelper.Companion.getCollection().pushWithPlanB(gpcInteralEvent, escalation, importance);
                } catch (Exception e) {
                    LogUtils.e(TAG, "Error parsing JSON data for EC_SDK_EVENT", e);
                }
            } else {
                LogUtils.e(TAG, "Unsupported event name: " + name);
            }

        } else {
            LogUtils.e(TAG, "post Event failed, name is null or empty");
        }
    }
}

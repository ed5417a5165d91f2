/*
 * Exposes named JavaScript actions to a web page and turns each call into a request posted on the
 * module router's global message channel. The constructor fills the inherited handler map once,
 * keyed by the GPCMessage action names, and getRegister hands that same map out. Every handler
 * follows one path: wrap the caller in a responser, build a request message for an operations URI
 * with the activity and an optional JSON parameter, post it, and answer the page when the router
 * calls back. A routed result becomes either success or failure code "1", while an exception
 * raised before or during posting is answered with failure code "100400" and the exception
 * message.
 */
package com.garbelix.sdk.utils.common.webview.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.router.MessageRouterCode;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Bridge of GPC JsBridge message.
 */
public class GPCJavaScriptMessageBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge {
    /**
     * Log tag shared by the debug line each handler writes on entry and the error line written
     * when a handler catches an exception.
     */
    private static final String TAG = "GPCJavaScriptMessageBridge";
    /**
     * Action names the page uses to select a handler; each one is a key in the map built by
     * initHandlers, and a name not listed here has no entry.
     */
    private static final String KEY_CONTACT_CUSTOM_SERVICE = "GPCMessage.ContactCustomService";
    private static final String KEY_SHOW_PRIME_MEMBERSHIP = "GPCMessage.ShowPrimeMemberShip";
    private static final String KEY_SHOW_TICKET_SERVICE = "GPCMessage.ShowTicketService";
    private static final String KEY_SHOW_LIVE_CHAT = "GPCMessage.ShowLiveChat";
    private static final String KEY_SHOW_GAME_COMMUNITY = "GPCMessage.ShowGameCommunity";
    private static final String KEY_SHOW_WEB_APP = "GPCMessage.ShowWebApp";
    private static final String KEY_DELETE_ACCOUNT = "GPCMessage.DeleteAccount";

    /**
     * Kept separately from the reference given to the base class so the anonymous handlers can
     * pass it as the context argument of every request message they build.
     */
    private final Activity activity;

    /**
     * Bridge Constructor.
     *
     * @param activity current Activity.
     */
    public GPCJavaScriptMessageBridge(Activity activity) {
        // Java requires super to run first; handlers is not declared in this class, so
        // initHandlers writes into the map the base class provides, and all actions are registered
        // before the constructor returns.
        super(activity);
        this.activity = activity;

        initHandlers();
    }

    /**
     * Init handlers.
     */
    private void initHandlers() {
        // Registration uses put, so the map holds one handler per key and registering a key again
        // replaces the earlier handler. This action builds its request with a null parameter, so
        // whatever arguments the page sends are not forwarded.
        handlers.put(KEY_CONTACT_CUSTOM_SERVICE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                // Created before the try so that both the router callback and the catch block fill
                // in and send the same object; it must be final because the anonymous callback
                // captures it.
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_CONTACT_CUSTOM_SERVICE);

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/contact_customer_service", activity, null);
                    // The result arrives later through this callback, so handle returns before the
                    // page gets its answer; on the success path a response is sent only when the
                    // router invokes the callback.
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // A null Bundle and a Bundle without a "code" key both read as 1, so a
                            // reply carrying no data is judged exactly like an explicit code 1
                            // when compared with CODE_SUCCESS.
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                // Router failures use error code "1" and put the received code in
                                // the text; for example, a reply with code 3 yields "Contact
                                // customer service failed, code: 3".
                                responser.setFailedParameter(String.valueOf(1), "Contact customer service failed, code: " + result);
                            }

                            // Called after the responser is filled on either branch, so the page
                            // gets a success or failure state from this callback, never an
                            // unfilled responser.
                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    // Code "100400" marks an exception thrown while reading input, building or
                    // posting the request, keeping it apart from the "1" used for a failed router
                    // reply; if getMessage returns null, that null is what reaches
                    // setFailedParameter.
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
        handlers.put(KEY_SHOW_PRIME_MEMBERSHIP, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_SHOW_PRIME_MEMBERSHIP);

                    // Only the "payload" object of the call's parameter is forwarded; if reading
                    // it throws, the catch below answers with "100400" and no request is posted.
                    JSONObject jsonParameter = caller.getParameter().getJSONObject("payload");

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/show_prime_membership_panel", activity, jsonParameter);
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                responser.setFailedParameter(String.valueOf(1), "Show prime membership panel failed, code: " + result);
                            }

                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
        // Same flow as the membership handler, forwarding the payload object to the ticket service
        // operation instead.
        handlers.put(KEY_SHOW_TICKET_SERVICE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_SHOW_TICKET_SERVICE);

                    JSONObject jsonParameter = caller.getParameter().getJSONObject("payload");

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/show_ticket_service_panel", activity, jsonParameter);
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                responser.setFailedParameter(String.valueOf(1), "Show ticket service panel failed, code: " + result);
                            }

                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
        // Same payload-forwarding flow, routed to the live chat operation.
        handlers.put(KEY_SHOW_LIVE_CHAT, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_SHOW_LIVE_CHAT);

                    JSONObject jsonParameter = caller.getParameter().getJSONObject("payload");

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/show_live_chat_panel", activity, jsonParameter);
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                responser.setFailedParameter(String.valueOf(1), "Show live chat panel failed, code: " + result);
                            }

                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
        // Same payload-forwarding flow, routed to the game community operation.
        handlers.put(KEY_SHOW_GAME_COMMUNITY, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_SHOW_GAME_COMMUNITY);

                    JSONObject jsonParameter = caller.getParameter().getJSONObject("payload");

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/show_game_community_panel", activity, jsonParameter);
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                responser.setFailedParameter(String.valueOf(1), "Show game community panel failed, code: " + result);
                            }

                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
        // Unlike the other handlers that take input, this one forwards the caller's whole
        // parameter rather than its "payload" member, so there is no payload lookup that could
        // fail before the request is built.
        handlers.put(KEY_SHOW_WEB_APP, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_SHOW_WEB_APP);

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/show_web_app_panel", activity, caller.getParameter());
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                responser.setFailedParameter(String.valueOf(1), "Show web app panel failed, code: " + result);
                            }

                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
        // Forwards the payload to the closing-account operation; the page-facing action name is
        // DeleteAccount while the routed URI is show_closing_account, so a search for one name
        // will not find the other.
        handlers.put(KEY_DELETE_ACCOUNT, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser =
                        new GPCJavaScriptResponser(caller);
                try {
                    LogUtils.d(TAG, "handle: " + KEY_DELETE_ACCOUNT);

                    JSONObject jsonParameter = caller.getParameter().getJSONObject("payload");

                    Message requestMessage = ModulesManager.getGlobalMessage()
                            .buildRequestMessage("gpcoperations://operations/show_closing_account", activity, jsonParameter);
                    ModulesManager.getGlobalMessage().postGlobalMessage(requestMessage, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            int result = (msg.getData() != null) ? msg.getData().getInt("code", 1) : 1;
                            if (result == MessageRouterCode.CODE_SUCCESS) {
                                responser.setSuccessParameter();
                            } else {
                                // As in the other handlers, a reply without a code reads as 1 and
                                // produces "Delete account failed, code: 1" unless 1 equals
                                // CODE_SUCCESS.
                                responser.setFailedParameter(String.valueOf(1), "Delete account failed, code: " + result);
                            }

                            callback.onResponse(responser);
                            return false;
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "handle: ", exception);
                    responser.setFailedParameter("100400", exception.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
    }

    @Override
    public String getBridgeName() {
        // Returns a constant, so every instance reports the same name no matter which activity it
        // was built with.
        return "gpc_jsbridge_message";
    }

    @Override
    public String getBridgeVersion() {
        // A literal string rather than a value read from build configuration, so a version change
        // means editing it here.
        return "1.0.0_2";
    }

    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        // Returns the field itself rather than a copy, so a caller that adds or removes entries
        // changes the same map the handlers were registered in; it holds the registered handlers
        // once the constructor has finished.
        return handlers;
    }
}

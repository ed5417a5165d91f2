/*
 * Gathers the seven handlers through which the PGS flow hands account work to the host: device
 * login, querying and checking bindings, PGS login, create-and-login, and automatic and manual
 * binding. A caller fills a Builder through chained setters and calls build(), whose constructor
 * copies each handler reference into a final field, so a built proxy is fixed. Request classes
 * carry an operation id, the current session and an Authorization into a handler, and each handler
 * answers asynchronously through a callback taking a GPCException and a result. A handler left
 * unset on the builder is null in the proxy.
 */
package com.garbelix.sdk.account.pgs;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;

public final class GPCPGSAccountProxy {


    /**
     * These public final fields hold the same references the getters below return; both are set
     * once in the constructor and cannot be reassigned.
     */
    public final QueryCurrentPGSBindingHandler queryCurrentPGSBindingHandler;
    public final DeviceLoginHandler deviceLoginHandler;
    public final ManualBindPGSHandler manualBindPGSHandler;
    public final AutoBindPGSHandler autoBindPGSHandler;
    public final CreateAndLoginPGSHandler createAndLoginPGSHandler;
    public final CheckPGSBindingHandler checkPGSBindingHandler;
    public final LoginPGSHandler loginPGSHandler;

    public AutoBindPGSHandler getAutoBindPGSHandler() {
        return autoBindPGSHandler;
    }

    public CheckPGSBindingHandler getCheckPGSBindingHandler() {
        return checkPGSBindingHandler;
    }

    public CreateAndLoginPGSHandler getCreateAndLoginPGSHandler() {
        return createAndLoginPGSHandler;
    }

    public DeviceLoginHandler getDeviceLoginHandler() {
        return deviceLoginHandler;
    }

    public LoginPGSHandler getLoginPGSHandler() {
        return loginPGSHandler;
    }

    public ManualBindPGSHandler getManualBindPGSHandler() {
        return manualBindPGSHandler;
    }

    public QueryCurrentPGSBindingHandler getQueryCurrentPGSBindingHandler() {
        return queryCurrentPGSBindingHandler;
    }

    /**
     * Reads each handler through the Builder's static accessors rather than by field, in a
     * different order from the builder's declarations; the order does not matter because each read
     * is independent. Being public, it lets a proxy be made from a builder without calling
     * build().
     */
    public GPCPGSAccountProxy(Builder builder) {
        this.deviceLoginHandler = Builder.getDeviceLoginHandler2(builder);
        this.queryCurrentPGSBindingHandler = Builder.getQueryCurrentPGSBindingHandler2(builder);
        this.checkPGSBindingHandler = Builder.getCheckPGSBindingHandler2(builder);
        this.loginPGSHandler = Builder.getLoginPGSHandler2(builder);
        this.createAndLoginPGSHandler = Builder.getCreateAndLoginPGSHandler2(builder);
        this.autoBindPGSHandler = Builder.getAutoBindPGSHandler2(builder);
        this.manualBindPGSHandler = Builder.getManualBindPGSHandler2(builder);

    }

    /**
     * Mutable holder for the handlers before construction; its fields are public, so they can be
     * set directly as well as through the chained setters, and no setter rejects null.
     */
    public static final class Builder {

        public DeviceLoginHandler deviceLoginHandler;
        public QueryCurrentPGSBindingHandler queryCurrentPGSBindingHandler;
        public ManualBindPGSHandler manualBindPGSHandler;
        public CheckPGSBindingHandler checkPGSBindingHandler;
        public LoginPGSHandler loginPGSHandler;
        public CreateAndLoginPGSHandler createAndLoginPGSHandler;
        public AutoBindPGSHandler autoBindPGSHandler;

        /**
         * Static accessors that return the named field of the given builder; the proxy constructor
         * uses them, and a null builder would make them throw NullPointerException.
         */
        public static DeviceLoginHandler getDeviceLoginHandler2(Builder builder) {
            return builder.deviceLoginHandler;
        }

        public static QueryCurrentPGSBindingHandler getQueryCurrentPGSBindingHandler2(Builder builder) {
            return builder.queryCurrentPGSBindingHandler;
        }

        public static CheckPGSBindingHandler getCheckPGSBindingHandler2(Builder builder) {
            return builder.checkPGSBindingHandler;
        }

        public static LoginPGSHandler getLoginPGSHandler2(Builder builder) {
            return builder.loginPGSHandler;
        }

        public static CreateAndLoginPGSHandler getCreateAndLoginPGSHandler2(Builder builder) {
            return builder.createAndLoginPGSHandler;
        }

        public static AutoBindPGSHandler getAutoBindPGSHandler2(Builder builder) {
            return builder.autoBindPGSHandler;
        }

        public static ManualBindPGSHandler getManualBindPGSHandler2(Builder builder) {
            return builder.manualBindPGSHandler;
        }

        /**
         * Each setter stores its argument and returns the same builder, so calls chain; setting a
         * handler twice keeps only the last value.
         */
        public Builder deviceLoginHandler(
            DeviceLoginHandler deviceLoginHandler) {
            this.deviceLoginHandler = deviceLoginHandler;
            return this;
        }

        public Builder manualBindPGSHandler(ManualBindPGSHandler manualBindPGSHandler) {
            this.manualBindPGSHandler = manualBindPGSHandler;
            return this;
        }

        public Builder autoBindPGSHandler(
            AutoBindPGSHandler autoBindPGSHandler) {
            this.autoBindPGSHandler = autoBindPGSHandler;
            return this;
        }

        public Builder createAndLoginPGSHandler(CreateAndLoginPGSHandler createAndLoginPGSHandler) {
            this.createAndLoginPGSHandler = createAndLoginPGSHandler;
            return this;
        }

        public Builder queryCurrentPGSBindingHandler(
            QueryCurrentPGSBindingHandler queryCurrentPGSBindingHandler) {
            this.queryCurrentPGSBindingHandler = queryCurrentPGSBindingHandler;
            return this;
        }

        public Builder loginPGSHandler(LoginPGSHandler loginPGSHandler) {
            this.loginPGSHandler = loginPGSHandler;
            return this;
        }
        public Builder checkPGSBindingHandler(CheckPGSBindingHandler checkPGSBindingHandler) {
            this.checkPGSBindingHandler = checkPGSBindingHandler;
            return this;
        }

        /**
         * Creates a new proxy on each call; because the constructor copies references, setting a
         * handler on this builder afterwards does not change proxies already built.
         */
        public GPCPGSAccountProxy build() {
            return new GPCPGSAccountProxy(this);
        }
    }

    /**
     * Input to DeviceLoginHandler: an operation id and a scene string, with no session or
     * Authorization, unlike the bind and query requests.
     */
    public static final class DeviceLoginRequest {

        public final String operationId;
        public final String scene;

        public DeviceLoginRequest(String operationId, String scene) {
            this.operationId = operationId;
            this.scene = scene;
        }

        public String getOperationId() {
            return operationId;
        }

        public String getScene() {
            return scene;
        }
    }

    /**
     * Pairs an authorization code with a player id. The check, login and create-and-login handlers
     * receive it directly, while both bind requests wrap it together with the current session.
     */
    public static final class Authorization {

        public final String authCode;
        public final String playerId;

        public Authorization(
            String authCode,
            String playerId
        ) {
            this.authCode = authCode;
            this.playerId = playerId;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getPlayerId() {
            return playerId;
        }
    }

    /**
     * Has the same three fields as AutoBindRequest but is a separate type, so the compiler keeps
     * manual and automatic bind requests from being passed to the wrong handler.
     */
    public static final class ManualBindRequest {

        public final String operationId;
        public final GPCSession currentSession;
        public final Authorization authorization;

        public ManualBindRequest(
            String operationId,
            GPCSession currentSession,
            Authorization authorization
        ) {
            this.operationId = operationId;
            this.currentSession = currentSession;
            this.authorization = authorization;
        }

        public Authorization getAuthorization() {
            return authorization;
        }

        public GPCSession getCurrentSession() {
            return currentSession;
        }

        public String getOperationId() {
            return operationId;
        }
    }

    /**
     * Reports the bound user id, whereas AutoBindResult reports a player id.
     */
    public static final class ManualBindResult {

        public final String boundUserId;

        public ManualBindResult(String boundUserId) {
            this.boundUserId = boundUserId;
        }

        public String getBoundUserId() {
            return boundUserId;
        }
    }

    public static final class AutoBindResult {

        public final String playerId;

        public AutoBindResult(String playerId) {
            this.playerId = playerId;
        }

        public String getPlayerId() {
            return playerId;
        }
    }

    /**
     * Input to QueryCurrentPGSBindingHandler: it names the operation and the session whose binding
     * is asked about, without an Authorization.
     */
    public static final class CurrentBindingRequest {

        public final String operationId;
        public final GPCSession currentSession;

        public CurrentBindingRequest(
            String operationId,
            GPCSession currentSession
        ) {
            this.operationId = operationId;
            this.currentSession = currentSession;
        }

        public GPCSession getCurrentSession() {
            return currentSession;
        }

        public String getOperationId() {
            return operationId;
        }
    }

    /**
     * Answer from CheckPGSBindingHandler for a given Authorization: a flag plus a user id, read
     * through hasBound() and getBoundUserId().
     */
    public static final class BindingCheckResult {

        public final boolean bound;
        public final String boundUserId;


        public BindingCheckResult(
            boolean bound,
            String boundUserId
        ) {
            this.bound = bound;
            this.boundUserId = boundUserId;
        }

        public String getBoundUserId() {
            return boundUserId;
        }

        public boolean hasBound() {
            return bound;
        }
    }

    /**
     * Answer from QueryCurrentPGSBindingHandler for the current session: the same flag-and-id
     * shape as BindingCheckResult, but the id is a player id.
     */
    public static final class CurrentBindingResult {

        public final boolean bound;
        public final String playerId;

        public CurrentBindingResult(
            boolean bound,
            String playerId
        ) {
            this.bound = bound;
            this.playerId = playerId;
        }

        public String getPlayerId() {
            return playerId;
        }

        public boolean hasBound() {
            return bound;
        }
    }

    /**
     * Handed to AutoBindPGSHandler; the result comes back as an AutoBindResult carrying a player
     * id.
     */
    public static final class AutoBindRequest {

        public final String operationId;
        public final GPCSession currentSession;
        public final Authorization authorization;

        public AutoBindRequest(
            String operationId,
            GPCSession currentSession,
            Authorization authorization
        ) {
            this.operationId = operationId;
            this.currentSession = currentSession;
            this.authorization = authorization;
        }

        public Authorization getAuthorization() {
            return authorization;
        }

        public GPCSession getCurrentSession() {
            return currentSession;
        }

        public String getOperationId() {
            return operationId;
        }
    }

    /**
     * Handler methods return void and report only through their callback; the interface puts no
     * limit on when or on which thread the callback runs.
     */
    public interface DeviceLoginHandler {

        void login(
            DeviceLoginRequest request, SessionCallback callback
        );
    }

    public interface QueryCurrentPGSBindingHandler {

        void query(
            CurrentBindingRequest action,
            CurrentBindingCallback callback
        );
    }

    public interface ManualBindPGSHandler {


        void bind(
            ManualBindRequest action,
            ManualBindCallback callback
        );
    }

    public interface AutoBindPGSHandler {


        void bind(
            AutoBindRequest action,
            AutoBindCallback callback
        );
    }

    /**
     * Check, login and create-and-login take only an Authorization, with no operation id or
     * session, unlike the request-based handlers above.
     */
    public interface CheckPGSBindingHandler {

        void check(
            Authorization gpc,
            BindingCheckCallback callback
        );
    }

    public interface LoginPGSHandler {

        void login(
            Authorization gpc,
            SessionCallback callback
        );
    }

    public interface CreateAndLoginPGSHandler {

        void createAndLogin(
            Authorization gpc,
            SessionCallback callback
        );
    }

    /**
     * Each callback delivers a GPCException and a typed result in one call; nothing here fixes
     * which of the two is null, so receivers test both.
     */
    public interface CurrentBindingCallback {

        void onComplete(GPCException gpcException, CurrentBindingResult result);
    }

    public interface ManualBindCallback {

        void onComplete(GPCException gpcException, ManualBindResult result);
    }

    public interface AutoBindCallback {

        void onComplete(GPCException gpcException, AutoBindResult result);
    }

    public interface BindingCheckCallback {

        void onComplete(GPCException gpcException, BindingCheckResult result);
    }

    /**
     * Shared by DeviceLoginHandler, LoginPGSHandler and CreateAndLoginPGSHandler, so all three
     * deliver a GPCSession the same way.
     */
    public interface SessionCallback {

        void onComplete(GPCException gpcException, GPCSession session);
    }
}

/*
 * Connects a WebView page to native features and reports native events back to it as JavaScript
 * strings built by JavascriptCreater or GPCJavaScriptResponser. Setup registers two JS bridges on
 * a GPCWebViewJavaScriptBridge, and page calls come in through GPCJavaScriptBridge_JSToNative. An
 * upload runs in a fixed order: openImagePicker or openMediaPicker stores the item id, token and
 * size limit in mutable fields and starts PickerManager. onActivityResult later reads those fields
 * to build one UploadFileInfoJ per picked file, sends the limit-check and prepare scripts, then
 * starts UploadFileManager with one listener per file. Each later pick overwrites the shared
 * fields, and the outgoing scripts go through loadUrl.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.garbelix.operations.base.picker.PickerManager
import com.garbelix.sdk.error.GPCException
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.service.upload.UploadStateTaskListener
import com.garbelix.operations.service.upload.UploadTask
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.Constant
import com.garbelix.util.LogUtils
import com.garbelix.operations.web.bridge.GPCJavaScriptCommonBridge
import com.garbelix.operations.web.bridge.GPCJavaScriptOperationBridge
import com.garbelix.operations.web.bridge.GPCJavaScriptUIBehaviour
import com.garbelix.operations.web.core.GPCWebViewJavaScriptBridge
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser
import org.json.JSONArray
import org.json.JSONObject

/**
 * appName becomes the module name on every UploadFileInfoJ built in onActivityResult, and the
 * secondary constructor passes an empty one.
 */
open class JavaScriptHandlerImpl(
        val activity: Activity,
        val webView: WebView,
        val appName: String,
        val behaviour: GPCJavaScriptUIBehaviour
) {

    /**
     * Assigned in init, so it is set before any constructor body or method runs.
     */
    open lateinit var jsBridge: GPCWebViewJavaScriptBridge

    /**
     * Builds the script strings for this class, and its metaBridge is filled in later by
     * checkGPCBridgeMeta.
     */
    open var javascriptCreater = JavascriptCreater()

    open lateinit var pickerManager: PickerManager

    /**
     * Replaced by the picker calls and never left at 0, because a 0 limit becomes 9 there;
     * negative limits pass through unchanged.
     */
    open var currentLimitCount: Int = 9

    /**
     * Item id from the latest picker call, copied into each file and into the limit-check and
     * prepare scripts.
     */
    open var currentItemId: String = ""

    open var currentUploadToken: String = ""

    /**
     * Raw value from the picker call, passed unchanged to pickupMedia but divided by 1024 with
     * integer division for each file, so 2048 becomes 2 and anything under 1024 becomes 0.
     */
    open var currentMaxUploadSize: Long = 0
    open var isIntentModel: Boolean = false

    /**
     * Dialog panels pass the picker mode themselves; their uploads carry no module name.
     */
    constructor(activity: Activity, webView: WebView, behaviour: GPCJavaScriptUIBehaviour, isIntentModel: Boolean) :
            this(activity, webView, "", behaviour) {
        // The primary init has already built a PickerManager from the global configuration, so
        // both the flag and the manager are replaced here with the caller's mode.
        this.isIntentModel = isIntentModel
        pickerManager = PickerManager(isIntentModel, activity)
    }

    init {
        // With the primary constructor the picker mode comes from the global
        // RunningTimeConfiguration.
        isIntentModel = RunningTimeConfiguration.getInstance().isIntentModel
        pickerManager = PickerManager(isIntentModel,activity)
        // 注册JS交互桥
        val GPCJavaScriptCommonBridge = GPCJavaScriptCommonBridge(activity)
        val GPCJavaScriptOperationBridge = GPCJavaScriptOperationBridge(activity)

        // Both bridges receive the UI behaviour before registration, so calls routed to them can
        // reach it.
        GPCJavaScriptCommonBridge.behaviour = behaviour
        GPCJavaScriptOperationBridge.behaviour = behaviour

        jsBridge = GPCWebViewJavaScriptBridge(this.webView)
        // Uses a safe call, so if javaScriptCore is null neither bridge is registered and no error
        // is raised.
        jsBridge.javaScriptCore?.registerJavaScriptBridge(GPCJavaScriptCommonBridge)
        jsBridge.javaScriptCore?.registerJavaScriptBridge(GPCJavaScriptOperationBridge)
    }

    /**
     * Entry point the page calls by name, and it forwards the raw argument string unchanged to the
     * bridge that dispatches it; WebView runs such calls on a background thread, not the UI
     * thread.
     */
    @JavascriptInterface
    open fun GPCJavaScriptBridge_JSToNative(args: String) {
        jsBridge.GPCJavaScriptBridge_JSToNative(args)
    }

    fun checkGPCBridgeMeta() {
        LogUtils.d(TAG, "checkGPCBridgeMeta execute")

        // Whatever the lookup returns, null included, is stored as the creator's metaBridge, so a
        // missing meta clears any earlier value.
        jsBridge.existMeta("gpc_jsbridge_v1") { metaBridge ->
            if (null != metaBridge) {
                LogUtils.d(TAG, "existMetaBridge")
                javascriptCreater!!.metaBridge = metaBridge
            } else {
                LogUtils.d(TAG, "not existMetaBridge")
                javascriptCreater!!.metaBridge = metaBridge
            }
        }
    }

    /**
     * 发送关闭按钮默认动作 监听
     */
    fun sendCloseButtonDefaultBehaviourResponser() {
        GPCJavaScriptCommonBridge.sendCloseButtonDefaultBehaviourResponser()
    }

    open fun createUploadImgJavascript(): JavascriptCreater.UploadJavascript {
        return javascriptCreater.UploadImg()
    }

    open fun createUploadMediaJavascript(): JavascriptCreater.UploadJavascript {
        return javascriptCreater.UploadMedia()
    }

    /**
     * A new listener is made per file, and each one writes to the page through the same uploadJs.
     */
    open fun createUploadStateTaskListener(uploadJs: JavascriptCreater.UploadJavascript): UploadStateTaskListener {
        return object:UploadStateTaskListener {
            override fun onFileException(task: UploadTask, errorKey: String) {
                // Builds the error payload by hand: errorKey is inserted unquoted as the code, the
                // message comes from Constant.Error.getKey, and the data block holds an empty url,
                // aid 0 and an empty item_id.
                val js = "{\"error\":{\"code\":$errorKey,\"message\":\"" + Constant.Error.getKey(errorKey) + "\"},\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                loadUrl(uploadJs.showResult(js, task.itemId(), task.id()))
            }

            override fun onStart(task: UploadTask, progress: Float) {
                LogUtils.d(TAG, "onStart uploadTask.currentItemId:" + task.itemId())
                LogUtils.d(TAG, "onStart uploadTask.tid:" + task.id())
                LogUtils.d(TAG, "onStart uploadTask.progress:" + task.progress())
                // Start always shows 0 progress, whatever the progress argument carries.
                loadUrl(uploadJs.showLoading(task.itemId(), task.id(), 0f))
            }

            override fun onFailure(task: UploadTask, ex: GPCException) {
                val js = "{\"error\":{\"code\":" + ex.code + ",\"message\":\"" + ex.readableUniqueCode + "\"},\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                loadUrl(uploadJs.showResult(js, task.itemId(), task.id()))
                LogUtils.i(TAG, "onFailure task.id=" + task.id() + "," + ex.printReadableUniqueCode())
            }

            override fun onFinished(task: UploadTask, originPath: String) {
                loadUrl(uploadJs.showResult(task.result(), task.itemId(), task.id()))
                LogUtils.i(TAG, "onFinished taskState.result:" + task.result())
                LogUtils.d(TAG, "onFinished taskState.currentItemId:" + task.id())
            }

            override fun onProgress(task: UploadTask, progress: Float) {
                // Progress is read from the task and not from the parameter, then capped at 90, so
                // a task at 97 shows 90; the final state reaches the page only through onFinished
                // or a failure callback.
                var p = task.progress()
                if (p > 90) {
                    p = 90f
                }
                LogUtils.d(TAG, "onProgress uploadTask.currentItemId:" + task.itemId())
                LogUtils.d(TAG, "onProgress uploadTask.tid:" + task.id())
                LogUtils.d(TAG, "onProgress uploadTask.progress:" + p)
                loadUrl(uploadJs.showLoading(task.itemId(), task.id(), p))
            }
        }
    }

    /**
     * 收到消息回调
     * @param payLoadInfo 回调字符串
     */
    open fun didReceivedRemoteNotification(payLoadInfo: String) {
        val js = javascriptCreater.didReceivedRemoteNotification(payLoadInfo)
        loadUrl(js)
    }

    /**
     * A new reply arrived for the ticket shown in a dialog panel.
     */
    open fun newConfirmReply(data: String?) {
        // A null reply is forwarded as an empty payload string.
        didReceivedRemoteNotification(data ?: "")
    }

    open fun disappear() {
        val js = javascriptCreater.disappear()
        loadUrl(js)
    }

    fun existJSBridgeV1(): Boolean {
        return javascriptCreater.isExistGPCBridgeV1
    }

    /**
     * 获取版本号 从 http_header
     *
     * @return GPCJavaScript Bridge 版本号信息
     */
    fun getJSBridgeInHeaders(): Map<String, String> {
        return jsBridge.javaScriptCore.javaScriptBridgeVersionInHeader
    }

    /**
     * 获取版本号 从 queries
     *
     * @return GPCJavaScript Bridge 版本号信息
     */
    fun getJSBridgeInQueries(): String {
        return jsBridge.javaScriptCore.javaScriptBridgeVersionInQueries
    }

    /**
     * 获取版本号 从 user_gent
     *
     * @return GPCJavaScript Bridge 版本号信息
     */
    fun getJSBridgeInUserAgent(): String {
        return jsBridge.javaScriptCore.javaScriptBridgeVersionInUserAgent
    }

    /**
     * 获取版本号 从 全局变量
     *
     * @return GPCJavaScript Bridge 版本号信息
     */
    fun getJSBridgeVersion(): Map<String, String> {
        return jsBridge.javaScriptCore.javaScriptBridgeVersion
    }

    fun getJSNameSpace(): String {
        return jsBridge.nameSpace
    }

    open fun goBack() {
        loadUrl(javascriptCreater.localHistoryGoBack())
    }

    /**
     * Empty or null scripts are dropped. Otherwise the script is posted to the view's thread,
     * because evaluateJavascript must run on the UI thread while callers include bridge and upload
     * callbacks; posts also keep call order.
     */
    open fun loadUrl(js: String) {
        if (TextUtils.isEmpty(js)) {
            LogUtils.d(TAG, "load js is empty")
            return
        }
        webView.post({
            LogUtils.d(TAG, "load url:" + js)
            webView?.evaluateJavascript(js, null)
        })
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null result means the request was not one of the picker's, or nothing usable came
        // back, and then nothing is sent.
        val result = pickerManager.onActivityResult(requestCode, resultCode, data)
        if (null != result && result.photoModels != null) {
            val paths = result.photoModels
            val type = result.type
            // Only the type "image" selects image scripts; any other type, null included, uses the
            // media scripts.
            val uploadJs: JavascriptCreater.UploadJavascript = if ("image" == type) {
                createUploadImgJavascript()
            } else {
                createUploadMediaJavascript()
            }

            val iterator = paths.iterator()
            val taskListeners: ArrayList<UploadStateTaskListener> = arrayListOf()
            val fileInfoJs: ArrayList<UploadFileInfoJ> = arrayListOf()
            while (iterator.hasNext()) {
                val photo = iterator.next()

                val fileJ = UploadFileInfoJ(photo)
                fileJ.moduleName = appName
                fileJ.uploadToken = currentUploadToken
                fileJ.maxUploadSize = currentMaxUploadSize / 1024
                fileJ.itemId = currentItemId
                // upload id 由界面生成：非负哈希值 + 文件名
                fileJ.uploadId = "${fileJ.hashCode() and 0x7fffffff}${photo.name}".replace(" ", "_")
                fileInfoJs.add(fileJ)
                taskListeners.add(createUploadStateTaskListener(uploadJs))
            }

            // Because loadUrl posts in call order, the page gets the limit check, then prepare,
            // before any script posted by the upload callbacks started below.
            val upids = prepardUpload(fileInfoJs)
            var nextJs = uploadJs.checkLimitNum(currentItemId, fileInfoJs.size, upids)
            loadUrl(nextJs)

            nextJs = uploadJs.prepare(currentItemId, upids)
            loadUrl(nextJs)

            // Files and listeners are built in the same loop, so index i of each list belongs to
            // the same picked file.
            UploadFileManager.sharedInstance().uploadFile(activity, fileInfoJs, taskListeners)
        }
    }

    fun onDestroy() {
        jsBridge.onDestroy()
    }

    open fun onGatewayFailed(underlyingErrorCode: Int) {
        LogUtils.i(TAG, "onGatewayFailed:" + GATEWAY_FAILED)
        // The page receives code 100203 with the underlying code from the gateway.
        val js = javascriptCreater.Repayment().payFailedCallback(GATEWAY_FAILED, "GatewayFailed", underlyingErrorCode)
        loadUrl(js)
    }

    /**
     * 虚拟键盘显示和隐藏回调
     * @param show 是否显示
     * @param height 键盘高度(显示或隐藏)
     */
    open fun onKeyboardVisible(show: Boolean, height: Int) {
        LogUtils.d(TAG, "onKeyboardVisible:" + show + ", " + height)
        // Only the height reaches the page; the show flag is just logged.
        val js = javascriptCreater.Keyboard().displayHeight(height)
        loadUrl(js)
    }

    open fun onQueried(resultCode: Int, productArray: JSONArray, underlyingErrorCode: Int) {
        LogUtils.i(TAG, "resultCode:" + resultCode + "--productArray:" + productArray)
        val js = javascriptCreater.Repayment().payItemsLoadCallback(resultCode, productArray, underlyingErrorCode)
        loadUrl(js)
    }

    open fun onRepaymentFailed(underlyingErrorCode: Int) {
        LogUtils.i(TAG, "onRepaymentFailed:" + REPAYMENT_FAILED)
        val js = javascriptCreater.Repayment().payFailedCallback(REPAYMENT_FAILED, "Repayment Failed", underlyingErrorCode)
        loadUrl(js)
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        pickerManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    open fun onTransactionPurchaseFailed(code: Int, underlyingErrorCode: Int) {
        LogUtils.d(TAG, "onTransactionPurchaseFailed:" + code)
        val js = javascriptCreater.Repayment().payFailedCallback(code, "Transaction Purchase Failed", underlyingErrorCode)
        loadUrl(js)
    }

    open fun onTransactionPurchaseFinished() {
        LogUtils.i(TAG, "onTransactionPurchaseFinished")
        val js = javascriptCreater.Repayment().paySuccessCallback()
        loadUrl(js)
    }

    open fun onTransactionPurchasePurchased() {
        LogUtils.d(TAG, "onTransactionPurchasePurchased")
    }

    open fun onTransactionPurchasePurchasing() {
        LogUtils.d(TAG, "onTransactionPurchasePurchasing")
    }

    open fun openImagePicker(maximumOfImage: Int, itemId: String, uploadToken: String, maxUploadSize: Long) {
        LogUtils.d(TAG, "openImagePicker")
        LogUtils.d(TAG, "maximumOfImage:" + maximumOfImage)
        LogUtils.d(TAG, "currentItemId:" + itemId)
        currentLimitCount = maximumOfImage
        // A limit of 0 is treated as the default of 9 files.
        if (currentLimitCount == 0) {
            currentLimitCount = 9
        }
        currentItemId = itemId
        currentUploadToken = uploadToken
        currentMaxUploadSize = maxUploadSize
        // Images are picked with an empty configuration string.
        pickerManager.pickupImage(currentLimitCount, currentItemId, "")
    }

    /**
     * Dialog panels pick without an upload token or size limit.
     */
    open fun openImagePicker(maximumOfImage: Int, itemId: String) {
        // The empty token and 0 size reach each uploaded file as an empty token and a
        // maxUploadSize of 0.
        openImagePicker(maximumOfImage, itemId, "", 0L)
    }

    open fun openMediaPicker(maximumOfImage: Int, itemId: String, configuration: String) {
        openMediaPicker(maximumOfImage, itemId, configuration, "", 0L)
    }

    open fun openMediaPicker(maximumOfImage: Int, itemId: String, configuration: String, uploadToken: String, maxUploadSize: Long) {
        LogUtils.i(TAG, "openMediaPicker")
        LogUtils.d(TAG, "maximumOfImage:" + maximumOfImage)
        LogUtils.d(TAG, "itemId:" + itemId)
        LogUtils.d(TAG, "configuration:" + configuration)
        currentLimitCount = maximumOfImage
        if (currentLimitCount == 0) {
            currentLimitCount = 9
        }
        currentItemId = itemId
        currentUploadToken = uploadToken
        currentMaxUploadSize = maxUploadSize
        // Unlike the per-file value, the size limit is passed to the media picker without dividing
        // by 1024.
        pickerManager.pickupMedia(currentMaxUploadSize, currentLimitCount, currentItemId, configuration)
    }

    /**
     * Joins the upload ids with commas in list order, so ids a, b and c give "a,b,c"; an empty
     * list returns null.
     */
    open fun prepardUpload(fileBeans: ArrayList<UploadFileInfoJ>): String? {

        var ids: String? = null
        val iterator = fileBeans.iterator()
        while (iterator.hasNext()) {
            val fileJ = iterator.next()
            ids = if (ids != null) {
                ids + "," + fileJ.uploadId
            } else {
                fileJ.uploadId.toString()
            }
        }

        return ids
    }

    /**
     * 在UI线程上运行
     */
    open fun runOnUiThread(runnable: () -> Unit) {
        // Activity.runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(runnable)
    }

    /**
     * The single-task ticket screen is in front again; resumed is false the first time.
     */
    open fun onTSHSingleTaskResumeCallback(resumed: Boolean) {
        val responser = GPCJavaScriptResponser("OPS.TSHSingleTask.DidResume")
        // The page gets event OPS.TSHSingleTask.DidResume with a boolean resumed parameter.
        responser.setParameter(JSONObject().put("resumed", resumed))
        loadUrl(responser.toJs())
    }

    /**
     * A repayment page asked for while the single-task ticket screen is already open.
     */
    open fun showTSHSingleTask(url: String?) {
        val responser = GPCJavaScriptResponser("OPS.TSHSingleTask.Show")
        // With org.json, putting a null url removes the key, so a null url sends a parameter
        // object without url.
        responser.setParameter(JSONObject().put("url", url))
        loadUrl(responser.toJs())
    }

    open fun scrollToTop() {
        val js = javascriptCreater.webViewScrollToTop()
        loadUrl(js)
    }

    companion object {
        private val TAG = "JavaScriptHandlerImpl"
        private val REQUEST_CODE_ASK_PERMISSIONS = 10002


        /**
         * Sent as the failure code by onRepaymentFailed, while onGatewayFailed sends 100203.
         */
        private val REPAYMENT_FAILED = 100201
        private val GATEWAY_FAILED = 100203

        const val HAS_PROCESSING_ORDER = 100103

        const val QUERY_PRODUCTS_SUCCESS = 100101
        const val QUERY_PRODUCTS_FAILED = 100102


        /**
         * 交易购买失败
         */
        const val TRANSACTION_PURCHASE_FAILED = 100202
        /**
         * 交易购买 取消
         */
        const val TRANSACTION_PURCHASE_CANCEL = 100204

        /**
         * 100 * 1024 * 1024 is 104857600 bytes, or 100 MiB.
         */
        public val MAX_PIC_SIZE = 100 * 1024 * 1024 // 图片上传大小限制
    }

}

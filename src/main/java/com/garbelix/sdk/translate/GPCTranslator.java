package com.garbelix.sdk.translate;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.translate.service.TranslateForNameTextsListener;
import com.garbelix.sdk.translate.service.TranslateListener;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  GPC Translator is responsible to translate text to the specific language.
 *
 *  <pre>
 *  {@code
 *       GPCTranslator translator = new GPCTranslator();
 *       translator.setSourceLanguage("zh_cn");
 *       translator.setTargetLanguage("en");
 *
 *       // Translate single text
 *       String text = "去干架";
 *       GPCTranslationSource source = new GPCTranslationSource(text);
 *       translator.translateText(source, new GPCTranslatorListener() {
 *           @Override
 *           public void onTranslated(GPCTranslationSet translationSet) {
 *              GPCTranslation translation = translationSet.getByIndex(0);
 *              Log.d("Show", "sourceLanguage:" + translation.getSourceLanguage());
 *              Log.d("Show", "sourceText:" + translation.getSourceText() + ", targetText:" + translation.getText());
 *          }
 *
 *          @Override
 *          public void onFailed(int errorCode, String message, List<GPCTranslationSource> sources) {
 *              Log.d("Show", "errorCode:" + errorCode + ", message:" + message);
 *          }
 *      });
 *
 *   }
 *
 *   </pre>
 */
public class GPCTranslator {

    /**
     * source language
     */
    private String sourceLanguage;

    /**
     * target language
     */
    private String targetLanguage;

    /**
     * Passed as the service type on every translate request.
     */
    private int serviceType;

    /**
     * Translation request timeout time
     */
    private int timeout;

    private static final String TAG = "GPCTranslator";

    /**
     * Constructor
     */
    public GPCTranslator() {
    }

    /**
     * set the source language
     * @param sourceLanguage source language
     */
    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;

    }

    /**
     * set the target language
     * @param targetLanguage target language
     */
    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;

    }

    /**
     * translate single text, this call is asynchronous, the translation result will be passed to listener.
     * @param source source
     * @param listener translator listener
     */
    public void translateText(GPCTranslationSource source, final GPCTranslatorListener listener) {
        // This only logs a warning; the request is still sent with an empty target language.
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }
        // The single source is wrapped in a list, so getByIndex(0) and onFailed see the same shape
        // as in the list call.
        final List<GPCTranslationSource> sources = new ArrayList<>();
        sources.add(source);
        // A new service is built per call from the game id and the languages at call time.
        final TranslationService translationService = MiscFactory.getTranslationService(GPCConfigurationManager.sharedInstance().configuration().getGameId(), sourceLanguage, targetLanguage);
        final String texts = sourceToJson(source);
        // The token is read when the request is made, not when the result arrives.
        final String ssoToken = currentWebSSOToken();
        // Each call passes its own request type: 301 for single text, 302 for a list, 303 for
        // named texts.
        translationService.translate(ssoToken, texts, serviceType, getTimeout(), 301, new TranslateListener() {
            @Override
            public void onTranslated(List<HashMap<String, String>> textList) {
                // sourceLanguage and targetLanguage are read from the translator when the result
                // arrives. A language changed in between shows up in this set.
                GPCTranslationSet translationSet = new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
                translationSet.setList(textList);    // 设置进 TranslationSet对象 上
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(GPCException e) {
                // The caller gets the mapped SDK error together with the sources it asked for.
                listener.onFailed(mapException(e), sources);
            }
        });
    }


    /**
     * translate x text, this call is asynchronous, the translation result will be passed to listener.
     * The order of translation set is the same as the given sources.
     * @param sources list of source
     * @param listener translator listener
     */
    public void translateTexts(final List<GPCTranslationSource> sources, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }

        final TranslationService translationService = MiscFactory.getTranslationService(GPCConfigurationManager.sharedInstance().configuration().getGameId(), sourceLanguage, targetLanguage);
        // A null list is caught inside sourcesToJson, so the request goes out with an empty
        // string.
        final String texts = sourcesToJson(sources);
        final String ssoToken = currentWebSSOToken();
        // The result list is indexed in the same order as sources, which getByIndex relies on.
        translationService.translate(ssoToken, texts, serviceType, getTimeout(), 302, new TranslateListener() {
            @Override
            public void onTranslated(List<HashMap<String, String>> textList) {
                GPCTranslationSet translationSet = new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
                translationSet.setList(textList);
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(GPCException e) {
                // The same sources list that was given in is handed back on failure.
                listener.onFailed(mapException(e), sources);
            }
        });
    }


    // 命名的文本源
    /**
     * translate x named text ,this call is asynchronous, the translation result will be passed to listener.
     * It gets a set of named translations.
     * @param sources list of named source
     * @param listener translator listener
     */
    public void translateNamedTexts(final List<GPCTranslationNamedSource> sources, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }

        // Copies the list to the base type so the set and the failure callback can take it as
        // List<GPCTranslationSource>.
        final List<GPCTranslationSource> namedSources = new ArrayList<>();
        // A null list throws here, before any request is made.
        for (int i = 0; i < sources.size(); i++) {
            namedSources.add(sources.get(i));
        }

        final TranslationService translationService = MiscFactory.getTranslationService(GPCConfigurationManager.sharedInstance().configuration().getGameId(), sourceLanguage, targetLanguage);
        final String texts = namedSourcesToJson(sources);
        final String ssoToken = currentWebSSOToken();
        translationService.translateForNameTexts(ssoToken, texts, serviceType, getTimeout(), 303, new TranslateForNameTextsListener() {
            @Override
            public void onTranslated(HashMap<String, HashMap<String, String>> map) {
                // NAME sets must be read with getByName.
                GPCTranslationSet translationSet = new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NAME, sourceLanguage, namedSources, targetLanguage);
                translationSet.setMap(map);
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(GPCException e) {
                // Failures hand back the copied list, not the caller's own.
                listener.onFailed(mapException(e), namedSources);
            }
        });
    }

    /**
     * The translation API is authorised by the web SSO token of the current session. Without a
     * session or token the request goes out with an empty token and the server's refusal comes
     * back through onFailed.
     */
    private String currentWebSSOToken() {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        String ssoToken = session == null ? null : session.getWebSSOToken();
        return ssoToken == null ? "" : ssoToken;
    }

    private GPCException mapException(GPCException e) {
        GPCException sdkException = GPCException.exception(e.getCode() + "");
        // Service codes 4000 and 6000 map to one SDK error, and 5000 and 5001 to another; any
        // other code falls through to the default. The service code is kept as the underlying
        // exception.
        switch (e.getCodeInteger()) {
            case 4000:
            case 6000:
                // For example, service code 6000 gives 250102 with "6000" attached as the cause.
                return GPCException.exception("250102", "32").underlyingException(sdkException);
            case 5000:
                return GPCException.exception("250103", "20").underlyingException(sdkException);
            case 5001:
                return GPCException.exception("250103", "20").underlyingException(sdkException);
        }
        // For example, service code 3000 gives 250101.
        return GPCException.exception("250101", "10").underlyingException(sdkException);
    }

    /**
     * 命名文本 json化
     *
     * @param sources sources
     * @return json string
     */
    private String namedSourcesToJson(List<GPCTranslationNamedSource> sources) {
        // On a serialisation error this returns the empty string, and the request is still sent
        // with it.
        String json = "";
        try {
            int len = sources.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();
                GPCTranslationNamedSource namedSource = sources.get(i);
                // Each named source becomes a one-key object, for example
                // [{"title":"Hi"},{"body":"Bye"}], keyed by name.
                jsonObject.put(namedSource.getName(), namedSource.getText());
                jsonArray.put(jsonObject);
            }
            LogUtils.d(TAG, "jsonArray.toString():" + jsonArray.toString());
            json = jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return json;
    }

    /**
     * 普通文本 json化
     *
     * @param source source
     * @return json string
     */
    private String sourceToJson(GPCTranslationSource source) {
        String json = "";
        try {
            JSONArray textArray = new JSONArray();    // jsonArray 对象
            // Wraps the single text in a one-element array, for example ["Hi"], so it uses the
            // same format as the list call.
            textArray.put(source.getText());    //text
            LogUtils.d(TAG, "texts:" + textArray.toString());
            json = textArray.toString();        // 得到text上的json结果
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return json;
    }

    /**
     * sources 集合 json化
     *
     * @param sources sources
     * @return json string
     */
    private String sourcesToJson(List<GPCTranslationSource> sources) {
        String json = "";
        try {
            // A null list throws here, is caught, and yields the empty string.
            int len = sources.size();
            JSONArray textArray = new JSONArray();      //创建jasonarray 对象
            for (int i = 0; i < len; i++) {
                // Order is kept, so result i belongs to source i.
                textArray.put(sources.get(i).getText());    //将对象放入jsonarray
            }
            json = textArray.toString();    //将最后的结果赋值给json
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return json;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public int getTimeout(){
        // Zero means the timeout was never set, and it defaults to 5000. Negative values are
        // passed through unchanged.
        if (this.timeout == 0) {
            // The default is stored back, so later reads return 5000 without this branch. Each
            // read is also logged.
            this.timeout = 5000;
        }
        LogUtils.i(TAG, this.timeout + "");
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        // No range check is made. Setting 0 restores the 5000 default on the next read.
        this.timeout = timeout;
    }
}

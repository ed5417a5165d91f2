package com.syvitia.sdk.translate;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.translate.service.TranslateForNameTextsListener;
import com.syvitia.sdk.translate.service.TranslateListener;
import com.syvitia.sdk.translate.service.TranslationService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  IGG Translator is responsible to translate text to the specific language.
 *
 *  <pre>
 *  {@code
 *       IGGTranslator translator = new IGGTranslator();
 *       translator.setSourceLanguage("zh_cn");
 *       translator.setTargetLanguage("en");
 *
 *       // Translate single text
 *       String text = "去干架";
 *       IGGTranslationSource source = new IGGTranslationSource(text);
 *       translator.translateText(source, new IGGTranslatorListener() {
 *           @Override
 *           public void onTranslated(IGGTranslationSet translationSet) {
 *              IGGTranslation translation = translationSet.getByIndex(0);
 *              Log.d("Show", "sourceLanguage:" + translation.getSourceLanguage());
 *              Log.d("Show", "sourceText:" + translation.getSourceText() + ", targetText:" + translation.getText());
 *          }
 *
 *          @Override
 *          public void onFailed(int errorCode, String message, List<IGGTranslationSource> sources) {
 *              Log.d("Show", "errorCode:" + errorCode + ", message:" + message);
 *          }
 *      });
 *
 *   }
 *
 *   </pre>
 */
public class IGGTranslator {

    /**
     * source language
     */
    private String sourceLanguage;

    /**
     * target language
     */
    private String targetLanguage;

    private int serviceType;

    /**
     * Translation request timeout time
     */
    private int timeout;

    private static final String TAG = "IGGTranslator";

    /**
     * Constructor
     */
    public IGGTranslator() {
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
    public void translateText(IGGTranslationSource source, final IGGTranslatorListener listener) {
        // This only logs a warning; the request is still sent with an empty target language.
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }
        final List<IGGTranslationSource> sources = new ArrayList<>();
        sources.add(source);
        TranslationService translationService = MiscFactory.getTranslationService(IGGConfigurationManager.sharedInstance().configuration().getGameId(), sourceLanguage, targetLanguage, serviceType);
        // Each call passes its own request type: 301 for single text, 302 for a list, 303 for
        // named texts.
        translationService.translate(sourceToJson(source), getTimeout(), 301, new TranslateListener() {
            @Override
            public void onTranslated(List<HashMap<String, String>> textList) {
                IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
                translationSet.setList(textList);    // 设置进 TranslationSet对象 上
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(IGGException e) {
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
    public void translateTexts(final List<IGGTranslationSource> sources, final IGGTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }

        TranslationService translationService = MiscFactory.getTranslationService(IGGConfigurationManager.sharedInstance().configuration().getGameId(), sourceLanguage, targetLanguage, serviceType);
        // The result list is indexed in the same order as sources, which getByIndex relies on.
        translationService.translate(sourcesToJson(sources), getTimeout(), 302, new TranslateListener() {
            @Override
            public void onTranslated(List<HashMap<String, String>> textList) {
                IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
                translationSet.setList(textList);
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(IGGException e) {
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
    public void translateNamedTexts(final List<IGGTranslationNamedSource> sources, final IGGTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }

        // Copies the list to the base type so the set and the failure callback can take it as
        // List<IGGTranslationSource>.
        final List<IGGTranslationSource> namedSources = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            namedSources.add(sources.get(i));
        }

        TranslationService translationService = MiscFactory.getTranslationService(IGGConfigurationManager.sharedInstance().configuration().getGameId(), sourceLanguage, targetLanguage, serviceType);
        translationService.translateForNameTexts(namedSourcesToJson(sources), getTimeout(), 303, new TranslateForNameTextsListener() {
            @Override
            public void onTranslated(HashMap<String, HashMap<String, String>> map) {
                IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NAME, sourceLanguage, namedSources, targetLanguage);
                translationSet.setMap(map);
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(IGGException e) {
                listener.onFailed(mapException(e), namedSources);
            }
        });
    }

    private IGGException mapException(IGGException e) {
        IGGException sdkException = IGGException.exception(e.getCode() + "");
        // Service codes 4000 and 6000 map to one SDK error, and 5000 and 5001 to another; any
        // other code falls through to the default. The service code is kept as the underlying
        // exception.
        switch (e.getCodeInteger()) {
            case 4000:
            case 6000:
                return IGGException.exception("250102", "32").underlyingException(sdkException);
            case 5000:
                return IGGException.exception("250103", "20").underlyingException(sdkException);
            case 5001:
                return IGGException.exception("250103", "20").underlyingException(sdkException);
        }
        return IGGException.exception("250101", "10").underlyingException(sdkException);
    }

    /**
     * 命名文本 json化
     *
     * @param sources sources
     * @return json string
     */
    private String namedSourcesToJson(@NonNull List<IGGTranslationNamedSource> sources) {
        // On a serialisation error this returns the empty string, and the request is still sent
        // with it.
        String json = "";
        try {
            int len = sources.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();
                IGGTranslationNamedSource namedSource = sources.get(i);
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
    private String sourceToJson(@NonNull IGGTranslationSource source) {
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
    private String sourcesToJson(List<IGGTranslationSource> sources) {
        String json = "";
        try {
            int len = sources.size();
            JSONArray textArray = new JSONArray();      //创建jasonarray 对象
            for (int i = 0; i < len; i++) {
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
            this.timeout = 5000;
        }
        LogUtils.i(TAG, this.timeout + "");
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}

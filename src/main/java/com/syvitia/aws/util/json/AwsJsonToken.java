package com.syvitia.aws.util.json;

/**
 *  JSON 形式になった文字列を読み込んだ結果を示す定数です。
 */
public enum AwsJsonToken {
    /**
     *  JSON 配列の開始
     */
    BEGIN_ARRAY,
    /**
     *  JSON 配列の終了
     */
    END_ARRAY,
    /**
     *  JSON オブジェクトの開始
     */
    BEGIN_OBJECT,
    /**
     *  JSON オブジェクトの終了
     */
    END_OBJECT,
    /**
     *  JSON フィールド名
     */
    FIELD_NAME,
    /**
     *  JSON 値（boolean)
     */
    VALUE_BOOLEAN,
    /**
     *  JSON null
     */
    VALUE_NULL,
    /**
     *  JSON 値（number）
     */
    VALUE_NUMBER,
    /**
     *  JSON 値（string）
     */
    VALUE_STRING,
    /**
     *  未知
     */
    UNKNOWN
}

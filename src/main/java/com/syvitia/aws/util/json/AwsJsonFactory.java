package com.syvitia.aws.util.json;

import java.io.Reader;
import java.io.Writer;

/**
 * Factory for JSON readers and writers; each call wraps the given Reader or Writer supplied by the
 * caller.
 */
public interface AwsJsonFactory {

    /**
     *  JSON 形式の StringReader を生成します。
     */
    AwsJsonReader getJsonReader(Reader input);

    /**
     *  JSON 形式の StringWriter を生成します。
     */
    AwsJsonWriter getJsonWriter(Writer output);
}

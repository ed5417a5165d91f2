/*
 * Contract for building signed common headers for a resource, optionally with login token values.
 */
package com.syvitia.sdk.service.request.prefixe;

import java.util.Map;

public interface IServiceCallCommonHeadsBuilder {

  Map<String, String> build(String url, Map<String,String> headers);

  Map<String, String> build(String url, Map<String,String> headers, Map<String,String> loginToken);
}

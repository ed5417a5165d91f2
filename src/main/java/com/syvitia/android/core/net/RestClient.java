/*
 * Holds a Gson instance, an OkHttp client and a Retrofit instance that together produce the
 * RestService used for API calls. The constructor sets up only Gson. init must run before
 * getService, since init builds the HTTP client, then Retrofit on top of it, then the service.
 * getService rebuilds Retrofit and the service when the base address and the cached address
 * differ.
 */
package com.syvitia.android.core.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Basic client to do http requests to a RESTful API
 */
@Singleton
public class RestClient {

    private String BASE_URL = "http://api.community.example:";

    //上次缓存的地址
    private String CURR_URL = "http://api.community.example:";

    protected Gson gson;
    protected RestService service;
    protected Retrofit retrofit;
    protected OkHttpClient httpClient;


    @Inject
    public RestClient() {
        configureGson();
    }

    private void configureGson() {
        gson = new GsonBuilder().create();
    }

    private void configureRetrofit() {
        configureRetrofit(BASE_URL);
    }

    private void configureService() {
        service = retrofit.create(RestService.class);
    }

    public OkHttpClient configureOkHttp() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing; connect and read each time out after 60
        // seconds.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        return httpClient;
    }

    public String getCURR_URL()
    {
        return CURR_URL;
    }

    public RestService getService() {
        // Rebuilding uses newBuilder on the existing Retrofit, which keeps its converters and
        // adapters, so retrofit must already exist from init.
        if(!BASE_URL.equals(CURR_URL))
        {
            retrofit = retrofit.newBuilder()
                    .baseUrl(BASE_URL)
                    .client(httpClient)
                    .build();
            service = retrofit.create(RestService.class);
            CURR_URL = BASE_URL;
        }

        return service;
    }

    public void init(String serverAddress)
    {
        if (serverAddress != null && !serverAddress.isEmpty()) {
            String[] strings = serverAddress.split(":");
            if (strings.length > 2 && strings[2].length() > 4) {
                serverAddress = BASE_URL;
            }
            BASE_URL = serverAddress;
            CURR_URL = BASE_URL;
        }
        // Order matters: Retrofit is built with httpClient, and the service is created from
        // retrofit.
        configureOkHttp();
        configureRetrofit();
        configureService();
    }

    private void configureRetrofit(String serverAddress) {
        retrofit = new Retrofit.Builder()
                .baseUrl(serverAddress)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build();
    }
}

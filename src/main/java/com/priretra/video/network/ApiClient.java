package com.priretra.video.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The server's address is a setting: the system property api.base.url, by default the web API
     * stand-in on this machine.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.base.url", "http://127.0.0.1:8080/");
    }

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Rebuilt whenever the property differs from the current base URL, so a server started on
        // a new address per test gets a client aimed at it.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}

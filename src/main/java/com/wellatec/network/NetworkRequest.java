package com.wellatec.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The main API: one Retrofit service on {@link Host#api()}. Fields marked {@link ParamName} are
 * read and written under that name. The first call must come from the main thread (the
 * profiler's handler).
 */
public class NetworkRequest {

    private static Interfaces interfaces;

    private NetworkRequest() {}

    public static synchronized Interfaces getInstance() {
        if (interfaces == null) {
            Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    ParamName name = f.getAnnotation(ParamName.class);
                    return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(f);
                }
            }).create();
            interfaces = new RestAdapter.Builder()
                    .setEndpoint(Host.api())
                    .setConverter(new GsonConverter(gson))
                    .setProfiler(new DRProfiler())
                    .build().create(Interfaces.class);
        }
        return interfaces;
    }
}

// Small working replacement for RoxieMobile androidcommons (no registry serves it): Gson with
// every TypeAdapterFactory listed in META-INF/services/com.google.gson.TypeAdapterFactory.
package com.roxiemobile.androidcommons.data.mapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;

import java.io.Reader;
import java.util.ServiceLoader;

public final class DataMapper {

    private static final Gson GSON = newGson();

    private DataMapper() {}

    public static <T> T fromJson(Reader reader, Class<T> classOfT) {
        return GSON.fromJson(reader, classOfT);
    }

    private static Gson newGson() {
        GsonBuilder builder = new GsonBuilder();
        for (TypeAdapterFactory factory : ServiceLoader.load(TypeAdapterFactory.class, DataMapper.class.getClassLoader())) {
            builder.registerTypeAdapterFactory(factory);
        }
        return builder.create();
    }
}

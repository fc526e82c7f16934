/*
 * Parses JSON into BaseResp wrappers whose type parameter is only known at runtime. TypeBuilder
 * assembles the full generic Type, so the shared Gson instance can bind the nested entity fields.
 */
package com.brirono.common.https.convert;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.convert.type.TypeBuilder;

import java.lang.reflect.Type;
import java.util.List;

public final class GsonConvert {

    public static final Gson gson = new GsonBuilder().create();

    public static <T> BaseResp<T> fromJsonObject(@NonNull String json, Class<T> entityClass) {

        // Builds BaseResp<entityClass>, e.g. BaseResp<User> for User.class. The cast below is
        // unchecked because this Type is assembled at runtime.
        Type type = TypeBuilder
                .newInstance(BaseResp.class)
                .addTypeParam(entityClass)
                .build();
        return (BaseResp<T>) gson.fromJson(json, type);
    }

    public static <T> BaseResp<List<T>> fromJsonArray(@NonNull String json, Class<T> entityClass) {
        // beginSubType and endSubType nest List<entityClass> as the single type parameter, giving
        // BaseResp<List<User>> for User.class.
        Type type = TypeBuilder
                .newInstance(BaseResp.class)
                .beginSubType(List.class)
                .addTypeParam(entityClass)
                .endSubType()
                .build();
        return (BaseResp<List<T>>) gson.fromJson(json, type);
    }

}

/*
 * Supplies Gson with a field filter: any field carrying the Exclude annotation is skipped, and no
 * class is skipped as a whole. The shared instance can be registered on a GsonBuilder.
 */
package com.talnetec.ixvaren.util.gson.config;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Leaves out of Gson's JSON the fields marked @GsonExclusion.Exclude.
 */
public class GsonExclusion implements ExclusionStrategy {
    public static final GsonExclusion instance = new GsonExclusion();

    /**
     * RUNTIME retention is needed so getAnnotation can see the annotation when Gson inspects
     * fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Exclude {
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}

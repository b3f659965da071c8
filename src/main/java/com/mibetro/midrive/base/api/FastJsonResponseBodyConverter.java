/*
 * Reads the whole response body as a string and parses it into the Retrofit return type with
 * FastJson, closing the body whether parsing succeeds or throws.
 */
package com.mibetro.midrive.base.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type type;
    private ParserConfig parserConfig;
    private int parserFeature;
    private Feature[] features;
    private static final Feature[] EMPTY_FEATURES = new Feature[0];

    FastJsonResponseBodyConverter(Type type, ParserConfig parserConfig, int parserFeature, Feature... features) {
        this.type = type;
        this.parserConfig = parserConfig;
        this.parserFeature = parserFeature;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        try {
            // Features is null unless the factory's setFeatures was called, so an empty array is
            // substituted before the call.
            return (T) JSON.parseObject(responseBody.string(), type, parserConfig, parserFeature, features == null ? EMPTY_FEATURES : features);
        } finally {
            responseBody.close();
        }
    }
}

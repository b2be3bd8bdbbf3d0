/*
 * An xUtils response parser that skips response checks and maps the JSON text onto the given class
 * with a new Gson, ignoring the Type argument.
 */
package com.ixnetix.lib.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser<T> implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        //嗯,不用检查
    }

    @Override
    public T parse(Type type, Class<?> resultClass, String result) throws Throwable {
        Gson gson = new Gson();
        return (T) gson.fromJson(result, resultClass);
    }
}

/*
 * Lazily created singleton wrapping one Gson instance, set to write null fields, that turns JSON
 * text into objects and objects back into JSON. A null input gives null in both directions, and
 * any failure is rethrown as a checked Exception.
 */
package com.renvotec.raven.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonTranslator {
    private static JsonTranslator mInstance;
    private String error_msg = "Unexpected parsing error. Please try again later.";

    private Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    private JsonTranslator(){}

    public static synchronized JsonTranslator getInstance(){
        if(mInstance==null){
            mInstance = new JsonTranslator();
        }
        return mInstance;
    }

    public  <T> T parse(String json, Class<T> type) throws Exception {
        try{
            return json!=null?gson.fromJson(json, type):null;
        }catch(JsonSyntaxException jse){
            // Syntax errors keep the original exception as the cause, while other failures keep
            // only the message text.
            throw new Exception(jse);
        }catch(Exception e){
            throw new Exception(e.getMessage());
        }
    }

    public  <T> String parseToString(T object) throws Exception {
        try{
            return object!=null?gson.toJson(object):null;
        }catch(JsonSyntaxException e){
            // Serialization failures of this type lose their detail and report the fixed error_msg
            // text instead.
            throw new Exception(error_msg);
        }catch(Exception e){
            throw new Exception(e.getMessage());
        }
    }
}

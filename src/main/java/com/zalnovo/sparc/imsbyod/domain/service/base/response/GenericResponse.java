/*
 * Gson-mapped response envelope holding a status code, a list of error entries and a payload
 * holder, and also a Gson deserializer for GenericHolder. buildGSON makes a Gson with a new
 * instance registered for the raw GenericHolder class, carrying the Type passed in. When that
 * adapter runs, it decodes the whole JSON element as that Type and wraps the result in a fresh
 * holder. getResponse and getErrors unwrap the stored fields and return null when nothing is
 * there.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.generic.GenericErrorMessage;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.generic.GenericHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GenericResponse<T> implements JsonDeserializer<GenericHolder<T>> {
    @SerializedName("errors")
    private List<GenericErrorMessage> mErrors;
    @SerializedName("status")
    private Integer mStatus;
    private GenericHolder<T> response;
    /**
     * Target type handed to the context in deserialize; set only through the constructor.
     */
    private Type myClass = null;

    public GenericResponse(Type cast) {
        this.myClass = cast;
    }

    public static <X> void registerGSONResponseClass(GsonBuilder builder, Type currentClass) {
        // Registration keys on the raw GenericHolder class, and the adapter keeps the given Type
        // for every element it decodes.
        builder.registerTypeAdapter(GenericHolder.class, new GenericResponse(currentClass));
    }

    public static <X> Gson buildGSON(Type currentClass) {
        GsonBuilder builder = new GsonBuilder();
        GenericResponse.registerGSONResponseClass(builder, currentClass);
        return builder.create();
    }

    /**
     * Null when no holder was stored, otherwise the holder's value, which may itself be null.
     */
    public final T getResponse() {
        T result = null;
        if(response != null){
            result = response.getValue();
        }
        return result;
    }

    @Override
    public final GenericHolder<T> deserialize(JsonElement json, final Type typeofT,
                                              final JsonDeserializationContext context) throws JsonParseException {
        GenericHolder<T> holder = new GenericHolder<T>();

        // typeofT is ignored, so the decoded type always comes from myClass and never from the
        // declared type of the value being read.
        T deserializedObject = context.deserialize(json, myClass);

        holder.setValue(deserializedObject);
        return holder;
    }

    /**
     * Returns null, not an empty list, when errors are absent or empty; otherwise one message per
     * entry in order, and a message may be null.
     */
    public final List<String> getErrors() {
        List<String> errorResponse = null;
        if (mErrors != null && mErrors.size() > 0) {
            errorResponse = new ArrayList<String>();
            for (GenericErrorMessage msg : mErrors) {
                errorResponse.add(msg.getMessage());
            }
        }
        return errorResponse;
    }

    public final Integer getStatus() {
        return mStatus;
    }

    public final void setStatus(Integer status) {
        mStatus = status;
    }

    public final void setErrors(List<GenericErrorMessage> errors) {
        mErrors = errors;
    }

}

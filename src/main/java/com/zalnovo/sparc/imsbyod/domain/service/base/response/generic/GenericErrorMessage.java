/*
 * Gson-mapped error entry whose text is read from the capitalised JSON key "Message".
 */
package com.zalnovo.sparc.imsbyod.domain.service.base.response.generic;

import com.google.gson.annotations.SerializedName;

public class GenericErrorMessage {
    @SerializedName("Message")
    private String mMessage;

    public final String getMessage() {
        return mMessage;
    }

    public final void setMessage(String message) {
        mMessage = message;
    }

}

package com.jalvono.delphi.obu.data.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * The error codes a server reply named in its Error-Code header, with one localized message per
 * code. The two lists match by index.
 */
public class ServerError implements Parcelable {

    private final List<ErrorCode> errorCodes;
    private final List<String> errorMessages;

    public ServerError(List<ErrorCode> errorCodes, List<String> errorMessages) {
        this.errorCodes = errorCodes;
        this.errorMessages = errorMessages;
    }

    /**
     * Reads in the order writeToParcel writes: the codes, then the messages.
     */
    private ServerError(Parcel in) {
        errorCodes = in.createTypedArrayList(ErrorCode.CREATOR);
        errorMessages = in.createStringArrayList();
    }

    public List<ErrorCode> getErrorCodes() {
        return errorCodes;
    }

    public boolean contains(ErrorCode errorCode) {
        return errorCodes.contains(errorCode);
    }

    /**
     * The non-empty messages, one per line. Empty, never null, when there is none.
     */
    public String getErrorMessagesFormatted() {
        StringBuilder sb = new StringBuilder();
        for (String errorMessage : errorMessages) {
            if (!TextUtils.isEmpty(errorMessage)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(errorMessage);
            }
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(errorCodes);
        dest.writeStringList(errorMessages);
    }

    public static final Creator<ServerError> CREATOR = new Creator<ServerError>() {
        @Override
        public ServerError createFromParcel(Parcel in) {
            return new ServerError(in);
        }

        @Override
        public ServerError[] newArray(int size) {
            return new ServerError[size];
        }
    };
}

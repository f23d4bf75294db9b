/*
 * Builds a ServerError from the "Error-Code" response header. The first header value is split on
 * commas, and each piece is mapped to an ErrorCode constant. Each code is then turned into a
 * localized message, looked up as a string resource named after the code. Codes and messages keep
 * the same order, one message per code. Pieces that are not recognized are logged and dropped.
 */
package com.jalvono.delphi.obu.data.rest;

import android.content.Context;

import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import roboguice.util.Ln;

public final class ServerErrorUtil {

    /**
     * Static helpers only; the constructor throws so that no instance can be made, even through
     * reflection.
     */
    private ServerErrorUtil() {
        throw new AssertionError();
    }

    public static ServerError extractLocalizedServerError(Context context, Map<String, List<String>> headers) {
        List<ErrorCode> errorCodes = extractErrorCodes(headers);
        List<String> errorMessages = extractLocalizedErrorMessages(context, errorCodes);
        ServerError serverError = new ServerError(errorCodes, errorMessages);
        return serverError;
    }

    private static List<ErrorCode> extractErrorCodes(Map<String, List<String>> headers) {
        List<ErrorCode> errorCodes = new ArrayList<>();
        if (headers != null) {
            List<String> values = extractValues(headers, "Error-Code");
            // Only the first value of the header is read. When the headers are null, or the header
            // is missing or empty, the code list is empty, there are no messages, and the E_99999
            // fallback is not used.
            if (values != null && values.size() > 0 && !StringUtils.isEmpty(values.get(0))) {
                // Pieces are not trimmed, so "E-1, E-2" gives " E-2" with a leading space, which
                // valueOf rejects.
                String[] valuesArray = StringUtils.split(values.get(0), ",");
                convertStringsToErrorCodes(valuesArray, errorCodes);
            }
        }
        return errorCodes;
    }

    private static List<String> extractLocalizedErrorMessages(Context context, List<ErrorCode> errorCodes) {
        List<String> errorMessages = new ArrayList<>();
        for (ErrorCode errorCode : errorCodes) {
            errorMessages.add(extractLocalizedErrorMsg(context, errorCode));
        }
        return errorMessages;
    }

    public static String extractLocalizedErrorMsg(Context context, ErrorCode errorCode) {
        String errorCodeString = ErrorCodeConverter.toString(errorCode);
        return extractLocalizedErrorMsg(context, errorCodeString);
    }

    public static String extractLocalizedErrorMsg(Context context, String errorCodeString) {
        // Worked example: E_99999 becomes "E-99999" through the converter, and then the resource
        // name "obu__error_e99999". The message then has its tenant service title token replaced.
        String errorCodeResName = "obu__error_" + errorCodeString.replace("-", "").toLowerCase();
        return AppNameUtil.replaceTenantServiceTitleToken(context, ResourceUtil.getStringResourceByName(context, errorCodeResName));
    }

    private static List<String> extractValues(Map<String, List<String>> headers, String key) {
        return headers.get(key);
    }

    private static void convertStringsToErrorCodes(String[] errorCodeStrings, List<ErrorCode> finalList) {
        for (String errorCodeString : errorCodeStrings) {
            try {
                finalList.add(ErrorCodeConverter.toErrorCode(errorCodeString));
            } catch (IllegalArgumentException ex) {
                Ln.e("ErrorCode was not recognized by the application. Error message will not be available.");
                Ln.d("ErrorCode = %s", errorCodeString);
            }
        }
        // This check runs after the loop, so E_99999 is added only when the header value was
        // non-empty but no piece converted, for example when every code is unknown.
        if (noValidErrorCodeFound(finalList)) {
            finalList.add(ErrorCode.E_99999);
        }
    }

    private static boolean noValidErrorCodeFound(List<ErrorCode> finalList) {
        return finalList.isEmpty();
    }

    static class ErrorCodeConverter {

        public static String toString(ErrorCode errorCode) {
            return errorCode.name().replace("_", "-");
        }

        public static ErrorCode toErrorCode(String value) throws IllegalArgumentException {
            // Reverses toString, so "E-99999" becomes E_99999. valueOf throws
            // IllegalArgumentException for any unknown name, and convertStringsToErrorCodes
            // catches it.
            return ErrorCode.valueOf(value.replace("-", "_"));
        }
    }

}

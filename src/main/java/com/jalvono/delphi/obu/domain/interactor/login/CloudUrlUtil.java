package com.jalvono.delphi.obu.domain.interactor.login;

import com.jalvono.delphi.obu.data.rest.Response;

import org.apache.http.HttpStatus;

import java.util.List;

public class CloudUrlUtil {

    /**
     * This method will try to extract the redirect location from the returning
     * headers of a response.
     * 
     * @param response
     * @return The redirect location in case of no match this will be empty
     */
    public static String extractLocationRedirectHeader(Response response) {
        List<String> value = response.headers.get("Location");
        // Header names are matched with exact case, so both common spellings are tried. Any other
        // casing yields an empty string.
        if (value == null) {
            value = response.headers.get("location");
        }
        String valueString = "";
        // Only the first value is used. A missing or empty list returns an empty string, never
        // null.
        if (value != null && value.size() > 0) {
            valueString = value.get(0);
        }
        return valueString;
    }

    /**
     * The method checks if the resulting http response code is a redirection
     * 
     * @param statusCode
     */
    public static boolean isHttpRedirectResponse(int statusCode) {
        // Only 301, 302, 303 and 307 count as redirects. 308 and other 3xx codes do not.
        return statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY
                || statusCode == HttpStatus.SC_SEE_OTHER || statusCode == HttpStatus.SC_TEMPORARY_REDIRECT;
    }

}

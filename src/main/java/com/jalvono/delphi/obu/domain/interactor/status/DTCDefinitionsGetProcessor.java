/*
 * Fetches DTC definitions for a user and language with a request that carries the eTag held in the
 * locally stored DTC catalog. The catalog is read through the ContentResolver, and its eTag is
 * passed to the REST factory. On status 200 the definitions and the ETag header of the response
 * are saved together, so the next call sends that new value. Any other status leaves the stored
 * definitions and eTag as they were. In every case the callback gets the status code and message.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.DTCDefinitionsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.DTCDefinitionsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.DTCCatalog;
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.List;
import java.util.Map;

public class DTCDefinitionsGetProcessor implements Processor {

    private DTCDefinitionsGetRestMethodFactory dtcDefinitionsGetRestMethodFactory;
    private DTCDefinitionsDBWriter dtcDefinitionsDBWriter;
    private ContentResolver contentResolver;

    @Inject
    public DTCDefinitionsGetProcessor(DTCDefinitionsGetRestMethodFactory dtcDefinitionsGetRestMethodFactory,
                                      DTCDefinitionsDBWriter dtcDefinitionsDBWriter, ContentResolver contentResolver) {
        this.dtcDefinitionsGetRestMethodFactory = dtcDefinitionsGetRestMethodFactory;
        this.dtcDefinitionsDBWriter = dtcDefinitionsDBWriter;
        this.contentResolver = contentResolver;
    }

    /* (non-Javadoc)
     * @see com.jalvono.delphi.obu.domain.request.Processor#process(android.os.Bundle, com.jalvono.delphi.obu.domain.request.RequestProcessorCallback)
     */
    @Override
    public Bundle process(Bundle data, RequestProcessorCallback callback) {
        // Read as an int; Bundle.getInt yields 0 if the key is missing or holds another type.
        int userId = data.getInt("com.jalvono.delphi.obu.extra.userId");
        String locale = data.getString("com.jalvono.delphi.obu.extra.languageCode");

        // Get the current DTC catalog (or defaults) to get the current eTag
        DTCCatalog dtcCatalog = getDTCCatalog();

        // The eTag comes from the stored catalog, or from the default catalog when no cursor was
        // returned.
        RestMethod<DTCDefinitions> dtcGetRestMethod =
                dtcDefinitionsGetRestMethodFactory.create(userId, locale, dtcCatalog.eTag);
        RestMethodResult<DTCDefinitions> result = dtcGetRestMethod.execute();

        // Update DB with results
        if (result.getStatusCode() == 200) {
            // An absent ETag header is saved as an empty string.
            String eTagFromResponse = extractETagHeaderValue(result.getHeaders());
            dtcDefinitionsDBWriter.save(result.getResource(), eTagFromResponse);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

    /*
     * Get the current DTCCatalog from the DB
     */
    private DTCCatalog getDTCCatalog() {
        // Default returned when the query yields no cursor.
        DTCCatalog dtcCatalog = new DTCCatalog(Integer.MIN_VALUE, "", "");

        Cursor cursor = contentResolver.query(DelphiObuContent.DTCCatalogContent.CONTENT_URI,
                DelphiObuContent.DTCCatalogContent.CONTENT_PROJECTION, null, null, null);
        if (cursor != null) {
            // The finally block closes the cursor even if reading the catalog throws.
            try {
                dtcCatalog = DelphiObuContent.DTCCatalogContent.getDTCCatalog(cursor);
            } finally {
                cursor.close();
            }
        }
        return dtcCatalog;
    }

    /*
     * Extract ETag value from headers
     */
    private String extractETagHeaderValue(Map<String, List<String>> headers) {

        // Only the first value of the header list is used, and an absent or empty list maps to an
        // empty string.
        List<String> eTagList = headers.get("ETag");
        return (eTagList != null && !eTagList.isEmpty()) ? eTagList.get(0) : "";
    }
}

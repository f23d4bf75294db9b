package com.jalvono.delphi.obu.data.db.login;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.ObuType;

import java.util.List;

/**
 * Writes ObuType rows and their property rows, all keyed by the obuTypeId given to the
 * constructor.
 */
public class ObuTypeGetDBWriter {

    private String obuTypeId;
    private ContentResolver contentResolver;


    public ObuTypeGetDBWriter(ContentResolver contentResolver, String obuTypeId) {

        this.obuTypeId = obuTypeId;
        this.contentResolver = contentResolver;
    }

    /**
     * Save the service results into the database.  If data exists for the {@code ObuType} is overwritten.
     *
     * @param obuType
     */
    public void saveObuType(ObuType obuType) {

        /** Clean up old data **/
        contentResolver.delete(DelphiObuContent.ObuTypeContent.CONTENT_URI, "typeId = ?", new String[]{obuTypeId});

        // The delete above matches the constructor's obuTypeId, while this row takes
        // obuType.typeId, so the two ids must be equal or the old row stays.
        ContentValues cv = DelphiObuContent.ObuTypeContent.getContentValues(
                obuType.typeId,
                obuType.typeVersion,
                obuType.type,
                obuType.capabilities
        );

        // Insert the content values for the ObuType
        contentResolver.insert(DelphiObuContent.ObuTypeContent.CONTENT_URI, cv);
    }

    /**
     * Delete existing ObuType properties if any.
     */
    public void deleteExistingObuTypeProperties() {
        /** Clean up old data **/
        contentResolver.delete(DelphiObuContent.ObuTypePropertiesContent.CONTENT_URI, "typeId = ?", new String[]{obuTypeId});
    }

    /**
     * Save the ObuType properties.
     *
     * @param obuTypeVersion
     * @param obuTypeProperties
     */
    public void saveObuTypeProperties(int obuTypeVersion, List<ObuType.ObuTypeProperty> obuTypeProperties) {

        // A null or empty list writes nothing and skips bulkInsert.
        if (obuTypeProperties != null && !obuTypeProperties.isEmpty()) {

            // Sized to the list, so the loop fills every slot.
            ContentValues[] contentValuesArray = new ContentValues[obuTypeProperties.size()];

            int idx = 0;
            for (ObuType.ObuTypeProperty obuTypeProperty : obuTypeProperties) {

                // This only inserts; existing property rows stay unless
                // deleteExistingObuTypeProperties runs first.
                ContentValues cv = DelphiObuContent.ObuTypePropertiesContent.getContentValues(
                        obuTypeId,
                        obuTypeVersion,
                        obuTypeProperty.name,
                        obuTypeProperty.value
                );

                contentValuesArray[idx++] = cv;
            }

            // Bulk insert the ObuTypeProperties content values
            contentResolver.bulkInsert(DelphiObuContent.ObuTypePropertiesContent.CONTENT_URI, contentValuesArray);
        }
    }

}

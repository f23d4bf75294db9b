/*
 * Holds a versioned, language-tagged catalog of alert types, each with its own list of
 * configuration entries. Gson builds the nested objects from JSON, with @SerializedName mapping
 * keys that differ from the field names.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class AlertCatalog implements Resource {


    public final int version;
    public final String language;

    /**
     * Filled from the JSON key "alertTypes", not from the field name.
     */
    @SerializedName("alertTypes")
    public final List<AlertType> alertTypeList;

    public AlertCatalog(int version, String language, List<AlertType> alertTypeList) {
        this.version = version;
        this.language = language;
        this.alertTypeList = alertTypeList;
    }




    /**
     * Mutable entry describing one configurable setting of an alert type; its fields are public
     * and have no constructor arguments.
     */
    public class AlertConfigType {
        public String dataType;
        public String displayName;
        public String inputType;
        public String key;
    }


    public class AlertType {
        /**
         * The JSON key is the upper-case "ID".
         */
        @SerializedName("ID")
        public final String id;
        public final String displayName;
        public final String category;

        @SerializedName("alertConfigTypes")
        public final List<AlertConfigType> alertConfigTypeList;

        public AlertType(String id, String displayName, String category, List<AlertConfigType> alertConfigTypeList) {
            this.id = id;
            this.displayName = displayName;
            this.category = category;
            this.alertConfigTypeList = alertConfigTypeList;
        }




    }

}

/*
 * Gson target for a REST resource whose supportedLanguages JSON array fills the supportedLocales
 * list of LocaleCode entries.
 */
package com.jalvono.delphi.obu.domain.model.localization;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class LocaleCodes implements Resource {

    @SerializedName("supportedLanguages")
    public List<LocaleCode> supportedLocales;

}

package com.jalvono.delphi.obu.domain.model.dealer;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * Class containing a url.  Defined as a class so we can deserialize with Gson
 */
public class Querystring implements Resource {
    /**
     * Gson fills this from the JSON key url.
     */
    public String url;
}

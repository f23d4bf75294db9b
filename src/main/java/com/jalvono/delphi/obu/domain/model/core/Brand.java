package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The brand of the user's configuration, and of a dealer. Serializable so a Dealer can carry it
 * in a Parcel.
 */
public class Brand implements Serializable {

    @SerializedName("BrandName")
    public String brandName;

    /**
     * Primitive int, so a missing BrandId reads as 0.
     */
    @SerializedName("BrandId")
    public int brandId;

    @SerializedName("ApiId")
    public String apiId;

}

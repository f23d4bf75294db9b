package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing the categories type information.  Defined as a class so we can deserialize with Gson
 *
 */
public class EcoDriveCategoryTypes implements Resource {

	/**
	 * Gson fills this from the categoryTypes array. If the key is absent, the initial empty list
	 * remains.
	 */
	@SerializedName("categoryTypes")
	public final List<EcoDriveCategoryType> categoryTypes = new ArrayList<>(3);

	EcoDriveCategoryTypes() {}
}

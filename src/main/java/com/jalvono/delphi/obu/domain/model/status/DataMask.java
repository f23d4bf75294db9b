/*
 * Pairs an availability flag with a category name string, both fixed at construction and exposed
 * as public fields.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

@SuppressWarnings({"PublicField"})
public class DataMask implements Resource {
    
	public final boolean available;
	public final String categoryEnum;
	
	public DataMask(boolean available, String categoryEnum){
		this.available = available;
		this.categoryEnum = categoryEnum;
	}

}

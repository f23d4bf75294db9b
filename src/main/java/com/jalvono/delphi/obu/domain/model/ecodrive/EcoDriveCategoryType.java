/*
 * Describes one category type: its display order, an identifier and the name shown to users.
 * EcoDriveCategory's type-order comparator and EcoDrive's display names both read it.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.domain.model.BaseEntity;

public class EcoDriveCategoryType extends BaseEntity {
	
	public int order = 0;
	public String typeId = null;
	public String displayName = null;
	
	public EcoDriveCategoryType() {
		super();
	}

	public EcoDriveCategoryType(int order, String typeId, String displayName) {
		this.order = order;
		this.typeId = typeId;
		this.displayName = displayName;
	}

}

package com.jalvono.delphi.obu.data.db.ecodrive;

import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;

/**
 * Interface of class to save EcoDriveCategoryTypes data to the database
 *
 */
public interface EcoDriveCategoryTypeDbWriter {

	/**
	 * userInitiated decides whether existing category types are cleared before inserting.
	 */
	void save(EcoDriveCategoryTypes data, boolean userInitiated);

}

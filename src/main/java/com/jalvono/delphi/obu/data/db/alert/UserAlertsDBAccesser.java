package com.jalvono.delphi.obu.data.db.alert;

import com.jalvono.delphi.obu.domain.model.alert.UserAlert;

import java.util.List;

public interface UserAlertsDBAccesser {

	/**
	 * Deletes the user alert with the given guid.
	 *
	 * @param objectIds guid of the user alert to be deleted
	 */
	public void delete (String objectIds);

	/**
	 * Matches rows by guid. Existing rows are updated and the rest are inserted.
	 */
	public void addOrUpdate(Long userId, List<UserAlert> userMessages);

	/**
	 * Despite its name, deleteOnly removes the user's alerts before the given ones are inserted.
	 */
	void save(Long userId, List<UserAlert> userAlerts, boolean deleteOnly);

	/**
	 * Queries all UserMessages related to given userId
	 *
	 * @param userId
	 * @return
	 */
	public List<UserAlert> queryUserMessages(String userId);

	/**
	 * Queries UserMessages related to given userId and entityType
	 *
	 * @param userId
	 * @param entityType
	 * @return
	 */
	public List<UserAlert> queryUserMessagesByEntityType(String userId, UserAlert.EntityType entityType);

}

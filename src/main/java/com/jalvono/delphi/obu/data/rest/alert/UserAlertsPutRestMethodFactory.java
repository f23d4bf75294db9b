/*
 * Assisted-injection factory that creates the reminder PUT method for a user, an alert guid and a
 * preformatted reminder time.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;

public interface UserAlertsPutRestMethodFactory {

    UserAlertsPutRestMethod create(@Assisted("userId")String userId, @Assisted("alertGuid")String alertGuid, @Assisted("nextRemindByFormatted")String nextRemindByFormatted);

}

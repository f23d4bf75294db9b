/*
 * Assisted-injection factory that creates the GET method for a numeric user id.
 */
package com.jalvono.delphi.obu.data.rest.alert;

import com.google.inject.assistedinject.Assisted;

public interface UserAlertsGetRestMethodFactory {

    UserAlertsGetRestMethod create(@Assisted("userId") long userId);

}

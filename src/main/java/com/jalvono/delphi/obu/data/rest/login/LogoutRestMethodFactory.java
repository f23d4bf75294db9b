/*
 * Guice assisted factory for logout; its three Strings bind by @Assisted name.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

public interface LogoutRestMethodFactory {

    public LogoutRestMethod create(@Assisted("userId") String userId, @Assisted("uuId") String uuid, @Assisted("token") String token);

}

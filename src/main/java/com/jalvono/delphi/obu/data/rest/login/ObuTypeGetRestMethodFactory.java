/*
 * Guice assisted factory creating one OBU-type lookup for an id.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

public interface ObuTypeGetRestMethodFactory {
    public ObuTypeGetRestMethod create(@Assisted("obuTypeId") String obuTypeId);
}

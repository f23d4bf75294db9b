/*
 * Assisted-inject factory: the @Assisted names here must match the constructor's, so the caller's
 * userId, locale and eTag reach DTCDefinitionsGetRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface DTCDefinitionsGetRestMethodFactory {
    DTCDefinitionsGetRestMethod create(@Assisted(value = "userId") int userId,
                                       @Assisted(value = "locale") String locale,
                                       @Assisted(value = "eTag") String eTag);

}

/*
 * Contract for storing a vehicle's supported keyfob commands and for deleting them by obuId.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;

public interface KeyfobSupportedCommandsDbWriter {

    public void save(KeyfobSupportedCommandsDetail keyfobSupportedCommandsDetail, boolean deleteExisting);
    public void deleteAll(String obuId);

}

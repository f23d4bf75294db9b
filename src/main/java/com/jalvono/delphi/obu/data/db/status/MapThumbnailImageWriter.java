/*
 * Declares one operation that writes a byte resource to a named file in a directory.
 */
package com.jalvono.delphi.obu.data.db.status;

import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;

public interface MapThumbnailImageWriter {
    void saveImageToInternalStorage(ByteArrayResource resource, String directoryPath, String fileName);    
}

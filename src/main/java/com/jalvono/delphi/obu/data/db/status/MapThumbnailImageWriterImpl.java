/*
 * Writes a ByteArrayResource's bytes to fileName inside directoryPath. It creates the directory if
 * it is absent and copies the bytes through a file stream. Any failure is printed and swallowed,
 * so the caller gets no error signal.
 */
package com.jalvono.delphi.obu.data.db.status;

import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapThumbnailImageWriterImpl implements MapThumbnailImageWriter {

    @Override
    public void saveImageToInternalStorage(ByteArrayResource resource, String directoryPath, String fileName) {

        File root = new File(directoryPath);
        if (!root.exists()) {
            // mkdirs also creates any missing parent directories of the path.
            root.mkdirs();
        }
        // FileOutputStream truncates an existing file of the same name, so an earlier image is
        // overwritten.
        File myImage = new File(root, fileName);

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new ByteArrayInputStream(resource.byteArray);
            out = new FileOutputStream(myImage);
            // The copy moves 1024 bytes at a time. For example, 2500 bytes are written as chunks
            // of 1024, 1024 and 452, and then read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

/*
 * Captures a one-time dump of the device log into a new timestamped text file under the app's
 * private files folder, then offers it through a share chooser. shareLogs drives the flow. First,
 * prepareSaveFolder empties or creates the share_logs folder, so once its deletes succeed only the
 * new dump remains there. Next, the logcat output is copied line by line into the file. Only after
 * the writer is flushed and closed does sendIntent wrap the file in a content URI and open the
 * chooser. An IOException anywhere in this shows a short toast instead of sharing.
 */
package com.jalvono.delphi.obu.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.util.Ln;

public class DebugToolsUtil {

    /**
     * Share the log-file
     * <p>
     * Dumps the current logcat output into a file in the app's files folder and offers it to be saved or sent.
     * <p/>
     */
    public static void shareLogs(final Context context) {
        Process process = null;
        BufferedReader reader = null;
        // The folder lives under getFilesDir(), so other apps can reach the file only through the
        // content URI built in sendIntent.
        String savePath = context.getFilesDir() + "/share_logs/";
        String saveFile = savePath + generateFileName();

        BufferedWriter out = null;
        try {
            // If any old file cannot be deleted or the folder cannot be made, the method returns
            // without writing, toasting or sharing; the finally block still runs.
            if (prepareSaveFolder(savePath)) {
                out = new BufferedWriter(new FileWriter(saveFile, true));
            } else {
                return;
            }

            // time - output lines will look like so
            // timestamp priority tag : message
            process = Runtime.getRuntime().exec("logcat -v time -d"); // -d dumps the current logs and exits

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s;

            // readLine strips line endings, so newLine puts them back. The loop ends when logcat
            // finishes the -d dump, exits and closes its output.
            while ((s = reader.readLine()) != null) {
                out.write(s);
                out.newLine();
            }
            // The file is flushed and closed before sharing so the receiving app sees the whole
            // dump; closing the writer again in finally has no effect.
            out.flush();
            out.close();

            sendIntent(context, saveFile);

        } catch (IOException e) {
            Toast.makeText(context, "An error occurred when extracting LogCat file", Toast.LENGTH_SHORT).show();
        } finally {
            // Cleanup runs on every path, including the early return and the IOException path,
            // which is why each resource is null-checked first.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // destroy also ends the logcat process when reading stopped early because of an
            // exception.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns true when every existing entry was deleted, or when the folder was missing and
     * mkdirs created it with its parents. One failed delete makes the result false, but the loop
     * still tries the remaining files.
     */
    private static boolean prepareSaveFolder(String savePath) {
        File saveDirectory = new File(savePath);
        if (saveDirectory.exists()) {
            //delete old logs
            boolean isDeleted = true;
            for (File file : saveDirectory.listFiles()) {
                if (!file.delete()) {
                    isDeleted = false;
                }
            }
            return isDeleted;
        } else {
            return saveDirectory.mkdirs();
        }
    }

    private static String generateFileName() {
        // A new formatter is built per call. Dots separate the time fields instead of colons, and
        // the name changes once per second.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss");
        String format = s.format(new Date());
        return "logcat_" + format + ".txt";
    }

    private static void sendIntent(Context context, String logsPath) {
        File file = new File(logsPath);
        // The authority string must match a FileProvider the app declares, with paths that cover
        // the share_logs folder, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(context, "com.jalvono.delphi.wl.logfileprovider", file);
        Ln.d("logfileprovider URI generated = %s", contentUri);

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The read grant lets the chosen app open the content URI without the file itself being
        // exposed.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(email, "Save or Send Log File"));
    }
}

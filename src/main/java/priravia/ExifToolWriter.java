package priravia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class runs ExifTool to write IPTC tags into an image file
 * 
 */
public final class ExifToolWriter {

    private static File exifToolFile = null;

    /**
     * Writes the given tags into the file and returns the ExifTool output,
     * one line per ';'-terminated entry.
     */
    public final static String writeTags(File path, Map tags) {

        StringBuffer result = new StringBuffer();
        List commands;
        exifToolFile = new File(Main.preferences.get("pathExifTool", ""));
        (commands = new LinkedList<String>()).add(exifToolFile.getAbsolutePath());

        commands.add("-overwrite_original_in_place");
        commands.add("-v");
        commands.add("-n");

        for (String key : (Set<String>) tags.keySet()) {

            commands.add("-" + key + "=" + tags.get(key));
        }

        commands.add(path.getAbsolutePath());

        for (int counter = 0; counter < commands.size(); counter++) {

            System.out.print(" " + commands.get(counter));
        }

        System.out.println("");

        try {
            Process currentProcess;
            BufferedReader buffReader;
            String buffer;

            currentProcess = Runtime.getRuntime().exec(
                    (String[]) commands.toArray(new String[1]));

            buffReader = new BufferedReader(new InputStreamReader(
                    new BufferedInputStream(currentProcess.getInputStream())));

            while ((buffer = buffReader.readLine()) != null) {

                result.append(buffer.trim()).append(";");
            }
            buffReader.close();
            currentProcess.getErrorStream().close();
            currentProcess.getOutputStream().close();
            currentProcess.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
            FileUtil.errorCount++;
            result.append(ex.toString());
        }

        return result.toString();
    }
}

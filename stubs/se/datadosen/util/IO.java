/*
 * Stand-in for JAlbum's se.datadosen.util.IO, which is not served by any
 * package registry.  It reads and writes the key=value files that JAlbum
 * reads (comments.properties, meta.properties): one entry a line, the key up
 * to the first '=', line breaks in a value written as "\n".
 */
package se.datadosen.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IO {

    public static Map readMapFile(File file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1).replace("\\n", "\n"));
            }
        }
        return map;
    }

    public static void writeMapFile(Map map, File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            lines.add(e.getKey() + "=" + String.valueOf(e.getValue()).replaceAll("\r\n|\r|\n", "\\\\n"));
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}

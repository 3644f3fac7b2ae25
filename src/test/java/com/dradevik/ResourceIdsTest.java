package com.dradevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

/** Every resource aapt packaged must carry the id the hand-kept R.java gives it. */
public class ResourceIdsTest {
    @Test
    public void aaptIdsMatchRJava() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"), StandardCharsets.UTF_8);
        int checked = 0;
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (!f[0].equals("int")) continue;   // styleables: R.java declares none that are real
            Class<?> type = Class.forName("com.dradevik.R$" + f[1]);
            int expected = type.getField(f[2]).getInt(null);
            assertEquals(line, expected, (int) Long.decode(f[3].trim()).longValue());
            checked++;
        }
        assertTrue(checked > 0);
    }
}

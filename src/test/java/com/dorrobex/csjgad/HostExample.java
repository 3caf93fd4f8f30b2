package com.dorrobex.csjgad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the engine for a calls file, one call a line, and prints what comes back.
 * Run it as: mvn -q test -Dtest=HostExample -Dcalls=FILE
 * <pre>
 * METHOD JSON   calls jsmethod_METHOD with JSON as its parameters
 * wait MS       advances the main looper's clock
 * background    stops the Activity
 * foreground    brings it back
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        int answered = 0;
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            if (parts[0].equals("wait")) {
                host.advance(Long.parseLong(parts[1]));
            } else if (parts[0].equals("background")) {
                host.background();
            } else if (parts[0].equals("foreground")) {
                host.foreground();
            } else if (!host.call(parts[0], parts.length > 1 ? parts[1] : "{}")) {
                System.out.println("unknown method " + parts[0]);
            }
            for (; answered < host.answers.size(); answered++) {
                System.out.println(host.answers.get(answered));
            }
            for (; shown < host.page.getScripts().size(); shown++) {
                System.out.println("page " + host.page.getScripts().get(shown));
            }
            System.out.println("screen " + host.screen());
        }
    }
}

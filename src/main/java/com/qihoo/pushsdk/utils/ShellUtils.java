/*
 * Runs a command through Runtime.exec and returns its standard output as text, with a newline
 * after each line. It polls once a second until output is readable or the timeout passes, then
 * reads to the end of the stream. The reader and stream are closed in every case.
 */
package com.qihoo.pushsdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

    public static String runShellCommand(String command, boolean ignorelines, long timeout) throws IOException {
        Process process = Runtime.getRuntime().exec(command);

        InputStream inputStream = null;

        BufferedReader reader = null;

        try {
            inputStream = process.getInputStream();
            // set up a buffered reader so we can read the process's output line by line
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // store the output
            StringBuilder output = new StringBuilder();
            String line;

            // wait until the output is ready to be read, up to the given timeout

            long now = System.currentTimeMillis();
            // Returns the literal "timeout" if nothing is readable within timeout milliseconds or
            // the clock moves backward. Because of the one-second sleep, the real wait can run
            // past the timeout by up to a second.
            while (!reader.ready()) {
                if ((System.currentTimeMillis() - now) > timeout || now > System.currentTimeMillis()) {
                    return "timeout";
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    if (LogUtils.isDebug()) {
                    }
                }
            }

            while ((line = reader.readLine()) != null) {
                // when lines are ignored, the output is only drained
                if (!ignorelines) {
                    output.append(line).append("\n");
                }
            }
            return output.toString();
        } finally {
            FileUtils.closeQuietly(reader);
            FileUtils.closeQuietly(inputStream);
        }
    }
}

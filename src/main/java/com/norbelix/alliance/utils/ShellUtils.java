/*
 * Runs one external command without a shell: the string is split into whitespace-separated tokens,
 * started through ProcessBuilder with stderr merged into stdout, and its output collected line by
 * line. execCommand packs the exit status, or one of the sentinel codes, into a Result, and
 * getLines splits the captured text back into lines.
 */
package com.norbelix.alliance.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Shell相关工具类
 *
 */
public class ShellUtils {

    private static final String TAG = ShellUtils.class.getSimpleName();

    /**
     * Sentinel codes sit at the bottom of the int range, apart from the -1 used for an empty
     * command, and a Result built with any of them has a null output.
     */
    public static final int RESULT_INTERRUPT = Integer.MIN_VALUE + 1;
    public static final int RESULT_IO_ERROR = Integer.MIN_VALUE + 2;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private ShellUtils() {
        throw new UnsupportedOperationException("not support");
    }

    /**
     * 执行shell命令
     *
     * @return Result
     */
    public static Result execCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return new Result(-1);
        }

        // 命令参数列表，第一个元素是执行的命令
        List<String> commands = new ArrayList<>();
        // The default StringTokenizer delimiters are whitespace and quotes get no special
        // treatment, so echo "a b" becomes three arguments: echo, "a and b".
        StringTokenizer strTokenizer = new StringTokenizer(command);
        for (int i = 0, l = strTokenizer.countTokens(); i < l; i++) {
            commands.add(strTokenizer.nextToken());
        }

        // 执行命令
        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        // Merging stderr lets one reader drain everything, so the child cannot block on an unread
        // error pipe.
        processBuilder.redirectErrorStream(true);
        StringBuilder successStrBuilder = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = processBuilder.start();

            // 读取输出信息
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                successStrBuilder.append(line).append(ShellUtils.LINE_SEPARATOR);
            }

            // Waiting only after the reader reaches end of stream keeps the child from stalling on
            // a full output pipe before it can exit.
            int returnCode = process.waitFor();
            return new Result(returnCode, successStrBuilder.toString());
        } catch (InterruptedException e) {
            return new Result(RESULT_INTERRUPT);
        } catch (Exception e) {
            // Covers start failures such as an unknown program name, as well as read errors.
            return new Result(RESULT_IO_ERROR);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }

            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * shell返回结果
     *
     */
    public static class Result {

        public int returnCode;

        public String output;

        public Result(int returnCode) {
            this.returnCode = returnCode;
        }

        public Result(int returnCode, String successMsg) {
            this.returnCode = returnCode;
            this.output = successMsg;
        }

        /**
         * 返回单行数据
         */
        public List<String> getLines() {
            List<String> lines = new ArrayList<>();

            if (output != null) {
                // String.split takes a regex and drops trailing empty strings, so "a\nb\n" gives
                // [a, b], while an empty output gives one empty line.
                lines.addAll(Arrays.asList(output.split(LINE_SEPARATOR)));
            }

            return lines;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "returnCode=" + returnCode +
                    ", output='" + output + '\'' +
                    '}';
        }
    }

}

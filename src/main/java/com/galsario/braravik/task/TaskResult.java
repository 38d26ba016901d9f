/*
 * Holds the outcome of a task: either an HTTP code with a message, or a result code with a list of
 * items. Instances come only from ResultBuilder, which copies its four fields into a fresh object
 * through static setters. For HTTP 200, the result code and items describe the outcome; for any
 * other HTTP code, the message and HTTP code do.
 */
package com.galsario.braravik.task;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class TaskResult {
    private String message;
    /**
     * Boxed so that an unset code can be told apart; getResultCode reports null as -1.
     */
    private Integer resultCode;
    private int httpCode;
    private List<String> items;

    /**
     * Takes a raw List parameter, so any list is stored into items unchecked.
     */
    static void setItems(TaskResult taskResult, List items) {
        taskResult.items = items;
    }

    static void setResultCode(TaskResult taskResult, Integer resultCode) {
        taskResult.resultCode = resultCode;
    }

    static void setHttpCode(TaskResult taskResult, int httpCode) {
        taskResult.httpCode = httpCode;
    }

    static void setMessage(TaskResult taskResult, String message) {
        taskResult.message = message;
    }

    public static class ResultBuilder {
        private String message;
        private Integer resultCode;
        private int httpCode;
        private List<String> items;

        public TaskResult build() {
            TaskResult taskResult = new TaskResult();
            TaskResult.setHttpCode(taskResult, this.httpCode);
            TaskResult.setMessage(taskResult, this.message);
            TaskResult.setResultCode(taskResult, this.resultCode);
            TaskResult.setItems(taskResult, this.items);
            return taskResult;
        }

        public ResultBuilder withResultCodeAndItems(Integer resultCode, List<String> items) {
            this.resultCode = resultCode;
            this.items = items;
            return this;
        }

        public ResultBuilder withHttpCodeAndMessage(int httpCode, String message) {
            this.httpCode = httpCode;
            this.message = message;
            return this;
        }
    }

    /**
     * Example: httpCode 200 with resultCode 40402 gives 40402, while httpCode 404 gives 404
     * regardless of resultCode. The builder's default httpCode is 0, which returns 0.
     */
    public int getErrorCode() {
        if (httpCode == HttpURLConnection.HTTP_OK) {
            return getResultCode();
        }
        return httpCode;
    }

    /**
     * Never returns null; a missing list yields a new empty list on each call.
     */
    public List<String> getItems() {
        if (items == null) {
            return new ArrayList<>(0);
        }
        return items;
    }

    public Integer getResultCode() {
        if (resultCode == null) {
            return -1;
        }
        return resultCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    private TaskResult() {
    }

    /**
     * For HTTP 200, items a and b with result 7 give a-b(7), and no items give (7). Otherwise,
     * message x with 500 gives x(500), and a null message prints as null.
     */
    public String describe() {
        StringBuilder items = new StringBuilder();
        if (httpCode == HttpURLConnection.HTTP_OK) {
            for (String item : getItems()) {
                if (items.length() > 0) {
                    items.append("-");
                }
                items.append(item);
            }
            items.append("(").append(getResultCode()).append(")");
            return items.toString();
        } else {
            return items.append(message).append("(").append(httpCode).append(")").toString();
        }

    }

    /**
     * Same as describe without the code suffix; it returns null when the HTTP code is not 200 and
     * no message was set.
     */
    public String summarize() {
        if (httpCode == HttpURLConnection.HTTP_OK) {
            StringBuilder items = new StringBuilder();
            for (String item : getItems()) {
                if (items.length() > 0) {
                    items.append("-");
                }
                items.append(item);
            }
            return items.toString();
        } else {
            return message;
        }
    }
}

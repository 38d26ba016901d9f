/*
 * Wraps an executor's HTTP response and, when the call succeeded with status 200, decodes its body
 * either as XML straight into the target type or as a JSON envelope whose optional result,
 * commands, messages and data members fill the matching fields. An empty body or any parse error
 * marks the object failed and replaces the held response with one whose result is
 * HTTP_RESULT_FAILED, so getStatus and isFailed agree after construction. The code, body, header
 * and reason getters read through to the held response, and setStatus can later override its
 * result.
 */
package com.galsario.braravik.response;

import app.util.UrlUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.json.BraravikCommandJson;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikResponse {
    private final Logger logger = LoggerFactory.getLogger("ST-Braravik");

    private BaseExecutor.Response response;
    /**
     * Target type for the payload; the XML path casts it to Class, so a parameterized Type fails
     * that cast there and the response is marked failed.
     */
    private Type dataType;
    private boolean failed;
    /**
     * Stays null until a non-null "result" member is read; getResult maps null to -1.
     */
    private Integer resultCode;
    private BraravikCommandJson commands;
    private List<String> messages;
    private Object data;

    public BraravikResponse(BaseExecutor.Response response, Type dataType, boolean isDataTypeXML) {

        this.response = response;
        this.dataType = dataType;
        // Only a successful executor result with status 200 is parsed; a 204 or 500, for example,
        // leaves every payload field null and sets failed without changing the held result.
        if (response.getResult() == BaseExecutor.Result.HTTP_RESULT_SUCC && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                parseBody(response.getContent(), isDataTypeXML);
            } catch (Exception e) {
                // Reached on malformed JSON, a body that is not a JSON object, or a member of the
                // wrong shape such as a non-numeric result; fields decoded before the failing
                // member keep their values.
                logger.error("Parse data<{}> error!!!", response.getContent(), e);
                this.failed = true;
                this.response = BaseExecutor.Response.toBuilder(this.response)
                        .setResult(BaseExecutor.Result.HTTP_RESULT_FAILED)
                        .build();
            }
        } else {
            this.failed = true;
        }
    }

    private void parseBody(String body, boolean isDataTypeXML) {
        // An empty body on a 200 counts as a failure, just like an unparseable one.
        if (UrlUtils.isEmpty(body)) {
            this.failed = true;
            this.response = BaseExecutor.Response.toBuilder(this.response)
                    .setResult(BaseExecutor.Result.HTTP_RESULT_FAILED)
                    .build();
        } else {
            if (isDataTypeXML) {
                ObjectMapper xmlMapper = new XmlMapper();
                try {
                    // The whole XML document maps onto dataType; result, commands and messages are
                    // never set on this path, so getResult returns -1.
                    data = xmlMapper.readValue(body, (Class) dataType);
                } catch (Exception e) {
                    failed = true;
                    this.response = BaseExecutor.Response.toBuilder(this.response)
                            .setResult(BaseExecutor.Result.HTTP_RESULT_FAILED)
                            .build();
                    logger.error("Exception\n", e);
                }
            } else {
                JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);
                // Every envelope member is optional, and an explicit JSON null is treated as
                // absent, leaving the field null.
                if (jsonObject.get("result") != null && !(jsonObject.get("result") instanceof JsonNull)) {
                    resultCode = jsonObject.get("result").getAsInt();
                }
                if (jsonObject.get("commands") != null && !(jsonObject.get("commands") instanceof JsonNull)) {
                    commands = GsonHolder.getGson().fromJson(jsonObject.get("commands"), BraravikCommandJson.class);
                }
                if (jsonObject.get("messages") != null && !(jsonObject.get("messages") instanceof JsonNull)) {
                    Type type = new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType();
                    messages = GsonHolder.getGson().fromJson(jsonObject.get("messages"), type);
                }
                JsonElement jsonElementData = jsonObject.get("data");
                if (jsonElementData != null && !(jsonElementData instanceof JsonNull)) {
                    // Decoded with the full Type, so generic targets such as a list of a model
                    // class work here, unlike on the XML path.
                    data = GsonHolder.getGson().fromJson(jsonObject.get("data"), dataType);
                }
            }
        }
    }

    public BraravikCommandJson getCommands() {
        return commands;
    }

    public Object getData() {
        return data;
    }

    public int getHttpCode() {
        return response.getCode();
    }

    public String getBody() {
        return response.getContent();
    }

    public Object getHeader(String key) {
        return response.getExtra().get(key);
    }

    public String getReason() {
        return response.getMessage();
    }

    public BaseExecutor.Result getStatus() {
        return response.getResult();
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Returns -1 when no result member was present, which includes every XML response.
     */
    public int getResult() {
        if (resultCode == null) {
            return -1;
        } else {
            return resultCode;
        }
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Rebuilds the held response with the new result; failed is left untouched, so isFailed and
     * getStatus may disagree after this call.
     */
    public void setStatus(BaseExecutor.Result result) {
        this.response = BaseExecutor.Response.toBuilder(this.response)
                .setResult(result)
                .build();
    }
}

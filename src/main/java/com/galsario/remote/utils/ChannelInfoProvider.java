/*
 * Turns raw values into ProductCode and ServersTask.Mode constants, reporting any failed lookup to
 * the caller as an IllegalArgumentException.
 */
package com.galsario.remote.utils;

import androidx.annotation.NonNull;

import com.galsario.braravik.ProductTypes.ProductCode;
import com.galsario.braravik.task.ServersTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelInfoProvider {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");

    @NonNull
    public static ProductCode parseProductLine(@NonNull String productLine) throws IllegalArgumentException {
        // Enum valueOf rejects unknown names and null; any such failure is logged with its stack
        // trace and rethrown as IllegalArgumentException without the original cause attached.
        try {
            return ProductCode.valueOf(productLine);
        } catch (Exception e) {
            LOG.error("Product.Line.valueOf({}) exception:\n", productLine, e);
            throw new IllegalArgumentException("IllegalArgument of product line");
        }
    }

    @NonNull
    public static ServersTask.Mode findTaskModeByValue(int modeValue) throws IllegalArgumentException {
        // Linear scan that returns the first Mode whose getValue equals modeValue; if none
        // matches, the method throws.
        for(ServersTask.Mode item : ServersTask.Mode.values()) {
            if(item.getValue() == modeValue) {
                return item;
            }
        }

        throw new IllegalArgumentException("IllegalArgument of mode");
    }
}

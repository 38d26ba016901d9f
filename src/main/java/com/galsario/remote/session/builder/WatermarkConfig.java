/*
 * Converts a service-token watermark description into display settings: it copies the text and the
 * source and server details, maps size and density keywords to fixed numbers, and parses the
 * colors. Any keyword other than the listed ones leaves the matching fields at zero.
 */
package com.galsario.remote.session.builder;

import android.graphics.Color;

import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;

public class WatermarkConfig {
    /**
     * 浮水印文字
     */
    public String text;
    /**
     * 來源端名稱
     */
    public String sourceName;
    /**
     * 來源端 IP
     */
    public String sourceIp;
    /**
     * 來源端使用者
     */
    public String sourceUser;
    /**
     * 受控端名稱
     */
    public String serverName;
    /**
     * 受控端 IP
     */
    public String serverIp;
    /**
     * 依 fontSize 換算的字體大小
     */
    public int primarySize;
    /**
     * Smaller companion to primarySize, set in the same branch to 12, 17 or 22.
     */
    public int secondarySize;
    /**
     * 依 layoutDensity 換算的密度值
     */
    public float density;
    /**
     * 轉換後的字體顏色
     */
    public int fontColor;
    /**
     * 轉換後的字體邊框顏色
     */
    public int borderColor;
    /**
     * 依 layoutDensity 與方向換算的寬度
     */
    public int layoutWidth;

    /**
     * 判定此浮水印是否有內容
     * @param mark 浮水印資訊
     * @return 是否有內容
     */
    public static boolean hasContent(BraravikServiceTokenJson.WaterMark mark) {
        // A null mark has no content; otherwise content exists if text, srsName or srcUser is
        // non-empty, and the IP fields alone do not count.
        if (mark == null) {
            return false;
        }
        return !StringUtils.isEmpty(mark.text) || !StringUtils.isEmpty(mark.srsName) || !StringUtils.isEmpty(mark.srcUser);
    }

    /**
     * 將 BraravikServiceTokenJson.WaterMark 轉換為 WatermarkConfig
     */
    public static WatermarkConfig fromMark(BraravikServiceTokenJson.WaterMark mark, boolean isLandscape) {
        // Unlike hasContent, this method needs a non-null mark, since it reads mark directly.
        WatermarkConfig defaultConfig = new WatermarkConfig();
        defaultConfig.text = mark.text;
        defaultConfig.sourceName = mark.srcName;
        defaultConfig.sourceIp = mark.srcIP;
        defaultConfig.sourceUser = mark.srcUser;
        defaultConfig.serverName = mark.srsName;
        defaultConfig.serverIp = mark.srsIP;

        // An unmatched fontSize leaves both sizes at 0.
        if (ObjectsExt.nullSafeEquals("small", mark.fontSize)) {
            defaultConfig.primarySize = 15;
            defaultConfig.secondarySize = 12;
        } else if (ObjectsExt.nullSafeEquals("medium", mark.fontSize)) {
            defaultConfig.primarySize = 22;
            defaultConfig.secondarySize = 17;
        } else if (ObjectsExt.nullSafeEquals("large", mark.fontSize)) {
            defaultConfig.primarySize = 34;
            defaultConfig.secondarySize = 22;
        }

        // One try covers both colors, so a bad fontColor string makes parseColor throw and also
        // skips the border color; any color that fails stays 0.
        try {
            if (!StringUtils.isEmpty(mark.fontColor)) {
                int color = Color.parseColor(mark.fontColor);
                // For example, "#FF112233" parses to 0xFF112233 and becomes 0x33FF1122, moving the
                // low byte to the top.
                defaultConfig.fontColor = (color << 24) | (color >>> 8);
            }
            if (!StringUtils.isEmpty(mark.fontBorderColor)) {
                // 將顏色值向右旋轉 8 位元
                int borderColor = Color.parseColor(mark.fontBorderColor);
                defaultConfig.borderColor = (borderColor << 24) | (borderColor >>> 8);
            }
        } catch (Exception ignore) {
            // ignore
        }

        // Density and width come from the same keyword; for example, "medium" gives 0.0 with width
        // 400 in landscape and 268 in portrait.
        if (ObjectsExt.nullSafeEquals("high", mark.layoutDensity)) {
            defaultConfig.density = -0.25F;
            defaultConfig.layoutWidth = isLandscape ? 272 : 188;
        } else if (ObjectsExt.nullSafeEquals("medium", mark.layoutDensity)) {
            defaultConfig.density = 0.0F;
            defaultConfig.layoutWidth = isLandscape ? 400 : 268;
        } else if (ObjectsExt.nullSafeEquals("low", mark.layoutDensity)) {
            defaultConfig.density = 0.33333334F;
            defaultConfig.layoutWidth = isLandscape ? 520 : 392;
        }
        return defaultConfig;
    }
}

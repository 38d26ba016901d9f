/*
 * Collects device facts for the app. Hardware probes read text files under /proc, /sys and /system
 * through readLines, the board platform comes from a native property lookup, and identity helpers
 * use Android settings and the package manager. getBoardType builds on getGpuType and
 * getCpuFeatures. These three keep their results in static fields whose starting values mean "not
 * yet known", so later calls skip the file reads. The caches are plain static fields with no
 * locking.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.galsario.remote.AppComponent.AppComponentLocator;
import com.galsario.remote.security.HashUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    public static final int SDK_FROYO = Build.VERSION_CODES.FROYO;

    /**
     * Android 2.3(gingerbread) API_Level 9
     */
    public static final int SDK_GINGERBREAD = Build.VERSION_CODES.GINGERBREAD;

    /**
     * Android 2.3.3(gingerbread) API_Level 10
     */
    public static final int SDK_GINGERBREAD_MR1 = Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * Android 3.0(honeycomb) API_Level 11
     */
    public static final int SDK_HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;

    /**
     * Android 3.1(honeycomb) API_Level 12
     */
    public static final int SDK_HONEYCOMB_MR1 = Build.VERSION_CODES.HONEYCOMB_MR1;

    /**
     * Android 3.2(honeycomb) API_Level 13
     */
    public static final int SDK_HONEYCOMB_MR2 = Build.VERSION_CODES.HONEYCOMB_MR2;

    /**
     * Source-only annotation that lets lint restrict an int to ARCH_ARM, ARCH_X86 or ARCH_MIPS.
     * ARCH_UNKNOWN is not part of the allowed set.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ARCH_ARM, ARCH_X86, ARCH_MIPS})
    public @interface SourceRetained {
    }

    public static final int ARCH_ARM = 1;
    public static final int ARCH_X86 = 2;
    public static final int ARCH_MIPS = 3;
    public static final int ARCH_UNKNOWN = 0;

    public static final String ABI_ARM64 = "arm64";
    public static final String ABI_ARM = "arm";
    public static final String ABI_X86 = "x86";
    public static final String ABI_X86_64 = "x86_64";

    public static final int CHIP_TYPE_0 = 0; // Unknown
    public static final int CHIP_TYPE_1 = 1; // Generic
    public static final int CHIP_TYPE_2 = 2; // Intel
    public static final int CHIP_TYPE_3 = 3; // Intel + Neon
    public static final int CHIP_TYPE_4 = 4; // Samsung Exynos 4
    public static final int CHIP_TYPE_5 = 5; // mrst platform
    public static final int CHIP_TYPE_6 = 6; // Qualcomm
    public static final int CHIP_TYPE_7 = 7; // Qualcomm 8x26

    /**
     * 0 means not yet read. A real result of 0 (no neon or vfpv3 found) is stored as 0, so
     * /proc/cpuinfo is read again on each call.
     */
    private static int cachedCpuFeatures = 0;
    /**
     * Starts at GPU_NONE, and getGpuType treats that value as not yet detected. When no GPU
     * keyword is found, the value stays GPU_NONE and the file is read again on the next call.
     */
    private static int cachedGpuType = 1;
    /**
     * 0 means not yet computed. Every branch of getBoardType assigns a nonzero value, so the work
     * runs once.
     */
    private static int cachedBoardType = 0;

    /**
     * A Tegra GPU decides the result from the NEON bit alone. Otherwise the platform is matched
     * against Qualcomm lists A, B and C in that order, then against exact platform names, with
     * CHIP_TYPE_1 as the fallback. A null platform fails every test and so ends at CHIP_TYPE_1.
     */
    public static int getBoardType() {
        if (cachedBoardType != 0)
            return cachedBoardType;

        String boardPlatform = getProperty("ro.board.platform");
        LOG.info("Board Platform:" + boardPlatform);
        LOG.info("OS Version:" + Build.VERSION.RELEASE + " SDK:" + Build.VERSION.SDK_INT);

        // This GPU check comes first, so a Tegra device never reaches the platform lists.
        if (getGpuType() == GPU_NVIDIA_TEGRA) {
            if ((getCpuFeatures() & CpuFeature.NEON) > 0) {
                cachedBoardType = CHIP_TYPE_3;
            } else {
                cachedBoardType = CHIP_TYPE_2;
            }
        } else {
            // Matching checks whether a list entry contains the platform string. "msm8226" matches
            // list B, and a shorter value such as "msm86" already matches list A, which is checked
            // first.
            if (arrayContainsSubstring(QUALCOMM_PLATFORMS_A, boardPlatform)) {
                /* Qualcomm 8x25, 8x10, 8x12, 8x27 */
                cachedBoardType = CHIP_TYPE_6;
            } else if (arrayContainsSubstring(QUALCOMM_PLATFORMS_B, boardPlatform)) {
                /* Qualcomm 8x26, 8x28, 8x30, 8x16, 8x60a, 8x64, 8x36, 8x39 */
                cachedBoardType = CHIP_TYPE_7;
            } else if (arrayContainsSubstring(QUALCOMM_PLATFORMS_C, boardPlatform)) {
                /* Qualcomm APQ8084/MSM8974 */
                cachedBoardType = 8;
            } else if ("omap4".equals(boardPlatform)) {
                cachedBoardType = 9;
            } else if ("exynos4".equals(boardPlatform)) {
                cachedBoardType = CHIP_TYPE_4;
            } else if ("exynos5".equals(boardPlatform)) {
                cachedBoardType = 11;
            } else if ("mrst".equals(boardPlatform)) {
                cachedBoardType = CHIP_TYPE_5;
            } else if ("s5pc110".equals(boardPlatform)) {
                cachedBoardType = 10;
            } else {
                cachedBoardType = CHIP_TYPE_1;
            }
        }

        return cachedBoardType;
    }

    /**
     * Each list is scanned by arrayContainsSubstring. The first list to match decides the chip
     * type.
     */
    private static String[] QUALCOMM_PLATFORMS_A = {
            "msm8225", "msm8625", "msm8210", "msm8610", "msm8212",
            "msm8612", "msm8227", "msm8627"
    };

    private static String[] QUALCOMM_PLATFORMS_B = {
            "msm8026", "msm8226", "msm8228", "msm8626", "msm8628", "msm8926", "msm8928",
            "msm8230", "msm8630", "msm8930", "msm8030", "msm8916",
            "msm8260a", "msm8660a", "msm8960", "apq8060a", "apq8064",
            "msm8936", "msm8939"
    };

    private static String[] QUALCOMM_PLATFORMS_C = {
            "msm8074", "msm8274", "msm8674", "msm8974", "apq8084",
            "msm8992", "msm8994"
    };

    /**
     * Bit values combined with OR in getCpuFeatures: a CPU with both features yields 3.
     */
    static public class CpuFeature {
        public static int VFPV3 = 1;
        public static int NEON = 2;

    }

    /**
     * Splits the first /proc/cpuinfo line that starts with "Features" on whitespace and tests each
     * token for an exact match. "Features : vfp neon vfpv3" yields NEON|VFPV3 = 3. Any exception,
     * such as an unreadable file, is logged and leaves the result at 0.
     */
    public static int getCpuFeatures() {
        if (cachedCpuFeatures > 0) {
            return cachedCpuFeatures;
        }

        int features = 0;
        try {
            for (String line : readLines("/proc/cpuinfo")) {
                if (line.startsWith("Features")) {
                    LOG.info("Board CPU Info:" + line);
                    String[] vars = line.split("\\s+");

                    for (String v : vars) {
                        if (v.equals("neon")) {
                            features |= CpuFeature.NEON;
                        } else if (v.equals("vfpv3")) {
                            features |= CpuFeature.VFPV3;
                        }
                    }
                    // Returns at the first Features line, so later per-core Features lines are
                    // ignored.
                    return cachedCpuFeatures = features;
                }
            }
        } catch (Exception e) {
            LOG.error("SystemInfo::getCPUFeatures " + e.toString());
        }

        return cachedCpuFeatures = features;
    }

    public static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Return device unique id. The value is based on {@link Settings.Secure#ANDROID_ID}+({@link Context#getPackageName()})
     */
    public static String getUniqueId(final Context context) {
        // Joins the ANDROID_ID bytes and the package name bytes (platform default charset), hashes
        // them with HashUtils.digestDefault, and returns lowercase hex with two characters per
        // hash byte. Any exception, including the null-id one thrown below, goes to the same catch
        // and makes the method return null.
        try {
            String androidId = getAndroidId(context);

            if (androidId == null) {
                LOG.error("Android id is null");
                throw new RuntimeException("Android id should not null to avoid uuid conflict");
            }

            final int idLen = androidId.getBytes().length;
            final byte[] idBytes = androidId.getBytes();

            final int pkgLen = context.getPackageName().getBytes().length;
            final byte[] pkgBytes = context.getPackageName().getBytes();

            final byte[] joinedBytes = new byte[idLen + pkgLen];

            // The id bytes fill indices 0 to idLen-1, and the package bytes start at index idLen.
            if (idLen > 0)
                System.arraycopy(idBytes, 0, joinedBytes, 0, idLen);
            if (pkgLen > 0)
                System.arraycopy(pkgBytes, 0, joinedBytes, idLen, pkgLen);
            byte[] hashBytes = HashUtils.digestDefault(joinedBytes);

            StringBuffer strbuf = new StringBuffer();
            for (int i = 0; i < hashBytes.length; i++) {
                // Formatter treats a negative byte as unsigned, so -1 becomes "ff". Locale.US
                // keeps the output in ASCII digits.
                strbuf.append(String.format(Locale.US, "%02x", hashBytes[i]));
            }
            return strbuf.toString();
        } catch (Exception e) {
            LOG.error("SystemInfo::getUniqueId:\n", e);
            return null;
        }
    }

    /**
     * The stored device name wins when it is non-empty. Next, on API 25 and above, the global
     * "device_name" setting is used. Last comes "Android-" plus the model. TextUtils.isEmpty
     * treats null and "" the same way at each step.
     */
    public static String getDeviceDisplayName(final Context context) {
        String panelTitle = AppComponentLocator.find(context.getApplicationContext()).getStoredDeviceName();
        if (!TextUtils.isEmpty(panelTitle)) {
            return panelTitle;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            panelTitle = Settings.Global.getString(context.getContentResolver(), "device_name");

        if (TextUtils.isEmpty(panelTitle)) {
            panelTitle = SystemInfo.getDeviceName();
        }
        return panelTitle;
    }

    /**
     * The JVM's count of processors available right now. getCpuCoreCount reads the possible-CPU
     * range from sysfs instead.
     */
    public static int getProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return the version of Android OS in text format
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Maps Android's "os.arch" property to a {@link CpuArch}
     */
    public static CpuArch getCpuArch() {
        // Lowercases os.arch with Locale.US and returns on the first tag it contains, checking ARM
        // before X86 before MIPS. "aarch64" gives ARM, and "i686" and "x86_64" give X86. Null,
        // empty or unmatched values give UNKNOWN.
        CpuArch result = CpuArch.UNKNOWN;

        String osArch = System.getProperty("os.arch");
        if (!TextUtils.isEmpty(osArch)) {
            osArch = osArch.toLowerCase(Locale.US);

            for (String tag : ARM_ARCH_NAMES) {
                if (osArch.contains(tag)) {
                    return CpuArch.ARM;
                }
            }

            for (String tag : X86_ARCH_NAMES) {
                if (osArch.contains(tag)) {
                    return CpuArch.X86;
                }
            }

            for (String tag : MIPS_ARCH_NAMES) {
                if (osArch.contains(tag)) {
                    return CpuArch.MIPS;
                }
            }
        }

        return result;
    }

    /**
     * @return the ABI family of the device's primary supported ABI, or {@code null} if not recognized
     */
    public static String getAbi() {
        // Only the first, preferred ABI is examined. "armeabi-v7a" maps to "arm", and any value
        // not listed gives null.
        String abi = Build.SUPPORTED_ABIS[0];
        switch (abi) {
            case "x86_64":
                return ABI_X86_64;
            case "armeabi":
            case "armeabi-v7a":
                return ABI_ARM;
            case "x86":
                return ABI_X86;
            case "arm64-v8a":
                return ABI_ARM64;
            default:
                return null;
        }
    }

    public enum CpuArch {
        UNKNOWN,
        ARM,
        X86,
        MIPS
    }

    /**
     * Matched as substrings, so "armv7l" counts as ARM through "arm".
     */
    private static String[] ARM_ARCH_NAMES = new String[]{
            "arm",
            "aarch32",
            "aarch64",
    };
    private static String[] X86_ARCH_NAMES = new String[]{
            "x86",
            "i686",
    };
    private static String[] MIPS_ARCH_NAMES = new String[]{
            "mips",
    };

    /**
     * Returns null when the package lookup throws NameNotFoundException, and whatever versionName
     * holds otherwise.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn("Exception:\n", e);
        }

        return versionName;
    }

    /**
     * Masks screenLayout down to its size bits. UNDEFINED, SMALL and NORMAL are below LARGE and
     * give 1, while LARGE and XLARGE give 2. A NORMAL screen (2 < 3) therefore returns 1.
     */
    public static int getScreenSizeClass(Context context) {
        final int maskScreenSize = Configuration.SCREENLAYOUT_SIZE_MASK;

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= maskScreenSize;

        // Large and bigger screens are class 2, smaller ones class 1
        if (screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 1;
        }
        return 2;
    }

    /**
     * Last fallback in getDeviceDisplayName: a model string M yields "Android-M".
     */
    @Deprecated
    @Keep
    public static String getDeviceName() {
        return "Android-" + Build.MODEL;
    }

    public static final int GPU_UNKNOWN = 0;
    public static final int GPU_NONE = 1;
    public static final int GPU_NVIDIA_TEGRA = 2;
    public static final int GPU_IMAGINATION_TECHNOLOGY = 3;
    public static final int GPU_ARM_MALI = 4;
    public static final int GPU_QUALCOMM_ADRENO = 5;
    public static final int GPU_INTEL_GMA = 6;

    /**
     * Lowercases each line of egl.cfg and stops at the first line that contains tegra, powervr,
     * mali or adreno, tested in that order within a line. The "#" test only suppresses logging, so
     * comment lines can still match. A missing file is an IOException that leaves the cached value
     * as it was.
     */
    public static int getGpuType() {
        // Cached once a GPU has been detected
        if (cachedGpuType != GPU_NONE)
            return cachedGpuType;

        try {
            for (String line : readLines("/system/lib/egl/egl.cfg")) {
                if (!line.trim().startsWith("#"))
                    LOG.info("Board GPU Info:" + line);

                line = line.toLowerCase(Locale.US);
                if (line.contains("tegra")) {
                    cachedGpuType = GPU_NVIDIA_TEGRA;
                    break;
                } else if (line.contains("powervr")) {
                    cachedGpuType = GPU_IMAGINATION_TECHNOLOGY;
                    break;
                } else if (line.contains("mali")) {
                    cachedGpuType = GPU_ARM_MALI;
                    break;
                } else if (line.contains("adreno")) {
                    cachedGpuType = GPU_QUALCOMM_ADRENO;
                    break;
                }
            }
        } catch (IOException e) {
            LOG.warn(e.toString());
        }

        return cachedGpuType;
    }

    /**
     * Parses the first line of the possible-CPU file: "0" gives 1, and "0-7" gives 7 + 1 = 8. Any
     * other first form is logged and gives 0. Text after "0-" that is not a plain integer makes
     * parseInt throw, which is caught and also gives 0. An empty file gives 0. The result is not
     * cached.
     */
    public static int getCpuCoreCount() {
        int cpuCount = 0;
        try {
            ArrayList<String> requiredValue = readLines("/sys/devices/system/cpu/possible");

            //
            // Example string
            // 0
            // 0-3
            //
            String string = null;
            final Iterator<String> it = requiredValue.iterator();
            if (it.hasNext()) {
                string = it.next();
                if (string.equals("0")) {
                    cpuCount = 1;
                } else if (string.startsWith("0-")) {
                    cpuCount = Integer.parseInt(string.substring(2)) + 1;
                } else {
                    LOG.error("getProcessorNum: format error");
                }
            }

            LOG.info("Board CPU Core:" + cpuCount);
        } catch (Exception e) {
            LOG.error("getProcessorNum: " + e.toString());
        }

        return cpuCount;
    }

    /**
     * Reads every line using the platform default charset. Closing the reader also closes the
     * wrapped stream. A missing path throws FileNotFoundException from the stream constructor,
     * before anything is opened.
     */
    private static ArrayList<String> readLines(final String path) throws IOException {
        final ArrayList<String> list = new ArrayList<>();

        final FileInputStream inputStream = new FileInputStream(path);

        try (final BufferedReader buf = new BufferedReader(new InputStreamReader(inputStream))) {
            String thisLine;
            while ((thisLine = buf.readLine()) != null) {
                list.add(thisLine);
            }
        }

        return list;
    }

    /**
     * Tests whether any entry contains value, not whether value contains an entry. Null or empty
     * inputs give false.
     */
    private static boolean arrayContainsSubstring(String[] names, String value) {
        if (names == null || names.length < 1 || value == null)
            return false;

        for (int i = 0; i < names.length; i++) {
            if (names[i].contains(value))
                return true;
        }

        return false;
    }

    /**
     * Implemented natively, so the native library that declares it must be loaded before the first
     * call; otherwise an UnsatisfiedLinkError is thrown.
     */
    public static native String getProperty(String name);
}

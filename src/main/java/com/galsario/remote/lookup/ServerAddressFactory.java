/*
 * Builds the list of lookup host URLs from a Config. It also packs and reads the infra generation
 * int that decides which hosts are listed. In normal mode getServers emits one host per generation
 * index, from the max index down to the min. In special mode it returns the configured list
 * unchanged. Because the list runs downward, buildInfraGen can turn a list position back into a
 * generation, which LookupManager saves with the pinned server. compareGen decides whether moving
 * to another generation counts as a switch.
 */
package com.galsario.remote.lookup;

import android.util.Pair;

import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server address format<br/>
 * <br/>
 * URL_PREFIX${product_line}-${endpoint}-${platform}-${version}-g${infra_gen}DOMAIN_SUFFIX<br/>
 * For infra_gen up to 2 the "-g${infra_gen}" part is omitted.<br/>
 * <br/>
 * version : "." removed, letters replaced by "0", e.g. 3.1.4.0 -> 3140<br/>
 */
public class ServerAddressFactory implements ServerProvider {
    private final static Logger log = LoggerFactory.getLogger("ST-ServerAddressFactory");
    public static final String URL_PREFIX = "https://lookup-v1-";
    public static final String DOMAIN_SUFFIX = ".api.vendor.example";

    /**
     * Required; the constructor rejects null.
     */
    private final Config config;

    public ServerAddressFactory(Config config) {
        if (config == null) throw new IllegalArgumentException("config is null");
        this.config = config;
    }

    /**
     * Equal values give (false, current). When the high bytes match and the current revision
     * equals the current high, the result keeps the target's upper three bytes with the current
     * revision and reports no switch. Any other case switches to target. Example: current
     * 0x03010003 and target 0x03020000 give (false, 0x03020003).
     */
    public static Pair<Boolean, Integer> compareGen(int currentGen, int targetGen) {
        if (currentGen == targetGen) {
            return new Pair<>(false, currentGen);
        } else {
            boolean switchGen = true;
            InfraGen current = new InfraGen(currentGen);
            InfraGen target = new InfraGen(targetGen);
            if ((current.getHigh() == target.getHigh()) && (current.getRevision() == current.getHigh())) {
                // & binds tighter than |, so this is (targetGen & 0xFFFFFF00) | revision.
                int finalGen = targetGen & 0xFFFFFF00 | current.getRevision();
                switchGen = false;
                return new Pair<>(switchGen, finalGen);
            } else {
                return new Pair<>(switchGen, targetGen);
            }
        }
    }

    private void logServers(List<String> serverList) {
        StringBuilder log = new StringBuilder();
        log.append("[\n");
        for (String server0 : serverList) {
            log.append(server0).append("\n");
        }
        log.append("]");
        ServerAddressFactory.log.debug("lookup servers:{}", log.toString());
    }

    /**
     * Keeps high, low and force from infraGen and replaces the revision with maxIndex - index.
     * Example: 0x04020000 (high 4, low 2) covers indices 4 to 2. Index 1 gives revision 3, i.e.
     * 0x04020003, while index 3 gives 1, below the min of 2, and throws.
     */
    public static int buildInfraGen(int index, int infraGen) {
        InfraGen ig = new InfraGen(infraGen);
        int high = ig.getHigh();
        int low = ig.getLow();
        int force = ig.getForce();
        int rev = ig.getRevision();
        int niGen = ig.getMaxIndex() - index;
        if (niGen < ig.getMinIndex()) {
            log.error("When high:{} and force:{}, index:{} is invalid.", high, force, index);
            throw new IllegalArgumentException("Bad index.");
        }

        int ng = (high << 24) | (low << 16) | (force << 8) | niGen;
        log.info("high:{}, low:{}, force:{}, current:{}, newInfraGen:{}", high, low, force, niGen, ng);
        return ng;
    }

    @Override
    public List<String> getServers() {
        // Special mode
        log.info("GLAddressFactory config:{}", config);
        // Returns the configured list itself and ignores infraGen; the Config constructor has
        // ensured it is non-empty.
        if (config.specialMode) {
            logServers(config.specialList);
            return config.specialList;
        }
        // Base host without a generation suffix; version is the builder's normalized form.
        final String infra0 = URL_PREFIX + config.productLine + "-" + config.endpoint + "-" + config.platform + "-" + config.version;
        final String force = infra0 + "-g";
        List<String> serverLst = new ArrayList<>();
        final int minIndex = config.infraGen.getMinIndex();
        // List position 0 holds the max index, which buildInfraGen relies on. If the min exceeds
        // the max the list is empty, and LookupManager's constructor rejects an empty list.
        for (int index = config.infraGen.getMaxIndex(); index >= minIndex; index--) {
            // Indices 2 and below all map to the same plain host, so a range reaching below 3
            // repeats it. Example: max 4 and min 2 give the -g4 host, the -g3 host, then the plain
            // host.
            String ig = index > 2 ? force + index + DOMAIN_SUFFIX : infra0 + DOMAIN_SUFFIX;
            serverLst.add(ig);
        }
        logServers(serverLst);
        return serverLst;
    }


    public Config getConfig() {
        return config;
    }

    /**
     * Immutable except infraGen, which setInfraGen replaces after construction.
     */
    public static class Config {
        public final String endpoint;
        public final String platform;
        public final boolean specialMode;
        public final String productLine;
        public final String version;
        public final List<String> specialList;
        public InfraGen infraGen;

        private Config(ConfigBuilder builder) {
            this.productLine = builder.productLine;
            this.endpoint = builder.endpoint;
            this.platform = builder.platform;
            this.version = builder.version;
            this.infraGen = builder.infraGen;

            this.specialMode = builder.specialMode;
            this.specialList = builder.specialList;

            // build reaches this check, so a special-mode config cannot exist without hosts.
            if (specialMode && (specialList == null || specialList.isEmpty())) {
                throw new IllegalArgumentException("Config is special mode, but special-mode list is empty!");
            }
        }

        /**
         * The copied version is already normalized, so setVersion and build leave it unchanged on
         * the round trip.
         */
        public ConfigBuilder toBuilder() {
            ConfigBuilder builder = new ConfigBuilder().setProductLine(productLine)
                    .setEndpoint(endpoint)
                    .setPlatform(platform)
                    .setInfraGen(infraGen)
                    .setVersion(version)
                    .setSpecialMode(specialMode)
                    .setSpecialList(specialList);
            return builder;
        }

        public void setInfraGen(int infraGen) {
            // Rejects zero and negative values, so a packed value with bit 31 set is refused here
            // even though the builder accepts it.
            if (infraGen <= 0) throw new IllegalArgumentException("infra_gen is bad value: " + infraGen);
            this.infraGen = new InfraGen(infraGen);
        }


        @Override
        public String toString() {
            return "Config{" +
                    "productLine='" + productLine + '\'' +
                    ", endpoint='" + endpoint + '\'' +
                    ", platform='" + platform + '\'' +
                    ", version='" + version + '\'' +
                    ", infraGen=" + ((infraGen != null) ? (infraGen.value + "(0x" + Integer.toHexString(infraGen.value) + ")") : "") +
                    ", isSpecialMode=" + specialMode +
                    '}';
        }

        public static class ConfigBuilder {
            private String productLine;
            private String endpoint;
            /**
             * Because of this default, build's platform check fails only when platform is set
             * explicitly to an empty value.
             */
            private String platform = "android";
            private String version;
            private InfraGen infraGen;

            private boolean specialMode;
            private List<String> specialList;

            /**
             * Rejects a productLine, endpoint, platform or version that StringUtils.isEmpty
             * reports as empty; infraGen is not checked. Dots are stripped last:
             * setVersion("3.1.b") stores "3.1.0" and build turns it into "310".
             */
            public Config build() {
                if (StringUtils.isEmpty(productLine)) {
                    throw new IllegalArgumentException("productLine is empty!");
                }
                if (StringUtils.isEmpty(endpoint)) {
                    throw new IllegalArgumentException("endpoint is empty!");
                }
                if (StringUtils.isEmpty(platform)) {
                    throw new IllegalArgumentException("platform is empty!");
                }
                if (StringUtils.isEmpty(version)) {
                    throw new IllegalArgumentException("version is empty!");
                }
                this.version = this.version.replace(".", "");
                return new Config(this);
            }

            public ConfigBuilder setEndpoint(String endpoint) {
                this.endpoint = endpoint;
                return this;
            }

            public ConfigBuilder setInfraGen(int infraGen) {
                this.infraGen = new InfraGen(infraGen);
                return this;
            }

            public ConfigBuilder setInfraGen(InfraGen infraGen) {
                this.infraGen = infraGen;
                return this;
            }


            public ConfigBuilder setSpecialMode(boolean specialMode) {
                this.specialMode = specialMode;
                return this;
            }

            public ConfigBuilder setPlatform(String platform) {
                this.platform = platform;
                return this;
            }

            public ConfigBuilder setProductLine(String productLine) {
                this.productLine = productLine;
                return this;
            }

            public ConfigBuilder setSpecialList(List<String> specialList) {
                this.specialList = specialList;
                return this;
            }

            public ConfigBuilder setVersion(String appVersion) {
                this.version = appVersion.replaceAll("[a-zA-Z]", "0");
                return this;
            }
        }
    }

    /**
     * Infra generation packed into one int:
     * high (bits 24-31), low (bits 16-23), force (bits 8-15), revision (bits 0-7).
     */
    public static class InfraGen {
        public final int value;

        public InfraGen(int value) {
            this.value = value;
        }

        /**
         * Parts are shifted without masking, so each must lie in 0 to 255 to be read back
         * unchanged by the getters.
         */
        public InfraGen(int currentHigh, int currentLow, int force, int rev) {
            this.value = (currentHigh << 24) | (currentLow << 16) | (force << 8) | rev;
        }

        public int getRevision() {
            return this.value & 0x000000FF;
        }

        /**
         * Force raises both bounds: high 4, low 2, force 3 give max 4 and min 3, while force 5
         * gives max and min 5, i.e. a single host.
         */
        public int getMaxIndex() {
            return Math.max(getHigh(), getForce());
        }

        public int getMinIndex() {
            return Math.max(getLow(), getForce());
        }

        public int getForce() {
            return (this.value & 0x0000FF00) >> 8;
        }

        public int getHigh() {
            // Arithmetic shift: a value with bit 31 set gives a negative high.
            return (this.value) >> 24;
        }

        public int getLow() {
            return (this.value & 0x00FF0000) >> 16;
        }

        /**
         * Same order as the four-part constructor: high, low, force, revision.
         */
        public int[] toArray() {
            int[] array = new int[4];
            array[0] = value >> 24;
            array[1] = (value & 0x00FF0000) >> 16;
            array[2] = (value & 0x0000FF00) >> 8;
            array[3] = (value & 0x000000FF);
            return array;
        }
    }
}

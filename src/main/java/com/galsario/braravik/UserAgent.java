/*
 * Builds user agent strings from an endpoint, version, product code, platform code and product
 * line. A mutable UserAgentBuilder collects the parts, build copies them into a UserAgent whose
 * fields do not change afterwards, and toUserAgentString formats them through formatUserAgent.
 * toBuilder and the builder's copy constructor start a new builder from existing values, so
 * variants can be made without touching the original.
 */
package com.galsario.braravik;

/**
 * [ProductEndpoint]/[Version] [ProductCode] [PlatformCode] [ProductLine]
 */
public final class UserAgent {

    /**
     * The output is endpoint/version, then the other parts, separated by single spaces. A null
     * part prints as the word null, and a null version throws NullPointerException from
     * replaceAll.
     */
    public static String formatUserAgent(String prdEndPoint, String clientVersion, String prdCode, String plat, String prdLine) {
        // Every ASCII letter in the version becomes 0, so 3.2.1b turns into 3.2.10 and 1.0-rc into
        // 1.0-00.
        clientVersion = clientVersion.replaceAll("[a-zA-Z]", "0");
        // trim drops the trailing space left by an empty product line: ep, 1.0, STP, android and
        // an empty line give ep/1.0 STP android.
        return String.format("%s/%s %s %s %s", prdEndPoint, clientVersion, prdCode, plat, prdLine).trim();
    }

    private final UserAgentBuilder builder;
    private String version;
    private String productEndpoint;
    private String productCode;
    private String productLine;
    private String platformCode;

    /**
     * Copies the builder's fields at build time, so later setter calls do not change this
     * instance. The builder itself is also retained.
     */
    private UserAgent(UserAgentBuilder builder) {
        if(builder == null)
            throw new NullPointerException("builder == null");
        this.builder = builder;

        this.version = builder.version;
        this.productEndpoint = builder.productEndpoint;
        this.productCode = builder.productCode;
        this.productLine = builder.productLine;
        this.platformCode = builder.platformCode;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductEndpoint() {
        return productEndpoint;
    }

    public String getProductLine() {
        return productLine;
    }

    /**
     * Passes the version second, matching formatUserAgent's parameter order rather than the order
     * of the fields here.
     */
    public final String toUserAgentString(){
        return formatUserAgent(productEndpoint, version, productCode, platformCode, productLine);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Copies this instance's fields, not the retained builder. Setter calls made on that builder
     * after build() therefore do not show up in the copy.
     */
    public UserAgentBuilder toBuilder(){
        return new UserAgentBuilder().setVersion(version).setProductEndpoint(productEndpoint)
                .setProductCode(productCode).setProductLine(productLine).setPlatformCode(platformCode);
    }

    @Override
    public String toString() {
        return "UserAgent{" +
                "version='" + version + '\'' +
                ", productEndpoint='" + productEndpoint + '\'' +
                ", productCode='" + productCode + '\'' +
                ", productLine='" + productLine + '\'' +
                ", platformCode='" + platformCode + '\'' +
                '}';
    }

    /**
     * Each setter stores its value and returns this for chaining. Nothing is checked, so unset
     * parts stay null until formatting. One builder can build several UserAgents, each holding the
     * values current at its own build call.
     */
    public static class UserAgentBuilder {
        private String version;
        private String productEndpoint;
        private String productCode;
        private String productLine;
        private String platformCode;

        public UserAgentBuilder(){

        }

        public UserAgent build() {
            return new UserAgent(this);
        }

        public UserAgentBuilder setPlatformCode(String platformCode) {
            this.platformCode = platformCode;
            return this;
        }

        public UserAgentBuilder setProductCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        public UserAgentBuilder setProductEndpoint(String productEndpoint) {
            this.productEndpoint = productEndpoint;
            return this;
        }

        public UserAgentBuilder setProductLine(String productLine) {
            this.productLine = productLine;
            return this;
        }

        public UserAgentBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * Copies all five fields from another builder to give an independent one; a null argument
         * throws NullPointerException.
         */
        public UserAgentBuilder(UserAgentBuilder builder) {
            if(builder == null)
                throw new NullPointerException("builder == null");

            this.version = builder.version;
            this.productEndpoint = builder.productEndpoint;
            this.productCode = builder.productCode;
            this.productLine = builder.productLine;
            this.platformCode = builder.platformCode;
        }
    }
}

/*
 * Holds the settings for one remote connection as private fields with no methods or constructors.
 * Related data is grouped into nested static classes for an account, an endpoint, credentials, a
 * proxy and a route.
 */
package com.galsario.remote.bean;

public class ConnectionConfig {

    private int id;
    private String name;
    private String ip;
    private String host;
    private String token;
    private int port;
    private boolean secure;
    private boolean relay;
    /**
     * Boxed Integer, unlike the other numeric fields, so it can be null when no priority is set.
     */
    private Integer priority;
    private long timestamp;
    private int version;
    /**
     * Uses the nested Account type, while the separate account field below is a plain String.
     */
    private Account account2;
    private int width;
    private int height;
    private String account;
    private String key;
    private int flags;
    /**
     * Holds several ports, kept apart from the single port field.
     */
    private int[] ports;
    private Proxy2 proxy;
    /**
     * An array, so one connection can carry several Credentials entries.
     */
    private Credentials[] credentials;

    public static class Account {
        private String token;
        private String email;
        private boolean verified;
    }

    public static class Endpoint {
        private int port;
        private int listenPort;
        private String host;
        private String hostname;
        private String path;
        private String label;
    }

    public static class Credentials {
        private String username;
        private int authType;
        private String password;
        private int expiry;
        private byte[] secret;
    }

    public static class Proxy2 {
        private String scheme;
        private String host;
        private int port;
        private String user;
    }

    public static class Route {
        private int priority;
        private String address;
        private boolean enabled;
    }
}

/*
 * Starts the proxy server from a properties file. The file path is taken from the H2W_CONF system
 * property, then the H2W_CONF environment variable, then a -c or --config argument, and each later
 * source overrides the earlier one. Recognised keys are copied into a ProxyServer.ProxyConfig,
 * which is passed to configure before start is called.
 */
package com.galsario.proxy;

import java.io.FileInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyMain {

    private static final Logger LOG = LoggerFactory.getLogger("ST-H2W");

    private static final String CONFIG_ENV_KEY = "H2W_CONF";

    public static void main(String[] args) {

        String confPath = System.getProperty(CONFIG_ENV_KEY);
        // The environment variable wins over the system property, and an argument parsed below
        // wins over both.
        if (System.getenv().containsKey(CONFIG_ENV_KEY))
            confPath = System.getenv(CONFIG_ENV_KEY);

        for (int i = 0; i < args.length;) {
            String opt = args[i++];
            if ("-c".equals(opt) || "--config".equals(opt))
                confPath = args[i++];
            // Help prints usage and returns before any file is read, even if -c came earlier in
            // the arguments.
            if ("-h".equals(opt) || "--help".equals(opt)) {
                printUsage();
                return;
            }
        }

        Properties properties = new Properties();
        // A null path or an unreadable file is only logged, and startup continues with empty
        // properties, so the config keeps whatever values ProxyConfig sets itself.
        try (FileInputStream in = new FileInputStream(confPath)) {
            properties.load(in);
        } catch (Exception e) {
            LOG.warn("Failed to load config file " + confPath + "\n", e);
            printUsage();
        }

        try {
            ProxyServer.ProxyConfig proxyConfig = new ProxyServer.ProxyConfig();
            // Keys other than the three handled below are ignored.
            for (String key : properties.stringPropertyNames()) {
                switch (key) {
                    case "bindAddress":
                        proxyConfig.bindAddress = properties.getProperty(key);
                        break;
                    case "bindPort":
                        // A non-numeric bindPort throws NumberFormatException, which the Throwable
                        // catch below logs, and the server is not started.
                        proxyConfig.bindPort = Integer.valueOf(properties.getProperty(key));
                        break;
                    case "verifyHostname":
                        // Boolean.valueOf yields true only for "true" in any letter case, so any
                        // other text sets wsVerify to false.
                        proxyConfig.wsVerify = Boolean.valueOf(properties.getProperty(key));
                        break;
                }
            }

            ProxyServer server = new ProxyServer();

            server.configure(proxyConfig);
            server.start();
        } catch (Throwable t) {
            LOG.error("Failed to start server\n", t);
        }

    }

    private static void printUsage() {
        System.out.println("Usage: H2wProxy [options]");
        System.out.println("    -c | --config   Configuration file");
        System.out.println("    -h | --help     Help page");
    }
}

/*
 * This is a parsed list of mds entries. Each entry holds a device UUID string, its network
 * interfaces as BraravikNetworkInterfaceJson objects and a nullable online_srs Integer.
 */
package com.galsario.braravik.json;

import java.util.List;

public class BraravikMdsesJson {
    private List<BraravikMdsJson> mds;

    public List<BraravikMdsJson> getMds() {
        return mds;
    }

    /**
     * This is a non-static inner class. Its keys match the field names, which are exposed through
     * camelCase getters such as getDevUUID.
     */
    public class BraravikMdsJson {
        private String dev_uuid;
        private List<BraravikNetworkInterfaceJson> interfaces;
        private Integer online_srs;

        public String getDevUUID() {
            return dev_uuid;
        }

        public List<BraravikNetworkInterfaceJson> getInterfaces() {
            return interfaces;
        }

        public Integer getOnlineSrs() {
            return online_srs;
        }
    }
}

/*
 * Holds the list read from cached_asp; each CachedAsp pairs an asp string with a source spid and a
 * source uuid.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSessionASPJson {
    @SerializedName("cached_asp")
    private List<CachedAsp> cachedAsps;

    public List<CachedAsp> getCachedAsps() {return cachedAsps;}

    public static class CachedAsp {
        @SerializedName("asp")
        private String asp;
        @SerializedName("src_spid")
        private String srcSpid;
        @SerializedName("src_uuid")
        private String srcUuid;

        public CachedAsp() {}

        public String getAsp() {return asp;}
        public String getSrcSpid() {return srcSpid;}
        public String getSrcUuid() {return srcUuid;}

        /**
         * Prints srcUuid first, then asp, then srcSpid, each in single quotes; a null field prints
         * as 'null'.
         */
        @Override
        public String toString() {
            return "CachedAsp{" +
                    "srcUuid='" + srcUuid + '\'' +
                    ", asp='" + asp + '\'' +
                    ", srcSpid='" + srcSpid + '\'' +
                    '}';
        }
    }
}

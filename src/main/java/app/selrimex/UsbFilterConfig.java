/*
 * A USB filter configuration that Gson reads and writes under the keys given by SerializedName:
 * class codes, push modes, and vid and pid values packed one pair per int. Each list starts null
 * and is created on its first add. Adds skip duplicates and return this for chaining. VidPidPair
 * does the packing used by addVidPidPair, getVidPidPairs and the three-argument PushMode
 * constructor.
 */
package app.selrimex;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UsbFilterConfig {

    @SerializedName("class")
    private List<Integer> classes;

    @SerializedName("push_mode_list")
    private List<PushMode> pushModes;

    /**
     * An used vid|pid is store in vid pid list.
     */
    @SerializedName("vid_pid")
    private List<Integer> vidPids;


    public UsbFilterConfig() {
    }

    /**
     * Copies each list into a new ArrayList through the setters, so later adds on one object do
     * not reach the other; the PushMode objects themselves are shared. A null source leaves every
     * list null.
     */
    public UsbFilterConfig(UsbFilterConfig cfg) {
        if (cfg != null) {
            setClasses(cfg.getClasses());
            setPushModes(cfg.getPushModes());
            setVidPids(cfg.getVidPids());
        }
    }

    public UsbFilterConfig addClass(int clz) {
        if (classes == null) {
            classes = new ArrayList<>();
        }

        // The duplicate check uses Integer equality after autoboxing, so adding 3 twice stores it
        // once.
        if (!classes.contains(clz)) {
            classes.add(clz);
        }

        return this;
    }

    public UsbFilterConfig addPushMode(PushMode mode) {
        if (mode != null) {
            if (pushModes == null) {
                pushModes = new ArrayList<>();
            }

            if (!pushModes.contains(mode)) {
                pushModes.add(mode);
            }
        }

        return this;
    }

    public UsbFilterConfig addVidPid(int vidPid) {
        if (vidPids == null) {
            vidPids = new ArrayList<>();
        }

        if (!vidPids.contains(vidPid)) {
            vidPids.add(vidPid);
        }

        return this;
    }

    public UsbFilterConfig addVidPidPair(VidPidPair pair) {
        if (pair != null) {
            if (vidPids == null) {
                vidPids = new ArrayList<>();
            }

            // Stores the packed form, so a pair and its packed int added separately count as the
            // same entry.
            final int vidPidPack = pair.pack();
            if (!vidPids.contains(vidPidPack)) {
                vidPids.add(vidPidPack);
            }
        }
        return this;
    }

    /**
     * Leaves an empty list rather than null, so a cleared config is not equal to one that never
     * had classes, because equals compares the lists with Objects.equals.
     */
    public UsbFilterConfig clearClasses() {
        if (classes != null) {
            classes.clear();
        }

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UsbFilterConfig that = (UsbFilterConfig) o;
        return Objects.equals(classes, that.classes)
                && Objects.equals(pushModes, that.pushModes)
                && Objects.equals(vidPids, that.vidPids);
    }

    /**
     * The getters return the live internal lists, or null before anything was set or added;
     * changing a returned list changes this config.
     */
    public List<Integer> getClasses() {
        return classes;
    }

    public List<PushMode> getPushModes() {
        return pushModes;
    }

    public List<Integer> getVidPids() {
        return vidPids;
    }

    @Override
    public int hashCode() {
        return Objects.hash(classes, pushModes, vidPids);
    }

    /**
     * Unpacks the stored vid|pid values into pairs.
     *
     * @return list of {@link VidPidPair}
     */
    public List<VidPidPair> getVidPidPairs() {
        // Returns null, not an empty list, when there is no vid-pid list. Null elements, which a
        // JSON array can contain, are skipped.
        List<VidPidPair> pairs = null;

        if (vidPids != null) {
            pairs = new ArrayList<>();

            for (Integer vidPid : vidPids) {
                if (vidPid == null) continue;

                pairs.add(new VidPidPair(vidPid));
            }
        }

        return pairs;
    }

    public UsbFilterConfig removeClass(int clz) {
        if (classes != null) {
            // Boxing selects List.remove(Object); passing the int directly would call remove(int
            // index) and drop the element at that position instead.
            classes.remove(Integer.valueOf(clz));
        }

        return this;
    }

    public UsbFilterConfig setClasses(List<Integer> classes) {
        // A null argument resets the field to null; otherwise the contents are copied, so the
        // caller's list is not kept.
        if (classes != null) {
            this.classes = new ArrayList<>();
            this.classes.addAll(classes);
        } else {
            this.classes = null;
        }

        return this;
    }

    public UsbFilterConfig setPushModes(List<PushMode> pushModes) {
        if (pushModes != null) {
            this.pushModes = new ArrayList<>();
            this.pushModes.addAll(pushModes);
        } else {
            this.pushModes = null;
        }

        return this;
    }

    public UsbFilterConfig setVidPids(List<Integer> vidPids) {
        if (vidPids != null) {
            this.vidPids = new ArrayList<>();
            this.vidPids.addAll(vidPids);
        } else {
            this.vidPids = null;
        }

        return this;
    }

    @Override
    public String toString() {
        return "SelriMexJson{" +
                "classes=" + classes +
                ", push=" + pushModes +
                ", vidPid=" + vidPids +
                '}';
    }

    public static class PushMode {

        /**
         * The fields are boxed Integers, so Gson can leave them null when a key is missing; equals
         * and hashCode handle null through Objects.
         */
        @SerializedName("endpointid")
        private Integer endpointId;

        @SerializedName("vid_pid")
        private Integer vidPid;

        public PushMode(int endpointId, int vidPid) {
            this.endpointId = endpointId;
            this.vidPid = vidPid;
        }

        public PushMode(int endpointId, int vid, int pid) {
            this(endpointId, new VidPidPair(vid, pid).pack());
        }

        public Integer getEndpointId() {
            return endpointId;
        }

        public Integer getVidPid() {
            return vidPid;
        }

        public PushMode setEndpointId(int endpointId) {
            this.endpointId = endpointId;
            return this;
        }

        public PushMode setVidPid(int vidPid) {
            this.vidPid = vidPid;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PushMode pushMode = (PushMode) o;
            return Objects.equals(endpointId, pushMode.endpointId) && Objects.equals(vidPid, pushMode.vidPid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(endpointId, vidPid);
        }
    }


    public static class VidPidPair {
        public final int vid;
        public final int pid;

        public VidPidPair(int vid, int pid) {
            this.vid = vid;
            this.pid = pid;
        }

        /**
         * The unsigned shift keeps vid non-negative even when the top bit is set: 0x80001234
         * unpacks to vid 0x8000 and pid 0x1234.
         */
        public VidPidPair(int vidPidPack) {
            this.vid = vidPidPack >>> 16;
            this.pid = vidPidPack & 0xFFFF;
        }

        /**
         * Puts vid in the high 16 bits and pid in the low 16: vid 0x1234 and pid 0x5678 give
         * 0x12345678. Both must fit in 16 bits, because pid is ORed in without a mask.
         */
        public int pack() {
            return vid << 16 | pid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VidPidPair pair = (VidPidPair) o;
            return vid == pair.vid && pid == pair.pid;
        }

        @Override
        public int hashCode() {
            return Objects.hash(vid, pid);
        }

        @Override
        public String toString() {
            return "VidPidPair{" +
                    "vid=" + String.format("0x%04x", vid) + "(" + vid + ")" +
                    ", pid=" + String.format("0x%04x", pid) + "(" + pid + ")" +
                    '}';
        }
    }
}

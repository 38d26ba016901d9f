/*
 * Carries extra server details for Gson: a capability value, a domain list, two force-auth
 * settings, nested hardware info, an srs state string, an os code and OS logon data. An instance
 * can be read from JSON or filled in code through setters that return the same object.
 * BraravikServerHardwareInfoJson nests the device hardware fields and two boxed integers, res_h
 * and res_w, and builds in the same returning-setter style.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikServerExtraInfoJson {


    /**
     * Boxed Long, null when absent; unlike BraravikServerInitJson, this class keeps no hex form of
     * the capability.
     */
    @SerializedName("capability")
    private Long capability;

    @SerializedName("domain")
    private List<String> domain;

    /**
     * force_auth keeps its snake_case Java name, while force_auth_rmm is stored in forceAuthRmm;
     * both are boxed and null when absent.
     */
    @SerializedName("force_auth")
    private Integer force_auth;

    @SerializedName("force_auth_rmm")
    private Integer forceAuthRmm;

    /**
     * Nested hardware object; it stays null unless hw_info is present or setHwInfo is called.
     */
    @SerializedName("hw_info")
    private BraravikServerHardwareInfoJson hwInfo;

    @SerializedName("srs_state")
    private String srsState;

    /**
     * Gson runs the implicit no-arg constructor, so 0xFFFF (65535) remains when "os" is absent.
     * BraravikServerInitJson defaults its os to 0 instead.
     */
    @SerializedName("os")
    private int    os = 0xFFFF;

    /**
     * Same BraravikOSLogon type that the server detail info uses for its os_logon.
     */
    @SerializedName("os_logon")
    private BraravikOSLogon os_logon;

    public Long                             getCapability(){ return capability;}
    public List<String>                     getDomain(){ return  domain; }
    public Integer                          getForceAuth(){ return force_auth; }
    public Integer                          getForceAuthRmm(){return forceAuthRmm;}
    public BraravikServerHardwareInfoJson     getHwInfo(){ return hwInfo; }
    /**
     * Returns 0xFFFF when neither JSON nor setOs supplied a value.
     */
    public int                              getOs(){ return os; }
    public BraravikOSLogon                    getOsLogon(){return os_logon; }
    public String                           getSrsState(){return srsState;}

    /**
     * Setters return this so they can be chained, e.g. new
     * BraravikServerExtraInfoJson().setOs(1).setCapability(4L). No setter is shown for srsState.
     */
    public BraravikServerExtraInfoJson            setCapability(Long capability){
        this.capability = capability;
        return this;
    }
    public BraravikServerExtraInfoJson            setDomain(List<String> domain){
        this.domain = domain;
        return this;
    }
    public BraravikServerExtraInfoJson            setForceAuth(Integer force_auth){
        this.force_auth = force_auth;
        return this;
    }
    /**
     * The parameter is named forceAuth but it sets forceAuthRmm, leaving force_auth untouched.
     */
    public BraravikServerExtraInfoJson            setForceAuthRmm(Integer forceAuth){
        this.forceAuthRmm = forceAuth;
        return this;
    }
    public BraravikServerExtraInfoJson            setHwInfo(BraravikServerHardwareInfoJson hwInfo){
        this.hwInfo = hwInfo;
        return this;
    }
    /**
     * Replaces the 0xFFFF default. Passing 0xFFFF makes getOs return the same value as when the
     * key was absent.
     */
    public BraravikServerExtraInfoJson            setOs(int os){
        this.os = os;
        return this;
    }
    public BraravikServerExtraInfoJson            setOsLogon(BraravikOSLogon os_logon){
        this.os_logon = os_logon;
        return this;
    }

    /**
     * Hardware description nested under hw_info. Every field is boxed, so absent keys read as
     * null, and each setter returns this.
     */
    public static class BraravikServerHardwareInfoJson {

        @SerializedName("board")
        private String board;

        @SerializedName("brand")
        private String brand;

        @SerializedName("device")
        private String device;

        @SerializedName("hardware")
        private String hardware;

        @SerializedName("manufacturer")
        private String manufacturer;

        @SerializedName("model")
        private String model;

        @SerializedName("product")
        private String product;

        /**
         * res_h and res_w keep their snake_case names in Java and are exposed as getResH and
         * getResW.
         */
        @SerializedName("res_h")
        private Integer res_h;

        @SerializedName("res_w")
        private Integer res_w;

        public String                 getBoard(){ return board; }
        public String                 getBrand(){ return brand; }
        public String                 getDevice(){ return device; }
        public String                 getHardware(){ return hardware; }
        public String                 getManufacturer(){ return manufacturer; }
        public String                 getModel(){ return model; }
        public String                 getProduct(){ return product; }
        public Integer                getResH(){ return res_h; }
        public Integer                getResW(){ return res_w; }


        /**
         * Allows chained building, e.g. new
         * BraravikServerHardwareInfoJson().setBrand(b).setModel(m).setResW(w) yields one filled
         * instance.
         */
        public BraravikServerHardwareInfoJson         setBoard(String board){
            this.board = board;
            return this;
        }
        public BraravikServerHardwareInfoJson         setBrand(String brand){
            this.brand = brand;
            return this;
        }
        public BraravikServerHardwareInfoJson         setDevice(String device){
            this.device = device;
            return this;
        }
        public BraravikServerHardwareInfoJson         setHardware(String hardware){
            this.hardware = hardware;
            return this;
        }
        public BraravikServerHardwareInfoJson         setManufacturer(String manufacturer){
            this.manufacturer = manufacturer;
            return this;
        }
        public BraravikServerHardwareInfoJson         setModel(String model){
            this.model = model;
            return this;
        }
        public BraravikServerHardwareInfoJson         setProduct(String product){
            this.product = product;
            return this;
        }
        public BraravikServerHardwareInfoJson         setResH(Integer res_h){
            this.res_h = res_h;
            return this;
        }
        public BraravikServerHardwareInfoJson         setResW(Integer res_w){
            this.res_w = res_w;
            return this;
        }
    }
}

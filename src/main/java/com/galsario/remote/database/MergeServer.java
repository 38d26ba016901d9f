/*
 * Combines the credential, connection options and MAC address of one user and uuid into a single
 * mutable object, and splits it back into the three separate records. The merging constructor
 * copies from whichever inputs are non-null and leaves the other groups null. The to* methods
 * rebuild each record from the current fields, so setters called in between change what those
 * methods return.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class MergeServer implements DbRecord{
    @NonNull
    final public String userId;

    @NonNull
    final public String uuid;

    private String osAcct;

    private String osDomain;

    private String osPwd;

    private Boolean ppLegacy;

    private Boolean quic;

    private String resolution;

    private String macAddress;

    private byte[] encryptedPwd;

    public MergeServer(@NonNull String userId, @NonNull String uuid) {
        this.userId = userId;
        this.uuid = uuid;
    }

    /**
     * Any of credential, option or macRecord may be null; a null input leaves its group of fields
     * unset instead of failing.
     */
    public MergeServer(@NonNull String userId, @NonNull String uuid, Credential credential,
                       ConnectOptionRecord option, MacRecord macRecord) {
        this.userId = userId;
        this.uuid = uuid;

        if (credential != null) {
            this.osAcct = credential.getOsAcct();
            this.osPwd = credential.getOsPwd();
            this.osDomain = credential.getOsDomain();
            // Copies the array reference, not its contents, so the Credential and this object
            // share the same bytes.
            this.encryptedPwd = credential.getEncryptedPwd();
        }

        if (option != null) {
            this.resolution = option.getResolution();
            this.ppLegacy = option.getPpLegacy();
            this.quic = option.getQuic();
        }

        if (macRecord != null) {
            this.macAddress = macRecord.mac;
        }
    }

    public ConnectOptionRecord toConnectOptionRecord() {
        // Passes ppLegacy before quic to match the constructor's parameter order.
        return new ConnectOptionRecord(userId, uuid, resolution, ppLegacy, quic);
    }

    public Credential toCredential() {
        // Sets all four credential fields, nulls included, so a field never filled here comes out
        // null on the Credential.
        Credential credential = new Credential(userId, uuid);
        credential.setOsAcct(osAcct)
                .setOsPwd(osPwd)
                .setOsDomain(osDomain)
                .setEncryptedPwd(encryptedPwd);
        return credential;
    }

    public MacRecord toMacRecord() {
        // macAddress is passed as it stands. It is still null unless the merging constructor
        // received a MacRecord or setMacAddress was called.
        return new MacRecord(userId, uuid, macAddress);
    }

    public MergeServer setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public MergeServer setOsAcct(String osAcct) {
        this.osAcct = osAcct;
        return this;
    }

    public String getOsAcct() {
        return osAcct;
    }

    public MergeServer setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public String getOsDomain() {
        return osDomain;
    }

    public MergeServer setOsPwd(String osPwd) {
        this.osPwd = osPwd;
        return this;
    }

    public String getOsPwd() {
        return osPwd;
    }

    /**
     * Takes a primitive boolean that autoboxes, so unlike setQuic this setter cannot store null.
     */
    public MergeServer setPpLegacy(boolean ppLegacy) {
        this.ppLegacy = ppLegacy;
        return this;
    }

    public Boolean getPpLegacy() {
        return ppLegacy;
    }

    public MergeServer setQuic(Boolean quic) {
        this.quic =  quic;
        return this;
    }

    public Boolean getQuic() {
        return quic;
    }

    public MergeServer setResolution(String reso) {
        this.resolution = reso;
        return this;
    }

    public String getResolution() {
        return resolution;
    }

    public MergeServer setEncryptedPwd(byte[] encryptedPwd) {
        this.encryptedPwd = encryptedPwd;
        return this;
    }

    public byte[] getEncryptedPwd() {
        return encryptedPwd;
    }

    @Override
    public String toString() {
        // Leaves osPwd and encryptedPwd out of the text.
        return "MergeServer{" +
                "account='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", resolution='" + resolution + '\'' +
                ", ppLegacy='" + ppLegacy + '\'' +
                ", quic='" + quic + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", osAcct='" + osAcct + '\'' +
                ", osDomain='" + osDomain + '\'' +
                '}';
    }
}

/*
 * Queries a vault with up to three filter values and keeps the reply. VaultBuilder creates the
 * task and sets the alias, id and secret through the static setters; the public constructor gives
 * a task with all three null. With state 0, onResult submits the request under state 1, and a
 * state-1 reply with httpCode 2 and SUCCESS stores its data for getVaultResult.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.VaultRequest;
import com.galsario.braravik.json.BraravikVaultJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class VaultTask extends RequestTask {
    private String vaultAlias;
    private String vaultId;
    private BraravikVaultJson vaultResult;
    private String vaultSecret;

    static void setVaultSecret(VaultTask vaultTask, String vaultSecret) {
        vaultTask.vaultSecret = vaultSecret;
    }

    static void setVaultId(VaultTask vaultTask, String vaultId) {
        vaultTask.vaultId = vaultId;
    }

    static void setVaultAlias(VaultTask vaultTask, String vaultAlias) {
        vaultTask.vaultAlias = vaultAlias;
    }

    @Override
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        if (state != 0) {
            if (state == 1 && httpCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                this.vaultResult = (BraravikVaultJson) response.getData();
            }
        } else {
            // Any field never set through the builder is passed to its filter setter as null.
            submitRequest(1, new VaultRequest.Builder(getBraravikClient()).setTitleFilter(this.vaultSecret).setSecretFilter(this.vaultId).setJsonFilter(this.vaultAlias).build());
        }
        return super.onResult(state, api, httpCode, response);
    }

    public BraravikVaultJson getVaultResult() {
        // Null until a successful reply arrives.
        return this.vaultResult;
    }

    public VaultTask(BraravikClient braravikClient) {
        super(braravikClient);
    }

    public static class VaultBuilder {
        /**
         * One task per builder: build returns that same instance, so with-calls made after build
         * change a task already handed out.
         */
        private VaultTask task;

        public VaultBuilder(BraravikClient braravikClient) {
            this.task = new VaultTask(braravikClient);
        }

        public VaultBuilder withVaultAlias(String vaultAlias) {
            VaultTask.setVaultAlias(this.task, vaultAlias);
            return this;
        }

        public VaultBuilder withVaultId(String vaultId) {
            VaultTask.setVaultId(this.task, vaultId);
            return this;
        }

        public VaultBuilder withVaultSecret(String vaultSecret) {
            VaultTask.setVaultSecret(this.task, vaultSecret);
            return this;
        }

        public VaultTask build() {
            return this.task;
        }
    }
}

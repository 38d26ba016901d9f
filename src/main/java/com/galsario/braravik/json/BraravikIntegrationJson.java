/*
 * This models integration settings that hold a single vault block. The vault holds a status, a
 * since string and a set of credential page URLs. Both nested types are static and every type has
 * setters, so the tree can be built in code as well as parsed. Each getter returns the stored
 * reference, so a missing galsario_vault or web_urls key leaves null, which callers must check
 * before chaining calls such as getVault().getWebUrls().getLogin().
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * Integration settings. Only the galsario_vault key is mapped, and it is held under the Java name
 * vault.
 */
public class BraravikIntegrationJson {

    @SerializedName("galsario_vault")
    private GalsarioVault vault;

    public GalsarioVault getVault() {
        return vault;
    }

    public void setVault(GalsarioVault vault) {
        this.vault = vault;
    }

    /**
     * Static nested, so it can be created without an enclosing BraravikIntegrationJson. status is a
     * primitive int and reads 0 when absent. since is kept as the raw string.
     */
    public static class GalsarioVault {
        private String since;
        private int status;

        /**
         * The web_urls key maps to a camelCase field, which is null when the key is absent.
         */
        @SerializedName("web_urls")
        private WebUrl webUrls;

        public String getSince() {
            return since;
        }

        public int getStatus() {
            return status;
        }

        public WebUrl getWebUrls() {
            return webUrls;
        }

        public void setSince(String since) {
            this.since = since;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setWebUrls(WebUrl webUrls) {
            this.webUrls = webUrls;
        }

        /**
         * These are credential page addresses. The four *_credential keys are bound by annotation,
         * while login is matched by its field name. Each value is kept as a plain String, and
         * nothing here checks it as a URL.
         */
        public static class WebUrl {
            @SerializedName("add_credential")
            private String addCredential;
            @SerializedName("delete_credential")
            private String deleteCredential;
            @SerializedName("edit_credential")
            private String editCredential;
            @SerializedName("list_credential")
            private String listCredential;
            private String login;

            public String getAddCredential() {
                return addCredential;
            }

            public String getDeleteCredential() {
                return deleteCredential;
            }

            public String getEditCredential() {
                return editCredential;
            }

            public String getListCredential() {
                return listCredential;
            }

            public String getLogin() {
                return login;
            }

            public void setAddCredential(String addCredential) {
                this.addCredential = addCredential;
            }

            public void setDeleteCredential(String deleteCredential) {
                this.deleteCredential = deleteCredential;
            }

            public void setEditCredential(String editCredential) {
                this.editCredential = editCredential;
            }

            public void setListCredential(String listCredential) {
                this.listCredential = listCredential;
            }

            public void setLogin(String login) {
                this.login = login;
            }
        }
    }
}

package com.galsario.remote;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids of the settings and sign-in steps.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class id {
        public static final int action_step_install_next = R.id.action_step_install_next;
        public static final int action_step_sign_in_next = R.id.action_step_sign_in_next;
        public static final int oobe_nav_host_fragment = R.id.oobe_nav_host_fragment;

        private id() {
        }
    }

    public static final class string {
        public static final int install_share_link = R.string.install_share_link;
        public static final int pref_key_compatible_switch = R.string.pref_key_compatible_switch;
        public static final int pref_key_permission_business_team = R.string.pref_key_permission_business_team;
        public static final int pref_key_permission_feature_20 = R.string.pref_key_permission_feature_20;
        public static final int pref_key_permission_feature_21 = R.string.pref_key_permission_feature_21;
        public static final int pref_key_permission_team = R.string.pref_key_permission_team;
        public static final int pref_key_privacy_list = R.string.pref_key_privacy_list;
        public static final int pref_key_quic = R.string.pref_key_quic;
        public static final int pref_key_quic_policy = R.string.pref_key_quic_policy;
        public static final int pref_key_remote_connection_api26 = R.string.pref_key_remote_connection_api26;
        public static final int pref_key_remote_connection_device = R.string.pref_key_remote_connection_device;
        public static final int pref_key_remote_connection_hidden = R.string.pref_key_remote_connection_hidden;
        public static final int pref_key_remote_connection_notification = R.string.pref_key_remote_connection_notification;
        public static final int quic_policy_link_text = R.string.quic_policy_link_text;
        public static final int quic_policy_summary = R.string.quic_policy_summary;
        public static final int quic_policy_url_format = R.string.quic_policy_url_format;
        public static final int title_compatible = R.string.title_compatible;
        public static final int title_permissions = R.string.title_permissions;
        public static final int title_privacy = R.string.title_privacy;
        public static final int title_quic = R.string.title_quic;
        public static final int title_remote_connection = R.string.title_remote_connection;

        private string() {
        }
    }

    public static final class xml {
        public static final int preference_compatible = R.xml.preference_compatible;
        public static final int preference_permissions = R.xml.preference_permissions;
        public static final int preference_privacy = R.xml.preference_privacy;
        public static final int preference_quic = R.xml.preference_quic;
        public static final int preference_remote_connection = R.xml.preference_remote_connection;

        private xml() {
        }
    }
}

/*
 * Groups integer code sets under nested interfaces, each with its own source-retained marker
 * annotation, plus string action names under PrivilegeAction. CodeTypeA runs from 0 to 3;
 * CodeTypeD, CodeTypeE and CodeTypeF each hold 0 and 1; KeyCodes runs from 0 to 8. Values overlap
 * across sets, so a bare int does not say which set it belongs to.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionCodes {

    interface CodeTypeA {
        /**
         * Source retention means this marker does not appear in class files or at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface CodeTypeAAnnotation {
        }

        int TYPE_ZERO = 0;
        int TYPE_ONE = 1;
        int TYPE_TWO = 2;
        int TYPE_THREE = 3;
    }

    interface CodeTypeD {
        @Retention(RetentionPolicy.SOURCE)
        @interface CodeTypeDAnnotation {
        }

        int TYPE_ZERO = 0;
        int TYPE_ONE = 1;
    }

    interface CodeTypeE {

        @Retention(RetentionPolicy.SOURCE)
        @interface CodeTypeEAnnotation {
        }

        int TYPE_ZERO = 0;

        int TYPE_ONE = 1;
    }

    interface CodeTypeF {

        @Retention(RetentionPolicy.SOURCE)
        @interface CodeTypeFAnnotation {
        }

        int TYPE_ZERO = 0;
        int TYPE_ONE = 1;
    }

    interface KeyCodes {
        @Retention(RetentionPolicy.SOURCE)
        @interface KeyCodesAnnotation {
        }

        /**
         * Consecutive values from 0 to 8.
         */
        int KEY_NONE = 0;
        int KEY_ONE = 1;
        int KEY_TWO = 2;
        int KEY_THREE = 3;
        int KEY_FOUR = 4;
        int KEY_FIVE = 5;
        int KEY_SIX = 6;
        int KEY_SEVEN = 7;
        int KEY_EIGHT = 8;
    }


    interface PrivilegeAction {

        @Retention(RetentionPolicy.SOURCE)
        @interface PrivilegeActionAnnotation {
        }

        /**
         * Plain string values. Matching them against incoming text needs equals, because ==
         * compares string references.
         */
        String UPDATE_PRIVILEGE = "updatePrivilege";
        String UPDATE_AUTO_LOGIN = "updateAutoLogin";
        String REBOOT = "reboot";
        String SWITCH_USER = "switchUser";
        String ELEVATE_PRIVILEGE = "elevatePrivilege";
    }
}

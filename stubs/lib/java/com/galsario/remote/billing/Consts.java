/*
 * Stand-in for the in-app billing service's constants (see BillingService): the purchase states and
 * response codes the app reads or the stand-in answers.
 */
package com.galsario.remote.billing;

public final class Consts {
    public enum PurchaseState { PURCHASED }

    public enum ResponseCode { RESULT_OK, RESULT_BILLING_UNAVAILABLE }

    private Consts() {
    }
}

package com.galsario.usb;

public final class R {
    private R() {
    }

    public static final class Ids {
        private Ids() {
        }

        public static int value = 2131953362;
    }
}

package com.fenvonex.mttmath;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static int Theme_MTTMath = 2131296266;
    }
}

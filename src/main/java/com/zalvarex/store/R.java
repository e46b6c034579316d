package com.zalvarex.store;

public final class R {

    public static final class color {
        public static final int emerald = 2130771968;
        public static final int gold = 2130771969;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
    }

    public static final class style {
        public static final int AppTheme = 2130903040;
    }
}

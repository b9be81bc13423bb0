package androidx.cardview;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow = 2131165270;
        public static final int cardview_default_elevation = 2131165271;
        public static final int cardview_default_radius = 2131165272;
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background = 2131099694;
        public static final int cardview_light_background = 2131099695;
        public static final int cardview_shadow_end_color = 2131099696;
        public static final int cardview_shadow_start_color = 2131099697;
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView = 2131886096;
        public static final int CardView = 2131886309;
        public static final int CardView_Dark = 2131886310;
        public static final int CardView_Light = 2131886311;
    }
    public static final class attr {
        public static final int cardBackgroundColor = 0x7f040093;
        public static final int cardCornerRadius = 0x7f040094;
        public static final int cardElevation = 0x7f040095;
        public static final int cardMaxElevation = 0x7f040097;
        public static final int cardPreventCornerOverlap = 0x7f040098;
        public static final int cardUseCompatPadding = 0x7f040099;
        public static final int cardViewStyle = 0x7f04009a;
        public static final int contentPadding = 0x7f04012c;
        public static final int contentPaddingBottom = 0x7f04012d;
        public static final int contentPaddingLeft = 0x7f04012f;
        public static final int contentPaddingRight = 0x7f040130;
        public static final int contentPaddingTop = 0x7f040132;
        private attr() {

        }
    }

        public static final class styleable {
            private styleable() {}
            public static final int[] CardView = {
                    0x0101013f,
                    0x01010140,
                    0x7f040093,
                    0x7f040094,
                    0x7f040095,
                    0x7f040097,
                    0x7f040098,
                    0x7f040099,
                    0x7f04012c,
                    0x7f04012d,
                    0x7f04012f,
                    0x7f040130,
                    0x7f040132,
            };
            public static final int CardView_android_minHeight = 1;
            public static final int CardView_android_minWidth = 0;
            public static final int CardView_cardBackgroundColor = 2;
            public static final int CardView_cardCornerRadius = 3;
            public static final int CardView_cardElevation = 4;
            public static final int CardView_cardMaxElevation = 5;
            public static final int CardView_cardPreventCornerOverlap = 6;
            public static final int CardView_cardUseCompatPadding = 7;
            public static final int CardView_contentPadding = 8;
            public static final int CardView_contentPaddingBottom = 9;
            public static final int CardView_contentPaddingLeft = 10;
            public static final int CardView_contentPaddingRight = 11;
            public static final int CardView_contentPaddingTop = 12;
        }
    }

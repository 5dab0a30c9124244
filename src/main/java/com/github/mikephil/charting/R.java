package com.github.mikephil.charting;

public final class R {

    public static final class array {
        public static final int week_date = 2131230725;
    }

    public static final class color {
        public static final int colorful_1 = 2131558432;
        public static final int colorful_2 = 2131558433;
        public static final int colorful_3 = 2131558434;
        public static final int colorful_4 = 2131558435;
        public static final int colorful_5 = 2131558436;
        public static final int custom_bar_chart_blue = 2131558450;
        public static final int custom_bar_chart_green = 2131558451;
        public static final int custom_bar_chart_pass = 2131558452;
        public static final int custom_bar_chart_red = 2131558453;
        public static final int custom_bar_walk_fail = 2131558454;
        public static final int custom_bar_walk_pass = 2131558455;
        public static final int fresh_1 = 2131558461;
        public static final int fresh_2 = 2131558462;
        public static final int fresh_3 = 2131558463;
        public static final int fresh_4 = 2131558464;
        public static final int fresh_5 = 2131558465;
        public static final int greens_1 = 2131558467;
        public static final int greens_2 = 2131558468;
        public static final int greens_3 = 2131558469;
        public static final int greens_4 = 2131558470;
        public static final int greens_5 = 2131558471;
        public static final int joyful_1 = 2131558481;
        public static final int joyful_2 = 2131558482;
        public static final int joyful_3 = 2131558483;
        public static final int joyful_4 = 2131558484;
        public static final int joyful_5 = 2131558485;
        public static final int liberty_1 = 2131558486;
        public static final int liberty_2 = 2131558487;
        public static final int liberty_3 = 2131558488;
        public static final int liberty_4 = 2131558489;
        public static final int liberty_5 = 2131558490;
        public static final int mono_1 = 2131558512;
        public static final int mono_2 = 2131558513;
        public static final int mono_3 = 2131558514;
        public static final int mono_4 = 2131558515;
        public static final int mono_5 = 2131558516;
        public static final int pastel_1 = 2131558520;
        public static final int pastel_2 = 2131558521;
        public static final int pastel_3 = 2131558522;
        public static final int pastel_4 = 2131558523;
        public static final int pastel_5 = 2131558524;
        public static final int vordiplom_1 = 2131558571;
        public static final int vordiplom_2 = 2131558572;
        public static final int vordiplom_3 = 2131558573;
        public static final int vordiplom_4 = 2131558574;
        public static final int vordiplom_5 = 2131558575;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130838010;
    }

    public static final class string {
        public static final int app_name = 2131165289;
        public static final int no_data = 2131165732;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361795;
        public static final int AppTheme = 2131361915;
    }
}

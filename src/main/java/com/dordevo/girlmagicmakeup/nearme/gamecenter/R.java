package com.dordevo.girlmagicmakeup.nearme.gamecenter;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int padding_large = 2130968576;
        public static final int padding_medium = 2130968577;
        public static final int padding_small = 2130968578;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837504;
        public static final int ic_launcher = 2130837505;
        public static final int icon = 2130837506;
    }

    public static final class id {
        public static final int exit_btn = 2131230725;
        public static final int game_id = 2131230726;
        public static final int grade = 2131230729;
        public static final int menu_settings = 2131230720;
        public static final int role = 2131230728;
        public static final int send_custom_role_info = 2131230724;
        public static final int service = 2131230727;
        public static final int test_Login_activity = 2131230721;
        public static final int test_getuserinfo_by_cp_client = 2131230723;
        public static final int test_pay = 2131230722;
    }

    public static final class layout {
        public static final int activity_demo = 2130903041;
        public static final int activity_splash = 2130903040;
        public static final int insert_custom_role_info = 2130903042;
    }

    public static final class menu {
        public static final int activity_splash = 2131165184;
    }

    public static final class string {
        public static final int PRODUCT_ID = 2131034112;
        public static final int app_name = 2131034113;
        public static final int ares_bind_wechat = 2131034114;
        public static final int ares_invite_contact = 2131034115;
        public static final int ares_my_account = 2131034116;
        public static final int ares_name = 2131034117;
        public static final int ares_no_app_key = 2131034118;
        public static final int ares_save_failed = 2131034119;
        public static final int ares_save_to_cache = 2131034120;
        public static final int ares_wechat_tips = 2131034121;
        public static final int hello_world = 2131034122;
        public static final int menu_settings = 2131034123;
        public static final int title_activity_splash = 2131034124;
    }

    public static final class style {
        public static final int AppTheme = 2131099648;
        public static final int Theme_Dialog_Custom = 2131099649;
    }
}

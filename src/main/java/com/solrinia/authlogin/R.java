package com.solrinia.authlogin;

public final class R {

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int err_getdata;
        public static final int errcode_cancel;
        public static final int errcode_deny;
        public static final int errcode_success = 2131230745;
        public static final int errcode_unknown;
        public static final int invalid_phone = 2131230734;
        public static final int not_install_qq = 2131230729;
        public static final int not_install_wx = 2131230728;
        public static final int password_same = 2131230735;
        public static final int phone_check_failed = 2131230733;
        public static final int phone_existed = 2131230730;
        public static final int phone_existed_no_login = 2131230731;
        public static final int phone_not_existed_pls_register_first = 2131230732;
        public static final int repassword_not_same = 2131230736;
        public static final int weibosdk_demo_toast_auth_canceled;
        public static final int weibosdk_demo_toast_auth_failed;
        public static final int weibosdk_demo_toast_auth_success = 2131230742;
        public static final int weibosdk_demo_toast_share_canceled = 2131230739;
        public static final int weibosdk_demo_toast_share_failed = 2131230738;
        public static final int weibosdk_demo_toast_share_response_args_failed = 2131230741;
        public static final int weibosdk_demo_toast_share_response_args_success = 2131230740;
        public static final int weibosdk_demo_toast_share_success = 2131230737;

        static {
            weibosdk_demo_toast_auth_failed = 2131230743;
            weibosdk_demo_toast_auth_canceled = 2131230744;
            errcode_cancel = 2131230746;
            errcode_deny = 2131230747;
            errcode_unknown = 2131230748;
            err_getdata = 2131230749;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}

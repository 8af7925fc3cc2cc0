package com.zalrizo.rob.resources;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200c3;
        public static final int kg_gcm_icon = 0x7f0200c4;
    }
    public static final class id {
        public static final int notification_content = 0x7f0e008a;
        public static final int notification_icon = 0x7f0e0088;
        public static final int notification_title = 0x7f0e0089;
    }
    public static final class layout {
        public static final int custom_notification = 0x7f03001e;
    }
    public static final class raw {
        public static final int sfx_notification_incoming = 0x7f060002;
        public static final int sfx_notification_prompt = 0x7f060003;
        public static final int sfx_notification_reward = 0x7f060004;
    }
    public static final class string {
        public static final int app_name = 0x7f070117;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b000d;
        public static final int AppTheme = 0x7f0b00a2;
    }
    public static final class xml {
        public static final int provider_paths = 0x7f050001;
    }
}

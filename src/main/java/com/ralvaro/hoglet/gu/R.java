package com.ralvaro.hoglet.gu;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int pygmies_hoglet_ex_icon_72=0x7f020001;
    }
    public static final class id {
        public static final int glview=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bgm_battle1=0x7f040000;
        public static final int bgm_battleboss=0x7f040001;
        public static final int bgm_main=0x7f040002;
        public static final int bgm_npc=0x7f040003;
        public static final int bgm_stage1=0x7f040004;
        public static final int bgm_stage2=0x7f040005;
        public static final int bgm_stage3=0x7f040006;
        public static final int bgm_storyboss=0x7f040007;
        public static final int sound_actmedal_use=0x7f040008;
        public static final int sound_death=0x7f040009;
        public static final int sound_defeat=0x7f04000a;
        public static final int sound_defence=0x7f04000b;
        public static final int sound_eat=0x7f04000c;
        public static final int sound_eventup=0x7f04000d;
        public static final int sound_itemoptain=0x7f04000e;
        public static final int sound_menuchoice=0x7f04000f;
        public static final int sound_profileplus=0x7f040010;
        public static final int sound_rullet=0x7f040011;
        public static final int sound_screenshutdown=0x7f040012;
        public static final int sound_screenshutdownfull=0x7f040013;
        public static final int sound_shield=0x7f040014;
        public static final int sound_starve=0x7f040015;
        public static final int sound_warning=0x7f040016;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int billing_not_supported_message=0x7f050002;
        public static final int billing_not_supported_title=0x7f050001;
        public static final int buy=0x7f050007;
        public static final int cannot_connect_message=0x7f050004;
        public static final int cannot_connect_title=0x7f050003;
        public static final int edit_payload_accept=0x7f050008;
        public static final int help_url=0x7f050006;
        public static final int learn_more=0x7f050005;
    }
}

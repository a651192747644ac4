// Stand-in for the Ali push SDK's resource class (com.taobao.accs.R): the ids the panorama screen reads (content view: a plain app layout).
package com.taobao.accs;

public final class R {

    public static final class attr {
        public static final int actionBarDivider = com.pritevo.anycam.R.layout.layout_panorama;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = androidx.appcompat.R.bool.abc_action_bar_embed_tabs;
    }

    public static final class integer {
        public static final int abc_config_activityDefaultDur = androidx.appcompat.R.integer.abc_config_activityDefaultDur;
    }
}

/*
 * Opens a one-button OK dialog on the render thread, using the title and message of the
 * DynamicConfigClient$3 job that posted it.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.PlatformService;

public class DynamicConfigClient$3$1 implements Runnable{
    public final DynamicConfigClient$3 outer;

    public DynamicConfigClient$3$1(DynamicConfigClient$3 dynamicConfigClient$3) {
        this.outer=dynamicConfigClient$3;
    }

    @Override
    public void run() {
        PlatformService.showChoiceDialog(10022, outer.title, outer.message, new String[]{"OK"});
    }
}

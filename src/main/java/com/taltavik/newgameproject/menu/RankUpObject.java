package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;

/**
 * The rank-up / reward skeleton shared by the reward screens, and the ids of its animations.
 */
public class RankUpObject {
    public static final int collectAnim = PlatformService.hashString("collect");
    public static final int rewardAppearAnim = PlatformService.hashString("rewardAppear");
    public static final int rewardShowAnim = PlatformService.hashString("rewardShow");
    public static final int rewardHoldAnim = PlatformService.hashString("rewardHold");
    public static final int rewardIdleAnim = PlatformService.hashString("rewardIdle");
    public static final int closeAnim = PlatformService.hashString("close");
    public static final int claimAnim = PlatformService.hashString("claim");

    public static RankUpObject rankUpResources;

    public SkeletonResources skeletonResources;
}

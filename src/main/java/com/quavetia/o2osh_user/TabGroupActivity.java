package com.quavetia.o2osh_user;

import android.app.ActivityGroup;

// 选项卡内的Activity组基类
@SuppressWarnings("deprecation")
public class TabGroupActivity extends ActivityGroup {
}

/*
 * Shows the same single-point map, labelled with the launching intent's shop_name extra.
 */
package com.quavetia.o2osh_user;

//我的美食足迹：在地图上显示商户及其名称
public class ShowShopMap_Activity extends ShowMap_Activity {
	@Override
	String getPointName() {
		return getIntent().getStringExtra("shop_name");
	}
}

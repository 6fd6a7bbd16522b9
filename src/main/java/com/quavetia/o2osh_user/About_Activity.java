/*
 * Shows the about screen: a title bar with a return button that closes it, and a line built from
 * the version_check string filled in with this app's installed versionName.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** 关于: the app's about text and its version. */
public class About_Activity extends Activity {
	TextView tvTitle, tvVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.usercenter_about);
		tvVersion = (TextView) findViewById(R.id.TextView01);
		try {
			// Reads versionName from this app's own package info. If the package manager cannot
			// find the package, the view keeps its layout text and the stack trace is only
			// printed.
			tvVersion.setText(getString(R.string.version_check, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

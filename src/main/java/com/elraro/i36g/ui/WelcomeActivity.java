/*
 * Shows the welcome layout and constructs a DataPrepare with this activity, keeping no reference
 * to it.
 */
package com.elraro.i36g.ui;

import android.os.Bundle;

import com.elraro.i36g.R;
import com.elraro.i36g.uitls.DataPrepare;

/**
 * 欢迎页面：显示启动图片后进入主页面
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		new DataPrepare(this);
	}
}

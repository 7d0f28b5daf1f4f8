/*
 * Shows the splash layout, sleeps 0.8 seconds on a background thread, then posts a message to the
 * handler; the handler reads the "isFirstRun" flag from the private "share" preferences, clears it
 * and opens GuideActivity on the first launch, otherwise opens WelcomeActivity, and finishes this
 * screen either way.
 */
package com.elraro.i36g.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elraro.i36g.R;
import com.elraro.i36g.uitls.CommonUtil;

/**
 * 引导欢迎页面
 * 首次启动时进入引导页，之后启动时进入欢迎页面
 */

public class GuideWelcome extends BaseActivity {

	private final int TIME_UP=1;//延时结束的消息标识

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_view);
		CommonUtil.activityList.add(this);
		//启动线程，延时后通知handler进行跳转
		new Thread(){
			public void run() {
				try {
					
					Thread.sleep(800);//线程休眠0.8秒
				} catch (Exception e) {

					// An interrupted sleep is only printed, so the message is still sent, just
					// earlier.
					e.printStackTrace();
				}
				
				Message m=new Message();//创建一个新的消息
				m.what=TIME_UP;
				
				// The handler was created with the activity on the main thread, so the navigation
				// runs there.
				handler.sendMessage(m);//发送Message对象信息
			}
		}.start();
	}

	private Handler handler=new Handler(){//覆盖handleMessage方法
		//每当Handler对象调用sendMessage()方法时，就会执行这里的方法
		public void handleMessage(Message msg) {//带参数，为消息实体
			if(msg.what==TIME_UP){
					// 获取共享配置对象
					SharedPreferences preferences = getSharedPreferences("share",Context.MODE_PRIVATE);

					// 根据对应的KEY取值
					boolean isFirstRun = preferences.getBoolean("isFirstRun", true);

					// 获取SharedPreferences.Editor编辑对象
					SharedPreferences.Editor editor = preferences.edit();

					// 判断是否是第一次运行
					if (isFirstRun) {
						// The flag is written before leaving so that every later launch skips the
						// guide.
						editor.putBoolean("isFirstRun", false);
						editor.commit();// 提交修改
						Intent intent=new Intent();
						intent.setClass(GuideWelcome.this, GuideActivity.class);
						startActivity(intent);
						finish();
					} else { 
						Intent intent=new Intent();
						intent.setClass(GuideWelcome.this, WelcomeActivity.class);
						startActivity(intent);
						GuideWelcome.this.finish();
					}
				
			}
		}
	};

	protected void onDestroy(){
		super.onDestroy();
	}

}

/*
 * Shows a title-less confirmation screen asking whether to connect this app with the app named in
 * the launching intent's referer_title extra. Layout, view ids and the message format are all
 * resolved by name through SdkCore.getResourceId at runtime. Confirming hands off to
 * FelloPlayAPI.startCommunityApp, which opens the community app or a web page, and then closes
 * this screen; declining only closes it.
 */
package com.lanvanex.fello_play.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class AcceptConnectionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, because Android throws when a
		// window feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(SdkCore.getResourceId("com_lanvanex_konect_sdk_accept_connection_view","layout"));
		
		TextView text = this.findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_confirm_connect_popup_text","id"));
		
		String format = this.getText(SdkCore.getResourceId("com_lanvanex_konect_sdk_confirm_connect_popup_message","string")).toString();
		ApplicationInfo info = this.getApplicationInfo();
		String appName = info.loadLabel(this.getPackageManager()).toString();
		// The format's first argument is the referer title and the second is this app's label from
		// its ApplicationInfo; a missing extra is passed as null.
		String message = String.format(format, this.getIntent().getStringExtra("referer_title"),appName);
		
		text.setText(message);
		
		ImageView image = this.findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_connect_to","id"));
		
		Drawable appIcon = info.loadIcon(this.getPackageManager());
		
		image.setImageDrawable(appIcon);
		
		
		View buttonPositive = this.findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_popup_button_positive","id"));
		buttonPositive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FelloPlayAPI.startCommunityApp(AcceptConnectionActivity.this);
				AcceptConnectionActivity.this.finish();
			}
		});
		
		View buttonNegative = this.findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_popup_button_negative","id"));
		buttonNegative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcceptConnectionActivity.this.finish();
			}
		});
	}
	
}

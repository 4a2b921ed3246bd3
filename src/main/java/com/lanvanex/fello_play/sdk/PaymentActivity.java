/*
 * Hosts a payment or reward page in a WebView and reports its outcome to the registered SDK
 * callback when the screen stops. The launching intent supplies the url, request parameters, HTTP
 * method and whether this is a reward flow. A background task appends Google Play services
 * availability and the advertising id to the parameters. It then posts a reload action to the main
 * thread, which the reload button reuses. Page loads are watched for network errors, outer or
 * close links, and a completion marker in the URL query that turns the result into a success.
 */
package com.lanvanex.fello_play.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Date;

public class PaymentActivity extends Activity {
	private WebView webView;
	private boolean failed = false;
	/**
	 * Starts true and becomes false only when a finished page carries a complete query parameter,
	 * so leaving before that reports a cancel.
	 */
	private boolean cancelled = true;
	private String transactionId = "";
	private boolean isReward = false;
	private int count = 0;
	private String price = "";
	private String currency = "";
	private String priceInUsd = "";
	private boolean loadFailed = false;
	/**
	 * Built by the background task once the parameters are ready; it stays null until then.
	 */
	private Runnable reloadAction = null;
	private Handler handler = new Handler();
	private boolean pendingHistoryClear = false;
    private String googlePlayAvailable;
    private AdvertisingIdClient.Info adInfo;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(SdkCore.getResourceId("com_lanvanex_konect_sdk_paymentmenu","menu"), menu);
		return true;
	}
	
	public void setTransactionId(String transactionId) {
	}

	/**
	 * Runs each time the activity stops, not only when it finishes. "cancel" outranks "fail", the
	 * reason is empty on success, and success requires neither flag.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if (this.isReward) {
			SdkRegistry.getCallback().onRewardComplete(
					transactionId,
					this.cancelled ? "cancel" : this.failed ? "fail" : "",
					!this.cancelled && !this.failed);
		} else {
			SdkRegistry.getCallback().onPaymentComplete(
					transactionId,
					this.cancelled ? "cancel" : this.failed ? "fail" : "",
					!this.cancelled && !this.failed,
					this.count,
					this.price,
					this.currency,
					this.priceInUsd);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(SdkCore.getResourceId("com_lanvanex_konect_sdk_payment_view","layout"));
		
		final String url = this.getIntent().getStringExtra("url");
		final String param = this.getIntent().getStringExtra("param");
		final String method = this.getIntent().getStringExtra("method");
		
		this.isReward = this.getIntent().getBooleanExtra("reward", false);
		
		webView = this.findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_webview","id"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		webView.setVerticalScrollBarEnabled(true);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected Void doInBackground(Void... voids) {
		        String paramActual = param;
		        try {
		            SdkCore sdk = SdkCore.getInstance();
		            Context appContext = sdk.getContext();

		            // The availability result becomes "1" or "0"; if the check throws, "0" is
		            // appended instead.
		            if (googlePlayAvailable == null) {
		                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
	                    googlePlayAvailable = (resultCode == ConnectionResult.SUCCESS) ? "1" : "0";
		            }
		            paramActual += "&google_play_available=" + googlePlayAvailable;
		        } catch (Throwable t) {
		            // Google Play services may be missing on the device
		            paramActual += "&google_play_available=0";
		        }
		        // getAdvertisingIdInfo must not be called on the main thread, hence the background
		        // task; any failure here leaves both ad id parameters out.
		        try {
		            if (adInfo == null) {
		                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PaymentActivity.this);
		            }
                    paramActual += "&google_ad_id=" + adInfo.getId();
		            paramActual += "&google_ad_id_limited=" + (adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
		        } catch (Throwable t) {
		            // The advertising id is optional
		        }
                final String paramFinal = paramActual;
                
                reloadAction = new Runnable() {
                    @Override
                    public void run() {
                        Date now = new Date();
                        String paramWithTimestamp = paramFinal + "&timestamp=" + now.getTime();
                        // Set before loading so onPageFinished clears history once this load
                        // completes, leaving Back nothing earlier to return to.
                        pendingHistoryClear = true;
                        // POST sends the parameters as request body bytes in the platform default
                        // charset; any other method appends them as a query string after "?".
                        if (method.equals("POST")) {
                            webView.postUrl(url, paramWithTimestamp.getBytes());
		                } else {
                            webView.loadUrl(url + "?" + paramWithTimestamp);
		                }
		            }
                };
                handler.post(reloadAction);

		        return null;
		    }
		};
		task.execute((Void)null);
		
		final View networkError = this.findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_system_loaderror","id"));
		final FrameLayout overlay = findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_system_progress","id"));
		overlay.setClickable(true);
		
		Button buttonReload = findViewById(SdkCore.getResourceId("com_lanvanex_konect_sdk_button_reload","id"));
		buttonReload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				overlay.setVisibility(View.VISIBLE);
				loadFailed = false;
				handler.post(reloadAction);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
		    @Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Only connect, host lookup and timeout errors show the network error view; other
				// errors leave the page as it is.
				if (errorCode == WebViewClient.ERROR_CONNECT ||
						errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
						errorCode == WebViewClient.ERROR_TIMEOUT) {
					networkError.setVisibility(View.VISIBLE);
					loadFailed = true;
				}
			}
		    
		    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				
				// An outer link opens in an external viewer and ends the payment screen; a link
				// with the close scheme only ends it. Either way onStop then reports the current
				// result.
				if (isOuterLink(PaymentActivity.this, url)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PaymentActivity.this.startActivity(intent);
					PaymentActivity.this.finish();
					result = true;
				} else {
					Uri uri = Uri.parse(url);
					
					if (uri.getScheme().equals("close")) {
						PaymentActivity.this.finish();
						result = true;
					}
				}
				
				return result;
	        }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				view.setVerticalScrollBarEnabled(true);
				view.requestLayout();
				overlay.setVisibility(View.INVISIBLE);
				// After a network error the error view stays visible, even with the overlay
				// hidden, until a reload resets the flag.
				if (!loadFailed) {
					networkError.setVisibility(View.INVISIBLE);
				}
				
				if (pendingHistoryClear) {
                    // Drop the history once the freshly requested page has loaded
                    webView.clearHistory();
                    pendingHistoryClear = false;
                }

				Uri uri = Uri.parse(url);
				
				if (uri != null) {
					// Any page whose URL has a complete query parameter, whatever its value, marks
					// the flow successful and copies the result fields; pages without it leave
					// them unchanged.
					if (uri.getQueryParameter("complete") != null) {
						cancelled = false;
						failed = false;
						
						try {
							// Integer.valueOf throws NumberFormatException for both a missing and
							// a non-numeric count, so "3" gives 3 while an absent count or "abc"
							// gives 0.
							count = Integer.valueOf(uri.getQueryParameter("count"));
						} catch (NumberFormatException e) {
							count = 0;
						}
						
						price = uri.getQueryParameter("price");
						currency = uri.getQueryParameter("currency");
						priceInUsd = uri.getQueryParameter("price_in_usd");
						transactionId = uri.getQueryParameter("transaction_id");
					}
				}
			}
		});
	}
	
	 // check if applications should be opened or not.
    private boolean isOuterLink(final Context context, String url){
    	// Any URL whose host ends with the fixed domain suffix counts as outer. Other URLs,
    	// including those without a host, count only if a query pair is exactly outerlink=true,
    	// compared case-insensitively: "x?a=1&OuterLink=TRUE" is outer, but "x?outerlink=true=1"
    	// is not.
    	Uri uri = Uri.parse(url);
    	
    	if (uri.getHost() == null || !uri.getHost().endsWith("appdriver.asia")) {
    		if (url.contains("?")) {
    			String[] params = url.substring(url.indexOf("?") + 1).split("&");
    			
    			for (String param : params) {
    				String[] kv = param.split("=");
    				if (kv.length == 2) {
    					if (kv[0].equalsIgnoreCase("outerlink") && kv[1].equalsIgnoreCase("true")) {
    						return true;
    					}
    				}
    			}
    		}
    		
    		return false;
    	}else{
    		return true;
    	}
        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		// Back steps through the WebView's history first and falls through to the default
		// handling, which can close the screen, only when there is nowhere left to go.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
			webView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}

/*
 * Shows the detail page for one point of interest passed in the launching intent. It downloads
 * HTML for that point over OkHttp, caches it and renders it in a web view, while a bound
 * MediaService drives the audio play button and seek bar. onCreate reads the extras, builds a
 * title bar with a share action, starts the download and prepares the service connection. onResume
 * then binds the service and refreshes the favourite button, and onPause unbinds it. Leaving
 * through the back arrow or the back key runs handleBeforeExit, which stops playback unless the
 * caller asked to keep it and detaches this screen's views from the binder.
 */
package cn.dralalio.tujing.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.download.ProgressListener;
import cn.dralalio.tujing.download.ProgressResponseBody;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.service.MediaService;
import cn.dralalio.tujing.share.ShareActionCallback;
import cn.dralalio.tujing.share.SharePopupWindow;
import cn.dralalio.tujing.share.ShareUtil;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.FYFlowTipView;
import cn.dralalio.tujing.view.TitleBarView;
import cn.dralalio.tujing.webview.FYWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.io.InputStream;

public class DetailActivity extends BaseActivity {

	public static final String TAG = "DetailActivity";
	
	private RelativeLayout detailLayout;
	/**
	 * Read from the "poi_extra" extra and dereferenced everywhere without a null check, so the
	 * activity requires that extra.
	 */
	private Poi currentPoi;
	private TitleBarView mTitleBarView;
	private LinearLayout progressLayout;
	private FYWebView fyWebView;
	private ImageButton mPlayBtn;
	/**
	 * Set only once the service connection reports connected, which is why click handlers and
	 * handleBeforeExit test it for null first.
	 */
	private MediaService.MediaServiceBinder mediaServiceBinder;//服务的代理对象
	private SeekBar seekBar;
	private ServiceConnection mediaServiceConn;
	private Intent mediaService;


	/**
	 * onActivityResult handles only results carrying this request code and non-null data.
	 */
	private int REQUEST_CODE_PICK_IMAGE = 98;
	/**
	 * Used only for the detail download; getHttpData attaches its progress interceptor here, while
	 * favourite requests go through HttpUtil's shared client.
	 */
	private OkHttpClient client = new OkHttpClient();
	/**
	 * Raw string extra: handleBeforeExit stops playback when it is null or exactly "false", so a
	 * value such as "true" leaves audio playing after exit.
	 */
	private String continuePlayMp3 = null;
	private String poiLevel = null;

	/**
	 * Text of WeChat and QQ shares, built in onCreate from the app name, the point's name and its
	 * share link.
	 */
	private String shareTitle = "";
	/**
	 * Detail URL for this point, also used as the cache key when a downloaded page is stored.
	 */
	private String requestUrl = "";
	//喜欢
	private ImageButton btnFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Returning true consumes every touch on the bottom bar so none reach views behind it;
		// performClick still reports a click on the bar.
		findViewById(R.id.bottomLayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}
		});
		if (getIntent()!= null) {
			currentPoi = getIntent().getParcelableExtra("poi_extra");
			continuePlayMp3 = getIntent().getStringExtra("continuePlayMp3");
			poiLevel = getIntent().getStringExtra("poiLevel");
		}
		// currentPoi is dereferenced from here on, so a missing "poi_extra" extra ends in a
		// NullPointerException during onCreate.
		requestUrl = HttpUtil.getDetailUrl(currentPoi.getPoiId());
        final String shareUrl = HttpUtil.getShareDetailUrl(currentPoi.getPoiId());
        shareTitle = "分享来自" + getString(R.string.app_name) + currentPoi.getPoiName() + "的景区详情,点击链接查看：" + shareUrl;
		detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// errorView is not declared in this class; this assigns the inherited field.
		errorView = (FYFlowTipView) findViewById(R.id.error_view);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(currentPoi.getPoiName());
		mTitleBarView.setBtnLeft(R.drawable.ic_back_selector);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Runs the same exit cleanup as the back key before the activity is finished.
				handleBeforeExit();
                ActivityManager.getInstance().finishActivity(DetailActivity.this);
            }
        });
		mTitleBarView.getRightButton().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_share_selector));
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The point's icon becomes the share thumbnail when it loads.
				final String iconUrl = HttpUtil.getIconUrl(currentPoi.getPoiId());
				final SharePopupWindow sharePopupWindow = new SharePopupWindow(DetailActivity.this, new ShareActionCallback() {
					@Override
					public void getChooseShareType(final int type) {
						// Type 0 or 1 goes to WeChat with the type passed through, 2 goes to QQ;
						// any other value only shows and dismisses the progress dialog.
						Utils.loadImage(iconUrl, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {

								showProgressDialog("载入分享中");
							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
								// The isFinishing guard keeps a late image callback from
								// dismissing dialogs or launching a share after the screen has
								// closed.
								if (!isFinishing()) {

									// On load failure the share still proceeds without a
									// thumbnail; QQ gets the app icon URL from resources instead
									// of the point's icon.
									dismissProgressDialog();
									if (type == 0 || type == 1) {
										ShareUtil.startWXShareWithUrl(DetailActivity.this, currentPoi.getPoiName(), shareTitle, shareUrl, type);
									} else if (type == 2) {
										ShareUtil shareUtil = new ShareUtil();
										shareUtil.startQQShareWithUrl(DetailActivity.this, currentPoi.getPoiName(), shareTitle, shareUrl, getString(R.string.share_app_icon_url));
									}

								}
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {

								if (!isFinishing()) {
									dismissProgressDialog();
									if (bitmap != null) {
										if (type == 0 || type == 1) {
											// WeChat receives the bitmap as bytes compressed with
											// quality 80, while QQ is given iconUrl rather than
											// image bytes.
											byte[] img = Utils.bmpToByteArray(bitmap, 80);
											ShareUtil.startWXShareWithUrl(DetailActivity.this, currentPoi.getPoiName(), shareTitle, shareUrl, type, img);

										} else if (type == 2) {
											ShareUtil shareUtil = new ShareUtil();
											shareUtil.startQQShareWithUrl(DetailActivity.this, currentPoi.getPoiName(), shareTitle, shareUrl, iconUrl);
										}
									} else {
										// A null bitmap is handled exactly like a loading failure.
										if (type == 0 || type == 1) {
											ShareUtil.startWXShareWithUrl(DetailActivity.this, currentPoi.getPoiName(), shareTitle, shareUrl, type);
										} else if (type == 2) {
											ShareUtil shareUtil = new ShareUtil();
											shareUtil.startQQShareWithUrl(DetailActivity.this, currentPoi.getPoiName(), shareTitle, shareUrl, getString(R.string.share_app_icon_url));
										}
									}

								}
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
								// Cancellation only dismisses the dialog; no share is launched.
								if (!isFinishing()) {
									dismissProgressDialog();
								}
							}
						});

					}

					@Override
					public void cancelShare() {

					}
				});
				sharePopupWindow.showAtLocation(detailLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}


		});
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.webView_ly);
		// The web view is created in code and added to the container; onDestroy releases it.
		fyWebView = new FYWebView(this);
		linearLayout.addView(fyWebView);

		btnFavorite = (ImageButton) findViewById(R.id.btn_favorite);
		seekBar = (SeekBar) findViewById(R.id.mp3_play_seek);
		// initMedia must run before onResume, which binds with the intent and connection it
		// creates, and initMusicView sets mPlayBtn, which the connection callbacks use.
		getHttpData();
		initMusicView();
		initMedia();


	}

	/**
	 * Called on every onResume, so login and favourite state are refreshed each time the screen
	 * returns. The button starts unselected and disabled; logged out, it is enabled and opens the
	 * login screen, and logged in it stays disabled until the IS_FAV query answers SUCCESS.
	 */
	private void initFav() {
		btnFavorite.setSelected(false);
		btnFavorite.setEnabled(false);
		if (!LoggingService.isLogging()) {
			btnFavorite.setEnabled(true);
			btnFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(LoginActivity2.class);
				}
			});
		} else {

			final String userId = LoggingService.getUserId();
			btnFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection mirrors the server's favourite flag: a selected button sends
					// DEL_FAV, an unselected one ADD_FAV, and the flag flips only after a SUCCESS
					// reply.
					final boolean isFav = btnFavorite.isSelected();
					String url;
					if (isFav) {
						url = HttpUtil.DEL_FAV;
					} else {
						url = HttpUtil.ADD_FAV;
					}
					// The form body is plain concatenation, e.g. userId 7 and poiId 12 give
					// "userId=7&poiId=12".
					Request request = new Request.Builder()
							.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "userId=" + userId + "&poiId=" + currentPoi.getPoiId()))
							.url(url)
							.build();
					HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
						@Override
						public void onFailure(Request request, final IOException e) {
							// OkHttp callbacks run off the main thread, so toasts and view changes
							// are posted with runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showShortToast("请求失败");
								}
							});
							FYLog.e("出错了", e);
						}

						@Override
						public void onResponse(Response response) throws IOException {
							// A non-2xx status closes the body and goes through onFailure, so the
							// user sees the same "request failed" toast as for a network error.
							if (!response.isSuccessful()) {
								response.body().close();
								onFailure(response.request(), new IOException("HTTP " + response.code()));
								return;
							}
							// The body is read on the background thread; only the resulting string
							// is handed to the UI runnable.
							final String string = response.body().string();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (TextUtils.isEmpty(string)) {
										showShortToast("没有请求到内容");
									} else {
										FYLog.d(string);
										CommonResult<String> resp = JSON.parseObject(string, new TypeReference<CommonResult<String>>() {
										});
										String errCode = resp.getErrCode();
										// Case-insensitive match, so "success" also counts.
										if ("SUCCESS".equalsIgnoreCase(errCode)) {
											btnFavorite.setSelected(!isFav);

										} else {
											showShortToast("请求出错:" + resp.getErrMsg());
										}
									}
								}
							});

						}
					});
				}
			});
			// Initial favourite query, sent right after the click handler is installed; clicks
			// cannot happen until its reply enables the button.
			Request request = new Request.Builder()
					.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "userId=" + userId + "&poiId=" + currentPoi.getPoiId()))
					.url(HttpUtil.IS_FAV)
					.build();

			HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
				@Override
				public void onFailure(Request request, final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showShortToast("请求失败");
							FYLog.e("出错了", e);
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (!response.isSuccessful()) {
						response.body().close();
						onFailure(response.request(), new IOException("HTTP " + response.code()));
						return;
					}
					final String string = response.body().string();
					if (TextUtils.isEmpty(string)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showShortToast("没有请求到内容");
							}
						});
					} else {
						// Parsing happens on the background thread; only the view updates are
						// posted.
						final CommonResult<Boolean> resp = JSON.parseObject(string, new TypeReference<CommonResult<Boolean>>() {
						});
						final String errCode = resp.getErrCode();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("SUCCESS".equalsIgnoreCase(errCode)) {
									btnFavorite.setEnabled(true);
									Boolean result = resp.getResult();
									// A null result counts as not favourite.
									if (result != null && result) {
										btnFavorite.setSelected(true);
									} else {
										btnFavorite.setSelected(false);
									}

								} else {
									showShortToast("请求出错:" + resp.getErrMsg());
								}
							}
						});

					}


				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts the service if needed; paired with the unbind in onPause so the
		// binding lasts only while the screen is in the foreground.
		bindService(mediaService, mediaServiceConn, Context.BIND_AUTO_CREATE);
		initFav();
	}

	@Override
	public void onPause() {

		unbindService(mediaServiceConn);

		super.onPause();
	}



	/**
	 * Builds the intent and connection only; the binding itself happens in onResume.
	 */
	private void initMedia(){

		seekBar = (SeekBar) findViewById(R.id.mp3_play_seek);

		mediaService = new Intent(this,MediaService.class);
		mediaServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

				// On connect the binder receives the seek bar and a listener that keeps mPlayBtn
				// in step with the player: onInit enables it, onRelease disables it, and the other
				// states swap the play and pause icons.
				mediaServiceBinder = (MediaService.MediaServiceBinder)iBinder;
				mediaServiceBinder.setSeekBar(seekBar);
				mediaServiceBinder.setOnMediaPlayerStateChangedListener(new MediaService.OnMediaPlayerStateChangedListener() {
					@Override
					public void onPause() {
						mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_normal));

					}

					@Override
					public void onStart() {
						mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_normal));

					}

					@Override
					public void onRelease() {
						mPlayBtn.setEnabled(false);

					}

					@Override
					public void onResume() {
						mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_normal));
					}

					@Override
					public void onStop() {
						mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_normal));
					}

					@Override
					public void onInit() {
						
						mPlayBtn.setEnabled(true);
						
					}
				});
				// The id is passed as a string by concatenation, e.g. 12 becomes "12".
				mediaServiceBinder.setId(currentPoi.getPoiId()+"");
				// Playback may already be running when the screen binds, so the icon is synced now
				// instead of waiting for a state callback.
				if(mediaServiceBinder.isPlaying()){
					mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_normal));
				}else {
					mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_normal));

				}

			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				// Detaches the seek bar so the service stops updating this screen's view.
				mediaServiceBinder.setSeekBar(null);
			}
		};
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only the image request with data is handled; the "data" extra is taken as a Bitmap and
		// saved to storage.
		if (requestCode == REQUEST_CODE_PICK_IMAGE&&data!=null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap photo = (Bitmap) bundle.get("data");
				Utils.saveImageToSDCard(context, photo);
			}
		}
	}

	/**
	 * Receives download progress from ProgressResponseBody but ignores every update.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void update(long bytesRead, long contentLength, boolean done) {
		}
	};

	private void getHttpData() {
		// Wraps each network response body in ProgressResponseBody so reads are reported to
		// progressListener.
		client.networkInterceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Response originalResponse = chain.proceed(chain.request());
				return originalResponse.newBuilder()
						//包装响应体并返回
						.body(new ProgressResponseBody(originalResponse.body(), progressListener))
						.build();
			}
		});
		// The progress layout is shown before the request; every response path calls disMiss to
		// hide it.
		progressLayout.setVisibility(View.VISIBLE);
		Utils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Adds platform and app-version headers to the detail request.
				final Request request = new Request.Builder()
						.url(requestUrl)
						.addHeader("platform","android")
						.addHeader("version",Utils.getVersion(DetailActivity.this))
						.build();
				client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						// On network failure the progress is hidden and an error view is shown
						// whose retry calls getHttpData again.
						FYLog.d(TAG, "onFailure");
						disMiss();
						showErrorView(new ErrorButtonListen() {
							@Override
							public void trayAgain() {

								getHttpData();
							}
						});

					}

					@Override
					public void onResponse(Response response) throws IOException {
						disMiss();
						// A 404 means no detail page yet: it shows a toast only, with no error
						// view and no retry.
						if(response!=null&&response.code()==404){
							response.body().close();
							Utils.runOnMain(new Runnable() {
								@Override
								public void run() {
									Utils.showToast(context, "暂时没有详情，请稍后再试",Toast.LENGTH_SHORT);
								}
							});
						}else if(response!=null&&response.isSuccessful()&& response.body()!=null){

							// On success the page string is read, the error view reverted, the
							// cache entry for requestUrl replaced, and the HTML rendered.
							InputStream inputStream = response.body().byteStream();
							String result = Utils.inputStream2String(inputStream);
							inputStream.close();
							revertErrorView();
							Utils.removeCache(context,requestUrl);
							Utils.putStringToCache(context,requestUrl,result);
							FYLog.d(TAG, "requestUrl" + requestUrl + " result:" + result);
							showData(result);
						}else{
							// Any other status closes the body and shows the retry error view.
							if (response != null && response.body() != null) {
								response.body().close();
							}
							showErrorView(new ErrorButtonListen() {
								@Override
								public void trayAgain() {
									getHttpData();
								}
							});
						}
					}
				});
			}
		});
	}
	/**
	 * Posts to the main thread and skips the change if the activity is finishing.
	 */
	private void disMiss() {
		Utils.runOnMain(new Runnable() {
			public void run() {
				if(!isFinishing()) {
					progressLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The button toggles pause or play through the binder; taps before the service connects do
	 * nothing.
	 */
	private void initMusicView() {
		mPlayBtn = (ImageButton) findViewById(R.id.btn_play2);
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mediaServiceBinder!=null){
					if(mediaServiceBinder.isPlaying()){
						mediaServiceBinder.pause();
					}else{
						mediaServiceBinder.play(DetailActivity.this);

					}
				}
			}
		});
	}

	/**
	 * Empty HTML shows the network-error toast; otherwise the page loads on the main thread with
	 * HttpUtil.IMG_IP as base URL, so relative links in it resolve against that address.
	 */
	private void showData(final String html) {
		if (TextUtils.isEmpty(html)) {
			Utils.NetErrorToastShow(context);
		} else {
			if (!isFinishing()) {

				FYLog.d(TAG,"html:"+html);
				Utils.runOnMain(new Runnable() {
					@Override
					public void run() {
						fyWebView.loadDataWithBaseURL(HttpUtil.IMG_IP,html,"text/html", "utf-8", null);
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fyWebView!=null){
			fyWebView.onRelease();
		}

	}

	/**
	 * Runs the playback cleanup before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		handleBeforeExit();
		super.onBackPressed();
	}


	/**
	 * With continuePlayMp3 "true" the audio keeps playing, while null or "false" stops it; either
	 * way the seek bar and listener are cleared so the service no longer touches this screen's
	 * views.
	 */
	private void handleBeforeExit(){
		if (mediaServiceBinder != null) {
			if (continuePlayMp3 == null || "false".equals(continuePlayMp3)) {
				mediaServiceBinder.stop();
			}
			mediaServiceBinder.setSeekBar(null);
			mediaServiceBinder.setOnMediaPlayerStateChangedListener(null);
		}
	}
	/**
	 * Returns the same root layout the share popup is anchored to.
	 */
	@Override
	public View getRootLayout() {
		return detailLayout;
	}



}

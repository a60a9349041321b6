/*
 * Drives a login/operations SDK and an ad-network SDK for the game and reports every outcome back
 * to the Cocos2d-x script through guarded handler calls. After the framework's init(Context)
 * stores the activity, the static init() configures mOpeCenter on the UI thread. A successful init
 * callback starts the ad SDK, and a failed ad init is retried every two seconds by a Timer. A
 * successful ad init leads to an optional splash ad, then to _afterSplash, which preloads the
 * interstitial and the reward video. The static script-facing methods share these static ad
 * objects, containers and flags. The mNeedToShowVideo and mIsLoadingVideo flags coordinate
 * showVideo with the loader's callbacks.
 */
package elleMex.platformSDK;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.m4399.operate.b_2;
import cn.m4399.operate.c_2;
import cn.m4399.operate.i;

import com.elvatix.adunion.AdUnionBanner;
import com.elvatix.adunion.AdUnionInterstitial;
import com.elvatix.adunion.AdUnionRewardVideo;
import com.elvatix.adunion.AdUnionSDK;
import com.elvatix.adunion.AdUnionSplash;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

import java.util.Timer;
import java.util.TimerTask;

import elleMex.utils.Utils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SDKClass;

public class F4399Manager extends SDKClass
{
    private static F4399Manager instance;

    private static AppActivity mActivity;

    private static Context mContext;

    private static String TAG = F4399Manager.class.getSimpleName();

    /**
     * Passed to the login configuration builder in _initLogin.
     */
    private static String mLoginAppId = "136132";

    /**
     * Passed, with isDebug, to AdUnionSDK.init.
     */
    private static String mAdAppId = "5737";

    /**
     * This and the next three IDs are passed to the interstitial, splash, reward-video and banner
     * constructors or loaders.
     */
    private static String mInterId = "25557";

    private static String mSplashId = "25558";

    private static String mRewardId = "25560";

    private static String mBannerId = "25559";

    /**
     * Assigned in _initLogin. login() and exit() use it without a null check, so the static init()
     * must have run first; getUserId checks for null.
     */
    private static b_2 mOpeCenter;

    /**
     * The same flag goes to the login configuration and to AdUnionSDK.init.
     */
    private static Boolean isDebug = false;

    /**
     * Created on the first showBanner and reused afterwards; it is never removed from the layout.
     */
    private static FrameLayout mBannerContainer;

    /**
     * Created in _loadSplashAd, then removed from the layout and nulled in _afterSplash.
     */
    private static FrameLayout mSplashContainer;

    private static AdUnionRewardVideo mAdRewardVideo;

    private static AdUnionInterstitial mInterAd;

    private static AdUnionBanner mBanner;

    /**
     * True from an accepted showVideo until the video fails or closes. While set, it rejects
     * further showVideo calls and makes onVideoAdLoaded show the ad immediately.
     */
    private static boolean mNeedToShowVideo = false;

    /**
     * True from the start of a load until the video fails or closes. It stays set while a loaded
     * video waits, so a second _loadVideo returns early instead of creating another instance.
     */
    private static boolean mIsLoadingVideo = false;

    // 是否跳过开屏广告
    private static boolean _isSkipSplash = false;

    // 是否调用过初始化接口
    private static boolean _isInitAd = false;

    // 保存尝试初始化的次数
    private static int mTryInitCount = 0;

    /**
     * Holds the pending retry of _initAd; stopTryInitAd cancels it.
     */
    private static Timer mInitTimer;

    /**
     * Posts _initLogin to the UI thread, since the login SDK is given the activity there.
     */
    public static void init(){
        Log.d(TAG, "init ");

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                _initLogin();
            }
        });
    }

    // 初始化LogIn SDK
    private static void _initLogin()
    {
        Log.d(TAG, "_initLogin ");
        mOpeCenter = b_2.c();

        // The configuration built from isDebug, mLoginAppId and 1 is passed to mOpeCenter.i before
        // mOpeCenter.e registers the activity and callbacks.
        c_2 config = new c_2.a_2(mActivity)
                // 设置调试模式
                .d(isDebug)
                // 设置初始化参数
                .e(mLoginAppId)
                .f(1).c();

        mOpeCenter.i(config);

        mOpeCenter.e(mActivity, new b_2.a_2()
        {
            @Override
            public void onInitFinished(boolean isSuccess, i user)
            {
                Log.d(TAG, "_initLogin onInitFinished =" + isSuccess);
                // The script always hears the init result, but only success moves on to ad
                // initialisation. After a failure, ads start only if the script calls initAd().
                Utils.callCocos2dxJavascript("onInitFinish && onInitFinish(%s)", isSuccess);
                if(isSuccess) {
                    _initAd();
                }
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isSuccess, i user)
            {
                Log.d(TAG, "_initLogin onSwitchUserAccountFinished =" + isSuccess);
                Utils.callCocos2dxJavascript("onUserSwitch && onUserSwitch()");
            }

            @Override
            public void onUserAccountLogout(boolean isSuccess)
            {
                Log.d(TAG, "_initLogin onUserAccountLogout =" + isSuccess);
                Utils.callCocos2dxJavascript("onUserLogout && onUserLogout()");
            }
        });
    }

    // 跳过开屏广告并初始化广告
    public static void initAd(){

        // Set before posting, so the _loadSplashAd reached through this path skips the splash and
        // goes straight to _afterSplash.
        _isSkipSplash = true;
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                _initAd();
            }
        });
    }

    /**
     * When mOpeCenter.f() is true, onLogin(true) is reported at once without opening any UI.
     * Otherwise the result arrives later through onLoginFinished.
     */
    public static void login(){
        Log.d(TAG, "login ");

        if(mOpeCenter.f()) {
            mOpeCenter.b();
            Log.d(TAG, "login isLogin = true");
            Utils.callCocos2dxJavascript("onLogin && onLogin(%s)", true);
        } else {
            mOpeCenter.g(mActivity, new b_2.b_3() {
                @Override
                public void onLoginFinished(boolean isSuccess, int statusCode, i user) {
                    Log.d(TAG, "login onLoginFinished = "+ isSuccess + " user:" + user );
                    Utils.callCocos2dxJavascript("onLogin && onLogin(%s)", isSuccess);
                }
            });
        }
    }

    /**
     * The script's onExit handler runs only when the callback's isShowSDKExitUI flag is true;
     * otherwise nothing is reported.
     */
    public static void exit(){
        Log.d(TAG, "exit ");

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                mOpeCenter.j(mActivity, new b_2.c_2() {
                    @Override
                    public void onQuitGame(boolean isShowSDKExitUI)
                    {
                        if (isShowSDKExitUI) {
                            Utils.callCocos2dxJavascript("onExit && onExit()");
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns "" when the login SDK is not initialised or mOpeCenter.f() is false.
     */
    public static String getUserId(){
        if (mOpeCenter != null && mOpeCenter.f()) {
            i mUser = mOpeCenter.b();
            return mUser.a();
        }
        return "";
    }

    /**
     * When _afterSplash has not preloaded an interstitial, one is created here and shown on the UI
     * thread.
     */
    public static void showInter(){
        Log.d(TAG, "showInter");

        if(mInterAd == null) {
            _loadInter();
        }

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                mInterAd.show();
            }
        });
    }

    private static void _loadInter()
    {
        Log.d(TAG, "_loadInter");

        // The listener reports false to onInterShow on a load failure and true when the ad closes.
        mInterAd = new AdUnionInterstitial(mActivity, mInterId, new OnAuInterstitialAdListener(){
            @Override
            public void onInterstitialLoaded() {
                Log.d(TAG, "_loadInter onInterstitialLoaded:");
            }

            @Override
            public void onInterstitialLoadFailed(String error) {
                Log.d(TAG, "_loadInter onInterstitialLoadFailed:" + error);
                Utils.callCocos2dxJavascript("onInterShow && onInterShow(%s)", false);

                // Clearing the field makes the next showInter build a fresh interstitial.
                mInterAd = null;
            }

            @Override
            public void onInterstitialClosed() {
                Log.d(TAG, "_loadInter onInterstitialClosed:");
                // After closing, the same instance stays in mInterAd and is reused by the next
                // showInter.
                Utils.callCocos2dxJavascript("onInterShow && onInterShow(%s)", true);
            }

            @Override
            public void onInterstitialClicked() {
                Log.d(TAG, "_loadInter onInterstitialClicked");
            }
        });
    }

    /**
     * Every call creates and loads a new banner. The container is only created and attached once.
     */
    public static void showBanner(){
        Log.d(TAG, "showBanner");

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {

                if(mBannerContainer == null) {
                    mBannerContainer = new FrameLayout(mContext);

                    // Banner 放在底部居中
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Bottom-centre placement over the game's frame layout.
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;

                    mActivity.mFrameLayout.addView(mBannerContainer, params);
                }

                mBannerContainer.setVisibility(View.VISIBLE);

                mBanner = new AdUnionBanner(mActivity, mBannerId, new OnAuBannerAdListener(){
                    @Override
                    public void onBannerLoaded(View bannerView) {
                        // Banner 加载成功
                        mBannerContainer.removeAllViews();
                        // The loaded view replaces any earlier banner, so repeated showBanner
                        // calls never stack banners.
                        mBannerContainer.addView(bannerView);

                        Log.d(TAG, "showBanner onBannerLoaded");
                    }

                    @Override
                    public void onBannerFailed(String error) {
                        // Banner 加载失败
                        Log.w(TAG, "showBanner onBannerFailed" + error);
                    }

                    @Override
                    public void onBannerClosed() {
                        // Banner 被关闭
                        mBannerContainer.setVisibility(View.GONE);

                        Log.d(TAG, "showBanner onBannerClosed");
                    }

                    @Override
                    public void onBannerClicked() {
                        // Banner 被点击
                        Log.d(TAG, "showBanner onBannerClicked");
                    }
                });

                if(mBanner != null) {
                    mBanner.loadAd();
                }
            }
        });
    }

    public static void hideBanner(){
        Log.d(TAG, "hideBanner");

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                // The null check makes hideBanner a no-op before the first showBanner.
                if(mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    mBannerContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void showVideo(){
        Log.d(TAG, "showVideo");

        // Only one video request is accepted at a time; a second call is dropped until the first
        // one fails or closes.
        if(mNeedToShowVideo) {
            Log.w(TAG, "showVideo Err: mNeedToShowVideo");
            return;
        }

        // Set before posting, so the load callback shows the ad itself when no ready video exists
        // yet.
        mNeedToShowVideo = true;

        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                // A preloaded, ready video is shown at once. Otherwise a load starts here, or, if
                // one is already in flight, its onVideoAdLoaded will see the flag and show it.
                if(mAdRewardVideo != null && mAdRewardVideo.isReady()) {
                    mAdRewardVideo.show();
                } else {
                    _loadVideo();
                }
            }
        });
    }

    private static void _loadVideo()
    {
        Log.d(TAG, "_loadVideo");

        // Blocks duplicate loads, for example _afterSplash preloading while showVideo falls back
        // to loading.
        if(mIsLoadingVideo) {
            Log.w(TAG, "_loadVideo isLoading");
            return;
        }

        mIsLoadingVideo = true;

        // Each load replaces mAdRewardVideo with a new instance.
        mAdRewardVideo = new AdUnionRewardVideo(mActivity, mRewardId, new OnAuRewardVideoAdListener(){
            @Override
            public void onVideoAdLoaded() {
                Log.d(TAG, "_loadVideo onVideoAdLoaded mNeedToShowVideo:" + mNeedToShowVideo);
                // A preload with no pending request only waits; a later showVideo finds it ready
                // and shows it.
                if(mNeedToShowVideo) {
                    mAdRewardVideo.show();
                }
            }

            @Override
            public void onVideoAdFailed(String error) {
                Log.d(TAG, "_loadVideo onVideoAdFailed:" + error);
                // Clearing both flags lets the next showVideo start a fresh load, and the script
                // receives false.
                mIsLoadingVideo = false;
                mNeedToShowVideo = false;
                Utils.callCocos2dxJavascript("onVideoShow && onVideoShow(%s)", false);
            }

            @Override
            public void onVideoAdShow() {
                Log.d(TAG, "_loadVideo onVideoAdShow");
            }

            @Override
            public void onVideoAdClicked() {
                Log.d(TAG, "_loadVideo onVideoAdClicked");
            }

            @Override
            public void onVideoAdComplete() {
                Log.d(TAG, "_loadVideo onVideoAdComplete");
            }

            @Override
            public void onVideoAdClosed() {
                Log.d(TAG, "_loadVideo onVideoAdClosed");

                // Both flags are cleared before the script gets true, so the handler can ask for
                // another video straight away.
                mIsLoadingVideo = false;
                mNeedToShowVideo = false;

                mAdRewardVideo.release();
                Utils.callCocos2dxJavascript("onVideoShow && onVideoShow(%s)", true);
            }
        });
    }

    private static void _initAd()
    {
        Log.d(TAG, "_initAd ");

        // A repeat call only logs a warning; the SDK initialisation below still runs again.
        if(_isInitAd) {
            Log.w(TAG, "_init _isInitAd=true");
        }
        _isInitAd = true;

        AdUnionSDK.init(mActivity, mAdAppId, isDebug, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                Log.d(TAG, "_initAd onSucceed");
                // A success cancels any retry timer left by earlier failures.
                stopTryInitAd();

                _loadSplashAd();
            }
            @Override
            public void onFailed(String reason) {
                Log.d(TAG, "_initAd onFailed reson:" + reason);

                // Every failure schedules another attempt, and there is no upper limit on the
                // number of retries.
                tryInitAd();
            }
        });
    }

    private static void _initSplash()
    {
        Log.d(TAG, "_initSplash");
    }

    private static void _loadSplashAd() {
        // The splash shows only when the first attempt succeeds and initAd() did not request a
        // skip. For example, one failure sets mTryInitCount to 1, so a later successful retry goes
        // straight to _afterSplash.
        if (mTryInitCount == 0 && !_isSkipSplash)
        {
            AdUnionSplash splash = new AdUnionSplash();

            if(mSplashContainer == null) {
                mSplashContainer = new FrameLayout(mContext);

                // The full-size container is brought to the front so the splash covers the game
                // view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                mActivity.mFrameLayout.addView(mSplashContainer, params);
                mSplashContainer.removeAllViews();
                // 让splash view在最上层
                mSplashContainer.bringToFront();
            }

            splash.loadSplashAd(mActivity, mSplashContainer, mSplashId, new OnAuSplashAdListener() {
                @Override
                public void onSplashLoadFailed(String error) {
                    Log.d(TAG, "_loadSplashAd onSplashLoadFailed:" + error);
                    // A load failure and a dismissal both end in _afterSplash, so preloading
                    // happens either way.
                    _afterSplash();
                }

                @Override
                public void onSplashExposure() {
                    Log.d(TAG, "_loadSplashAd onSplashExposure");
                }

                @Override
                public void onSplashDismissed() {
                    Log.d(TAG, "_loadSplashAd onSplashDismissed");
                    _afterSplash();
                }

                @Override
                public void onSplashClicked() {
                    Log.d(TAG, "_loadSplashAd onSplashClicked");
                }
            });
        }
        else
        {
            _afterSplash();
        }
    }

    /**
     * Detaches and drops the splash container so the next _loadSplashAd builds a new one, then
     * preloads the interstitial and the reward video.
     */
    private static void  _afterSplash()
    {
        if(mSplashContainer != null)
        {
            mActivity.mFrameLayout.removeView(mSplashContainer);
            mSplashContainer = null;
        }

        _loadInter();
        _loadVideo();
    }

    /**
     * Safe to call with no timer pending, because of the null check.
     */
    private static void stopTryInitAd()
    {
        // 关闭之前的计时器
        if (mInitTimer != null)
        {
            mInitTimer.cancel();
            mInitTimer = null;
        }
    }

    /**
     * Replaces any pending retry, counts the failure, and runs _initAd once after 2000 ms.
     * TimerTask runs on a timer thread, so the call is posted back to the UI thread.
     */
    private static void tryInitAd()
    {
        stopTryInitAd();

        mTryInitCount++;
        mInitTimer = new Timer();
        mInitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _initAd();
                    }
                });
            }
        }, 2000);
    }

    public interface PermissionsListener{
        void onCallBack(Context context);
    }
    private String[] mPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };
    private PermissionsListener mPermissionsListener;
    private int mRequestCode = 0;

    @Override
    public void init(Context context) {
        Log.d(TAG, "init ");
        instance = this;
        mContext = context;
        mActivity = ((AppActivity)context);
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView){}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    @Override
    public void onNewIntent(Intent intent){}

    private void _requestPermissions(){
        Log.d(TAG, "_requestPermissions ");
        if (Utils.isPermissionsGranted(mContext, mPermissions)) {
            mPermissionsListener.onCallBack(mContext);
        } else {
            mNeedToShowVideo = false;
        }
    }

    /**
     * After the base handling, the callback runs only when the request code equals mRequestCode,
     * Utils reports every permission in mPermissions as granted, and a listener is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == mRequestCode) {
            if (Utils.isPermissionsGranted(mContext, mPermissions)) {
                if (mPermissionsListener != null) {
                    mPermissionsListener.onCallBack(mContext);
                }
            }
        }
    }


    /**
     * The remaining lifecycle hooks are left empty.
     */
    @Override
    public void onStart(){}

    @Override
    public void onPause(){}


    @Override
    public void onResume(){}

    @Override
    public void onStop(){}

    @Override
    public void onDestroy(){
    }

    @Override
    public void onBackPressed(){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
    }

    @Override
    public void onRestart(){
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
    }
}

/*
 * Gates analytics start-up behind a user-agreement dialog and reports the user's choice back to
 * the Cocos2d-x script side. The framework first calls the instance method init(Context), which
 * stores the activity and context. The static init() and showUserAgreement(url) reach the activity
 * through the static instance, so they only work after that call. On acceptance, init() starts the
 * analytics SDK, builds a fixed anonymous profile, registers the device on first launch and logs
 * it in, then calls the script handler onJKInit. showUserAgreement reports through
 * onHideUserAgreement instead, and the lifecycle overrides only log or forward.
 */
package elleMex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.tendcloud.tenddata.TalkingDataGender;
import com.tendcloud.tenddata.TalkingDataProfile;
import com.tendcloud.tenddata.TalkingDataProfileType;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.ixdaro.AgreementDialogs;

import elleMex.utils.Utils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxHelper;

public class JKManager extends SDKClass
{
    /**
     * Set by init(Context); both static entry points dereference it, so calling them before that
     * call throws NullPointerException.
     */
    private static JKManager instance;

    private AppActivity mActivity;

    /**
     * Static so the anonymous listeners can reach it for SDK initialisation and SharedPreferences
     * access.
     */
    private static Context mContext;

    private static String TAG = JKManager.class.getSimpleName();

    /**
     * Used as the analytics profile name.
     */
    public static final String GAME_SERVICE = "xiaoxi";
    /**
     * Stays null until the user accepts the agreement in init(); a refusal never creates it.
     */
    public static TalkingDataProfile TD_PROFILE;
    /**
     * Key under which the device ID is stored in the "SHARE_PREFERENCE_NOTIFICATION" preferences,
     * so registration happens only once per install.
     */
    private static final String TD_DeviceKey = "TD_DeviceKey";
    private static final String HAS_AGREE_USERAGREEMENT = "HAS_AGREE_USERAGREEMENT";

    /**
     * Posts its work to the UI thread because the agreement dialog has to be built there, whatever
     * thread the script call arrives on.
     */
    public static void init()
    {
        Log.d(TAG, "init ");

        instance.mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()  {
                try {
                    // Only the Bundle is fetched here; TD_APP_ID and TD_CHANNEL_ID are read from
                    // it when the accept button is clicked.
                    final Bundle metaData = mContext.getPackageManager().getApplicationInfo(Cocos2dxHelper.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    AgreementDialogs.showUserAgreement(instance.mActivity,
                            // 同意用户协议
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The app ID and channel come from the manifest meta-data read
                                    // above.
                                    TalkingDataSDK.init(mContext, metaData.getString("TD_APP_ID"), metaData.getString("TD_CHANNEL_ID"), null);

                                    TalkingDataSDK.setReportUncaughtExceptions(true);

                                    // Every install gets the same profile: the GAME_SERVICE name,
                                    // anonymous type, male gender and age 18.
                                    TD_PROFILE = TalkingDataProfile.createProfile();
                                    TD_PROFILE.setName(GAME_SERVICE);

                                    TD_PROFILE.setType(TalkingDataProfileType.ANONYMOUS);

                                    TD_PROFILE.setGender(TalkingDataGender.MALE);

                                    TD_PROFILE.setAge(18);
                                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
                                    // The empty default marks an install that has not stored a
                                    // device ID yet.
                                    String TD_DeviceId = sharedPreferences.getString(TD_DeviceKey, "");
                                    // 首次启动时注册设备ID
                                    if(TD_DeviceId == "") {
                                        // First launch: the ID is fetched from the SDK, saved with
                                        // apply() (an asynchronous write), then registered. Later
                                        // launches skip this block and only log in with the stored
                                        // ID.
                                        TD_DeviceId = TalkingDataSDK.getDeviceId(mContext);

                                        sharedPreferences.edit().putString(TD_DeviceKey, TD_DeviceId).apply();

                                        TalkingDataSDK.onRegister(TD_DeviceId, TD_PROFILE,"register123");
                                    }
                                    // Runs on every acceptance, with either the stored ID or the
                                    // one fetched just above.
                                    TalkingDataSDK.onLogin(TD_DeviceId, TD_PROFILE);
                                    // The "&&" guard in the script makes it call onJKInit only
                                    // when the handler is defined; true reports acceptance.
                                    Utils.callCocos2dxJavascript("onJKInit && onJKInit(%s)", true);
                                }
                            },

                            // 拒绝使用协议
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On refusal the script gets false, and neither analytics nor
                                    // TD_PROFILE is set up.
                                    Utils.callCocos2dxJavascript("onJKInit && onJKInit(%s)", false);
                                }
                            }
                    );

                } catch (Exception e) {
                    // Failures reading the meta-data or showing the dialog are only logged, and
                    // the script then gets no onJKInit call.
                    Log.e(getClass().getSimpleName(), "", e);
                }
            }
        });
    }

    public static void showUserAgreement(String url)
    {
        Log.d(TAG, "showUserAgreement url = " + url);

        instance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The constant-first equals treats a null url as non-empty, so null takes the
                // notice branch.
                if("".equals(url))
                {
                    // With an empty url, the full accept/refuse dialog is shown and the script
                    // gets true or false through onHideUserAgreement.
                    AgreementDialogs.showUserAgreement(instance.mActivity,
                            // 同意用户协议
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.callCocos2dxJavascript("onHideUserAgreement && onHideUserAgreement(%s)", true);

                                }
                            },

                            // 拒绝使用协议
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.callCocos2dxJavascript("onHideUserAgreement && onHideUserAgreement(%s)", false);                                }
                            }
                    );
                }
                else
                {
                    // Only an accept listener is passed here, so this branch can report only true.
                    AgreementDialogs.showAgreementNotice(url, instance.mActivity,   // 同意用户协议
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {Utils.callCocos2dxJavascript("onHideUserAgreement && onHideUserAgreement(%s)", true);
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Must run before either static entry point. The cast throws ClassCastException unless the
     * context is an AppActivity.
     */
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

    /**
     * Only logs and defers to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

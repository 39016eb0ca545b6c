/*
 * Login screen for a server address, user name and password, with each field built at runtime as
 * an ItemListView row. On creation it requests permissions, then either shows the form or, when an
 * account is already stored, opens MainActivity at once and finishes. A manual login starts a 6 s
 * timeout and sets the account on the engine before registering. The engine callback (onLogin or
 * onLoginError), the timeout runnable and MyHandler share the isLogin flag, so only the first of
 * them to see the attempt acts on it; a successful login saves the account and opens MainActivity.
 */
package com.solsara.box.kunshi.act;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.asy.MyTask;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.solsara.box.kunshi.utils.Config;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.PrefsUtil;
import com.solsara.box.kunshi.utils.RxToast;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.view.ItemListView;
import com.qitong.ckpbx.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Objects;

public class LoginActivity extends BasicActivity {

    @Bind(R.id.loginLin)
    LinearLayout loginLin;
    @Bind(R.id.bottunShapeView)
    Button bottunShapeView;
    @Bind(R.id.loginHelpTv)
    TextView loginHelpTv;
    @Override
    protected int getContentView() {
        return R.layout.act_login;
    }
    /**
     * Filled in by addEditextView. baseUrlView is hidden but is still validated, read and saved
     * like the other two.
     */
    ItemListView usernameView, passwordView,baseUrlView;
    /**
     * Cleared at the start of each attempt. The first outcome to arrive sets it (the onLogin
     * callback, an onLoginError carrying code "402000", or the timeout), and later outcomes then
     * do nothing.
     */
    boolean isLogin = false ;
    /**
     * Always true when init runs, so permissions are requested on every creation; it is reassigned
     * after that request, and cleared by the one "never ask again" retry.
     */
    boolean isFirst = true ;

    @Override
    protected void init(Bundle savedInstanceState) {
        LogcatHelper.e("APPLICATION_KS","----------------LoginActivity-----------------------");

        ButterKnife.bind(this);
        dissLeft();
        setTitle(StringUtil.getString(R.string.str_user_login));
        // The form stays hidden until the stored account is checked, so an auto-login never shows
        // it.
        bottunShapeView.setVisibility(View.GONE);
        loginLin.setVisibility(View.INVISIBLE);
        loginHelpTv.setVisibility(View.INVISIBLE);
        addEditextView();
        if(isFirst){
            mRxPermissions= new RxPermissions(this);
            getPhonePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_CONTACTS,Manifest.permission.DISABLE_KEYGUARD);
        }
        // Loads the account that the success step in MyHandler saves under this key.
        final AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity( CallType.onRegistrationOk.name()) ;
        if (accoutEntity == null) {
            isFirst = true ;
            bottunShapeView.setVisibility(View.VISIBLE);
            loginLin.setVisibility(View.VISIBLE);
            loginHelpTv.setVisibility(View.VISIBLE);
            AccoutEntity mAccoutEntity=new AccoutEntity();
            // A first run starts with a default server address in the hidden address row.
            mAccoutEntity.setBaseUrl("app.pbx.example:8443");
            setAccoutEntity(mAccoutEntity);
        } else {
            if(MyApp.mConfig == null){
                MyApp.mConfig = new Config();
            }
            // Automatic login. The fields are filled first because setAccount reads the
            // credentials back from them. loginCount starts at 1 and successCount at 0, so the next
            // MSG_LONG takes the success step.
            isFirst = false ;
            setAccoutEntity(accoutEntity);
            isLogin = false;
            MyApp.mConfig.setCallBack(mCallBack, CallType.onLogin, LoginActivity.this);
            MyApp.mConfig.ksRtcEngine.setAccount(baseUrlView.getEdContent(), usernameView.getEdContent(),
                    passwordView.getEdContent());
            successCount = 0 ;
            loginCount = 1 ;
            PhoneUtils.getPhoneBookEntitiesList() ;
            PhoneUtils.getEntitiesList();
            new MyTask(this, mHandler).execute() ;
            Bundle bundle = new Bundle();
            bundle.putString("type", CallType.onSecondLogin.name());
            Intent it = new Intent(LoginActivity.this, MainActivity.class);
            it.putExtras(bundle);
            startActivity(it);
            finish();
        }
    }

    /**
     * Requests each permission and asks again for the storage, phone-state and audio set while one
     * of them is denied, once only after a "never ask again" denial. Once CONTACTS_IS_TRUE is saved
     * false, every later call returns without asking.
     */
    private void getPhonePermission(String ...permissions) {
        // The preference defaults to true, so on a first install the permissions are requested.
        if(PrefsUtil.getBoolean(PrefsUtil.CONTACTS_IS_TRUE,true)){
            mRxPermissions.requestEach(permissions)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(@NonNull Permission permission) throws Exception {
                            if (permission.granted) {
                                // Granting contacts keeps the flag true, so the next creation asks
                                // again.
                                if(permission.name.equals(Manifest.permission.READ_CONTACTS)){
                                    PrefsUtil.save(PrefsUtil.CONTACTS_IS_TRUE,true);
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                if(permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || permission.name.equals(Manifest.permission.READ_PHONE_STATE) || permission.name.equals(Manifest.permission.RECORD_AUDIO)
                                        || permission.name.equals(Manifest.permission.DISABLE_KEYGUARD)){
                                    getPhonePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.DISABLE_KEYGUARD);
                                }
                                if(permission.name.equals(Manifest.permission.READ_CONTACTS)){
                                    // A contacts denial saves false, and every later call to this
                                    // method then returns without asking.
                                    PrefsUtil.save(PrefsUtil.CONTACTS_IS_TRUE,false);
                                }
                            } else {
                                // Denied permission with ask never again
                                if(permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || permission.name.equals(Manifest.permission.READ_PHONE_STATE) || permission.name.equals(Manifest.permission.RECORD_AUDIO)){
                                    // "Never ask again" case: the retry leaves DISABLE_KEYGUARD
                                    // out. The system answers it at once, so it is asked once only.
                                    if(isFirst){
                                        isFirst = false ;
                                        getPhonePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
                                    }
                                }
                                if(permission.name.equals(Manifest.permission.READ_CONTACTS)){
                                    PrefsUtil.save(PrefsUtil.CONTACTS_IS_TRUE,false);
                                }
                            }
                        }
                    });
        }
    }

    private RxPermissions mRxPermissions;

    @Override
    protected void onEventMain(Object objectMain) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    /**
     * Returns true only when a stored account exists and both its user name and its password equal
     * the typed text. The timeout uses it to tell a network problem from bad credentials: stored
     * and typed pairs that match give "timeout", any difference gives "wrong user name or
     * password".
     */
    boolean checkUser(){
        final AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        if(accoutEntity!=null){
            if(accoutEntity.getUserName().equals(usernameView.getEdContent()) &&  accoutEntity.getPassWord().equals(passwordView.getEdContent())
                 ){
                return true ;
            }else{
                return false ;
            }
        }
        return false ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCallBack(Object obj, CallType type) {
        switch (type) {
            // Only code "402000" ends the attempt here. For any other value, including null (which
            // obj+"" turns into "null"), the dialog is dismissed but isLogin stays false, so the 6
            // s timeout still reports later and unregisters.
            case onLoginError:
                if(!isLogin){
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    if(!TextUtils.isEmpty(obj+"") && (obj+"").equals("402000")){
                        RxToast.error("网络连接超时!");
                        isLogin = true;
                        bottunShapeView.setVisibility(View.VISIBLE);
                        loginLin.setVisibility(View.VISIBLE);
                        loginHelpTv.setVisibility(View.VISIBLE);
                        MyApp.mConfig.ksRtcEngine.unregisterSip() ;
                    }
                }
                break;
            case onLogin:
                if(!isLogin){
                    isLogin = true ;
                    Message msg = mHandler.obtainMessage() ;
                    msg.what = MSG_LONG ;
                    // handleMessage is called directly rather than sent, so the success step runs
                    // at once on the thread that delivered the callback.
                    mHandler.handleMessage(msg) ;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Timeout in milliseconds for a manual login attempt, measured from the button press.
     */
    public static final long LOGIN_TIME = 6000 ;
    /**
     * The what code that MyHandler acts on.
     */
    public static final int MSG_LONG = 18 ;

    /**
     * Fills the three rows from the entity. setAccount later reads the credentials back from these
     * rows, not from the entity.
     */
    void setAccoutEntity(AccoutEntity mAccoutEntity) {
        baseUrlView.setEdContent(mAccoutEntity.getBaseUrl()) ;
        usernameView.setEdContent(mAccoutEntity.getUserName());
        passwordView.setEdContent(mAccoutEntity.getPassWord());
    }

    @OnClick(R.id.bottunShapeView)
    public void onClick(View view) {
        String content = "";
        switch (view.getId()) {
            case R.id.bottunShapeView:
                // Fields are checked in order and only the first empty one is reported. The label
                // loses "&#160;" and ":" becomes "!", so a label "Name:" gives "请输入Name!".
                if (TextUtils.isEmpty(baseUrlView.getEdContent())) {
                    content = baseUrlView.getTextContent();
                    RxToast.error("请输入" + content.replaceAll("&#160;", "").replace(":", "!")) ;
                } else if (TextUtils.isEmpty(usernameView.getEdContent())) {
                    content = usernameView.getTextContent();
                    RxToast.error("请输入" + content.replaceAll("&#160;", "").replace(":", "!")) ;
                } else if (TextUtils.isEmpty(passwordView.getEdContent())) {
                    content = passwordView.getTextContent();
                    RxToast.error("请输入" + content.replaceAll("&#160;", "").replace(":", "!")) ;
                } else {
                    if(MyApp.mConfig == null){
                        MyApp.mConfig = new Config();
                    }
                    // Posted before registerSip, so a registration that never answers still ends
                    // the attempt after 6 s. One left pending by an earlier attempt is dropped first.
                    mHandler.removeCallbacks(LoginRunnable);
                    mHandler.postDelayed(LoginRunnable, LOGIN_TIME) ;
                    mLoadingDialog.show();
                    // When the stored user differs from the typed one, push is unbound for the old
                    // user name before the new account is set.
                    final AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
                    if(accoutEntity!=null){
                        if(!accoutEntity.getUserName().equals(usernameView.getEdContent())){
                            MyApp.mConfig.unbindPush(accoutEntity.getUserName());
                        }
                    }
                    // Reset before the callback is installed, so a callback from this attempt can
                    // act on it.
                    isLogin = false;
                    MyApp.mConfig.setCallBack(mCallBack, CallType.onLogin, LoginActivity.this);
                    MyApp.mConfig.ksRtcEngine.setAccount(baseUrlView.getEdContent(), usernameView.getEdContent(),
                            passwordView.getEdContent());
                    MyApp.mConfig.ksRtcEngine.registerSip();
                    new MyTask(this, mHandler).execute() ;
                    // With loginCount at 0, the first MSG_LONG after a manual login only raises it
                    // to 1. The save-and-navigate step needs a second MSG_LONG while the count is
                    // 1.
                    loginCount = 0 ;
                }
                break;
        }
    }
    /**
     * Handles MSG_LONG. successCount keeps the save-and-navigate step from running twice. loginCount is
     * incremented on every MSG_LONG, whichever branch ran.
     */
    public class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LONG:
                    // Example: with loginCount 1 and successCount 0 the step runs and both
                    // counters become 1. A later message sees successCount 1 and skips it, and
                    // loginCount becomes 2 after that.
                    if(loginCount == 1){
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        if(successCount == 0){
                            RxToast.success( StringUtil.getString(R.string.str_login_ok));
                            AccoutEntity mAccoutEntity = new AccoutEntity();
                            mAccoutEntity.setBaseUrl(baseUrlView.getEdContent());
                            mAccoutEntity.setUserName(usernameView.getEdContent());
                            mAccoutEntity.setPassWord(passwordView.getEdContent());
                            mAccoutEntity.setKey(CallType.onRegistrationOk.name());
                            DbAccoutHelper.getInstance().saveOrUpdate(mAccoutEntity);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", CallType.onLogin.name());
                            Intent it = new Intent(LoginActivity.this, MainActivity.class);
                            it.putExtras(bundle);
                            startActivity(it);
                            successCount++ ;
                            // The engine registration is dropped once the account is saved and
                            // MainActivity is started.
                            MyApp.mConfig.ksRtcEngine.unregisterSip() ;
                            finish();
                        }
                    }
                    loginCount++ ;
                    break;
            }
        }
    }
    /**
     * Timeout for one login attempt, posted from onClick. If no outcome has claimed isLogin by
     * then, it claims it so that late callbacks are ignored, dismisses the dialog, chooses the
     * message through checkUser, shows the form again and unregisters.
     */
    private Runnable LoginRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isLogin){
                isLogin = true ;
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        if(checkUser()){
                            RxToast.error("网络连接超时");
                        }else{
                            RxToast.error( "登录失败：用户名或者密码错误");
                        }
                        bottunShapeView.setVisibility(View.VISIBLE);
                        loginLin.setVisibility(View.VISIBLE);
                        loginHelpTv.setVisibility(View.VISIBLE);
                        MyApp.mConfig.ksRtcEngine.unregisterSip() ;
                    }
                });
            }
        }
    };
    /**
     * Rows are removed first so that a repeated call does not add duplicate rows. Every row label
     * ends with ":", which onClick turns into "!" when a field is empty.
     */
    private void addEditextView() {
        loginLin.removeAllViews() ;
        baseUrlView = new ItemListView(this).initMine(StringUtil.getString(R.string.str_baseUrl) + ":", "", false).showLeftIcon(false).showEdContent()
                .setRootPaddingTopBottom(12, 12).setDividerBottomMargin(15,15).setDividerBottomHigiht(1);
        baseUrlView.setVisibility(View.GONE);
        loginLin.addView(baseUrlView);
        usernameView = new ItemListView(this).initMine(StringUtil.getString(R.string.str_username) + ":", "", false).showLeftIcon(false).showEdContent()
                .setRootPaddingTopBottom(12, 12).setDividerBottomMargin(15,15).setDividerBottomHigiht(1);
        loginLin.addView(usernameView);
        passwordView = new ItemListView(this).initMine(StringUtil.getString(R.string.str_password) + ":", "", true).showLeftIcon(false).setEdPassWord(true)
                .setRootPaddingTopBottom(12, 12).setIvRightIcon(R.drawable.ic_pwd_invisible).setDividerBottomMargin(15,15).setDividerBottomHigiht(1);
        passwordView.setOnArrowClickListener(new ItemListView.OnArrowClickListener() {
            @Override
            public void onArrowClick(View view) {
                // With arrow type 1 the password becomes visible, otherwise it is masked again.
                // setArrowPwdType is called in both branches before the mask changes.
                if (passwordView.getArrowPwdType() == 1) {
                    passwordView.setArrowPwdType();
                    passwordView.setEdPassWord(false);
                } else {
                    passwordView.setArrowPwdType();
                    passwordView.setEdPassWord(true);
                }
            }
        }, 1);
        loginLin.addView(passwordView);
    }
    /**
     * Created while the activity is constructed, so it and the timeout it posts use the thread
     * that built the activity.
     */
    private MyHandler mHandler= new MyHandler();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Drops a pending timeout so it cannot run against views that ButterKnife.unbind has just
        // cleared.
        mHandler.removeCallbacks(LoginRunnable);
    }
    /**
     * Set to 1 by the first success step in MyHandler, which keeps that step from running again.
     */
    private int successCount = 0 ;
    /**
     * Counts MSG_LONG messages in the current attempt. init sets it to 1 and onClick sets it to 0.
     */
    private int loginCount = 0 ;
}

/*
 * Lets the user edit the account used for SIP registration, and tests it with a live registration
 * before storing it. On open, the account kept under the onRegistrationOk key is loaded into three
 * rows that are added to settingLin. Saving checks the rows, starts a timeout on mHandler,
 * registers mCallBack for onSaveUserInfo and asks ksRtcEngine to register. The result comes back
 * through onCallBack or, failing that, through LoginRunnable. Once one of them sets the shared
 * isLogin flag, the rest do nothing. On success the account is stored, push is bound again, an
 * updateUser event is posted and the screen closes.
 */
package com.solsara.box.kunshi.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.bean.UpdataType;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.RxToast;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.view.ItemListView;
import com.qitong.ckpbx.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BasicActivity {

  @Bind(R.id.settingLin) LinearLayout settingLin;
  @Bind(R.id.buttonSetting) Button buttonSetting;

  /**
   * The base URL row is built with visibility GONE. It is still filled from the stored account and
   * still checked for emptiness on save, so an empty stored URL blocks saving with no visible
   * field to fix.
   */
  ItemListView baseUrlView;
  ItemListView usernameView, passwordView;

  @Override protected int getContentView() {
    return R.layout.act_setting;
  }

  @Override protected void init(Bundle savedInstanceState) {
    // Binding has to come first, because addEditextView adds its rows to settingLin.
    ButterKnife.bind(this);
    setLeftDefault();
    setTitle(StringUtil.getString(R.string.str_setting));
    // The rows must exist before setAccoutEntity fills them.
    addEditextView();
    // setAccoutEntity reads this entity without a null check, so this screen expects an account to
    // be stored under this key already.
    AccoutEntity accoutEntity =
        DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
    setAccoutEntity(accoutEntity);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  private void addEditextView() {
    baseUrlView = new ItemListView(this).initMine(StringUtil.getString(R.string.str_baseUrl) + ":", "", false)
            .showLeftIcon(false)
            .showEdContent()
            .setRootPaddingTopBottom(12, 12)
            .setDividerBottomMargin(15, 15)
            .setDividerBottomHigiht(1);
    baseUrlView.setVisibility(View.GONE);
    settingLin.addView(baseUrlView);

    usernameView = new ItemListView(this).initMine(StringUtil.getString(R.string.str_username) + ":", "", false)
        .showLeftIcon(false)
        .showEdContent()
        .setRootPaddingTopBottom(12, 12)
        .setDividerBottomMargin(15, 15)
        .setDividerBottomHigiht(1);
    settingLin.addView(usernameView);

    passwordView = new ItemListView(this).initMine(StringUtil.getString(R.string.str_password) + ":", "", true)
        .showLeftIcon(false)
        .setEdPassWord(true)
        .setRootPaddingTopBottom(12, 12)
        .setIvRightIcon(R.drawable.ic_pwd_invisible)
        .setDividerBottomMargin(15, 15)
        .setDividerBottomHigiht(1);
    // Toggles the password between hidden and visible
    passwordView.setOnArrowClickListener(new ItemListView.OnArrowClickListener() {
      @Override public void onArrowClick(View view) {
        // The arrow type is flipped on both paths. When it was 1, masking is turned off; otherwise
        // masking is turned back on.
        if (passwordView.getArrowPwdType() == 1) {
          passwordView.setArrowPwdType();
          passwordView.setEdPassWord(false);
        } else {
          passwordView.setArrowPwdType();
          passwordView.setEdPassWord(true);
        }
      }
    }, 2);
    settingLin.addView(passwordView);
  }

  /**
   * Copies the stored base URL, username and password into the edit fields of the three rows.
   */
  void setAccoutEntity(AccoutEntity mAccoutEntity) {
    baseUrlView.setEdContent(mAccoutEntity.getBaseUrl());
    usernameView.setEdContent(mAccoutEntity.getUserName());
    passwordView.setEdContent(mAccoutEntity.getPassWord());
  }

  @OnClick(R.id.buttonSetting) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.buttonSetting:
        // Fields are checked in the order base URL, username, password, and only the first empty
        // one is reported. For example, the label "Name:" gives "请输入Name!" once "&#160;" is
        // removed and ":" becomes "!".
        if (TextUtils.isEmpty(baseUrlView.getEdContent())) {
          String label = baseUrlView.getTextContent();
          RxToast.error("请输入" + label.replaceAll("&#160;", "").replace(":", "!"));
          return;
        } else if (TextUtils.isEmpty(usernameView.getEdContent())) {
          String label = usernameView.getTextContent();
          RxToast.error("请输入" + label.replaceAll("&#160;", "").replace(":", "!"));
          return;
        } else if (TextUtils.isEmpty(passwordView.getEdContent())) {
          String label = passwordView.getTextContent();
          RxToast.error("请输入" + label.replaceAll("&#160;", "").replace(":", "!"));
          return;
        } else {
          // The dialog stays open until a result or the timeout dismisses it.
          mLoadingDialog.show();
          AccoutEntity accoutEntity =
              DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
          // Push is unbound from the old username only when the name changed. The new name is
          // bound only after a successful result.
          if (!accoutEntity.getUserName().equals(usernameView.getEdContent())) {
            MyApp.mConfig.unbindPush(accoutEntity.getUserName());
          }
          // Clearing the flag lets the first of success, error 402000 or timeout act for this
          // save.
          isLogin = false;
          // Login timeout; one left pending by an earlier save is dropped first.
          mHandler.removeCallbacks(LoginRunnable);
          mHandler.postDelayed(LoginRunnable, LoginActivity.LOGIN_TIME);
          // The callback is registered before registerSip, so the result of this attempt reaches
          // onCallBack.
          MyApp.mConfig.setCallBack(mCallBack, CallType.onSaveUserInfo, this);
          MyApp.mConfig.ksRtcEngine.setAccount(baseUrlView.getEdContent(), usernameView.getEdContent(),
                  passwordView.getEdContent());
          MyApp.mConfig.ksRtcEngine.registerSip();
          break;
        }
    }
  }

  /**
   * Returns true only when a stored account exists and both its username and password equal the
   * entered ones. The timeout uses this to report matching credentials as a network timeout and
   * anything else as a wrong username or password.
   */
  boolean checkUser(){
    AccoutEntity accoutEntity =
            DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
    if(accoutEntity != null
            && accoutEntity.getUserName().equals(usernameView.getEdContent())
            && accoutEntity.getPassWord().equals(passwordView.getEdContent())){
      return true;
    }
    return false;
  }

  @Override protected void onEventMain(Object object) {

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    ButterKnife.unbind(this);
    // A save still waiting reports no timeout once the screen is closed.
    mHandler.removeCallbacks(LoginRunnable);
  }

  /**
   * Both cases are ignored once isLogin is true, so a late result after a timeout changes nothing.
   */
  @Override public void onCallBack(Object object,CallType callType) {
    switch (callType) {
      case onSaveUserInfo:
        if(!isLogin){
          if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          isLogin = true;
          RxToast.success(StringUtil.getString(R.string.str_login_ok));
          // The account is saved under the same onRegistrationOk key that init and checkUser load,
          // so it is the one they will read next.
          AccoutEntity mAccoutEntity = new AccoutEntity();
          mAccoutEntity.setBaseUrl(baseUrlView.getEdContent());
          mAccoutEntity.setUserName(usernameView.getEdContent());
          mAccoutEntity.setPassWord(passwordView.getEdContent());
          mAccoutEntity.setKey(CallType.onRegistrationOk.name());
          DbAccoutHelper.getInstance().saveOrUpdate(mAccoutEntity);
          MyApp.mConfig.blindPush(usernameView.getEdContent(), MyApp.APP.getRegId());
          // The registration is dropped once the account is stored.
          MyApp.mConfig.ksRtcEngine.unregisterSip();
          EventBus.getDefault().post(new UpdataType("updateUser"));
          finish();
        }
        break;
      case onSavaUserInfoError:
        if(!isLogin){
          if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          // Only the code 402000 is handled here, for example an object 402000 that becomes
          // "402000". Any other error dismisses the dialog but leaves isLogin false, so the
          // pending LoginRunnable still reports later.
          if(!TextUtils.isEmpty(object+"") && (object+"").equals("402000")){
            RxToast.error("网络连接超时!");
            isLogin = true;
            AccoutEntity accoutEntity =
                    DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
            // The engine is reset to the stored account before unregistering, which drops the
            // entered values.
            MyApp.mConfig.ksRtcEngine.setAccount(accoutEntity.getBaseUrl(), accoutEntity.getUserName(),
                    accoutEntity.getPassWord());
            MyApp.mConfig.ksRtcEngine.unregisterSip();
          }
        }
        break;
    }
  }

  /**
   * Shared by onCallBack and LoginRunnable. False means a save is waiting for its first outcome.
   */
  boolean isLogin = false;

  /**
   * The no-argument Handler posts to the looper of the thread that builds the activity, which is
   * where LoginRunnable runs.
   */
  private MyHandler mHandler = new MyHandler();

  /**
   * The pending runnable is removed only by a new save or when the screen is destroyed. Until then
   * the isLogin check is what keeps it from reporting twice.
   */
  private Runnable LoginRunnable = new Runnable() {
    @Override public void run() {
      // The check and the set happen before the UI work, so the flag is already closed when a late
      // callback arrives.
      if (!isLogin) {
        isLogin = true;
        runOnUiThread(new Runnable() {
          @Override public void run() {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
              mLoadingDialog.dismiss();
            }
            if(checkUser()){
              RxToast.error("网络连接超时");
            }else {
              RxToast.error("登录失败：用户名或者密码错误");
            }
            MyApp.mConfig.ksRtcEngine.unregisterSip();
          }
        });
      }
    }
  };

  /**
   * Messages are ignored; the handler only carries the delayed LoginRunnable.
   */
  public static class MyHandler extends Handler {
    @Override public void handleMessage(Message msg) {
    }
  }
}

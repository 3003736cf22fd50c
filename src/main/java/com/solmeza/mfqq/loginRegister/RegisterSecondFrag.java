/*
 * Runs the step after zone selection: it takes the zone id argument and collects phone, code and
 * password. It then registers and logs into the chat SDK. Code replies use the default request
 * flag and the register reply uses flag 1; both arrive in onConnComplete. After registration it
 * saves the session, user id and credentials, then calls HXSDKHelper login with this fragment as
 * the EMCallBack. onSuccess then sets the application credentials, loads groups and conversations
 * and opens RegisterThirdFrag. Earlier code state is restored from preferences, so a countdown
 * started before entering this screen carries on.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.HXSDKHelper;

import java.util.Map;

public class RegisterSecondFrag extends UltimateNetFrag implements Runnable, View.OnClickListener, EMCallBack {
	//第二次填写界面
	public Button btnVerifyCode;//获取验证码
	public EditText etPhoneNum;//电话号码
	public EditText etVerifyCode;//验证码
	public EditText etPasswordFirst;//密码设置
	public EditText etPasswordAgain;//密码确认
	private Button btnNext;//下一步
	/**
	 * 从服务器获取的手机验证码和手机号码
	 */
	protected String mobile, verifyCode;//手机号和验证码
	
	/**
	 * Read from the s_zoneId argument that RegisterFirstFrag sets; confirmPwd sends it as zone_id.
	 */
	private String zondId;//从上个界面传过来的片区id
	
	/**
	 * Remaining countdown in milliseconds; run() subtracts 1000 per tick.
	 */
	protected long endTime;//设置获取验证码延迟时间

	@Override
	public void initView() {
		btnNext = (Button) findViewById(R.id.btn_next);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etPasswordFirst = (EditText) findViewById(R.id.et_password_first);
		etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
		etVerifyCode = (EditText) findViewById(R.id.et_verifiCode);
		btnVerifyCode = (Button) findViewById(R.id.btn_get_verificationCode);
	}
	
	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setTopTitle();
		// Applies the design height 120 to each of the five views through Compatible.compatHeight.
		Compatible.compatHeight(new View[]{btnNext, etPasswordFirst, etPasswordAgain, etVerifyCode, etPhoneNum}, new int[]{120, 120, 120, 120, 120});
		compatTextSize(new TextView[]{btnNext, etVerifyCode, etPasswordAgain, etPasswordFirst, etPhoneNum, btnVerifyCode});
		// This screen must be opened with an s_zoneId argument, as RegisterFirstFrag does.
		zondId=getArgument(new String[]{"s_zoneId"}).get("s_zoneId").toString();//获取从上个页面传过来的zondId
		setBtnText(btnNext);
		setOnClick(this, new View[]{btnNext, btnVerifyCode});
		// Code and mobile saved by an earlier code request are restored, so a code received before
		// entering this screen still passes the match check.
		verifyCode = getPreference("ui_display", new String[]{"s_code_verify"}).get("s_code_verify").toString();//获得验证码
		mobile = getPreference("ui_display", new String[]{"s_verify_mobile"}).get("s_verify_mobile").toString();//获得电话号码
		/**验证码间隔*/
		long verifyCode60 = System.currentTimeMillis() - (Long) getPreference("ui_display", new String[]{"l_verify_code_60"}).get("l_verify_code_60");
		// Time since the last code was sent. Example: sent 15 s ago gives verifyCode60 = 15000, so
		// endTime = 45000 and the countdown resumes from 45.
		if (verifyCode60 < 60 * 1000) {
			endTime = 60 * 1000 - verifyCode60;
			disableVerify();
		} 
	}

	@Override
	public int setContentView() {
		return R.layout.lay_register_second;
	}

	public void setTopTitle() {
		setFlexTitle(R.string.text_passwordSetting);
	}

	/**
	 * Empty hook called from initEvent with the next button; a subclass may override it to change
	 * the label.
	 */
	public void setBtnText(Button btnNext) {}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// Flag 1 is the register reply, sent only by confirmPwd.
		if (which == 1) {//注册的  用户id   保存到本地
			Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"sess_id", "userid"});
			editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{map.get("sess_id"), map.get("userid")});
			// The typed password and phone number are saved as the local credentials.
			editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{etPasswordFirst.getText().toString(), etPhoneNum.getText().toString()});
			// The progress dialog stays up during the chat login because isDismissProgress returns
			// false for flag 1; onSuccess or onError closes it.
			HXSDKHelper.getInstance().login(String.valueOf(map.get("userid")), this);
		} else {//判断验证码
			sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);//提示验证码已发送
			// This timestamp is what initEvent uses to resume the countdown on a later visit.
			editPreference("ui_display", new String[]{"l_verify_code_60"}, new Object[]{System.currentTimeMillis()});//记录发送时间
			Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"mobile", "code_verify", "userid"});
			mobile = map.get("mobile").toString();
			verifyCode = map.get("code_verify").toString();
			editPreference("ui_display", new String[]{"s_code_verify"}, new Object[]{verifyCode});
			editPreference("ui_display", new String[]{"s_verify_mobile"}, new Object[]{mobile});
			// Empty hook that receives the parsed map, including userid, after each code reply.
			getUserId(map);
			endTime = 60 * 1000;
			disableVerify();
		}
	}

	protected void disableVerify() {
		// The first tick comes after one second; run() then schedules itself again until endTime
		// runs out.
		postDelay(this, 1000);
		btnVerifyCode.setEnabled(false);
		// The label shrinks to size 30 during the countdown, and run() sets it back to 50 when the
		// countdown ends.
		btnVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(30));
	}

	public void getUserId(Map<String, Object> map) {}

	@Override
	public boolean isShowProgress(int which) {
		// A progress indicator is requested for every call this screen makes.
		return true;
	}

	@Override
	public boolean isDismissProgress(int flag) {
		// For flag 1 the dialog is left open so it covers the chat login too.
		return flag != 1 && super.isDismissProgress(flag);
	}

	@Override
	public void onConnError(String result, int flag, Object[] tag) {
		// Any failed request closes the progress dialog, including a failed register call whose
		// dialog was kept open.
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verificationCode:
			// An empty phone field only shows a toast; no code request is sent.
			if (isEmpty(etPhoneNum.getText().toString())) {
				sendMessage(null, getString(R.string.text_please_fillPhoneNum), null, MessageHandler.WHAT_TOAST);
			} else {
				getVerifyCode();
			}
			break;
		case R.id.btn_next:
			// Empty fields are checked first, then password equality, then length, then the match
			// against the server's mobile and code.
			if (isEmpty(etPhoneNum.getText().toString()) || 
					isEmpty(etPasswordFirst.getText().toString()) || 
					TextUtils.isEmpty(etPasswordAgain.getText().toString())||
					TextUtils.isEmpty(etVerifyCode.getText().toString()))
			{
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_please_improvedInfo), null), MessageHandler.WHAT_TOAST);
			} else if (!etPasswordFirst.getText().toString().equals(etPasswordAgain.getText().toString())) {
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_password_differ), null), MessageHandler.WHAT_TOAST);
			} else if (etPasswordFirst.getText().toString().length() < 6 || 
					etPasswordAgain.getText().toString().length() < 6) {
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_password_minLength), null), MessageHandler.WHAT_TOAST);
			} else if (!etPhoneNum.getText().toString().equals(mobile)|| !etVerifyCode.getText().toString().equals(verifyCode)) {
				MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "手机号与验证码不匹配", null), MessageHandler.WHAT_TOAST);
			} else {
				confirmPwd();
			}
		}
	}

	public void getVerifyCode() {
		openUrl(Cons.URL.BASE+"/user/auth/getVerityCode", new RequestParams(new String[]{"mobile"}, new String[]{etPhoneNum.getText().toString()}));
	}

	public void confirmPwd() {
		Log.i("zondId++++", zondId);
		// Flag 1 sends the reply to the register branch of onConnComplete.
		openUrl(Cons.URL.BASE+"/user/auth/register", new RequestParams(new String[]{"mobile", "password", "client_id", "zone_id"}, new String[]{etPhoneNum.getText().toString(), etPasswordFirst.getText().toString(), "1", zondId}), 1);//获取服务器数据
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending countdown tick so run() is not called after the view is destroyed.
		removeCallback(this);
	}

	@Override
	public void run() {
		if (endTime <= 0) {
			removeCallback(this);
			btnVerifyCode.setText(R.string.text_testGetCode);
			btnVerifyCode.setEnabled(true);
			btnVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
		} else {
			// The label shows the remaining seconds, taken before this tick's decrement.
			btnVerifyCode.setText(getString(R.string.text_f_obtain_verify_code, endTime / 1000));
			postDelay(this, 1000);
			endTime -= 1000;
		}
	}

	@Override
	public void onSuccess() {
		// The dismissal is posted to the UI thread because this login callback may not run on it.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				dismissProgress();//进度对话框
			}
		});
		// As in RegisterFrag, the application password slot is set to the stored user id, not the
		// typed password.
		CommunityApplication.getInstance().setUserName(String.valueOf(getPreference("user_info", new String[]{"s_account"}).get("s_account")));
		CommunityApplication.getInstance().setPassword(String.valueOf(getPreference("app_info", new String[]{"s_userid"}).get("s_userid")));
		// Groups and conversations are loaded before the screen moves on to RegisterThirdFrag.
		EMGroupManager.getInstance().loadAllGroups();
		EMChatManager.getInstance().loadAllConversations();
		replaceFragment(new RegisterThirdFrag(), true);
	}

	@Override
	public void onError(int arg0, String message) {
		// The login error message from the SDK is shown as a toast before the progress dialog is
		// closed.
		sendMessage(null, message, null, MessageHandler.WHAT_TOAST);//发消息
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				dismissProgress();//如果进度对话框在显示，则取消显示
			}
		});
	
	}

	/**
	 * Login progress updates are ignored.
	 */
	@Override
	public void onProgress(int arg0, String arg1) {
		
	}

}

/*
 * Runs the whole registration on one form: picking a zone, requesting a verification code and
 * submitting the account. onConnComplete picks the reply by request flag: 1 is the register reply,
 * 2 is the code reply, and any other flag is the zone list. The code reply stores the returned
 * mobile and code, and onClick checks the inputs against them. The zone dialog's selection fills
 * id, which confirm sends as zone_id. endTime drives the run() countdown that keeps the code
 * button disabled for 60 seconds.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class RegisterFrag extends UltimateNetFrag implements View.OnClickListener, Runnable {
	TextView areas;//选择的区域
	AutoCompleteTextView phone;//电话号码
	AutoCompleteTextView pwd;//密码
	AutoCompleteTextView pwd2;//确认密码
	AutoCompleteTextView verifiCode;//填写验证码
	CheckBox checkBox;//用户协议
	TextView confirm;//确定
	TextView getVerifiCode;//获得验证码
	/**
	 * mobile and verifyCode stay null until a code request succeeds, so the match check in onClick
	 * refuses registration before then.
	 */
	private String mobile;
	private String verifyCode;
	/**
	 * Zone id of the dialog selection; it is null until the user picks an entry, and confirm sends
	 * it as zone_id.
	 */
	private String id;
	IOSListDialog iosListDialog= null;
	/**
	 * Rows of the latest zone reply; the dialog click handler indexes into this list by the tapped
	 * position.
	 */
	List<Map<String,Object>>list;
	/**
	 * 延迟1分钟才可重新获取验证码
	 */
	protected long endTime;
	
	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		switch (flag) {
		case 1:
			// Flag 1 is the register reply, which carries the session id and the new user id.
			Map<String, Object> reg = JsonFormat.formatJson(result, new String[]{"sess_id", "userid"});
			editPreference("user_info", new String[]{"s_account"}, new Object[]{phone.getText().toString()});
			editPreference("app_info", new String[]{"s_userid"}, new Object[]{reg.get("userid")});
			// The application user name is the saved phone number, and its password slot gets the
			// server user id read back from app_info, not the typed password.
			CommunityApplication.getInstance().setUserName(String.valueOf(getPreference("user_info", new String[]{"s_account"}).get("s_account")));
			CommunityApplication.getInstance().setPassword(String.valueOf(getPreference("app_info", new String[]{"s_userid"}).get("s_userid")));
			editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{JsonFormat.formatJson(result, new String[]{"sess_id"}).get("sess_id")});
			// The session id is parsed again from the same result before moving on to
			// RegisterThirdFrag.
			replaceFragment(new RegisterThirdFrag(), true);
			break;
		case 2:
			sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
			// The send time is stored under l_verify_code_60, the same key RegisterSecondFrag
			// reads to resume the countdown.
			editPreference("ui_display", new String[]{"l_verify_code_60"}, new Object[]{System.currentTimeMillis()});
			Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"mobile", "code_verify","userid"});
			verifyCode = map.get("code_verify").toString();
			mobile = map.get("mobile").toString();
			// The code and mobile are persisted under the keys RegisterSecondFrag restores in its
			// initEvent.
			editPreference("ui_display", new String[]{"s_code_verify"}, new Object[]{verifyCode});
			editPreference("ui_display", new String[]{"s_verify_mobile"}, new Object[]{mobile});
			// Countdown trace: endTime is 60000, the first run() comes after 1 s and shows 60, and
			// each later tick shows one less until 1. The button re-enables on the tick where
			// endTime reaches 0.
			endTime = 60 * 1000;
			disableVerify();
			break;
		default:
			// openListUrl passes no flag, so the zone reply lands in this default branch.
			list=JsonFormat.formatArray(result,new String[]{"id","name"});//获得片区信息
			// The dialog and its entries are built only on the first zone reply; later replies
			// reuse the same dialog.
			if (iosListDialog == null) {
			iosListDialog = new IOSListDialog(getActivity());
		  	for (Map<String,Object> item : list) {
				iosListDialog.addListItem(item.get("name")+"",0);
											}
			}
			iosListDialog.show();
			// On each show the click listener is set again; a tap copies that position's name into
			// areas and its id into id.
			iosListDialog.setOnIOSItemClickListener(new IOSListDialog.OnIOSItemClickListener() {
				@Override
				public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
					
					areas.setText(list.get(position).get("name").toString());
					id = list.get(position).get("id").toString();
				}
				
			});
														
		}
	}
	
	public void openListUrl(){
		// No request flag is given, so the reply is handled by the default case of onConnComplete.
		openUrl(Cons.URL.BASE+"/user/auth/getZoneList", new RequestParams(new String[]{"client_id"}, new String[]{"1"}));
	}
	
	public void getVerifyCode() {
		// Flag 2 routes the reply to the code branch; the phone text is sent as typed, with no
		// emptiness check here.
		openUrl(Cons.URL.BASE+"/user/auth/getVerityCode", new RequestParams(new String[]{"mobile"}, new String[]{phone.getText().toString()}), 2);
	}
	
	private void confirm() {
		// client_id is fixed to "1" and zone_id is the id chosen in the dialog.
		openUrl(Cons.URL.BASE+"/user/auth/register", new RequestParams(new String[]{"mobile","password","client_id","zone_id"}, new String[]{phone.getText().toString(),pwd.getText().toString(),"1",id}), 1);
	}
	
	@Override
	protected int setContentView() {
		return R.layout.lin_regiser;
	}
	
	@Override
	protected void initView() {
		areas = (TextView) findViewById(R.id.et_area);
		phone = (AutoCompleteTextView) findViewById(R.id.et_phone_num);
		pwd = (AutoCompleteTextView) findViewById(R.id.et_password_first);
		pwd2 = (AutoCompleteTextView) findViewById(R.id.et_password_again);
		verifiCode = (AutoCompleteTextView) findViewById(R.id.et_verifiCode);
		checkBox = (CheckBox) findViewById(R.id.cb_agreement);
		confirm = (TextView) findViewById(R.id.btn_confirm);
		getVerifiCode = (TextView) findViewById(R.id.btn_get_verificationCode);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setFlexTitle("注册");//标题
		setOnFlexibleClickListener();
		// Clicks on these input fields also reach onClick, which reacts only to btn_confirm.
		setOnClick(this, new View[]{phone,pwd,pwd2,verifiCode});
		// Every touch event on the area field requests the zone list, and returning false lets the
		// view go on handling the touch.
		areas.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				openListUrl();//获取片区信息
				return false;
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				checkBox.setChecked(arg1);
			}
		});
	
		// The code button calls getVerifyCode directly instead of going through onClick.
		getVerifiCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getVerifyCode();
			}
		});
		confirm.setOnClickListener(this);//注册
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm://注册
			// The checks run in order, and only the first failing one shows its toast and stops
			// the submit.
			if (isEmpty(areas.getText().toString())) {
				toast("请先选择片区");
			}else if (isEmpty(phone.getText().toString())) {
				toast("请输入手机号码");
			}else if (isEmpty(pwd.getText().toString())) {
				toast("请输入密码");
			}else if(isEmpty(pwd2.getText().toString())){
				toast("请输入确认密码");
			}else if(isEmpty(verifiCode.getText().toString())){
				toast("请填写验证码");
			}else if (!checkBox.isChecked()) {
				toast("请先同意用户协议");
			}else if (!pwd.getText().toString().equals(pwd2.getText().toString())) {
				toast("两次密码输入不一致");
			}else if (pwd.getText().toString().length()<6||pwd.getText().toString().length()<6) {
				toast("密码不能少于6位");
			}
			else if (!phone.getText().toString().equals(mobile) || !verifiCode.getText().toString().equals(verifyCode)) {
				toast("手机号码和验证码不匹配");
			} else if (!checkBox.isChecked()) {
				toast("请先接受用户协议");
			} else {
				confirm();
			}
		}
	}
	
	/**
	 * 验证码倒计时，每秒刷新按钮文字，结束后恢复按钮可点击
	 */
	@Override
	public void run() {
		// When the countdown is over, the pending callback is removed and the button gets its send
		// label back and becomes enabled again.
		if (endTime <= 0) {
			removeCallback(this);
			getVerifiCode.setText("点击发送");
			getVerifiCode.setEnabled(true);
		} else {
			// getString needs the fragment attached to an activity, so the label update is skipped
			// while detached, but the ticks continue.
			if (isAdded()) {
				getVerifiCode.setText(getString(R.string.text_f_obtain_verify_code, endTime / 1000));
			}
			// The next tick is scheduled before the decrement, so the label shows the value from
			// before the subtraction.
			postDelay(this, 1000);
			endTime -= 1000;
		}
	}

	protected void disableVerify() {
		// The countdown only starts when the fragment is attached, but the button is disabled in
		// either case.
		if (isFragAttach()) {
			postDelay(this, 1000);
		}
		getVerifiCode.setEnabled(false);
	}

}

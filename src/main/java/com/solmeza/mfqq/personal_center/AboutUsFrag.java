/*
 * About-us screen: it sizes its header image from the about_us_size metadata, lets the user switch
 * the server base URL with a checkbox, and opens help, feature tour, user agreement and QR code
 * pages. Tapping version update requests the server's release info; onConnComplete compares
 * versions and offers an alert whose tag is the package URL, and confirming starts a download
 * shown in progress dialog 2. Progress callbacks update that dialog's text, completion installs
 * the APK, and dismissing the dialog cancels the download.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Version;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.GuidanceFrag;
import com.solmeza.mfqq.util.CompareVersion;

import java.io.File;
import java.util.Map;

/***
 *关于我们，意见反馈等页面
 */

@SuppressWarnings("deprecation")
public class AboutUsFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener, RequestNet.AsyRequestListener, DialogInterface.OnDismissListener {
	private SharedPreferences sharedPreferences;
	private CheckBox mCheckbox;
	
	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_about_us);
		getFlexibleBar().setVisibility(View.GONE);
		setOnClick(this, R.id.lin_help_and_feedback,R.id.lin_clean_cache,R.id.lin_function_introduced, R.id.lin_version_update, R.id.lin_user_agreement, R.id.lin_qr_code,
				R.id.rl_back);

        //根据提供的宽，高适配imageview
		String about_us_size = UltimateService.getStringMateData(getActivity(), "about_us_size");
        // The metadata is expected as width,height, e.g. 750,400 gives split [750, 400], and both
        // parts must parse as integers.
        String[] split = about_us_size.split(",");
        Log.d("loginSize", split[0]+"+++++"+split[1]);
		mCompatible.compatSize(R.id.iv_img, Integer.parseInt(split[0]) , Integer.parseInt(split[1]));
		mCompatible.compatHeight(new int[] {R.id.v_temp,R.id.v_temp1,R.id.v_temp2,R.id.v_temp3,R.id.v_temp4,R.id.v_temp5,R.id.v_temp6}, 2);
		mCompatible.compatHeight(new int[] {R.id.lin_help_and_feedback, R.id.lin_function_introduced, R.id.lin_version_update,R.id.lin_user_agreement,R.id.lin_clean_cache,R.id.lin_qr_code}, 180);
		setText(R.id.tv_agreement, getString(R.string.text_f_agreement1, getApplicationName()));
		sharedPreferences = getActivity().getSharedPreferences("Base_url", Context.MODE_PRIVATE);  
		final SharedPreferences.Editor editor= sharedPreferences.edit();  
		mCheckbox = (CheckBox)findViewById(R.id.checkbox);
		// A stored URL on a 192.168 local network leaves the box unchecked; an empty or any other
		// value checks it.
		if(sharedPreferences.getString("base_url", "").contains("192.168")){
			mCheckbox.setChecked(false);
		}else{
			mCheckbox.setChecked(true);
		}
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked picks the base_url metadata, unchecked base_url1; the choice becomes the
				// global Cons.URL.BASE for later requests and is saved so the box state is
				// restored next time.
				if(isChecked){
					Cons.URL.BASE = UltimateService.getStringMateData(getApplicationContext(), "base_url");
				}else{
					Cons.URL.BASE = UltimateService.getStringMateData(getApplicationContext(), "base_url1");
				}
				editor.putString("base_url", Cons.URL.BASE);  
	        	editor.commit();
	        	toast(sharedPreferences.getString("base_url", ""));
				Log.d("base_url", Cons.URL.BASE);
			}
		});
	}

	@Override
	public int setContentView() {
		return R.layout.lay_about_us;
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		String[] strings = new String[] { "os","version", "pkg" };
		Map<String, Object> datum = JsonFormat.formatJson(result, strings);

		// Only a response whose os field is android is acted on; other values do nothing.
		if (datum.get("os").equals("android"))// 版本更新
		{
			String serverVersion = datum.get("version").toString();// 服务器版本号
			String curVersion = Version.getCurrentVersion(getActivity());// 本机版本号
			Log.d("kin_w", "服务器的版本号--------" + serverVersion);
			Log.d("kin_w", "本地的版本号--------" + curVersion);
			/** 比较版本号---开始 */
			boolean newVersion = CompareVersion.compareVersion(serverVersion, curVersion) > 0;
			// A positive result means the server version is ahead of the installed one; the
			// package URL travels as the alert tag to onIOSClick.
			if (newVersion) {// 服务器上的版本号大于本机的版本号

				showDialog(
						1,
						new IOSAlertDialog(getActivity()).setTitle(
								getString(R.string.text_found_the_new_version))
								.setMessage(
										getString(R.string.text_whether_update_now))
								.setTag(datum.get("pkg"))
								.setOnIOSAlertClickListener(this));

			} else {
				sendMessage(null, getString(R.string.text_latest_version), null, MessageHandler.WHAT_TOAST);
			}
			/** 比较版本号---结束 */
		}

	}

	@Override
	public void onLeftClickListener() {
		finish();
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onLeftClickListener();
			break;
		case R.id.lin_help_and_feedback:
			replaceFragment(new FeedBackFrag(), true);
			break;
		case R.id.lin_function_introduced:
			replaceFragment(new GuidanceFrag().setArgument(new String[]{"i_guidance_type"}, new Object[]{1}), true);
			break;
		case R.id.lin_version_update:
			// Request flag 0; its answer arrives in onConnComplete for the update check.
			openUrl(Cons.URL.BASE + "/main/index/index", 0, new RequestParams(new String[] { "sess_id", "agent" },
					new String[] { getSessId(), "android" }));
			break;
		case R.id.lin_user_agreement:
			Bundle bundle = new Bundle();
			bundle.putStringArray("keys", new String[]{"sess_id"});
			bundle.putStringArray("values", new String[]{getSessId()});
			// The agreement page gets its title and URL, plus the session id as parallel keys and
			// values arrays.
			replaceFragment(new UserAgreementFrag().setArgument(new String[] { "s_title", "s_url" }, new Object[] { getString(R.string.text_user_agreement), Cons.URL.BASE + "/user/aboutus/agreement" }).appendArguments(bundle), true);
			break;
		case R.id.lin_qr_code:
			replaceFragment(new QrCodeFrag(), true);
			break;
		}

	}

	@Override
	public void onIOSClick(View v, Object tag, int flag) {
		// Only the positive button acts: dialog 2 is shown first so the progress callbacks find
		// it, then the package URL from the tag is downloaded to mfqq.apk in external file
		// storage.
		if (v.getId() == R.id.tv_positive) {
			showDialog(2);
			RequestNet.obtainAsyRequest(this, this, this,
					ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE)).exeAsyRequest(
					tag.toString(), this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
		// Every dialog created here is a download progress dialog whose dismissal cancels the
		// running download.
		IOSProgressDialog progressDialog = new IOSProgressDialog(getActivity());
		progressDialog.addOnDismissListener(this);
		progressDialog.setProgressType(IOSProgressDialog.ProgressType.DOWNLOAD);
		return progressDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
		// Showing dialog 2 again resets its text to 0%.
		if (id == 2) {
			((IOSProgressDialog) dialog).setProgress("0%");
		}
	}

	@Override
	public void onAsyStart() {

	}

	@Override
	public void onAsyLoading(Object[] values) {
		// values[2] and values[3] are used as the loaded and total counts: 512 of 2048 gives
		// 512*100/2048 = 25, shown as 25%; the long division truncates.
		if (findDialog(2) != null) {
			((IOSProgressDialog) findDialog(2)).setProgress(((Long) values[2] * 100 / (Long) values[3]) + "%");
		}
	}

	@Override
	public void onAsyEnd(String filePath, Object params) {
		// The APK is installed before the dialog is dismissed; the dismissal then triggers
		// onDismiss, which cancels the already finished request.
		UltimateService.installApk(getActivity(), new File(filePath));
		dismissDialog(2);
	}

	@Override
	public void onAsyFail() {
		dismissDialog(2);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal, by the user or by the callbacks, cancels this fragment's async request.
		RequestNet.cancelAsyRequest(this);
	}

}

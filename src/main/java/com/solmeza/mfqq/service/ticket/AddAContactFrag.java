/*
 * Adds or edits a ticket passenger contact, depending on the public tag field the caller sets
 * before the fragment is shown: 0 means add and 1 means edit. In edit mode, initEvent fills the
 * name, id number, phone and id type from the arguments, turning the numeric IDType into its label
 * with stringType and back into a code with isintTyep. The id type is picked from a four-item
 * dialog. The save button posts add_passenger with flag 1 or update_passenger with flag 2, sending
 * the type as its numeric code, and every reply ends by leaving the page.
 */
package com.solmeza.mfqq.service.ticket;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

/**
 * 车票订单—>添加联系人
 */
public class AddAContactFrag extends UltimateNetFrag implements
		View.OnClickListener {
	private Button btn;

	private EditText edtName;
	private EditText edtIdNumber;
	private EditText edtPhoneNumber;
	private TextView tvType;

	private String strName;
	private String strtIdNUmber;
	private String strPhoneNumber;
	private String strType;
	private String id;
	public int tag;
	private int type;

	@Override
	protected int setContentView() {
		return R.layout.lay_qby_moi_heard;
	}

	@Override
	protected void initView() {
		setOnFlexibleClickListener();
		  // Any tag other than 0 or 1 leaves the title unchanged.
		  switch (tag){
			  case  0:
		          setFlexTitle("添加联系人");
		          break;
			case  1:
		          setFlexTitle("修改联系人");
		          break;
		  }
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		btn = (Button) findViewById(R.id.btn_qby_preservation);
		edtName = (EditText) findViewById(R.id.edt_qby_name);
		edtIdNumber = (EditText) findViewById(R.id.edt_qby_id_number);
		edtPhoneNumber = (EditText) findViewById(R.id.edt_qby_phone_number);
		btn.setOnClickListener(this);
		setOnClick(this, R.id.btn_qby_preservation);
		setOnClick(this, R.id.btn_qby_preservation);//点击事件
		tvType = (TextView) findViewById(R.id.tv_qby_id_type);
		strType=tvType.getText().toString();

		// Edit mode needs arguments holding id, PassengerName, IDNumber, Mobile and IDType; IDType
		// must not be null, because a switch on a null String throws.
		if (tag == 1) {
			Bundle bundle = getArguments();
			id = bundle.getString("id");
			edtName.setText( bundle.getString("PassengerName"));
			edtIdNumber.setText( bundle.getString("IDNumber"));
			edtPhoneNumber.setText( bundle.getString("Mobile"));
			tvType.setText(stringType(bundle.getString("IDType")));
			// Turns the label back into a code, so type matches what the dialog would set; for
			// example, IDType "2" shows 军官证 and yields 2.
			type = isintTyep(tvType.getText().toString());
			getFlexibleBar().getRightTextView().setText("删除");//右边的删除
		}
		setOnClick(this, R.id.tv_qby_id_type);
		super.initEvent(savedInstanceState);
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		switch (flag) {
		case 0:
			break;
		case 1:
			toast("添加联系人成功");
			break;
		case 2:
			toast("保存联系人成功");
			break;
		case 3:
			toast("删除联系人成功");
			break;
		}
		Log.d("AddAContactFrag",result);
		// Runs after every flag, 0 included, so the page closes on any completed request.
		onLeftClickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qby_id_type:
			Log.d("AddAContactFrag", "type");
			IOSListDialog iosListDialog = new IOSListDialog(getActivity());
			iosListDialog.addListItem("身份证", Color.parseColor("#333333"));
			iosListDialog.addListItem("护照", Color.parseColor("#333333"));
			iosListDialog.addListItem("军官证", Color.parseColor("#333333"));
			iosListDialog.addListItem("无证件号（半票）", Color.parseColor("#333333"));
			iosListDialog.show();

			iosListDialog
					.setOnIOSItemClickListener(new IOSListDialog.OnIOSItemClickListener() {
						@Override
						public void onIOSItemClick(
								IOSListDialog.IOSListItem data, TextView item,
								int position, Object tag) {
							tvType.setText(item.getText().toString().trim());
							tvType.setTextColor(getColor(R.color.c_333333));

							if (!isEmpty(tvType.getText())) {
								type=isintTyep(tvType.getText().toString());
							}
						}
					});
			break;
		case R.id.btn_qby_preservation:// 保存按钮
			strtIdNUmber = edtIdNumber.getText().toString();
			strName = edtName.getText().toString();
			strPhoneNumber = edtPhoneNumber.getText().toString();
			// In add mode type keeps its default of 0 unless the dialog is used, so IDType 0 is
			// sent in that case.
			if (tag == 0) {//添加
				openUrl(
						Cons.URL.BASE
								+ "/service/station/add_passenger",
						new RequestParams(new String[] { "sess_id", "IDType",
								"IDNumber", "PassengerName", "Mobile" },
								new String[] { getSessId(),
										String.valueOf(type), strtIdNUmber, strName,
										strPhoneNumber }), 1);
				 
			} else if (tag == 1) {//修改
				openUrl(Cons.URL.BASE
						+ "/service/station/update_passenger",
						new RequestParams(new String[] { "sess_id", "IDType",
								"IDNumber", "PassengerName", "Mobile", "id" },
								new String[] { getSessId(),
										String.valueOf(type), strtIdNUmber, strName,
										strPhoneNumber, id }), 2);
				 
			}
			break;
		}
	}

	/**
	 * Maps the four dialog labels to codes 0 to 3; any other text yields 0.
	 */
	private int isintTyep(String idType) {
        int type=0;
		switch (idType) {
		case "身份证":
			type = 0;
			break;
		case "护照":
			type = 1;
			break;
		case "军官证":
			type = 2;
			break;
		case "无证件号（半票）":
			type = 3;
			break;
		}
		return type;
	}

	/**
	 * 用于修改时将数字转换成汉字
	 */
	private String stringType(String idType) {
		// An unknown code gives an empty label, which isintTyep then maps to 0.
		String type = "";
		switch (idType) {
			case "0":
				type = "身份证";
				break;
			case "1":
				type = "护照";
				break;
			case "2":
				type = "军官证";
				break;
			case "3":
				type = "无证件号（半票）";
				break;
		}
		return type;
	}
}

/*
 * Collects a pay unit, a product and an account number for the utility picked in
 * LifePayManagerFrag, then queries the amount owed and hands the reply to LifePayConfirmFrag.
 * Clicking the unit or product row fetches its list through openUrl with request code 1 or 3.
 * onConnComplete stores that list and opens dialog 1 or 2. Picking a unit also fires request 2 to
 * learn the pay mode. The chosen ids are kept in the m-fields and read by the confirm click, which
 * sends request 4. Province, city, project and type come from the fragment arguments.
 */
package com.solmeza.mfqq.service;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 生活缴费界面
 */
public class LifePayFrag extends UltimateNetFrag implements View.OnClickListener {

	/**
	 * Each list is fetched once and then reused; the products are fetched again after another
	 * unit is picked. A dialog row's position indexes the matching entry in these lists.
	 */
	private List<Map<String, Object>> listDepartment, listPaymentGoods;
	/**
	 * All three start null. mPayUnitId must be set before the product row does anything. The
	 * confirm click sends them as corpid, cardid and paymodeid.
	 */
	private String mPayUnitId, mProductId, mPayModeName;

	@Override
	public void onConnComplete(final String response, int requestCode, Object... tag) {
		switch (requestCode) {
			case 1:
				listDepartment = JsonFormat.formatArray(response, new String[] { "PayUnitId", "PayUnitName" });
				showDialog(1);
				break;
			case 2:
				// Becomes "2" when the reply's PayModeName equals 户号 and "1" for any other name.
				// It is only updated when request 2 answers, so until then the confirm click sends
				// the previous value or null.
				mPayModeName = UltimateUtils.getString(
						JsonFormat.formatJson(response, new String[] { "PayModeName" }).get("PayModeName")).equals("户号")
						? "2"
						: "1";
				break;
			case 3:
				listPaymentGoods = JsonFormat.formatArray(response, new String[] { "ProductId", "ProductName" });
				showDialog(2);
				break;
			case 4:
				// The raw reply goes across unparsed; LifePayConfirmFrag extracts account, name
				// and owe from it itself.
				replaceFragment(new LifePayConfirmFrag().setArgument(new String[] { "s_result" },
						new Object[] { response }), true);
				break;
		}
	}

	@Override
	public boolean isShowProgress(int requestCode) {
		// Every request code shows the progress indicator.
		return true;
	}

	@Override
	public int setContentView() {
		return R.layout.lay_life_pay;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// s_type is the second half of the tag set in LifePayManagerFrag, so "002" from the power
		// row gives the electricity title. A value outside the three cases leaves the title unset.
		switch ((String) getArgument(new String[] { "s_type" }).get("s_type")) {
			case "001":
				setFlexTitle("缴纳水费");
				break;
			case "002":
				setFlexTitle("缴纳电费");
				break;
			case "003":
				setFlexTitle("缴纳煤气费");
				break;
		}
		setOnFlexibleClickListener();
		setOnClick(this, new int[] { R.id.lin_department, R.id.lin_payment, R.id.tv_confirm });
		Compatible.compatHeight((View) findViewById(R.id.et).getParent(), 138);
		mCompatible.compatHeight(R.id.lin_department, 138);
		mCompatible.compatHeight(R.id.lin_payment, 138);
		compatTextSize(new int[] { R.id.et });
		Relevance.relevanceView(new TextView[] { (TextView) findViewById(R.id.tv_department),
				(TextView) findViewById(R.id.et), (TextView) findViewById(R.id.tv_payment_project) },
				findViewById(R.id.tv_confirm));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_department:// 选择缴费单位
				// The unit list is fetched only on the first click; later clicks reopen the dialog
				// from the cached list.
				if (listDepartment == null) {
					Map<String, Object> data = getArgument(new String[] { "s_provinceId", "s_cityId", "s_projectId" });
					openUrl(Cons.URL.BASE + "/service/Wec/recharge_company", new RequestParams(
							new String[] { "sess_id", "provid", "cityid", "type" },
							new String[] { getSessId(), data.get("s_provinceId").toString(),
									data.get("s_cityId").toString(), data.get("s_projectId").toString() }), 1);
				}
				else {
					showDialog(1);
				}
				break;
			case R.id.lin_payment:// 选择缴纳项目
				// Products depend on the chosen unit, so the row only shows a toast until a unit
				// has been picked.
				if (mPayUnitId == null) {
					sendMessage(null, "请先选择缴费单位", null, MessageHandler.WHAT_TOAST);
				}
				else {
					if (listPaymentGoods == null) {
						Map<String, Object> data = getArgument(new String[] { "s_provinceId", "s_cityId",
								"s_projectId" });
						// The product request adds the chosen unit as corpid. Its reply is cached
						// until another unit is picked, which nulls listPaymentGoods.
						openUrl(Cons.URL.BASE + "/service/Wec/product_info", new RequestParams(
								new String[] { "sess_id", "provid", "cityid", "type", "corpid" },
								new String[] { getSessId(), data.get("s_provinceId").toString(),
										data.get("s_cityId").toString(), data.get("s_projectId").toString(),
										mPayUnitId }), 3);
					}
					else {
						showDialog(2);
					}
				}
				break;
			case R.id.tv_confirm:
				// The owe query sends s_type under the key type, whereas the unit, product and
				// pay-mode requests send s_projectId under that key. The unit name and the account
				// number are read from the text views.
				Map<String, Object> data = getArgument(new String[] { "s_provinceId", "s_cityId", "s_projectId",
						"s_type" });
				openUrl(Cons.URL.BASE + "/service/Wec/query_owe",
						new RequestParams(new String[] { "sess_id", "provid", "cityid", "type",
								"corpid", "corpname", "cardid", "account", "paymodeid" },
								new String[] { getSessId(), data.get("s_provinceId").toString(),
										data.get("s_cityId").toString(), data.get("s_type").toString(),
										mPayUnitId, getTextViewText(R.id.tv_department), mProductId,
										getTextViewText(R.id.et), mPayModeName }), 4);
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
		// Each dialog is built from its cached list, in list order. The unit listener calls
		// removeDialog(2) so that the next showDialog(2) rebuilds the product dialog from the
		// newly fetched products.
		List<IOSListDialog.IOSListItem> dep = new ArrayList<>();
		IOSListDialog dialog = new IOSListDialog(getActivity());
		switch (id) {
			case 1:
				for (Map<String, Object> map : listDepartment) {
					dep.add(new IOSListDialog.IOSListItem(map.get("PayUnitName").toString(), 0));
				}
				dialog.setOnIOSItemClickListener(new OnDepartmentItemClickListener());
				break;
			case 2:
				for (Map<String, Object> map : listPaymentGoods) {
					dep.add(new IOSListDialog.IOSListItem(map.get("ProductName").toString(), 0));
				}
				dialog.setOnIOSItemClickListener(new OnPaymentGoodsItemClickListener());
				break;
		}
		dialog.setIOSListData(dep);
		return dialog;
	}

	private class OnDepartmentItemClickListener implements IOSListDialog.OnIOSItemClickListener {
		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
			// Picking a unit invalidates everything that depends on it. The product list, the
			// product dialog, the product id and its label are all cleared before the new unit's
			// pay mode is requested.
			mPayUnitId = UltimateUtils.getString(listDepartment.get(position).get("PayUnitId"));
			listPaymentGoods = null;
			removeDialog(2);
			mProductId = null;
			setText(R.id.tv_payment_project, "");
			setText(R.id.tv_department, item.getText());
			Map<String, Object> mapData = getArgument(new String[] { "s_provinceId", "s_cityId", "s_projectId" });
			// Request 2 fetches the pay mode for the new unit. Its answer sets mPayModeName in
			// onConnComplete and opens no dialog.
			openUrl(Cons.URL.BASE + "/service/Wec/recharge_way", new RequestParams(
					new String[] { "sess_id", "provid", "cityid", "type", "corpid" }, new String[] {
					getSessId(), mapData.get("s_provinceId").toString(), mapData.get("s_cityId").toString(),
					mapData.get("s_projectId").toString(), mPayUnitId }), 2);
		}
	}

	private class OnPaymentGoodsItemClickListener implements IOSListDialog.OnIOSItemClickListener {
		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
			// The tapped position indexes listPaymentGoods, because the dialog rows were added in
			// the same order.
			mProductId = UltimateUtils.getString(listPaymentGoods.get(position).get("ProductId"));
			setText(R.id.tv_payment_project, item.getText());
		}
	}
}

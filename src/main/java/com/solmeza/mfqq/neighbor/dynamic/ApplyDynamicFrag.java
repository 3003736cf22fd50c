/*
 * Builds a post of text plus local images and uploads it in one multipart request. mDatum feeds
 * the grid adapter and keeps a null "add" cell at its end; camera and album results insert paths
 * in front of it, and delete buttons remove them. After each add or delete, the adapter's
 * notifyDataSetChanged runs, and that override also re-checks whether the release button may be
 * enabled. Sending builds file parts from every entry except the last, and the server's reply is
 * followed by a success toast and RESULT_OK.
 */
package com.solmeza.mfqq.neighbor.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态：文字加最多 mImageMaxNum 张图片
 */
public class ApplyDynamicFrag extends UltimateNetFrag implements AdapterView.OnItemClickListener, TextWatcher, IOSListDialog.OnIOSItemClickListener {

	protected EditText etDynamic;
	private GridView gv;

	/**
	 * 图片路径，最后一项为null即"添加图片"格
	 */
	protected List<String> mDatum;
	/**
	 * Upper limit on attached images; the placeholder cell is not counted, so the list can grow to
	 * mImageMaxNum + 1 entries.
	 */
	protected int mImageMaxNum = 9;
	/**
	 * Target file of the last camera shot, saved before the camera starts so that the request code
	 * 18 branch in onActivityResult can add it to the list.
	 */
	private String cameraPath;
	private ImageAdapter adapter;

	@Override
	public int setContentView() {
		return R.layout.lay_apply_dynamic;
	}

	@Override
	public void initView() {
		etDynamic = (EditText) findViewById(R.id.et_dynamic);
		gv = (GridView) findViewById(R.id.gv);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle("发布动态");
		setFlexRightText(getString(R.string.text_release));
		// Starts disabled because nothing has been typed and only the placeholder is in the list.
		setFlexRightTextEnable(false);
		setOnFlexibleClickListener();

		mDatum = new ArrayList<>();
		// The placeholder goes in before the adapter is created, so the grid starts with just the
		// add cell.
		mDatum.add(null);
		gv.setAdapter(adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
		gv.setOnItemClickListener(this);
		etDynamic.addTextChangedListener(this);
		compatTextSize(etDynamic);
	}

	@Override
	public void onRightClickListener() {
		// 最后一项是"添加图片"格，不上传
		String[] fileKeys = new String[mDatum.size() - 1];
		// The array size excludes the placeholder: 3 images give a list of size 4 and 3 file
		// parts, and with no images both arrays are empty and only the text is sent.
		RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[mDatum.size() - 1];
		for (int i = 0; i < fileKeys.length; i++) {
			// Every file part uses the same key "file[]", in list order.
			fileKeys[i] = "file[]";
			fileValues[i] = new RequestFileParams.FileParams(mDatum.get(i), 200);
		}
		// An empty text box is sent as an empty string, so an image-only post still carries the
		// text field.
		openUrl(Cons.URL.BASE + "/sns/tweet/sendTweet",
				new RequestParams(new String[]{"sess_id", "text"},
						new String[]{getSessId(), TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString()}),
				new RequestFileParams(fileKeys, fileValues));
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// The reply body is not parsed; any completed request counts as a successful release.
		sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
		hideInput();
		setActivityResult(Activity.RESULT_OK, null);
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 只有最后的"添加图片"格打开选择
		if (position == parent.getCount() - 1) {
			// Dialog item positions 0 (camera) and 1 (album) are the cases handled in
			// onIOSItemClick.
			showDialog(1, new IOSListDialog(getActivity())
					.addListItem(getString(R.string.text_take_photo), 0)
					.addListItem(getString(R.string.text_choose_photo), 0)
					.setOnIOSItemClickListener(this));
		}
	}

	@Override
	public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
		// mDatum.size() - 1 is the image count, and the limit is checked when a source is chosen.
		// With 9 images the list has 10 entries, 9 >= 9, so only the toast appears.
		if (mDatum.size() - 1 >= mImageMaxNum) {
			sendMessage(null, getString(R.string.text_f_max_images, mImageMaxNum), null, MessageHandler.WHAT_TOAST);
			return;
		}
		switch (position) {
			case 0:
				// The file is named by the current time in milliseconds, so each shot gets its own
				// file.
				UltimateService.takePictureOnFragment(this,
						cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
				break;
			case 1:
				Intent i = new Intent(getActivity(), PhotoAlbumActivity.class);
				// The album may pick only the remaining slots: with 3 images (list size 4) it gets
				// 9 - 3 = 6.
				i.putExtra("i_max_select", mImageMaxNum - (mDatum.size() - 1));
				startActivityForResult(i, 563);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 18:
					// Inserting at index 0 keeps the null add cell last.
					mDatum.add(0, cameraPath);
					break;
				case 563:
					// Each path goes to the front, so a batch comes out reversed: picks a, b, c
					// give c, b, a, null.
					for (String s : data.getStringArrayListExtra("pickImage")) {
						mDatum.add(0, s);
					}
					break;
			}
			// This runs the adapter's override, which also refreshes the release button; a
			// cancelled result skips both.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateRightEnable();
	}

	/**
	 * 有文字或图片时才能发布
	 */
	private void updateRightEnable() {
		// Whitespace-only text does not count, and size > 1 means at least one image besides the
		// placeholder.
		setFlexRightTextEnable(!TextUtils.isEmpty(etDynamic.getText().toString().trim()) || mDatum.size() > 1);
	}

	private class ImageAdapter extends CommonAdapter {

		ImageAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		public void convert(Object item, Holder holder, final int position) {
			Compatible.compatSize(holder.getContentView(), 230);
			DelImageView delIv = (DelImageView) holder.getContentView();
			// The last position is the add cell: it shows the add drawable from resources and
			// hides the delete button, so it cannot be removed.
			if (mDatum.size() - 1 == position) {
				delIv.setDelViewVisibility(View.GONE);
				UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);
			} else {
				delIv.setDelViewVisibility(View.VISIBLE);
				// Every other cell loads its path from local storage.
				UltimateImageLoaderHelper.loadImageByNormalOption(item, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
			}
			delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
				@Override
				public void onDelClick(ImageView ivDel) {
					// position is captured when the cell is bound; the removal re-binds the grid,
					// so later cells get their new positions.
					mDatum.remove(position);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Re-checking here also covers deletes, so removing the last image while there is no
			// text disables release again.
			updateRightEnable();
		}
	}
}

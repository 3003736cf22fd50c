/*
 * Edits or creates a rental or sale listing made of fixed text fields, a sex radio group, and up
 * to six images. The images are held in mDatum ahead of a trailing add slot. In edit mode it first
 * loads the listing (flag 9) and fills in the fields and image addresses. New photos picked later
 * are uploaded (flag 3) and their returned addresses appended, and saving sends the addresses as a
 * JSON array. In create mode, picked photos stay as local paths and are sent as multipart files
 * with the form. Any other completion flag is treated as a successful save.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestFileParams.FileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.IOSListItem;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布/编辑房屋出租出售信息。
 * 发布：s="2"，s_rent_type 1整租 2合租 3出售，图片随表单上传；
 * 编辑（我的发布）：s="1"，s_id、s_issue_type，先取详情，新选的图片先上传再以地址提交
 */
public class HouseApplyReleaseFrag extends UltimateNetFrag implements IOSListDialog.OnIOSItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * The upper bound on real images; the add slot in mDatum does not count toward it.
	 */
	private static final int MAX_IMAGES = 6;
	/**
	 * Order matters. onClick copies these fields into values[2] to values[12], matching the keys
	 * from "title" to "mobile", and the detail load fills them in the same order.
	 */
	private static final int[] FIELD_IDS = {R.id.et_title, R.id.et_describe, R.id.et_rent, R.id.et_area, R.id.et_room,
			R.id.et_hall, R.id.et_bathroom, R.id.et_floors, R.id.et_decoration, R.id.et_nickname, R.id.et_phone_num};

	/**
	 * 图片，最后一项为null即"添加图片"格
	 */
	private List<String> mDatum;
	private ImageAdapter adapter;
	/**
	 * Target file of the current camera capture, read back in onActivityResult.
	 */
	private String cameraPath;
	/**
	 * Sent as the type field. It is set from s_rent_type and, in edit mode, replaced by the loaded
	 * listing's type.
	 */
	private String rentType;
	/**
	 * True when argument s equals "1". It decides the image load type (HTTP or storage), whether
	 * picked photos are uploaded first, and which save endpoint is used.
	 */
	private boolean isEdit;

	@Override
	public int setContentView() {
		return R.layout.lay_house_apply_release;
	}

	@Override
	public void initView() {
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		Map<String, Object> args = getArgument(new String[]{"s", "s_rent_type", "s_id", "s_issue_type"});
		isEdit = "1".equals(args.get("s"));
		rentType = args.get("s_rent_type").toString();
		setFlexTitle(isEdit ? "编辑房屋信息" : "发布房屋信息");
		setOnFlexibleClickListener();
		GridView gv = (GridView) findViewById(R.id.gv);
		mDatum = new ArrayList<>();
		// The null entry is the add slot and must stay last, so every insert uses index size() - 1
		// to keep it there.
		mDatum.add(null);
		gv.setAdapter(adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
		gv.setOnItemClickListener(this);
		setOnClick(this, R.id.tv_release);
		if (isEdit) {
			// Flag 9 marks the detail load that onConnComplete handles.
			openUrl(Cons.URL.BASE + "/user/issue/issueDetail", new RequestParams(new String[]{"sess_id", "id", "issue_type"},
					new String[]{getSessId(), args.get("s_id").toString(), args.get("s_issue_type").toString()}), 9);
		}
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		switch (which) {
			case 9:
				Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"type", "title", "description", "rent", "area",
						"apartment", "floors", "decoration", "landlord", "sex", "mobile", "photo"});
				// apartment is a nested JSON object holding room, hall and bathroom.
				Map<String, Object> apartment = JsonFormat.formatJson(map.get("apartment"), new String[]{"room", "hall", "bathroom"});
				rentType = map.get("type").toString();
				// Values are listed in FIELD_IDS order, with room, hall and bathroom taken from
				// the nested object.
				setText(FIELD_IDS, new Object[]{map.get("title"), map.get("description"), map.get("rent"), map.get("area"),
						apartment.get("room"), apartment.get("hall"), apartment.get("bathroom"), map.get("floors"),
						map.get("decoration"), map.get("landlord"), map.get("mobile")});
				((RadioGroup) findViewById(R.id.rg_sex)).check("2".equals(map.get("sex").toString()) ? R.id.rb_lady : R.id.rb_sir);
				// Loaded photos go in before the add slot. For example, [null] plus two addresses
				// becomes [a1, a2, null].
				mDatum.addAll(mDatum.size() - 1, JsonFormat.formatArray(map.get("photo")));
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Flag 3 is the edit-mode upload. The "file" array it returns is inserted before
				// the add slot.
				mDatum.addAll(mDatum.size() - 1, JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"file"}).get("file")));
				adapter.notifyDataSetChanged();
				break;
			default:
				// Flag 1, sent by both the create and update requests, ends here.
				sendMessage(null, "发布成功", null, MessageHandler.WHAT_TOAST);
				hideInput();
				setResult(Activity.RESULT_OK);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every listed field must be non-empty before the image check runs.
		for (int id : FIELD_IDS) {
			if (isEmpty(getTextViewText(id))) {
				sendMessage(null, "请完善信息!", null, MessageHandler.WHAT_TOAST);
				return;
			}
		}
		// A size below 2 means only the add slot is present, that is, no real image.
		if (mDatum.size() < 2) {
			sendMessage(null, "请至少选择一张图片!", null, MessageHandler.WHAT_TOAST);
			return;
		}
		String[] keys = {"sess_id", "type", "title", "description", "rent", "area", "room", "hall", "bathroom", "floors",
				"decoration", "landlord", "mobile", "sex"};
		String[] values = new String[keys.length];
		values[0] = getSessId();
		values[1] = rentType;
		for (int i = 0; i < FIELD_IDS.length; i++) {
			values[i + 2] = getTextViewText(FIELD_IDS[i]);
		}
		// The last value, sex, is the view tag of the checked radio button, cast to String.
		values[keys.length - 1] = (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		// subList leaves out the trailing null slot and is a view backed by mDatum.
		List<String> images = mDatum.subList(0, mDatum.size() - 1);
		if (isEdit) {
			Map<String, Object> args = getArgument(new String[]{"s_id"});
			// Edit mode appends three keys to the base fourteen: i_id taken from s_id, issue_type
			// fixed to "1", and photo as the JSON array of image addresses.
			String[] editKeys = new String[keys.length + 3];
			String[] editValues = new String[keys.length + 3];
			System.arraycopy(keys, 0, editKeys, 0, keys.length);
			System.arraycopy(values, 0, editValues, 0, keys.length);
			editKeys[keys.length] = "i_id";
			editValues[keys.length] = args.get("s_id").toString();
			editKeys[keys.length + 1] = "issue_type";
			editValues[keys.length + 1] = "1";
			editKeys[keys.length + 2] = "photo";
			editValues[keys.length + 2] = String.valueOf(JsonFormat.decodeJsonArray(images.toArray()));
			openUrl(Cons.URL.BASE + "/user/issue/update", new RequestParams(editKeys, editValues), 1);
		} else {
			// Create mode sends the local image paths as multipart files alongside the same form
			// fields.
			openUrl(Cons.URL.BASE + "/service/rentalhouse/add", new RequestParams(keys, values), fileParams(images), 1);
		}
	}

	/**
	 * Builds one "file[]" entry per path, each created with the value 200 passed to FileParams.
	 */
	private RequestFileParams fileParams(List<String> paths) {
		String[] file = new String[paths.size()];
		FileParams[] fps = new FileParams[paths.size()];
		for (int i = 0; i < file.length; i++) {
			file[i] = "file[]";
			fps[i] = new FileParams(paths.get(i), 200);
		}
		return new RequestFileParams(file, fps);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell, the add slot, reacts to taps; image cells are removed through their
		// delete button instead.
		if (position != parent.getCount() - 1) {
			return;
		}
		// size() - 1 is the real image count. With six images plus the slot, size is 7, so the
		// limit toast shows instead of the picker.
		if (mDatum.size() - 1 >= MAX_IMAGES) {
			sendMessage(null, getString(R.string.text_f_max_images, MAX_IMAGES), null, MessageHandler.WHAT_TOAST);
		} else {
			showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0)
					.addListItem(getString(R.string.text_choose_photo), 0)
					.setOnIOSItemClickListener(this));
		}
	}

	@Override
	public void onIOSItemClick(IOSListItem data, TextView item, int position, Object tag) {
		// Position 0 is the take-photo item, which was added first. The path is stored before the
		// camera starts so that onActivityResult can find the file.
		if (position == 0) {
			UltimateService.takePictureOnFragment(this,
					cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
		} else {
			Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
			// Allows the album to pick only the remaining room; with two images already present,
			// at most four more can be chosen.
			intent.putExtra("i_max_select", MAX_IMAGES - (mDatum.size() - 1));
			startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled results and request codes that this page did not start.
		if (resultCode != Activity.RESULT_OK || (requestCode != UltimateService.TAKE_PICTURE && requestCode != PhotoAlbumActivity.REQUEST_CODE)) {
			return;
		}
		List<String> picked = new ArrayList<>();
		if (requestCode == UltimateService.TAKE_PICTURE) {
			picked.add(cameraPath);
		} else {
			// The album returns its picks in the "pickImage" string list extra.
			picked.addAll(data.getStringArrayListExtra("pickImage"));
		}
		if (isEdit) {
			// 编辑时提交的是图片地址，新图片先上传
			openUrl(Cons.URL.BASE + "/user/issue/upload_image", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
					fileParams(picked), 3);
		} else {
			// In create mode, local paths are shown right away, before the add slot.
			mDatum.addAll(mDatum.size() - 1, picked);
			adapter.notifyDataSetChanged();
		}
	}

	private class ImageAdapter extends CommonAdapter<String> {

		ImageAdapter(Context context, List<String> datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		public void convert(String data, Holder holder, final int position) {
			// Sizes each cell by passing 250 to Compatible.compatSize.
			Compatible.compatSize(holder.getContentView(), 250);
			DelImageView delIv = (DelImageView) holder.getContentView();
			// The last position is the add slot: its delete view is hidden and it shows the add
			// icon instead of an image.
			if (mDatum.size() - 1 == position) {
				delIv.setDelViewVisibility(View.GONE);
				UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_pic, delIv.getImageView(), LoadType.DRAWABLE);
			} else {
				delIv.setDelViewVisibility(View.VISIBLE);
				// In edit mode every real image loads over HTTP, and in create mode from storage,
				// matching what mDatum holds in each mode.
				UltimateImageLoaderHelper.loadImageByNormalOption(data, delIv.getImageView(), isEdit ? LoadType.HTTP : LoadType.STORAGE);
			}
			delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
				@Override
				public void onDelClick(ImageView ivDel) {
					// position is the adapter index captured for this bind. Removing it shifts
					// later images left, and the add slot stays last.
					mDatum.remove(position);
					notifyDataSetChanged();
				}
			});
		}
	}
}

/*
 * Shows device photos in a three-column grid and returns the chosen file paths to the calling
 * activity as a string list extra named "pickImage". On first show it queries the media store for
 * JPEG and PNG images modified within the last month. Later visits take a folder's list from
 * fragment arguments set by the album list screen, which the back key and the left bar button
 * open. In single mode a tap returns one path at once. Otherwise taps and a long-press drag build
 * a selection in selectedPaths, capped by maxSelect, which drives the item marks and the preview
 * and finish buttons.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumFrag extends UltimateRecyclerFrag<UltimateRecycleAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, UltimateRecycleAdapter.OnItemClickListener<Map<String, Object>> {

    /**
     * The right bar button gets the platform cancel label; its click is handled in
     * onRightClickListener.
     */
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexRightText(android.R.string.cancel);
    }
    /**
     * Bottom-bar buttons, created in setCustomContentView only when isSingle is false; in single
     * mode they stay null.
     */
    private TextView previewView;
    private TextView finishView;
    /**
     * Read from the b_isSingle argument in setCustomContentView; initEvent and the item click
     * handler branch on it.
     */
    private boolean isSingle;
    /**
     * Static, so every instance shares it; each initEvent rebuilds it, and convertItem uses it for
     * every thumbnail.
     */
    static DisplayImageOptions photoOptions;
    /**
     * Chosen paths in the order they were added; the multi-select paths check contains before
     * adding, so there a path is listed at most once.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Upper bound taken from the i_max_select argument, 9 when absent; reachedMaxSelect compares
     * the list size against it.
     */
    private int maxSelect;
    /**
     * False until the first onHiddenChanged, which starts the media query instead of reading
     * folder arguments.
     */
    private boolean loaded;

    @Override
    public int getItemViewRes() {
        return R.layout.lay_photo_album_item;
    }

    /**
     * Stacks the refresh and recycler layout over an optional bottom bar inside a vertical
     * LinearLayout.
     */
    @Override
    public View setCustomContentView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        View refreshView = LayoutInflater.from(getContext()).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, linearLayout, false);
        // Height 0 with weight 1 lets the list take all the height left over after the divider and
        // bottom bar.
        refreshView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        linearLayout.addView(refreshView);
        // The cast unboxes the value, so the b_isSingle argument must be present as a Boolean.
        isSingle = (boolean) getArgument("b_isSingle").get("b_isSingle");
        if (!isSingle) {
            View divider = new View(getContext());
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
            divider.setBackgroundResource(R.color.c_c9c9c9);
            linearLayout.addView(divider);
            previewView = new TextView(getContext());
            finishView = new TextView(getContext());
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundColor(Color.WHITE);
            relativeLayout.setPadding((int) ScreenInfo.dip2Px(14), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(14), (int) ScreenInfo.dip2Px(13));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            previewView.setText(R.string.text_preview);
            previewView.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_676767_to_c9c9c9));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            previewView.setLayoutParams(layoutParams);
            previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
            // Both buttons start disabled; changeViewControl enables them once selectedPaths is
            // non-empty.
            setEnable(previewView, false);
            finishView.setText(R.string.text_finish);
            finishView.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_18b4ed_to_8bd9f6));
            layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            finishView.setLayoutParams(layoutParams);
            finishView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
            setEnable(finishView, false);
            relativeLayout.addView(previewView);
            relativeLayout.addView(finishView);
            linearLayout.addView(relativeLayout);
            // onClick tells the two apart by reference, and any view other than previewView is
            // treated as finish.
            setOnClick(this, previewView, finishView);
        }
        return linearLayout;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Missing arguments and a missing key both fall back to a limit of 9.
        maxSelect = this.getArguments() != null ? this.getArguments().getInt("i_max_select", 9) : 9;
        setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
        Resources res = getResources();
        ColorDrawable colorDrawable = new ColorDrawable(res.getColor(R.color.c_e5e5e5));
        // Clones the loader's default options, shows a flat c_e5e5e5 colour while loading or for
        // an empty URI, and shows icon_image_fail on error.
        DisplayImageOptions options = UltimateImageLoaderHelper.getImageOptionsLoad();
        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
        displayImageOptionsBuilder.cloneFrom(options);
        displayImageOptionsBuilder.showImageOnLoading(0);
        displayImageOptionsBuilder.showImageOnLoading(colorDrawable);
        displayImageOptionsBuilder.showImageForEmptyUri(0);
        displayImageOptionsBuilder.showImageForEmptyUri(colorDrawable);
        displayImageOptionsBuilder.showImageOnFail(0);
        displayImageOptionsBuilder.showImageOnFail(res.getDrawable(R.drawable.icon_image_fail));
        photoOptions = displayImageOptionsBuilder.build();
        // Created before onHiddenChanged runs below, so the list exists before any item is bound
        // or clicked.
        selectedPaths = new ArrayList<>();
        if (!isSingle) {
            // Drag selection is only wired in multi mode, because in single mode a tap ends the
            // pick.
            addOnItemTouchListener(new DragSelectListener());
            RecyclerView.ItemAnimator animator = getRecyclerView().getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                // disable altered items "fade" animations
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
        // Takes the first-load branch of onHiddenChanged, since loaded is still false here.
        onHiddenChanged(false);
    }

    /**
     * Opens the album list in place of this fragment. Only the first call, while dataPending is
     * true, hands over the current adapter list as L_data, and an empty list stands in when the
     * adapter has none. Later calls open the list with no data.
     */
    @Override
    public void onLeftClickListener() {

        PhotoAlbumListFrag frag = new PhotoAlbumListFrag();
        if (dataPending) {
            dataPending = false;
            List<Map<String, Object>> data = getAdapter().getAdapterData();
            frag.setArgument(new String[]{"L_data"}, new Object[]{UltimateUtils.isCollectionEmpty(data) ? new ArrayList<Map<String, Object>>() : data});
        }
        replaceFragment(frag, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        // Only the back key's down event is consumed and routed to the album list; the assignment
        // inside the condition makes back true in that case.
        if (back = (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)) {
            onLeftClickListener();
        } else {
            // Every other key event is left to the superclass, and its answer is returned.
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    public void onRightClickListener() {
        // Runs the superclass's left-button handling rather than this class's override, so the
        // cancel button skips the album list; single-mode taps also end here after setting the
        // result.
        super.onLeftClickListener();
    }

    /**
     * Last adapter position reached while drag selecting
     */
    private int lastPosition = -1;
    /**
     * Whether the loaded data still has to be handed to the album list
     */
    private boolean dataPending = true;

    /**
     * Clears the drag position, then either starts the first load or shows the folder passed in by
     * the album list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        resetLastPosition();
        if (!loaded) {
            setFlexTitle(R.string.text_recent_photos);
            // Starts the load with what code 0 and sets loaded, so every later call reads the
            // folder arguments instead.
            run(0);
            loaded = true;
        } else {
            // s_dir_name is cast to String for the title and compared below, so it must be
            // present.
            Object dirName = getArgument("s_dir_name").get("s_dir_name");
            setFlexTitle((String) dirName);
            if (!hidden) {
                Map<String, Object> map = getArgument("L_data", "s_dir_path");
                String dir = (String) map.get("s_dir_path");
                List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("L_data");
                // The recent-photos entry is inserted as is, so its maps must already carry
                // imagePath, as the ones built by onBackground do. Other folders hold bare file
                // names under _data, which are joined here into full paths.
                if (!dirName.equals(getString(R.string.text_recent_photos))) {
                    List<Map<String, Object>> temp = new ArrayList<>();
                    for (Map<String, Object> obj : data) {
                        Map<String, Object> item = new HashMap<>();
                        // Example: dir "/DCIM" with _data "a.jpg" gives "/DCIM/a.jpg"; items
                        // flagged b_is_from_root get PhotoAlbumListFrag.rootPath in front of dir.
                        // The flag is unboxed, so every item needs it.
                        if ((boolean) obj.get("b_is_from_root")) {
                            item.put("imagePath", String.format("%s%s/%s", PhotoAlbumListFrag.rootPath, dir, obj.get("_data")));
                        } else {
                            item.put("imagePath", String.format("%s/%s", dir, obj.get("_data")));
                        }
                        temp.add(item);
                    }
                    data = temp;
                }
                getAdapter().insertAll(data, true);
            }
        }
    }

    // resets the last drag position
    private void resetLastPosition() {
        // Called on each onHiddenChanged and at each touch down, so updateSelection treats the
        // next drag step as having no previous position.
        lastPosition = -1;
    }

    @Override
    public void onBackground(int what, Object... params) {
        // On API 23 and above, a denied storage permission ends the load with a toast; earlier
        // versions grant the permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            sendMessage(null, getString(R.string.text_please_open_the_memory_permission), null, MessageHandler.WHAT_TOAST);
            return;
        }
        ExternalFileHelper.scanSDCard();
        Calendar since = Calendar.getInstance();
        // The cutoff is one month back from now.
        since.add(Calendar.MONTH, -1);
        String where = "(" + MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ?) and " + MediaStore.Images.Media.DATE_MODIFIED + " >= ?";
        // DATE_MODIFIED is stored in seconds, so the millisecond time is divided by 1000; for
        // example, 1500000000123 ms becomes 1500000000.
        String[] selectionArgs = {"image/jpeg", "image/png", String.valueOf(since.getTimeInMillis() / 1000)};
        // Only the DATA column is read, newest first, and it becomes each item's imagePath.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, where, selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        final List<Map<String, Object>> images = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
            // nothing and an empty list is posted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map<String, Object> image = new HashMap<>();
                image.put("imagePath", cursor.getString(0));
                images.add(image);
                cursor.moveToNext();
            }
            cursor.close();
            // The adapter is changed on the UI thread; a null cursor skips this step, so nothing
            // is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    insertAllData(images, true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previewView) {
            // Opens DisplayImageActivity in review mode on the selected paths, loaded from
            // storage; onActivityResult handles its result without looking at the request code.
            startActivityForResult(DisplayImageActivity.class, new String[]{"s_display_mode", "s_data_type", "c_data", "i_load_type"}, new Object[]{"review", "data_list", selectedPaths, UltimateImageLoaderHelper.LoadType.STORAGE.ordinal()}, 0x233);
        } else {
            // Finish returns the current selection under pickImage with RESULT_OK.
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pickImage", selectedPaths);
            setActivityResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result is passed straight up as this screen's own result.
        if (resultCode == Activity.RESULT_OK) {
            setActivityResult(Activity.RESULT_OK, data);
        } else {
            // Any other result that carries data replaces the selection with the pickImage list it
            // returns, then redraws every item so the marks match.
            if (data != null) {
                selectedPaths.clear();
                selectedPaths.addAll(data.getStringArrayListExtra("pickImage"));
                getAdapter().notifyItemRangeChanged(0, getAdapter().getAdapterItemCount());
            }
            changeViewControl();
        }
    }

    @Override
    public void onRecycleItemClickListener(Map<String, Object> obj, View v, int position, long groupPosition, int type) {
        // Single mode adds the tapped path, returns the list at once and ends through
        // onRightClickListener; multi mode toggles the item instead.
        String path = (String) obj.get("imagePath");
        if (isSingle) {
            Intent intent = new Intent();
            selectedPaths.add(path);
            intent.putStringArrayListExtra("pickImage", selectedPaths);
            setActivityResult(Activity.RESULT_OK, intent);
            onRightClickListener();
        } else {
            toggleSelection(position);
        }
    }

    public void changeViewControl() {
        // Enables preview and finish together exactly when at least one path is selected.
        if (selectedPaths.size() > 0) {
            setEnable(previewView, true);
            setEnable(finishView, true);
        } else {
            setEnable(previewView, false);
            setEnable(finishView, false);
        }
    }

    @Override
    public void convertItem(Map<String, Object> obj, UltimateRecycleHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_img);
        String path = ((String) obj.get("imagePath"));
        // The pick mark is cleared first because holders are reused; only selected items set it
        // again below, so an unselected item never keeps a stale mark.
        holder.setImageBitmap(R.id.iv_item_pick, null);
        holder.setImageViewByAddress(path, R.id.iv_img, UltimateImageLoaderHelper.LoadType.STORAGE, null, photoOptions);
        ImageView pickView = holder.getView(R.id.iv_item_pick);
        // Selection is matched by path, not position, so the mark does not depend on where the
        // item sits in the list.
        if (selectedPaths.contains(path)) {
            pickView.setImageResource(R.drawable.icon_image_select);
            // Selected thumbnails are also tinted with c_jumbo, and the filter is cleared for all
            // other items.
            imageView.setColorFilter(getResources().getColor(R.color.c_jumbo));
        } else {
            imageView.setColorFilter(null);
        }
    }

    // toggles the selection of the item at the given position
    private void toggleSelection(int position) {
        // Example with maxSelect 9: adding a tenth path is refused by reachedMaxSelect, which
        // shows its message, and the early return skips the button and item refresh.
        String path = (String) getAdapter().getAdapterData().get(position).get("imagePath");
        if (this.selectedPaths.contains(path)) {
            this.selectedPaths.remove(path);
        } else {
            if (reachedMaxSelect()) {
                return;
            }
            this.selectedPaths.add(path);
        }
        changeViewControl();
        getAdapter().notifyItemChanged(position);
    }

    // returns true and shows a message when the selection limit is reached
    private boolean reachedMaxSelect() {
        // The test is size >= maxSelect, so with maxSelect 0 every add is refused. Each call that
        // hits the limit shows the toast again, including calls made inside the drag loops.
        boolean max = false;
        if (this.selectedPaths.size() >= this.maxSelect) {
            max = true;
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_f_max_images, maxSelect), null), MessageHandler.WHAT_TOAST);
        }
        return max;
    }

    /**
     * Turns a long press followed by a drag into range selection. A long press marks the anchor
     * item and makes onInterceptTouchEvent claim the gesture. Each move onto a new item calls
     * updateSelection with the anchor and that item, using the fragment's lastPosition as the
     * previous item. Moves near the top or bottom edge start a self-reposting scroll.
     */
    private class DragSelectListener implements RecyclerView.OnItemTouchListener {

        /**
         * Scroll zone bounds in list coordinates, recomputed on each intercepted event.
         */
        private int topEdge;
        private int bottomEdge;
        /**
         * Set by onLongPress and cleared by onDown; while it is true, the touch stream is claimed.
         */
        private boolean longPressed;
        // Depending on where you start the drag selection, the anchor is used
        // to determine the selection range (since the user can drag up/down)
        private int anchorPosition;
        private final Vibrator vibrator;
        private final GestureDetectorCompat gestureDetector;
        /**
         * Scrolls by the latest scrollStep every 25 ms until both direction flags are cleared.
         */
        private final Runnable autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (scrollingUp || scrollingDown) {
                    scrollList(scrollStep);
                    MessageHandler.postDelay(this, 25);
                }
            }
        };
        private boolean scrollingUp;
        private boolean scrollingDown;
        /**
         * Signed pixels per tick, negative for up; set by handleEdgeScroll and clamped in
         * scrollList.
         */
        private int scrollStep;
        private int edgeZone;

        public DragSelectListener() {
            Resources resources = Resources.getSystem();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // 56 dp converted to pixels with the system density; for example, density 3.0 gives
            // 168 px.
            edgeZone = (int) (56 * displayMetrics.density);
            vibrator = (Vibrator) PhotoAlbumFrag.this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            gestureDetector = new GestureDetectorCompat(PhotoAlbumFrag.this.getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent event) {
                            longPressed = true;
                            // The pattern waits 100 ms, vibrates for 200 ms, then pauses 300 ms;
                            // -1 means it does not repeat.
                            vibrator.vibrate(new long[]{100, 200, 300}, -1);
                            RecyclerView recyclerView = PhotoAlbumFrag.this.getRecyclerView();
                            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                            if (child != null) {
                                anchorPosition = recyclerView.getChildAdapterPosition(child);
                                // With lastPosition reset by onDown, start, end and the previous
                                // item are all the anchor, so updateSelection goes through
                                // shiftRange to shrinkRangeDown, which selects just the anchor
                                // item, subject to maxSelect.
                                updateSelection(anchorPosition, anchorPosition);
                            }
                        }

                        @Override
                        public boolean onDown(MotionEvent event) {
                            // Every new gesture starts unarmed and without a previous position.
                            longPressed = false;
                            PhotoAlbumFrag.this.resetLastPosition();
                            return super.onDown(event);
                        }
                    });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            // The detector must see every event to detect downs and long presses.
            gestureDetector.onTouchEvent(event);
            int height = recyclerView.getHeight();
            // Up-scroll starts only once the finger is more than 20 px above the list's top.
            // Down-scroll starts within edgeZone of the bottom; for example, height 1800 and
            // edgeZone 168 give 1632.
            int defaultStartScrollingOffset = -20;
            int defaultEndScrollingOffset = height - edgeZone;
            topEdge = defaultStartScrollingOffset;
            bottomEdge = defaultEndScrollingOffset;
            // Returning true after a long press routes the rest of the gesture to onTouchEvent
            // instead of normal list scrolling.
            return longPressed;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_MOVE: {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());

                    if (child != null) {
                        int position = recyclerView.getChildAdapterPosition(child);

                        if (position != RecyclerView.NO_POSITION) {
                            // The selection is recalculated only when the finger enters a
                            // different item; lastPosition is updated after the call, so
                            // updateSelection still sees the previous item.
                            if (lastPosition != position) {
                                updateSelection(anchorPosition, position);
                                lastPosition = position;
                            }
                        }
                    }
                    // Runs on every move, even over gaps between items, so the scroll speed
                    // follows the finger.
                    handleEdgeScroll(event);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // Lifting, cancelling or lifting a second pointer all stop auto-scroll, and the
                // selection stays as it is.
                case MotionEvent.ACTION_POINTER_UP: {
                    stopEdgeScroll();
                    break;
                }
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        private void stopEdgeScroll() {
            // Removing the pending post and clearing both flags means the runnable neither fires
            // again nor reposts itself.
            MessageHandler.removeCallback(autoScrollRunnable);
            scrollingUp = false;
            scrollingDown = false;
        }

        private void scrollList(int scrollStep) {

            // more gentle scrolling rate
            int scrollBy = scrollStep > 0 ?
                    Math.min(scrollStep, 28) :
                    Math.max(scrollStep, -28);
            // Example: a step of 40 scrolls 28 px and a step of -10 scrolls 10 px up; at one tick
            // per 25 ms, that caps speed near 1120 px per second.
            RecyclerView recyclerView = getRecyclerView();
            recyclerView.scrollBy(0, scrollBy);

        }

        private void handleEdgeScroll(MotionEvent event) {

            // scroll the list if we are hovering in the scroll zones
            int y = (int) event.getY();

            // Example: topEdge -20 and y -80 give a diff of 60 and a step of -20.
            if (y < topEdge) {
                // The runnable is posted only on entering a zone, and later moves just update
                // scrollStep; removing it first keeps two copies from running at once.
                if (!scrollingUp) {
                    scrollingUp = true;
                    MessageHandler.removeCallback(autoScrollRunnable);
                    MessageHandler.postDelay(autoScrollRunnable, 25);
                }
                int diff = topEdge - y;
                int factor = diff / 3;
                scrollStep = -factor;
            } else if (y > bottomEdge) {
                if (!scrollingDown) {
                    scrollingDown = true;
                    MessageHandler.removeCallback(autoScrollRunnable);
                    MessageHandler.postDelay(autoScrollRunnable, 25);
                }
                // Example: bottomEdge 1632 and y 1722 give a step of 30, which scrollList clamps
                // to 28. A diff below 3 gives a step of 0, so the runnable keeps running without
                // moving.
                int diff = y - bottomEdge;
                int factor = diff / 3;
                scrollStep = factor;
            } else {
                // Back in the middle band: posting stops and both flags are cleared.
                MessageHandler.removeCallback(autoScrollRunnable);
                scrollingDown = false;
                scrollingUp = false;
            }
        }

        private void updateSelection(int start, int end) {
            // start is the anchor, end is the item now under the finger, and startPosition is the
            // item before it, or end when there is none. The first two cases handle a move that
            // crosses the anchor, down or up; the next two handle moves on one side of it; the
            // last handles a return onto the anchor.
            final List<Map<String, Object>> adapterDataList = getAdapter().getAdapterData();
            boolean scrollDown = (end - start) > 0;
            boolean scrollUp = (end - start) < 0;
            // Example: anchor 5 and a first move to 6 with lastPosition -1 give startPosition 6,
            // so neither crossing test holds and shrinkRangeDown(5, 6, 6) selects items 5 and 6.
            int startPosition = lastPosition == -1 ? end : lastPosition;
            boolean wasDragSelectScrollDownMin = (startPosition) < start && end > start;
            boolean wasDragSelectScrollUpMax = (startPosition) > start && end < start;
            // Debug log of the previous position and the current range.
            UltimateLogger.d((startPosition) + "----(" + start + "," + end + ")");
            if (wasDragSelectScrollDownMin) {
                growRangeDown(adapterDataList, start, end, startPosition);
            } else if (wasDragSelectScrollUpMax) {
                growRangeUp(adapterDataList, start, end, startPosition);
            } else if (scrollDown) {
                shrinkRangeDown(adapterDataList, start, end, startPosition);
            } else if (scrollUp) {
                shrinkRangeUp(adapterDataList, start, end, startPosition);
            } else {
                shiftRange(adapterDataList, start, end, startPosition);
            }

            // Refreshes the bottom-bar buttons after any change.
            changeViewControl();
        }

        /**
         * Grow selection range downwards
         */
        private void growRangeDown(List<Map<String, Object>> adapterDataList, int start, int end, int last) {
            // moving down from BOTTOM
            // select to the new end position
            int difference = start - last;    // how many positions jumped
            // unselectFrom works out to last. Example: anchor 5, previous 3, now 7 removes items 3
            // and 4 above the anchor and adds 5 to 7. Items over the limit are skipped, while
            // removals still run.
            int unselectFrom = start - difference;
            int unselectTo = end;
            for (int i = unselectFrom; i <= unselectTo; i++) {
                String path = (String) adapterDataList.get(i).get("imagePath");
                if (i < unselectFrom + difference) {
                    selectedPaths.remove(path);
                } else {
                    if (!selectedPaths.contains(path)) {
                        if (reachedMaxSelect()) {
                            continue;
                        }
                        selectedPaths.add(path);
                    }
                }
            }
            getAdapter().notifyItemRangeChanged(unselectFrom, end + 1);

        }

        /**
         * Grow selection range upwards
         */
        private void growRangeUp(List<Map<String, Object>> adapterDataList, int start, int end, int last) {

            // moving up from TOP
            // select to the new end position
            for (int i = end; i <= last; i++) {
                // Example: anchor 5, previous 7, now 2 loops from 2 to 7, removing 6 and 7 below
                // the anchor and adding 2 to 5.
                String path = (String) adapterDataList.get(i).get("imagePath");
                if (i > start) {
                    selectedPaths.remove(path);
                } else {
                    if (!selectedPaths.contains(path)) {
                        if (reachedMaxSelect()) {
                            continue;
                        }
                        selectedPaths.add(path);
                    }
                }
            }

            getAdapter().notifyItemRangeChanged(end, last + 1);

        }

        /**
         * Applies the selection when start and end are the same position,
         * choosing the direction from the previous position.
         *
         * @param start the position where the drag started
         * @param end   the current position of the drag
         * @param last  the previously reached position
         */
        private void shiftRange(List<Map<String, Object>> adapterDataList, int start, int end, int last) {
            // Example: anchor 5 reached from 3 calls shrinkRangeUp, which removes 3 and 4; anchor
            // 5 reached from 8 calls shrinkRangeDown, which removes 6 to 8 and keeps 5.
            if (start > last) {
                shrinkRangeUp(adapterDataList, start, end, last);
            } else if (last >= end) {
                shrinkRangeDown(adapterDataList, start, end, last);
            }
        }

        /**
         * Shrink selection range by moving the max range up
         */
        private void shrinkRangeUp(List<Map<String, Object>> adapterDataList, int start, int end, int last) {
            // A positive difference means the finger moved back down toward the anchor: from the
            // previous item up to start, only items before end are removed, so anchor 5, previous
            // 2, now 3 removes 2. Otherwise the finger moved further up, and every item from start
            // down to end is added, limit permitting; for example, anchor 5, previous 4, now 2
            // adds 5 down to 2.
            int difference = end > last ? end - last : 0;    // how many items jumped
            if (difference > 0) {
                for (int i = Math.abs(end - difference); i <= start; i++) {
                    String path = (String) adapterDataList.get(i).get("imagePath");
                    if (i < end) {
                        selectedPaths.remove(path);
                    }
                }
                getAdapter().notifyItemRangeChanged(end - difference, difference);
            } else {
                for (int i = start; i >= Math.abs(end - difference); i--) {
                    String path = (String) adapterDataList.get(i).get("imagePath");
                    if (reachedMaxSelect()) {
                        continue;
                    }
                    if (!selectedPaths.contains(path)) {
                        selectedPaths.add(path);
                    }
                }
                getAdapter().notifyItemRangeChanged(end, start - end + 1 + difference);
            }
        }

        /**
         * Shrink selection range by moving the min range down
         */
        private void shrinkRangeDown(List<Map<String, Object>> adapterDataList, int start, int end, int last) {
            // difference is how far the previous item lay past end; items after end up to it are
            // removed, and start to end are added. Example: anchor 5, previous 8, now 6 removes 7
            // and 8 and keeps 5 and 6; previous 6, now 8 gives difference 0 and adds 5 to 8.
            int difference = last > end ? last - end : 0;    // how many items jumped
            for (int i = (start); i <= end + difference; i++) {
                String path = (String) adapterDataList.get(i).get("imagePath");
                if (i > end) {
                    selectedPaths.remove(path);
                } else {
                    if (!selectedPaths.contains(path)) {
                        if (reachedMaxSelect()) {
                            continue;
                        }
                        selectedPaths.add(path);
                    }
                }
            }
            getAdapter().notifyItemRangeChanged(start, difference + (end - start + 1));

        }
    }
}

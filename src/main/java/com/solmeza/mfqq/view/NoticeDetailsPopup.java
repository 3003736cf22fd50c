/*
 * Shows a shop notice in a popup: the shop name, the notice text and up to three offer lines in
 * tv_reduction, tv_send and tv_free. setArgument fills them after construction. When all three
 * offers are empty, a placeholder goes into tv_reduction. Otherwise each empty line is hidden and
 * each other line gets two span sets: its first character in its own colour at size 60, the rest
 * at size 48. Clicking tv_close dismisses the popup.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.mfqq.R;

public class NoticeDetailsPopup extends UltimatePopupWindow implements View.OnClickListener {
    public NoticeDetailsPopup(Context context, int width, int height) {
        super(context, R.layout.lay_notice_details, width, height);
    }

    @Override
    protected void initView() {
        setFullScreenEnable(true);
        setOnClick(this,R.id.tv_close);
    }

    public void setArgument(String name, String notify, StringBuilder reduction, StringBuilder send, StringBuilder free) {
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_notice)).setText(notify);
        // All three empty puts the placeholder in tv_reduction, spanning its whole length, while
        // tv_send and tv_free are left as they are.
        if (UltimateUtils.isAllEmpty(reduction, send, free)) {
            String text = "暂无优惠信息";
            UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), text, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0}, new int[]{text.length()}, new int[]{-1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
        } else {
            // Each line is handled on its own, so any mix of empty and filled offers works.
            if (UltimateUtils.isEmpty(reduction)) {
                UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_reduction), View.GONE);
            } else {
                // Spans run [0,1) and [1,length); for a 9-character builder these are [0,1) and
                // [1,9). A one-character builder gives an empty second span.
                UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), reduction,
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, reduction.length()}, new int[]{getResources().getColor(R.color.c_ff635b), -1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, reduction.length()}, new int[]{60, 48}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
            }
            // Same span layout as the reduction line, with its own colour for the first character.
            if (UltimateUtils.isEmpty(send)) {
                UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_send), View.GONE);
            } else {
                UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_send), send,
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, send.length()}, new int[]{getResources().getColor(R.color.c_53ccde), -1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, send.length()}, new int[]{60, 48}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
            }
            // Same again, with the free line's own colour for the first character.
            if (UltimateUtils.isEmpty(free)) {
                UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_free), View.GONE);
            } else {
                UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_free), free,
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, free.length()}, new int[]{getResources().getColor(R.color.c_2aae84), -1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, free.length()}, new int[]{60, 48}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
            }
        }
    }

    @Override
    protected void initEvent() {
        setAnimationStyle(R.style.TransBounceTop);
    }

    @Override
    public void onClick(View v) {
        // Only tv_close is registered, so any click that arrives closes the popup.
        dismiss();
    }
}

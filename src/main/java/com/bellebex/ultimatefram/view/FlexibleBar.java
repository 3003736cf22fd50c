/*
 * Builds a navigation bar with a back-icon button on the left, a centred single-line title, a
 * button on the right and a thin divider along the bottom, and routes their clicks to one
 * OnFlexibleBarClickListener by view id. The constructor reads the colour and height attributes,
 * moves any horizontal padding declared on the bar onto the left and right buttons, and
 * setLayoutParams keeps the bar at that height. Each of the three parts can be replaced by a
 * custom view; custom left and right views take the same ids and padding as the defaults.
 * setOnFlexibleClickListener wires whichever views are present when it is called, so custom views
 * must be set first.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * 导航条组件
 */
public class FlexibleBar extends RelativeLayout implements View.OnClickListener {
    /**
     * 左边按钮
     */
    private BadgeTextView leftView;
    /**
     * 右边按钮
     */
    private BadgeTextView rightView;
    /**
     * 标题
     */
    private CompatTextView titleView;
    /**
     * 点击监听回调
     */
    private OnFlexibleBarClickListener clickListener;
    /**
     * 分割线
     */
    View divider;
    /**
     * 条高度
     */
    private float barHeight;
    /**
     * 自定义标题View
     */
    private View customTitleView;
    /**
     * 自定义右边View
     */
    private View customRightView;
    /**
     * 自定义左边View
     */
    private View customLeftView;
    /**
     * Horizontal padding declared on the bar, 16dp when none is given
     */
    private int paddingLeft;
    /**
     * Same rule as paddingLeft, for the right side.
     */
    private int paddingRight;


    public FlexibleBar(Context context) {
        this(context, null);
    }

    public FlexibleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // A zero padding counts as none and becomes 16dp; the bar's own horizontal padding is then
        // zeroed so it is applied only inside the buttons.
        paddingLeft = (int) (getPaddingLeft() == 0 ? ScreenInfo.dip2Px(16) : getPaddingLeft());
        paddingRight = (int) (getPaddingRight() == 0 ? ScreenInfo.dip2Px(16) : getPaddingRight());
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        Context context = getContext();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlexibleBar);
        // A background given in XML is kept; otherwise flexBackgroundColor is used, defaulting to
        // the colour resource.
        if (getBackground() == null) {
            setBackgroundColor(ta.getColor(R.styleable.FlexibleBar_flexBackgroundColor, getResources().getColor(R.color.c_53ccde)));
        }
        //bar高度
        barHeight = ta.getDimension(R.styleable.FlexibleBar_flexHeight, 0);
        // A missing or zero flexHeight falls back to the theme's actionBarSize; if that resolves
        // to nothing as well, barHeight stays 0.
        if (barHeight == 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.actionBarSize});
            this.barHeight = typedArray.getDimension(0, 0);
            typedArray.recycle();
        }
        //字体颜色
        ColorStateList titleColor = ta.getColorStateList(R.styleable.FlexibleBar_flexTitleColor);
        if (titleColor == null) {
            titleColor = getResources().getColorStateList(R.color.bg_selector_status_while);
        }
        // Recycled once every attribute has been read into locals and fields.
        ta.recycle();
        //创建出view
        leftView = new BadgeTextView(context);
        titleView = new CompatTextView(context);
        rightView = new BadgeTextView(context);
        divider = new View(context);
        //初始化
        leftView.setId(R.id.flexible_bar_left);
        rightView.setId(R.id.flexible_bar_right);
        //标题
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleView.setTextSize(60);
        titleView.setLayoutParams(titleParams);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title is limited to 12 characters by the input filter, kept to one line and
        // ellipsized at the end.
        titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        titleView.setSingleLine();
        titleView.setTextColor(titleColor);
        //左按钮
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(CENTER_VERTICAL);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        // The left button shows an icon-font glyph as its default back icon.
        leftView.setTypeface(Typeface.createFromAsset(context.getAssets(), "ultimateIconfont/iconfont.ttf"));
        leftView.setTextSize(50);
        leftView.setTextColor(titleColor);
        leftView.setText(R.string.text_icon_back);
        setDefLeftPadding(leftView);
        leftView.setLayoutParams(leftParams);
        leftView.setBadgeVisible(false);
        //右边按钮
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(CENTER_VERTICAL);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightView.setPadding(paddingRight, 0, Math.max(paddingLeft, paddingRight), 0);
        rightView.setLayoutParams(rightParams);
        rightView.setTextSize(50);
        // Example with 16dp left and 24dp right bar padding: the right button gets 24dp on both
        // sides and the left button 16dp outside and 24dp inside, so both inner gaps are equal.
        setDefRightPadding(rightView);
        rightView.setTextColor(titleColor);
        rightView.setBadgeVisible(false);
        //底部分割线
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(0.5f));
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        divider.setLayoutParams(dividerParams);
        //添加view
        addView(leftView);
        addView(titleView);
        addView(rightView);
        addView(divider);
    }

    public void setOnFlexibleClickListener(OnFlexibleBarClickListener clickListener) {
        // A null listener is ignored, leaving any earlier listener and handlers in place.
        if (clickListener != null) {
            // Custom views are wired where set, so setCustomLeftView, setCustomFlexTitle and
            // setCustomRightView must come before this call for their views to report clicks.
            if (customLeftView != null) {
                customLeftView.setOnClickListener(this);
            } else {
                leftView.setOnClickListener(this);
            }
            if (customTitleView != null) {
                customTitleView.setOnClickListener(this);
            } else {
                titleView.setOnClickListener(this);
            }
            if (customRightView != null) {
                customRightView.setOnClickListener(this);
            } else {
                rightView.setOnClickListener(this);
            }
            // setOnClickListener makes the title clickable, so it is turned off here; call
            // setTitleClickable(true) afterwards to receive title clicks.
            setTitleClickable(false);
            this.clickListener = clickListener;
        }
    }

    public void setTitleClickable(boolean clickable) {
        if (customTitleView != null) {
            customTitleView.setClickable(clickable);
        } else {
            titleView.setClickable(clickable);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views wired by setOnFlexibleClickListener reach this, so clickListener is set; a
        // view with neither bar id, such as the default or custom title, goes to the title
        // callback.
        if (v.getId() == R.id.flexible_bar_left) {
            clickListener.onLeftClickListener();
        } else if (v.getId() == R.id.flexible_bar_right) {
            clickListener.onRightClickListener();
        } else {
            clickListener.onTitleClickListener();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setRightText(CharSequence title) {
        rightView.setText(title);
    }

    public void setRightText(int title) {
        rightView.setText(title);
    }

    public void setLeftText(CharSequence leftText) {
        leftView.setText(leftText);
    }

    public void setLeftText(int title) {
        leftView.setText(title);
    }

    public void setTitleTextSize(float textSize) {
        titleView.setTextSize(textSize);
    }

    public void setRightTextSize(float textSize) {
        rightView.setTextSize(textSize);
    }

    public void setLeftTextSize(float textSize) {
        leftView.setTextSize(textSize);
    }

    public void setLeftPadding(int left, int top, int right, int bottom) {
        leftView.setPadding(left, top, right, bottom);
    }

    public CompatTextView getTitleTextView() {
        return titleView;
    }

    public BadgeTextView getRightTextView() {
        return rightView;
    }

    public BadgeTextView getLeftTextView() {
        return leftView;
    }

    public void setRightTextEnable(boolean enable) {
        rightView.setEnabled(enable);
    }

    public void setRightTextVisible(int visible) {
        rightView.setVisibility(visible);
    }

    public void setLeftTextColor(int color) {
        leftView.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList colors) {
        leftView.setTextColor(colors);
    }

    public void setRightTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void setRightTextColor(ColorStateList colors) {
        rightView.setTextColor(colors);
    }

    public void setLeftBadgeCount(int count) {
        leftView.setBadgeCount(count);
    }

    /**
     * 修改Title内容为自定义View
     */
    public void setCustomFlexTitle(View customView) {
        // The default title is dropped; from now on setOnFlexibleClickListener and
        // setTitleClickable act on customTitleView.
        removeView(titleView);
        titleView = null;
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        // RelativeLayout params the view already has are kept and given the centring rule; other
        // params, or none, are replaced by wrap-content params so the rule can be added.
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).addRule(CENTER_IN_PARENT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ((LayoutParams) params).addRule(CENTER_IN_PARENT);
        }
        //添加到中间
        customView.setLayoutParams(params);
        customTitleView = customView;
        addView(customView);
    }

    /**
     * 自定义右边的View
     */
    public void setCustomRightView(View customView) {
        removeView(rightView);
        rightView = null;
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).addRule(CENTER_VERTICAL);
            ((LayoutParams) params).addRule(ALIGN_PARENT_RIGHT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ((LayoutParams) params).addRule(CENTER_VERTICAL);
            ((LayoutParams) params).addRule(ALIGN_PARENT_RIGHT);
        }
        //添加到右边
        customView.setLayoutParams(params);
        // Taking the right-button id routes its clicks to onRightClickListener.
        customView.setId(R.id.flexible_bar_right);
        // The default right padding replaces the custom view's own horizontal padding.
        setDefRightPadding(customView);
        customRightView = customView;
        addView(customView);
    }

    /**
     * 自定义左边的View
     */
    public void setCustomLeftView(View customView) {
        removeView(leftView);
        leftView = null;
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).addRule(CENTER_VERTICAL);
            ((LayoutParams) params).addRule(ALIGN_PARENT_LEFT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ((LayoutParams) params).addRule(CENTER_VERTICAL);
            ((LayoutParams) params).addRule(ALIGN_PARENT_LEFT);
        }
        //添加到左边
        customView.setLayoutParams(params);
        // Taking the left-button id routes its clicks to onLeftClickListener, and the default left
        // padding replaces its own horizontal padding.
        customView.setId(R.id.flexible_bar_left);
        setDefLeftPadding(customView);
        customLeftView = customView;
        addView(customView);
    }

    /**
     * 设置默认左边padding
     */
    private void setDefLeftPadding(View leftView) {
        // The outer side gets paddingLeft and the inner side the larger of the two paddings.
        leftView.setPadding(paddingLeft, 0, Math.max(paddingLeft, paddingRight), 0);
    }

    /**
     * 设置默认右边padding
     */
    private void setDefRightPadding(View rightView) {
        // The left side gets paddingRight and the right side the larger of the two paddings.
        rightView.setPadding(paddingRight, 0, Math.max(paddingLeft, paddingRight), 0);
    }

    public View getCustomFlexTitle() {
        return customTitleView;
    }

    public void setLeftBadgeVisible(boolean visible) {
        leftView.setBadgeVisible(visible);
    }

    public void setRightBadgeVisible(boolean visible) {
        rightView.setBadgeVisible(visible);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every params object passed in, from XML or code, has its height replaced by barHeight;
        // the caller's object itself is changed.
        params.height = (int) barHeight;
        super.setLayoutParams(params);
    }

    public interface OnFlexibleBarClickListener {
        void onLeftClickListener();

        void onTitleClickListener();

        void onRightClickListener();
    }
}

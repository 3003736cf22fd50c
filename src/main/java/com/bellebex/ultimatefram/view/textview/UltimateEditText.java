/*
 * Extends EditText with three optional behaviours, set from XML attributes or setters. The first
 * is digit grouping: a TextWatcher inserts a separator string whenever the length reaches a
 * position computed from a group pattern, and it caps the length. The second is an iOS-like empty
 * state: the left compound drawable and the hint are taken off the view and drawn centred by
 * onDraw until the field gains focus. The third is a typeface loaded from an asset path. The
 * separator watcher, setPattern and the focus logic share currentLength, previousLength and the
 * separator positions, and all text sizes pass through Compatible.compatTextSize.
 */
package com.bellebex.ultimatefram.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;

import java.io.IOException;
import java.io.InputStream;

public class UltimateEditText extends EditText {
    /**
     * Default group sizes; setPattern turns {3, 4, 4} into separator positions 3, 8 and 13 and a
     * maximum length of 13.
     */
    private final static int[] DEFAULT_PATTERN = new int[]{3, 4, 4};

    /**
     * Text length last recorded by the separator watcher, which updates it only while grouping is
     * enabled; updateIosFocus reads it to decide whether the empty state returns.
     */
    private int currentLength;
    private int previousLength;
    /**
     * Maximum text length: the last separator position, or the current length while noSeparator is
     * set.
     */
    private int totalLength;
    private int[] pattern;
    /**
     * Lengths at which a separator is inserted: the running sum of group sizes plus one for every
     * earlier separator.
     */
    private int[] separatorPositions;
    private boolean noSeparator;
    private boolean separatorEnabled;
    private boolean iosStyleEnabled;
    /**
     * True while focused; it suppresses the custom hint and icon drawing in onDraw.
     */
    private boolean iosFocused;
    /**
     * Hint taken off the view so onDraw can paint it; the view's own hint stays empty meanwhile.
     */
    private CharSequence hint;
    private String separator;
    private TextWatcher separatorWatcher;

    private Drawable iconDrawable;
    private Bitmap icon;
    private Paint iconPaint;
    private Paint hintPaint;
    private Rect hintTextBounds;
    private Rect viewBounds;

    private CharSequence[] typefaceList;
    private int typefaceIndex;

    public UltimateEditText(Context context) {
        this(context, null);
    }

    public UltimateEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public UltimateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 marks that no list entry is selected, so selecting entry 0 still counts as a change
        // and invalidates.
        typefaceIndex = -1;
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public UltimateEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        typefaceIndex = -1;
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UltimateEditText, defStyleAttr, defStyleRes);
        separator = ta.getString(R.styleable.UltimateEditText_separator);
        iosStyleEnabled = ta.getBoolean(R.styleable.UltimateEditText_IOSStyleEnable, false);
        separatorEnabled = ta.getBoolean(R.styleable.UltimateEditText_separatorEnable, false);
        ta.recycle();
        // Grouping is enabled only after the separator attribute is read, so setSeparatorEnable
        // keeps the XML separator and falls back to a space only when none is given.
        if (separatorEnabled) {
            setSeparatorEnable(separatorEnabled);
        }
        // Runs after super has applied the XML hint and drawables, which setupIOSStyle then takes
        // off the view.
        if (iosStyleEnabled) {
            setupIOSStyle();
        }
        ta = context.obtainStyledAttributes(attrs, R.styleable.CompatTextView, defStyleAttr, defStyleRes);
        float originalSize = ta.getDimension(R.styleable.CompatTextView_compatSize, 15.0F);
        ta.recycle();
        // 15 is the fallback, so a size equal to it is not re-applied; any other value goes
        // through setTextSize(float), which reaches the two-argument override below.
        if (originalSize != 15.0F) {
            setTextSize(originalSize);
        }

        ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, defStyleAttr, defStyleRes);
        int count = ta.getIndexCount();
        //优先使用typefaceModify
        String modifyPath = null;
        //typefaceList类似一个字串表格，typefaceSelect可以传入索引值使用其中某一个字串
        int select = -1;
        int index;

        for (int i = 0; i < count; i++) {
            index = ta.getIndex(i);
            if (index == R.styleable.TypefaceTextView_typefaceList) {
                typefaceList = ta.getTextArray(index);
            } else if (index == R.styleable.TypefaceTextView_typefaceModify) {
                modifyPath = ta.getString(index);
            } else if (index == R.styleable.TypefaceTextView_typefaceSelect) {
                select = ta.getInt(index, -1);
            }

        }
        ta.recycle();

        // An explicit asset path wins, and the list selection is then skipped entirely.
        if (modifyPath != null) {
            setTypefacePath(modifyPath);
            return;
        }

        if (select >= 0 && typefaceList != null) {
            setTypefaceSelect(select);
        }

    }

    /**
     * select must be a valid index into typefaceList, which is only filled from XML; the typeface
     * is reloaded even for the same index, but only a changed index invalidates.
     */
    public void setTypefaceSelect(int select) {
        setTypefacePath(typefaceList[select].toString());
        if (select != typefaceIndex) {
            typefaceIndex = select;
            invalidate();
        }

    }

    public void setTypefacePath(String path) {
        loadTypefaceFromAsset(path);
    }

    /**
     * Opening the stream checks that the asset exists; a missing file raises IOException, which is
     * printed, and the current typeface is kept.
     */
    private void loadTypefaceFromAsset(String file) {
        AssetManager am = getContext().getAssets();
        try {
            InputStream in = am.open(file);
            if (in != null) {
                in.close();
                setTypeface(Typeface.createFromAsset(am, file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit argument is ignored: the size is scaled by Compatible.compatTextSize and always
     * applied as pixels.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
    }

    /**
     * Turning grouping off only clears the flag; the watcher stays attached but skips its work.
     * The null check keeps the watcher from being added twice.
     */
    public void setSeparatorEnable(boolean separatorEnabled) {
        this.separatorEnabled = separatorEnabled;
        if (separatorEnabled) {
            setSeparator(separator == null ? " " : separator);
            setPattern(pattern == null ? DEFAULT_PATTERN : pattern);
            // Exact comparison, so number input carrying extra flags keeps its input type.
            if (getInputType() == InputType.TYPE_CLASS_NUMBER) {
                setInputType(InputType.TYPE_CLASS_PHONE);
            }

            if (separatorWatcher == null) {
                separatorWatcher = new SeparatorTextWatcher();
                addTextChangedListener(separatorWatcher);
            }
        }
    }

    /**
     * Runs at setup and again on each focus loss while no text is recorded, replacing the focus
     * listener every time. The left drawable must be a BitmapDrawable for the cast. The bitmap,
     * paints and hint bounds are built only on the first pass, so hintTextBounds keeps the size of
     * the first hint measured.
     */
    private void setupIOSStyle() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateIosFocus();
            }
        });

        iconDrawable = getCompoundDrawables()[0];
        if (iconDrawable != null) {
            if (icon == null || iconPaint == null) {
                icon = ((BitmapDrawable) iconDrawable).getBitmap();
                iconPaint = new Paint();
                iconPaint.setAntiAlias(true);
            }
            setCompoundDrawables(null, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
        }

        hint = getHint();
        if (hint != null) {
            setHint("");
            if (viewBounds == null || hintTextBounds == null || hintPaint == null) {
                viewBounds = new Rect(getLeft(), getTop(), getWidth(), getHeight());
                hintTextBounds = new Rect();
                hintPaint = new Paint();
                hintPaint.setAntiAlias(true);
                hintPaint.setTextSize(getTextSize());
                hintPaint.setColor(getCurrentHintTextColor());
                hintPaint.setTextAlign(Paint.Align.CENTER);
                // The measured hint width is what onDraw uses to place the icon.
                hintPaint.getTextBounds(hint.toString(), 0, hint.length(), hintTextBounds);
            }
        }

        // Clearing the focus flag lets onDraw paint the empty state.
        iosFocused = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Custom painting happens only while the style is on, the field is unfocused and the text
        // is empty.
        if (iosStyleEnabled && !iosFocused && getText().length() == 0) {
            if (hint != null) {
                Paint.FontMetricsInt fmi = hintPaint.getFontMetricsInt();
                // Font top -40 and bottom 10 give an offset of 15. That centres the glyphs
                // vertically about the canvas middle.
                int offset = (-fmi.bottom - fmi.top) / 2;
                canvas.drawText(hint.toString(), canvas.getWidth() / 2, canvas.getHeight() / 2 + offset, hintPaint);
            }

            // The icon sits left of the centred hint, with the compound padding between them: a
            // 400 px canvas, 100 px hint, 24 px icon and 8 px padding put its left edge at 150 -
            // 24 - 8 = 118.
            if (icon != null) {
                canvas.drawBitmap(icon, (canvas.getWidth() - hintTextBounds.width()) / 2 - icon.getWidth() - getCompoundDrawablePadding(), (canvas.getHeight() - icon.getHeight()) / 2, iconPaint);
            }
        }
    }

    public void setSeparator(@NonNull String separator) {
        this.separator = separator;
    }

    /**
     * Trace for {3, 4, 4}: positions 3, 7+1 = 8 and 11+2 = 13, and totalLength 13, so grouped text
     * reads like 123 4567 8901. The pattern needs at least one entry for the last position to
     * exist.
     */
    public void setPattern(@NonNull int[] pattern) {
        this.pattern = pattern;
        int separatorCount = 0;
        separatorPositions = new int[this.pattern.length];
        int position = 0;
        for (int i = 0; i < this.pattern.length; i++) {
            position += this.pattern[i];
            separatorPositions[i] = position + separatorCount;
            if (i < this.pattern.length - 1) {
                separatorCount++;
            }
        }
        totalLength = separatorPositions[separatorPositions.length - 1];
    }

    /**
     * Characters are appended one at a time so the watcher sees each growth step and inserts
     * separators as if typed; null or empty input leaves the text as it was.
     */
    public void setTextToSeparate(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        setText(null);
        int i = 0;
        do {
            append(text.subSequence(i, i + 1));
            i++;
        } while (i < text.length());
    }

    public String getNonSeparatorText() {
        // The separator is matched literally, so characters such as "." or "+" are removed as is.
        return getText().toString().replace(separator, "");
    }

    public boolean hasNoSeparator() {
        return noSeparator;
    }

    /**
     * An empty separator makes the watcher insert nothing and makes getNonSeparatorText return the
     * text unchanged.
     */
    public void setHasNoSeparator(boolean noSeparator) {
        this.noSeparator = noSeparator;
        if (noSeparator) {
            separator = "";
        }

    }

    /**
     * Disabling puts the saved drawable and hint back on the view; enabling repeats setupIOSStyle.
     */
    public void setIOSStyleEnable(boolean iosStyleEnable) {
        iosStyleEnabled = iosStyleEnable;
        if (iosStyleEnable) {
            setupIOSStyle();
        } else {
            if (iconDrawable != null) {
                setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            }
            if (hint != null) {
                setHint(hint);
            }
        }
        invalidate();
    }

    /**
     * Gaining focus hands the icon and hint back to the view and sets iosFocused so onDraw stops
     * painting them. Losing focus restores the empty state only when currentLength is zero.
     */
    private void updateIosFocus() {
        if (iosStyleEnabled) {
            if (hasFocus()) {
                if (iconDrawable != null) {
                    setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
                }
                if (hint != null) {
                    setHint(hint);
                }
                iosFocused = true;
                invalidate();
                return;
            }
            if (currentLength == 0) {
                setupIOSStyle();
                invalidate();
            }
        }

    }

    /**
     * Inserts or removes a separator when the text length lands on a separator position, comparing
     * with the length before the change to tell typing from deleting.
     */
    private class SeparatorTextWatcher implements TextWatcher {
        private SeparatorTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Recorded before every edit, including the watcher's own nested edits.
            previousLength = s.length();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (separatorEnabled) {
                currentLength = s.length();
                if (noSeparator) {
                    totalLength = currentLength;
                }

                if (currentLength <= totalLength) {
                    for (int i = 0; i < pattern.length; i++) {
                        if (currentLength == separatorPositions[i]) {
                            if (currentLength > previousLength) {
                                if (currentLength < totalLength) {
                                    // The watcher is detached before editing so the edit does not
                                    // re-enter it, and a new one is attached below. Typing a third
                                    // character under the default pattern gives length 3, so a
                                    // separator goes in at index 3: "123" becomes "123 ". Nothing
                                    // is inserted at the final position.
                                    removeTextChangedListener(separatorWatcher);
                                    separatorWatcher = null;
                                    getText().insert(currentLength, separator);
                                }
                            } else if (previousLength <= totalLength) {
                                removeTextChangedListener(separatorWatcher);
                                separatorWatcher = null;
                                getText().delete(currentLength - 1, currentLength);
                            }

                            if (separatorWatcher == null) {
                                separatorWatcher = new SeparatorTextWatcher();
                                addTextChangedListener(separatorWatcher);
                            }
                            return;
                        }
                    }
                } else {
                    // Over the limit, the last character is removed with the watcher still
                    // attached; the nested call sees 13 after 14, matches no branch, and stops.
                    getText().delete(currentLength - 1, currentLength);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}

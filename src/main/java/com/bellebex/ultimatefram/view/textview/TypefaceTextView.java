/*
 * A CompatTextView that loads its typeface from an app asset path. The path comes either directly
 * from typefaceModify or from an index into the typefaceList array in the attributes.
 * applyAttributes reads these during construction, and the public setters do the same loading
 * later. A missing asset leaves the current typeface in place.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;

import java.io.IOException;
import java.io.InputStream;

public class TypefaceTextView extends CompatTextView {

    private CharSequence[] typefaceNames;
    /**
     * -1 means no list entry has been selected yet.
     */
    private int selectedTypeface = -1;


    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.applyAttributes(context, attrs, defStyleAttr, defStyleRes);

        String modify = null;
        int select = 0;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, defStyleAttr, defStyleRes);
        int attributeCount = ta.getIndexCount();
        // Only attributes that are actually set are visited, so unset ones keep the defaults null
        // and 0.
        for (int i = 0; i < attributeCount; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.TypefaceTextView_typefaceList) {
                typefaceNames = ta.getTextArray(attr);
            } else if (attr == R.styleable.TypefaceTextView_typefaceModify) {
                modify = ta.getString(attr);
            } else if (attr == R.styleable.TypefaceTextView_typefaceSelect) {
                select = ta.getInt(attr, 0);
            }
        }
        ta.recycle();


        // A direct path takes precedence over the list index.
        if (modify != null) {
            setTypefacePath(modify);
        } else {
            if (select < 0) {
                throw new IllegalArgumentException("The typefaceSelect num must > 0");
            }
            // Without a typeface list, the select value is not used and the default typeface
            // stays.
            if (typefaceNames != null) {
                setTypefaceSelect(select);
            }
        }
    }

    public void setTypefaceSelect(int type) {
        // type must be a valid index into typefaceNames; the asset is reloaded even when type
        // equals the current selection.
        setTypefacePath(typefaceNames[type].toString());
        if (type != selectedTypeface) {
            selectedTypeface = type;
            invalidate();
        }
    }

    public void setTypefacePath(String path) {
        loadTypeface(path);
    }

    /**
     * @param path is asset path
     */
    private void loadTypeface(String path) {
        AssetManager mgr = getContext().getAssets();
        try {
            // Opening the stream checks that the asset exists; it is closed at once and
            // Typeface.createFromAsset reads the asset itself. An IOException is printed and
            // leaves the typeface unchanged.
            InputStream in = mgr.open(path);
            if (in != null) {
                in.close();
                setTypeface(Typeface.createFromAsset(mgr, path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Supplies the color and stroke widths that the round and square avatar drawables use for their
 * borders: white, and widths taken from ScreenInfo.dip2Px for the value 2.
 */
package com.bellebex.ultimatefram.graphics.avatars;

import android.content.res.Resources;
import android.graphics.Color;

import com.bellebex.ultimatefram.util.ScreenInfo;

public class AvatarBorder {

    private final Resources resources;

    public AvatarBorder(Resources resources){
        this.resources = resources;
    }

    public int getColor() {
        return Color.WHITE;
    }

    public float getRoundWidth() {
        return ScreenInfo.dip2Px(2f);
    }

    public int getSquareWidth() {
        return (int) ScreenInfo.dip2Px(2f);
    }
}

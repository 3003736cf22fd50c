/*
 * Builds a SquareCanvas around a given canvas, pairing it with the SquareUtils and AvatarBorder
 * shared by every canvas this provider makes, so drawables need to hold only one provider.
 */
package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Canvas;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

public class SquareCanvasProvider {

    private final SquareUtils squareUtils;

    private final AvatarBorder avatarBorder;

    public SquareCanvasProvider(SquareUtils squareUtils, AvatarBorder avatarBorder) {
        this.squareUtils = squareUtils;
        this.avatarBorder = avatarBorder;
    }

    public SquareCanvas getSquareCanvas(Canvas canvas) {
        return new SquareCanvas(squareUtils, avatarBorder, canvas);
    }
}

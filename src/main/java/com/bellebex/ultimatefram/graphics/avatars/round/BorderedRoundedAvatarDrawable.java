/*
 * Draws a round avatar with a ring around it: first a stroked circle in the border color and
 * width, then the bitmap circle inset by the border width, both sized from the bitmap's intrinsic
 * width rather than the drawable's bounds.
 */
package com.bellebex.ultimatefram.graphics.avatars.round;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

public class BorderedRoundedAvatarDrawable extends RoundedAvatarDrawable {

    private final AvatarBorder avatarBorder;

    public BorderedRoundedAvatarDrawable(AvatarBorder avatarBorder, Bitmap bitmap) {
        super(bitmap);
        this.avatarBorder = avatarBorder;
    }

    @Override
    public void draw(Canvas canvas) {
        float borderRadius = avatarBorder.getRoundWidth();

        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(avatarBorder.getColor());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderRadius);
        int avatarWidth = getIntrinsicWidth();
        int avatarHeight = getIntrinsicWidth();

        int w = (int) borderRadius;

        int avatarW = avatarWidth - w * 2;
        int avatarH = avatarHeight - w * 2;

        // With an intrinsic width of 100 and a border of 4, avatarW is 92 and newW is 46, so the
        // ring is centered at 50 with radius 50 before the offset of 4, and the bitmap circle is
        // centered at 50 with radius 46.
        int newW = avatarW / 2;

        float centerX =  newW + borderRadius;
        float centerY = newW + borderRadius;
        float radius =  newW + borderRadius;

        canvas.drawCircle(centerX, centerY, radius - 4, borderPaint);

        canvas.drawCircle(avatarW / 2 + borderRadius, avatarH / 2 + borderRadius, avatarW / 2, getPaint());
    }
}

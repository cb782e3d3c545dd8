/*
 * Draws a filled, anti-aliased rectangle of the configured width and height, multiplied by the
 * context scale, with extra room for an optional shadow. A new paint is built on each call.
 * cacheKey covers the same inputs.
 */
package com.nordafen.miwidgets.render;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.nordafen.miwidgets.widgets.WidgetRenderer.RenderContext;

public class RectBitmapProvider implements BitmapKeyProvider {
	private String shapeName;
	private int color;
	private float width;
	private float height;

	public RectBitmapProvider() {
	}

	@Override
	public Bitmap render(RenderContext c) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Style.FILL);

		// Each axis is padded by offset plus twice the radius; for example, offset 2 and radius 3
		// give 8.
		int shadowOffsetW = Math.round(c.template.shadowOffset + c.template.shadowRadius * 2);
		int shadowOffsetH = Math.round(c.template.shadowOffset + c.template.shadowRadius * 2);

		// Integer division: a padding of 8 puts the origin at 8/2+1 = 5, and a padding of 7 puts
		// it at 3+1 = 4.
		int originx = Math.round(shadowOffsetW / 2 + 1);
		int originy = Math.round(shadowOffsetH / 2 + 1);

		// With neither feature bit set, no shadow is drawn; the paint is new, so nothing remains
		// from earlier calls.
		if ((color != Color.TRANSPARENT) && (c.template.shadowRadius > 0)) {
			if (c.hasFeature(1L)) {
				paint.setShadowLayer(c.template.shadowRadius / 2, c.template.shadowOffset,
						c.template.shadowOffset, c.template.shadowColor);
			} else if (c.hasFeature(2L)) {
				paint.setShadowLayer(c.template.shadowRadius / 2, 0, 0, c.template.shadowColor);
			}
		}

		// Example: width 10, scale 2 and padding 8 give a 28 px wide bitmap with the rectangle
		// spanning x 5 to 25.
		Bitmap bmp = Bitmap.createBitmap(
				Math.round(width * c.getScale() + shadowOffsetW),
				Math.round(height * c.getScale() + shadowOffsetH),
				Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		cv.drawRect(originx, originy, originx + width
				* c.getScale(), originy + height * c.getScale(), paint);

		return bmp;
	}

	public void configure(String shapeName, float width, float height, int color) {
		this.shapeName = shapeName;
		this.width = width;
		this.height = height;
		this.color = color;
	}

	@Override
	public String cacheKey(RenderContext c) {
		long feature = c.settings.getFeatures(c.template, c.forPreview) & 3L;
		return "RECT_" + shapeName + "_" + color + "_" + width + "_" + height
				+ "_" + c.getScale() + "_" + feature + "_"
				+ c.template.shadowRadius + "_" + c.template.shadowOffset + "_"
				+ c.template.shadowColor;
	}
}

package com.calmeno.prayontime.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.galnoto.prayontime.qibla.direction.R;

public class IndentView extends Button {

	private static final int MAX_INDENT = 300;

	public IndentView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.home_prayer_time_selector);
		setTextColor(context.getResources().getColor(R.color.white));
		
	}

	public IndentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.home_prayer_time_selector);
		setTextColor(context.getResources().getColor(R.color.white));
	}

	public IndentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.home_prayer_time_selector);
		setTextColor(context.getResources().getColor(R.color.white));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDraw(Canvas canvas) {
		// Save and restore keep the horizontal shift from applying to anything drawn after this
		// view.
		canvas.save();

		// getY() exists only from Honeycomb; older versions fall back to getTop(), which leaves
		// out any translation.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			canvas.translate(getIndent(this.getY()), 0);
		}

		else {
			canvas.translate(getIndent(this.getTop()), 0);
		}

		super.onDraw(canvas);
		canvas.restore();
	}

	// Parabola with its vertex at the vertical screen centre (in dp): full indent there, zero at the top.
	public float getIndent(float y) {
		float x_vertex = MAX_INDENT;
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		// Half the screen height in dp, e.g. 1920 px at density 3 gives 960 / 3 = 320.
		float y_vertex = dm.heightPixels / 2 / dm.density;
		// Chosen so the indent is 0 at y = 0: with vertex 320, coeff = -300 / 320². At y = 160 the
		// indent is 225, and past 640 it turns negative.
		double coeff = (0 - x_vertex) / Math.pow(0 - y_vertex, 2);

		// y is the view's position in pixels, so it is taken to dp before it meets the vertex.
		float x = (float) (coeff * Math.pow(y / dm.density - y_vertex, 2) + x_vertex);

		return x;
	}
}

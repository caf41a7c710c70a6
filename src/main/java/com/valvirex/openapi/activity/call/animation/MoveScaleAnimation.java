/*
 * Builds an animation set that scales a view from one rectangle's size to another's and moves its
 * top-left corner onto the other's. Both parts share one decelerating interpolator.
 */
package com.valvirex.openapi.activity.call.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 
 * 缩放平移动画
 *
 */
public class MoveScaleAnimation extends AnimationSet {

	public MoveScaleAnimation(Rect from, Rect to) {
		super(true);
		init(from, to);
	}

	public MoveScaleAnimation(View from, View to) {
		this(new Rect(from.getLeft(), from.getTop(), from.getRight(), from.getBottom()), new Rect(to.getLeft(), to.getTop(), to.getRight(), to.getBottom()));
	}

	protected void init(Rect from, Rect to) {

		float scaleW = (float) to.width() / from.width();
		float scaleH = (float) to.height() / from.height();

		float deltaX = to.left - from.left;
		float deltaY = to.top - from.top;

		// The default pivot is the top-left, so scaling leaves that corner in place and only the
		// translation moves it. For example, going from (10,20,110,70) to (60,20,260,120) gives a
		// 2 by 2 scale and a move of 50 across.
		ScaleAnimation scaleAni = new ScaleAnimation(1.0f, scaleW, 1.0f, scaleH);

		TranslateAnimation moveAni = new TranslateAnimation(0, deltaX, 0, deltaY);

		this.addAnimation(scaleAni);
		this.addAnimation(moveAni);
		this.setInterpolator(new DecelerateInterpolator());
	}

}

/*
 * A compound view for an authentication page: it inflates its own layout into itself, then styles
 * the page background, page image, frame, camera button, progress ring and caption from XML
 * attributes, each with a default. After construction, callers change those parts through the
 * setters, get the progress ring or image view to drive them directly, and hook the camera
 * button's click. Every constructor ends in init, so the child fields are set before any setter
 * can run.
 */
package com.belleto.youcab.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.youcab.R;
import com.belleto.youcab.util.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 
 * 认证页面view
 * 
 */

public class AuthenticationPageView extends FrameLayout {
	// 整个页面view
	private FrameLayout authenticationPageView;
	// 认证页面
	private SimpleDraweeView authenticationPage;
	// 中间区域
	private View hollowFilletRectangle;
	// 相机图标
	private ImageView authenticationCamera;
	// 进度条
	private CircleProgressView authenticationCircleProgress;
	// 显示文字
	private TextView authenticationText;

	public AuthenticationPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public AuthenticationPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AuthenticationPageView(Context context) {
		this(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		// attachToRoot true makes the inflated views children of this view, which is why
		// findViewById on this works right after.
		LayoutInflater.from(context).inflate(R.layout.authentication_page_view, this, true);
		authenticationPageView = (FrameLayout) findViewById(R.id.authentication_page_view);
		authenticationPage = (SimpleDraweeView) findViewById(R.id.authentication_page);
		hollowFilletRectangle = findViewById(R.id.hollow_fillet_rectangle);
		authenticationCamera = (ImageView) findViewById(R.id.authentication_camera);
		authenticationCircleProgress = (CircleProgressView) findViewById(R.id.authentication_circle_progress);
		authenticationText = (TextView) findViewById(R.id.authentication_text);

		// With no attrs, as from the one-argument constructor, every lookup below returns its
		// default.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AuthenticationPageView);
		if (ta != null) {
			// 初始化页面背景
			int background = ta.getResourceId(R.styleable.AuthenticationPageView_authPageBackground, R.drawable.driver_verification_page_bg);
			authenticationPageView.setBackgroundResource(background);

			// 初始化认证图片背景
			int pageBackground = ta.getResourceId(R.styleable.AuthenticationPageView_authPageImageBackground, R.mipmap.driving_licence_positive);
			authenticationPage.setBackgroundResource(pageBackground);
			int bgFillet = ta.getResourceId(R.styleable.AuthenticationPageView_authPageFilletBackground, R.drawable.hollow_fillet_rectangle);
			hollowFilletRectangle.setBackgroundResource(bgFillet);

			int camera = ta.getResourceId(R.styleable.AuthenticationPageView_authPageCameraBackground, R.drawable.camera_btn_bg);
			authenticationCamera.setBackgroundResource(camera);
			// 是否显示进度条
			boolean isShowProgress = ta.getBoolean(R.styleable.AuthenticationPageView_authPageShowProgress, false);
			// The ring is hidden with GONE unless the attribute is true, so by default it takes no
			// space.
			if (isShowProgress) {
				authenticationCircleProgress.setVisibility(View.VISIBLE);
			} else {
				authenticationCircleProgress.setVisibility(View.GONE);
			}
			int bgText = ta.getResourceId(R.styleable.AuthenticationPageView_authPageTextBackground, R.drawable.authentication_text_bg);
			authenticationText.setBackgroundResource(bgText);
			// getString gives null when the attribute is unset, which leaves the caption empty.
			String text = ta.getString(R.styleable.AuthenticationPageView_authPageText);

			authenticationText.setText(text);
			int textcolor = ta.getColor(R.styleable.AuthenticationPageView_authPageTextColor,
					Color.WHITE);
			authenticationText.setTextColor(textcolor);
			// getDimension returns pixels. px2dip converts them, and setTextSize(float) takes the
			// result as sp. For example, 42px at density 3.0 gives 14, which is also the default.
			float textSize = ta.getDimension(R.styleable.AuthenticationPageView_authPageTextSize,
					14 * getResources().getDisplayMetrics().density);
			authenticationText.setTextSize(px2dip(textSize));

			// Recycling hands the TypedArray back for reuse, so no attribute may be read after
			// this line.
			ta.recycle();

		}
	}

	/**
	 * Divides by the screen density and rounds to nearest by adding 0.5 before the int cast; for
	 * example, 40px at density 3.0 gives 13.33 + 0.5 = 13.83, which becomes 13.
	 */
	private int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取进度条
	 */
	public CircleProgressView getCircleProgressView() {

		return authenticationCircleProgress;
	}
	public SimpleDraweeView getSimpleDraweeView(){
		return authenticationPage;
	}
	
	/**
	 * 设置页面背景
	 * 
	 * @param drawableId
	 */
	public void setAuthenticationPageBackground(int drawableId) {
		
		authenticationPage.setBackgroundResource(drawableId);
	}

	/**
	 * 设置页面背景
	 * 
	 * @param bitmap
	 */
	public void setAuthenticationPageBackground(Bitmap bitmap) {
		// Unlike the int overload, which replaces the background, this sets the view's image, so
		// it is drawn over whatever background is set.
		authenticationPage.setImageBitmap(bitmap);
	}

	/**
	 * 设置页面背景
	 * 
	 * @param uri
	 */
	public void setAuthenticationPageBackground(Uri uri) {

		CommonUtils.loadUriIntoView(uri, authenticationPage);

	}

	/**
	 * 设置文本内容
	 * 
	 * @param text
	 */
	public void setAuthenticationText(String text) {
		authenticationText.setText(text);
	}

	/**
	 *设置文本字体颜色
	 * @param color
	 */
	public void setAuthenticationTextColor(int color) {
		authenticationText.setTextColor(color);
	}

	/**
	 * 设置文本大小
	 * 
	 * @param size
	 */
	public void setAuthenticationTextSize(float size) {
		// setTextSize(float) takes sp, so this value is not converted the way the XML size is in
		// init.
		authenticationText.setTextSize(size);
	}

	/**
	 * 设置相机图标背景
	 * 
	 * @param drawableId
	 */
	public void setCameraBackground(int drawableId) {
		authenticationCamera.setBackgroundResource(drawableId);
	}

	/**
	 * 设置图标点击事件
	 * 
	 * @param onClickListener
	 */
	public void setCameraClickListener(View.OnClickListener onClickListener) {
		// A null listener is ignored, so any listener set earlier stays attached.
		if(onClickListener != null) {
			authenticationCamera.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 设置相机图标是否可用
	 * 
	 * @param enable
	 *            true可用否则不可用
	 */
	public void setCameraEnabled(boolean enable) {
		authenticationCamera.setEnabled(enable);
	}

	/**
	 * 设置进度条是否显示
	 * 
	 * @param visiable
	 *            true显示否则隐藏
	 */
	public void setCircleProgressVisibility(boolean visiable) {
		if (visiable) {
			authenticationCircleProgress.setVisibility(View.VISIBLE);
		} else {
			authenticationCircleProgress.setVisibility(View.GONE);
		}
	}

}

/*
 * A bottom toolbar for an image editor: it inflates its own button row, sends each tap either to a
 * sub-toolbar panel or to an external activity, and forwards the edits made in those panels to a
 * registered ImageShowView. Only one panel is shown at a time. subToolbarView holds it,
 * showSubToolbar adds or reveals a panel in the toolbar container, and hideSubToolbar clears it
 * along with the tab highlight. A text-entry mode (an EditText plus a done button) sits over the
 * panels, and showing any panel leaves that mode. registerImageShowView must run before any tap,
 * and the context must be an Activity because every start-for-result casts it.
 */
package com.lorlalia.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.lorlalia.MainFragment;
import com.lorlalia.R;
import com.lorlalia.ReviewVideoActivity;
import com.lorlalia.facebook.FBPhotoPickerActivity;
import com.lorlalia.helper.AnimationHelper;
import com.lorlalia.helper.MediaHelper;
import com.lorlalia.helper.NetworkHelper;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.helper.VideoHelper;
import com.lorlalia.instagram.InstagramPhotoActivity;
import com.lorlalia.layers.LayerObject;
import com.lorlalia.layers.StickerImageLayer;
import com.lorlalia.layers.TextLayer;
import com.lorlalia.provider.AssetsProvider;
import com.lorlalia.util.CommonUtils;
import com.lorlalia.view.ImageShowView;
import com.lorlalia.view.PatternsToolbar;
import com.lorlalia.view.PickPhotoToolbar;
import com.lorlalia.view.ResizeToolbar;
import com.lorlalia.view.StickerImageToolbar;
import com.lorlalia.view.TextToolbar;

import java.io.File;
import java.io.IOException;

public class ToolbarWidget extends RelativeLayout {

	/**
	 * The panel currently on screen, or null. Each toggle compares it by identity with its own
	 * panel field to decide whether a tap hides or shows.
	 */
	private View subToolbarView;

	/**
	 * The picker and resize panels are rebuilt on every show and set to null on hide. The text,
	 * patterns and sticker panels are created once and reused, so their state survives between
	 * showings.
	 */
	private PickPhotoToolbar mPickPhotoToolbar;
	private TextToolbar mTextToolbar;
	private PatternsToolbar mPatternsToolbar;
	private ResizeToolbar mResizeToolbar;
	private StickerImageToolbar mStickerImageToolbar;
	private ViewGroup mToolbarContainer;
	/**
	 * Built only in registerImageShowView, so it is null until that call.
	 */
	private VideoHelper videoHelper;

	private EditText mEditText;
	private Button btDoneEditing;
	private AssetsProvider mAssetsProvider;

	View effectsButton;
	View reviewButton;

	ImageView img_text;
	ImageView img_patterns;
	ImageView img_resize;
	ImageView img_shapes;
	ImageView img_stickers;

	LayoutInflater inflater = null;

	Context context = null;
	ImageShowView imageShowView;

	/**
	 * Set by showEditTextWithText and cleared by exitEditTextMode. While it is true,
	 * toggleTextToolbar does nothing.
	 */
	boolean isEditing = false;

	/**
	 * Output path of the most recent main photo or video capture. A new capture overwrites it and
	 * nothing here clears it.
	 */
	private String capturedPath;

	/**
	 * exitEditTextMode must run first. It clears isEditing, and toggleTextToolbar would otherwise
	 * return early. The true flag opens or refreshes the text panel instead of toggling it closed.
	 */
	OnClickListener onBtnDontClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			exitEditTextMode();
			toggleTextToolbar(true);

		}
	};

	public ToolbarWidget(Context context) {
		this(context, null);
	}

	public ToolbarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initViews must come before initTabButtonsViews, because the tab images only exist as
	 * children after the layout is inflated into this view.
	 */
	public ToolbarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mAssetsProvider = new AssetsProvider(context.getAssets());
		initViews();
		initTabButtonsViews();
	}

	private void initTabButtonsViews() {
		img_text = (ImageView) findViewById(R.id.img_text);
		img_patterns = (ImageView) findViewById(R.id.img_patterns);
		img_resize = (ImageView) findViewById(R.id.img_resize);
		img_stickers = (ImageView) findViewById(R.id.img_stickers);
		img_shapes = (ImageView) findViewById(R.id.img_shapes);

	}

	/**
	 * Resets all five tab images and then highlights one: 1 text, 2 patterns, 3 resize, 4 shapes,
	 * 5 stickers. Any other value, such as the 0 passed by the hide paths, leaves every tab
	 * unselected.
	 */
	private void setButtonSelection(int tab) {
		img_text.setImageResource(R.drawable.img_text);
		img_patterns.setImageResource(R.drawable.img_patterns);
		img_resize.setImageResource(R.drawable.img_resize);
		img_shapes.setImageResource(R.drawable.img_shapes);
		img_stickers.setImageResource(R.drawable.img_stickers);

		if (tab == 1) {
			img_text.setImageResource(R.drawable.img_text_selected);

		} else if (tab == 2) {
			img_patterns.setImageResource(R.drawable.img_patterns_selected);

		} else if (tab == 3) {
			img_resize.setImageResource(R.drawable.img_resize_selected);

		} else if (tab == 4) {
			img_shapes.setImageResource(R.drawable.img_shapes_selected);

		} else if (tab == 5) {
			img_stickers.setImageResource(R.drawable.img_stickers_selected);

		}

	}

	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this widget and this
		// widget's findViewById calls below can reach them.
		inflater.inflate(R.layout.toolbar_widget, this, true);

		// inflate edittext
		mToolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
		mEditText = (EditText) mToolbarContainer
				.findViewById(R.id.editText_input_text);
		// mTextWatcher and mToolbarClickListener are field initializers. They run right after the
		// super constructor, so they are already assigned here even though they are declared
		// further down.
		mEditText.addTextChangedListener(mTextWatcher);
		btDoneEditing = (Button) mToolbarContainer
				.findViewById(R.id.btn_done_editing);
		btDoneEditing.setOnClickListener(onBtnDontClick);

		// set listener for toolbar button
		View addPhotoBtn = findViewById(R.id.photoPickerView);
		// Every toolbar button shares one listener, which dispatches on the clicked view's id.
		addPhotoBtn.setOnClickListener(mToolbarClickListener);
		View textBtn = findViewById(R.id.textButton);
		textBtn.setOnClickListener(mToolbarClickListener);
		View patternBtn = findViewById(R.id.patternButton);
		patternBtn.setOnClickListener(mToolbarClickListener);
		effectsButton = findViewById(R.id.effectsButtonView);
		effectsButton.setOnClickListener(mToolbarClickListener);
		reviewButton = findViewById(R.id.reviewButton);
		reviewButton.setOnClickListener(mToolbarClickListener);
		View resizeBtn = findViewById(R.id.resizeButton);
		resizeBtn.setOnClickListener(mToolbarClickListener);
		View stickerBtn = findViewById(R.id.stickerButton);
		stickerBtn.setOnClickListener(mToolbarClickListener);
		View shapeBtn = findViewById(R.id.shapeButton);
		shapeBtn.setOnClickListener(mToolbarClickListener);

	}

	/**
	 * Hides only the input and its button. The toolbar container's visibility is left as it is.
	 */
	private void exitEditTextMode() {
		mEditText.setVisibility(View.GONE);
		btDoneEditing.setVisibility(View.GONE);
		hideKeyBoard();
		isEditing = false;

	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed using the EditText's window token, so this depends on the
		// EditText being attached to a window.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void registerImageShowView(ImageShowView imageShowView) {
		this.imageShowView = imageShowView;
		videoHelper = new VideoHelper(imageShowView);
	}

	/**
	 * A selected main layer takes priority over the layer's type. Text and sticker layers open
	 * their panel in show-only mode, so reselecting a layer never closes an open panel. Any other
	 * layer type changes nothing.
	 */
	public void showToolbarOfSelectedLayer(LayerObject layer) {

		if (imageShowView.isMainLayerSelected()) {
			hideSubToolbar(true);
		} else if (layer instanceof TextLayer) {
			toggleTextToolbar(true);
		} else if (layer instanceof StickerImageLayer) {
			StickerImageLayer selectedLayer = (StickerImageLayer) layer;
			if (selectedLayer.getSickerImageLayerType() == StickerImageLayer.StickerImageLayerType.OVERLAY) {
				toggleStickerImageToolbar(
						StickerImageLayer.StickerImageLayerType.OVERLAY, true);
			} else {
				toggleStickerImageToolbar(
						StickerImageLayer.StickerImageLayerType.SHAPE, true);
			}
		}
	}

	public void togglePhotoPickerToolbar() {

		// The null check matters at start-up, when both fields are null. Without it, the first tap
		// would count as "picker showing" and would only hide.
		if (mPickPhotoToolbar == subToolbarView && subToolbarView != null) {
			hideSubToolbar(true);
			mPickPhotoToolbar = null;
		} else {
			mPickPhotoToolbar = new PickPhotoToolbar(context);
			mPickPhotoToolbar
					.setListener(new PickPhotoToolbar.OnPhotoPickerSelected() {
						@Override
						public void onSelected(int pickerId) {
							// The panel closes without animation before any launch, so even an
							// unrecognised picker id leaves it hidden.
							hideSubToolbar(false);
							switch (pickerId) {
							case R.id.ibtnTakePhoto:
								takePhoto(1);
								break;

							case R.id.ibtnTakeVideo:
								takeVideo();
								break;

							case R.id.ibtnOpenGallery:
								startPickMediaActivity();
								break;

							case R.id.ibtnOpenFacebook:
								startPickFacebookPhotoActivity();
								break;

							case R.id.ibtnOpenAlbum:
								startPickInstagramPhotoActivity();
								break;
							default:
								break;
							}
						}
					});
			showSubToolbar(mPickPhotoToolbar, true);
		}
	}

	private void startPickInstagramPhotoActivity() {
		// With no connection, an error dialog is shown and nothing is launched. The same pattern
		// is used for the photo picker below.
		if (!NetworkHelper.checkConn(getContext())) {
			NetworkHelper.showErrorNetworkDialog(getContext(),
					getResources().getString(R.string.alert_network_failure));
		} else {
			Intent intent = new Intent(getContext(),
					InstagramPhotoActivity.class);
			((Activity) getContext()).startActivityForResult(intent, 10882);
		}
	}

	private void startPickFacebookPhotoActivity() {
		if (!NetworkHelper.checkConn(getContext())) {
			NetworkHelper.showErrorNetworkDialog(getContext(),
					getResources().getString(R.string.alert_network_failure));
		} else {
			Intent intent = new Intent(getContext(),
					FBPhotoPickerActivity.class);
			((Activity) getContext()).startActivityForResult(intent, 99);
		}
	}

	/**
	 * mediaType is both the request code and the selector of which path the capture fills: 1 is
	 * the main photo (held as the captured path until the camera answers OK), 4 is the pattern
	 * background, and REQUEST_TAKE_TEXT_PHOTO_BG is the text layer background. The path is stored
	 * before the camera starts so the result handler can find the file the camera writes to.
	 * Nothing happens when no camera activity resolves.
	 */
	private void takePhoto(int mediaType) {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		ComponentName cm = takePictureIntent
				.resolveActivity(context.getPackageManager());
		try {
			if (cm != null) {
				// If creating the file throws, no path is stored and the camera is never started.
				File photoFile = MediaHelper.createUniqueFile(context);
				String imagePath = photoFile.getAbsolutePath();
				if (mediaType == 4) {
					imageShowView.setBackgroundPhotoPath(imagePath);

				} else if (mediaType == 1) {
					capturedPath = imagePath;

				} else if (mediaType == MainFragment.REQUEST_TAKE_TEXT_PHOTO_BG) {
					if (imagePath == null) {
						return;
					}
					imageShowView
							.updateTextLayerBackgroundPhoto(imagePath);
				}

				// EXTRA_OUTPUT makes the camera write its full result into the file created above
				// rather than returning a thumbnail.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));

				((Activity) context).startActivityForResult(takePictureIntent,
						mediaType);

			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Uses request code 6. If no video camera activity resolves, the method does nothing.
	 */
	private void takeVideo() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		if (takeVideoIntent.resolveActivity(context.getPackageManager()) != null) {
			try {
				File videoFile = MediaHelper.createUniqueFile(context);
				// The video path is held before capture starts, for the same reason as in
				// takePhoto; the main video and the flag change only when the camera answers OK.
				capturedPath = videoFile.getAbsolutePath();
				takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(videoFile));
				((Activity) context).startActivityForResult(takeVideoIntent, 6);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens a chooser over ACTION_PICK with request code 3. The result is handled by the hosting
	 * Activity.
	 */
	private void startPickMediaActivity() {
		Intent intent = new Intent();
		intent.setType("image/*,video/*");
		intent.setAction(Intent.ACTION_PICK);
		((Activity) context).startActivityForResult(
				Intent.createChooser(intent, "Select picture"),
				3);
	}

	/**
	 * With isShowOnly false, a tap on an already open text panel closes it. With true, the panel
	 * is always refreshed from the active text layer. showSubToolbar is called only when another
	 * panel, or none, is current, so an open panel updates without replaying its enter animation.
	 */
	private void toggleTextToolbar(boolean isShowOnly) {
		if (!imageShowView.hasMainLayer()
				|| (isEditing && mEditText.getVisibility() == View.VISIBLE)) {
			return;
		}
		if (mTextToolbar == subToolbarView && subToolbarView != null
				&& !isShowOnly) {
			hideSubToolbar(true);
			setButtonSelection(0);
		} else {
			setButtonSelection(1);
			initTextToolbar();
			mTextToolbar.updateValues(imageShowView.getActiveTextLayer());
			if (subToolbarView != mTextToolbar) {
				showSubToolbar(mTextToolbar, true);
			}
		}
	}

	/**
	 * Creates the panel and its listener once. Each listener callback maps a panel control to one
	 * ImageShowView update.
	 */
	private void initTextToolbar() {
		if (mTextToolbar == null) {
			mTextToolbar = new TextToolbar(context);
			mTextToolbar
					.setListener(new TextToolbar.OnTextPropertiesChangedListener() {
						@Override
						public void onColorChanged(int color) {
							// Two colour values act as commands rather than colours: -999 captures
							// a camera photo for the text background and -1000 picks one from the
							// gallery. Every other int is applied as the text colour.
							if (color == -999) {
								takePhoto(MainFragment.REQUEST_TAKE_TEXT_PHOTO_BG);
							} else if (color == -1000) {
								startPickTextPhotoBackground();
							} else {
								imageShowView.updateTextColor(color);
							}
						}

						@Override
						public void onAlphaChanged(int alpha) {
							imageShowView.updateTextAlpha(alpha);
						}

						@Override
						public void onPerspectiveChanged(int degree) {
							imageShowView.updateRoate3D(degree);

						}

						@Override
						public void onFontNameChanged(String fontName) {

							// fontName is resolved as a path inside the app's assets, and a new
							// Typeface is built on every change.
							Typeface fontType = Typeface.createFromAsset(
									getResources().getAssets(), fontName);
							imageShowView.updateTextFont(fontType);
						}

						@Override
						public void onFontSizeChanged(int fontSize) {
							imageShowView.updateTextFontSize(fontSize);

						}

						@Override
						public void onLetterSpacingChanged(int letterSpacing) {
							imageShowView.updateTextLetterSpacing(letterSpacing);

						}

						@Override
						public void onLineHeightChanged(int lineHeight) {
							imageShowView.updateTextLineHeight(lineHeight);

						}

						@Override
						public void onDistortionLevelChanged(
								int distortionLevel) {
							imageShowView.updateDistortionLevel(distortionLevel);

						}

						@Override
						public void onTextAlignmentChanged(
								Layout.Alignment alignment) {
							imageShowView.updateTextAligentMent(alignment);

						}

					});
		}
	}

	/**
	 * Restricted to images in external media storage, launched without a chooser, with request
	 * code 7.
	 */
	private void startPickTextPhotoBackground() {
		Intent galleryIntent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");
		((Activity) context).startActivityForResult(galleryIntent,
				7);
	}

	private void togglePatternsToolbar() {

		// Without a main layer the tap is ignored, and the tab highlight stays as it was.
		if (!imageShowView.hasMainLayer()) {
			return;
		}
		if (mPatternsToolbar == subToolbarView && subToolbarView != null) {
			hideSubToolbar(true);
			setButtonSelection(0);
		} else {
			setButtonSelection(2);
			initPatternsToolbar();
			showSubToolbar(mPatternsToolbar, true);
		}
	}

	private void initPatternsToolbar() {
		if (mPatternsToolbar == null) {
			mPatternsToolbar = new PatternsToolbar(context);
			mPatternsToolbar.setAssetsProvider(mAssetsProvider);
			mPatternsToolbar
					.setListener(new PatternsToolbar.OnPatternSelectedListener() {
						@Override
						public void onPatternSelected(Drawable drawable) {
							imageShowView.setParttern(drawable);
						}

						@Override
						public void onYourOwnPhotoSelected() {
							// takePhoto(4) records the background path on imageShowView before the
							// camera opens.
							takePhoto(4);
						}
					});
		}
	}

	/**
	 * Runs only when a main photo path exists. When the review preference is set, the tap shows
	 * the feedback dialog and the editor is not launched. Otherwise an output file is created and
	 * its path is stored on imageShowView before the launch, so the result handler knows where the
	 * editor writes. The editor is asked for a 1-megapixel JPEG at quality 100 under request code
	 * 2. If the file cannot be created, the enhanced path is reset to null so no earlier path
	 * remains.
	 */
	private void startEffectsActivity() {
		if (imageShowView.getMainPhotoPath() == null) {
			return;
		}

		SSSharePreference pres = new SSSharePreference(context);
		if (pres.getReviewDisplay() == true) {
			CommonUtils _AppReviewUtils = new CommonUtils(context);
			_AppReviewUtils.showFeedbackDialog();
			return;
		}
		try {
			File enhancedPhotoFile = MediaHelper.createUniqueFile(context);
			imageShowView.setEnhancedMainPhotoPath(enhancedPhotoFile
					.getAbsolutePath());

			Intent newIntent = new AviaryIntent.Builder(context)
					.setData(
							Uri.parse("file://"
									+ imageShowView.getMainPhotoPath()))
					.withOutput(
							Uri.parse("file://"
									+ imageShowView.getEnhancedMainPhotoPath()))
					.withOutputFormat(Bitmap.CompressFormat.JPEG)
					.withOutputSize(MegaPixels.Mp1)
					.withOutputQuality(100).build();
			((Activity) context).startActivityForResult(newIntent,
					2);
		} catch (IOException ex) {
			ex.printStackTrace();
			imageShowView.setEnhancedMainPhotoPath(null);
		}
	}

	/**
	 * Exports the overlay image through videoHelper first, then passes the video path, the main
	 * layer's scale factor, the overlay key and the background path as extras. The activity is
	 * started with startActivity, so no result comes back here.
	 */
	private void startReviewVideoActivity() {

		String videoOverlayKey = videoHelper.exportOverlayImage();
		String bgPhoto = imageShowView.getEnhancedBackgroundPhotoPath();

		Intent intent = new Intent(context, ReviewVideoActivity.class);
		intent.putExtra("video_path",
				imageShowView.getMainVideoPath());
		intent.putExtra("video_scale", imageShowView
				.getMainLayer().getStandarScaleFactor());
		intent.putExtra("video_overlay_key", videoOverlayKey);
		intent.putExtra("background_path", bgPhoto);
		context.startActivity(intent);
	}

	/**
	 * A fresh panel is built on each show. resetMainLayer runs before the original scale is read,
	 * so the slider starts from the layer's reset state.
	 */
	private void toggleResizeToolbar() {
		if (!imageShowView.hasMainLayer()) {
			return;
		}
		if (mResizeToolbar == subToolbarView && subToolbarView != null) {
			hideSubToolbar(true);
			mResizeToolbar = null;
			setButtonSelection(0);
		} else {
			setButtonSelection(3);
			mResizeToolbar = new ResizeToolbar(context);
			imageShowView.resetMainLayer();
			mResizeToolbar.updateScaleProgressValue(imageShowView
					.getMainLayer().getOriginalScale());
			mResizeToolbar
					.setListener(new ResizeToolbar.OnScaleFactorChanged() {
						@Override
						public void onScaleFactorChanged(int scaleFactor) {
							if (imageShowView.hasMainLayer()) {
								// The slider value is a percentage. For example, 150 becomes a
								// scale of 1.5f. The main layer is checked again because it can
								// disappear while the panel is open.
								imageShowView
										.scaleMainLayer(scaleFactor / 100.0f);
							}
						}
					});
			showSubToolbar(mResizeToolbar, true);
		}
	}

	/**
	 * One panel serves both overlay and shape stickers. It closes only when it is showing, the
	 * call is not show-only, and the requested type matches. For example, tapping shapes while the
	 * overlay panel is open takes the else branch: tab 4 is highlighted, the listener is rebound
	 * to SHAPE, the panel loads the active shape layer, and because the type differs it is
	 * switched and shown again.
	 */
	private void toggleStickerImageToolbar(
			final StickerImageLayer.StickerImageLayerType stickerType,
			boolean isShowOnly) {
		if (!imageShowView.hasMainLayer()) {
			return;
		}
		if (mStickerImageToolbar == subToolbarView
				&& subToolbarView != null
				&& !isShowOnly
				&& mStickerImageToolbar.getStickerType() == stickerType) {
			hideSubToolbar(true);
			if (stickerType
					.equals(StickerImageLayer.StickerImageLayerType.SHAPE)) {

			} else if (stickerType
					.equals(StickerImageLayer.StickerImageLayerType.OVERLAY)) {

			}
			setButtonSelection(0);
		} else {
			if (stickerType
					.equals(StickerImageLayer.StickerImageLayerType.SHAPE)) {
				setButtonSelection(4);

			} else if (stickerType
					.equals(StickerImageLayer.StickerImageLayerType.OVERLAY)) {
				setButtonSelection(5);
			}

			initStickerImageToolbar(stickerType);
			mStickerImageToolbar.updateView(imageShowView
					.getActiveStickerLayerLayer(stickerType));
			if (subToolbarView != mStickerImageToolbar
					|| (mStickerImageToolbar.getStickerType() != stickerType)) {
				mStickerImageToolbar.setStickerType(stickerType);
				showSubToolbar(mStickerImageToolbar, true);
			}

		}
	}

	/**
	 * The listener is replaced on every call so it captures the current stickerType. Alpha and
	 * colour changes then target the active layer of that type, and they are ignored when there is
	 * none.
	 */
	private void initStickerImageToolbar(
			final StickerImageLayer.StickerImageLayerType stickerType) {
		if (mStickerImageToolbar == null) {
			mStickerImageToolbar = new StickerImageToolbar(context);
		}
		mStickerImageToolbar
				.setListener(new StickerImageToolbar.onStickerImageChange() {
					@Override
					public void onAlphaChanged(int alpha) {
						StickerImageLayer overLayer = imageShowView
								.getActiveStickerLayerLayer(stickerType);
						if (overLayer != null) {
							overLayer.setAlpha(alpha);
							// The layer is changed directly, so the view must be invalidated to
							// redraw it.
							imageShowView.invalidate();
						}
					}

					@Override
					public void onColorChanged(int color) {
						StickerImageLayer overLayer = imageShowView
								.getActiveStickerLayerLayer(stickerType);
						if (overLayer != null) {
							overLayer.setColor(color);
							imageShowView.invalidate();
						}
					}

					@Override
					public void onShapeSelected(Bitmap shape) {
						imageShowView.updateStickerImageLayer(shape, stickerType);
					}
				});
	}

	/**
	 * The tab highlight is always cleared, even when no panel is showing. Setting subToolbarView
	 * to null makes isShowing false and makes the next toggle show its panel again. Edit mode is
	 * left only if the input is visible.
	 */
	public void hideSubToolbar(boolean isAnimation) {
		setButtonSelection(0);
		if (subToolbarView != null) {

			if (isAnimation) {
				AnimationHelper.hideViewExitEnterAnimtion(subToolbarView);
			} else {
				subToolbarView.setVisibility(View.GONE);
			}

			subToolbarView = null;
		}

		if (mEditText.getVisibility() == View.VISIBLE) {
			exitEditTextMode();
		}

	}

	/**
	 * The previous panel is hidden immediately with no exit animation, and edit mode is always
	 * left.
	 */
	private void showSubToolbar(View toolbar, boolean isAnimation) {
		if (subToolbarView != null) {
			subToolbarView.setVisibility(View.GONE);
		}
		exitEditTextMode();

		subToolbarView = toolbar;

		// Full width, wrapped height, pinned to the bottom, with a bottom margin equal to the
		// toolbar height so the panel sits above the button row.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.bottomMargin = getResources().getDimensionPixelOffset(
				R.dimen.toolbar_height);
		// A panel is added only the first time. A reused panel is already a child and is just made
		// visible again.
		if (mToolbarContainer.indexOfChild(subToolbarView) == -1) {
			mToolbarContainer.addView(subToolbarView, layoutParams);
		} else {
			subToolbarView.setVisibility(View.VISIBLE);
		}

		if (isAnimation) {
			AnimationHelper.showViewEnterAnimtion(subToolbarView);
		}

	}

	public void showEditTextWithText(String text) {
		// setText fires the TextWatcher, so the given text is immediately written back to the text
		// layer when a main layer exists.
		mEditText.setText(text);
		// This must come before the EditText is made visible. hideSubToolbar leaves edit mode
		// whenever the input is visible.
		hideSubToolbar(false);
		mToolbarContainer.setVisibility(View.VISIBLE);
		mEditText.setVisibility(View.VISIBLE);
		btDoneEditing.setVisibility(View.VISIBLE);
		isEditing = true;
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * False during an animated hide, because subToolbarView is already null by then.
	 */
	public boolean isShowing() {
		return (subToolbarView != null && subToolbarView.getVisibility() != View.GONE);
	}

	/**
	 * photoPickerView and pickPhotoButton share the picker toggle. The sticker button maps to
	 * OVERLAY and the shape button to SHAPE. Any other id hides the current panel.
	 */
	private View.OnClickListener mToolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photoPickerView:
			case R.id.pickPhotoButton:
				togglePhotoPickerToolbar();
				break;
			case R.id.textButton:
				toggleTextToolbar(false);
				break;
			case R.id.patternButton:
				togglePatternsToolbar();
				break;
			case R.id.effectsButtonView:
				startEffectsActivity();
				break;
			case R.id.reviewButton:
				startReviewVideoActivity();
				break;
			case R.id.resizeButton:
				toggleResizeToolbar();
				break;
			case R.id.stickerButton:
				toggleStickerImageToolbar(
						StickerImageLayer.StickerImageLayerType.OVERLAY, false);
				break;
			case R.id.shapeButton:
				toggleStickerImageToolbar(
						StickerImageLayer.StickerImageLayerType.SHAPE, false);
				break;
			default:
				hideSubToolbar(true);
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before,
				int count) {
			// Every text change sends the whole current text, not the changed range, and only
			// while a main layer exists.
			if (imageShowView.hasMainLayer()) {
				imageShowView.updateTextContent(mEditText.getText()
						.toString());

			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * Video mode shows the review button and hides the effects button. updatePhotoMode does the
	 * reverse.
	 */
	public void updateVideoMode() {
		reviewButton.setVisibility(VISIBLE);
		effectsButton.setVisibility(GONE);
	}

	/**
	 * Null until a main photo or video capture has been started.
	 */
	public String getCapturedPath() {
		return capturedPath;
	}

	public void updatePhotoMode() {
		reviewButton.setVisibility(GONE);
		effectsButton.setVisibility(VISIBLE);

	}
}

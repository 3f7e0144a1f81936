/*
 * Lets the user pick a range of a chosen video in a trimmer view, then grabs frames from that
 * range on a background thread, saves them as JPEGs in the app's external cache and opens
 * PicturePlayActivity with their paths. onCreate reads the video path and wires the trimmer, whose
 * listener stores the chosen start and end in fields that onSaveClicked reads later.
 * onTrimStarted, onProgress and getResult run their work on the UI thread, so the worker thread
 * can create, update and dismiss the shared progress dialog. onResume empties the cache folder, so
 * frames from an earlier run are gone whenever the screen comes back.
 */
package com.mellario.gifmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.common.Common;
import com.lafonapps.common.base.BaseActivity;
import com.lafonapps.common.utils.ViewUtil;
import com.mellario.gifmaker.utils.FileUtil;
import com.mellario.gifmaker.utils.StatusBarUtility;
import com.mellario.gifmaker.video_selector.ImageDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class TrimmerActivity extends BaseActivity {
	private static final String TAG = "TrimmerActivity";
	private String videoPath = null;
	private K4LVideoTrimmer mVideoTrimmer;
	/**
	 * The start and end of the range in milliseconds, set only by the trimmer's edit-finished
	 * callback. If both stay 0, saving takes the extraction branch with a count of 0, reads no
	 * frame and ends in the retry dialog.
	 */
	private long mStartPosition = 0;
	private long mEndPosition = 0;
	/**
	 * Extra key under which the list of frame paths is sent to PicturePlayActivity.
	 */
	static final String TRIM_VIDEO_PATH = "TRIM_VIDEO_PATH";
	/**
	 * Cleared at the start of each extraction, filled on the worker thread, then passed as a whole
	 * to getResult.
	 */
	private ArrayList<String> filePaths;
	private int fileNo;
	/**
	 * The progress dialog shared by onTrimStarted, onProgress, getResult and onPause.
	 */
	private MaterialDialog dialog;
	private LinearLayout bannerViewContainer;
	/**
	 * Length of the video in seconds, kept as a fraction.
	 */
	private double duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trimmer);
		StatusBarUtility.setWindowStatusBarColor(this,R.color.colorAccent);

		Intent extraIntent = getIntent();
		if (extraIntent == null) {

		} else {
		    ImageDir.SelectedVideo selectedVideo = extraIntent.getParcelableExtra("selectVideo");

			// Returning here skips the trimmer setup and the cancel button wiring below.
			if (selectedVideo == null) {
				Toast.makeText(this, "路径为空", Toast.LENGTH_SHORT).show();
				return;
			}
			videoPath = selectedVideo.getFilePath();
		}

		if (TextUtils.isEmpty(videoPath)) {
			Toast.makeText(this, "路径为空", Toast.LENGTH_SHORT).show();

		} else {
			filePaths = new ArrayList<>();
			mVideoTrimmer = findViewById(R.id.timeLine);
			if (mVideoTrimmer != null) {
				FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
				try {
					retriever.setDataSource(videoPath);
					String durationStr = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
					// A null or non-numeric duration throws here and is caught below, leaving the
					// trimmer unconfigured; "12500" gives 12.5 seconds.
					int durationInt = Integer.valueOf(durationStr);
					duration = durationInt / 1000.0;

					// Caps the selectable length at 30 seconds, while a 12.5 second video gets 12
					// after the cast.
					if (duration >= 30) {
						mVideoTrimmer.setMaxDuration(30);
					} else {
						mVideoTrimmer.setMaxDuration((int) duration);
					}
					mVideoTrimmer.setVideoURI(videoPath);
					mVideoTrimmer.setVideoInformationVisibility(true);
					mVideoTrimmer.setOnK4LVideoListener(new OnK4LVideoListener() {
						@Override
						public void onVideoEditFinished(long startPosition, long endPosition, int mVideoWidth, int mVideoHeight) {
							mStartPosition = startPosition;
							mEndPosition = endPosition;
						}
					});

				}catch (Exception e){
					e.printStackTrace();
				} finally {
					// Runs on success and on failure, so the retriever is released in both cases.
					retriever.release();
				}
			}

			initUI();
		}

	}

	@Override
	protected ViewGroup getBannerViewContainer() {
		// Looks the view up once and reuses the cached reference after that.
		if(bannerViewContainer==null){
			bannerViewContainer=  findViewById(R.id.banner_view_container);
		}
		return  bannerViewContainer;
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Deletes the folder that savebitmap writes frames to, including frames from the previous
		// extraction.
		File cacheDir = Common.getSharedApplication().getExternalCacheDir();
		if(cacheDir!=null&&cacheDir.exists()){
			FileUtil.deleteDir(cacheDir);
		}
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File videoTrimmingFolder = new File(path, ".VideoTrimming");
		if(videoTrimmingFolder!=null&&videoTrimmingFolder.exists()){
			FileUtil.deleteDir(videoTrimmingFolder);
		}
	}

	public boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}



	private void trimmingPicture() {
		File dir = Common.getSharedApplication().getExternalCacheDir();
		if (!dir.exists())
			dir.mkdir();
		File outputFile = dir;
		while (outputFile.exists()) {
			fileNo++;
			outputFile = new File(outputFile, "picture" + fileNo + ".jpg");
		}
		final String path = outputFile.getAbsolutePath();
		filePaths.add(path);

	}

	private void initUI() {
		findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Takes a View, which matches the shape of a click handler.
	 */
	public void onSaveClicked(View view) {
		// The positions are in milliseconds and duration in seconds.
		if (mStartPosition <= 0 && mEndPosition >= (duration * 1000)) {


		} else {
			// Stops the trimmer's seek thumbs before the long extraction begins.
			mVideoTrimmer.onStopSeekThumbs();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Number of 150 ms steps, used as the dialog maximum; a range of 2000 to 5000
					// ms gives 3000 / 150 = 20.
					int num = (int) ((mEndPosition - mStartPosition) / 150);
					// Both the dialog creation and the later progress updates are posted from this
					// one thread, so the dialog exists before the first update runs.
					onTrimStarted(num);
					filePaths.clear();
					FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
					String degreesStr = null;
					String widthStr = null;
					String heightStr = null;
					String durationStr = null;
					try {
						// A video that can no longer be read leaves every value null.
						retriever.setDataSource(videoPath);
						degreesStr = retriever.extractMetadata("rotate");
						widthStr = retriever.extractMetadata("video_width");
						heightStr = retriever.extractMetadata("video_height");
						durationStr = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only videos smaller than the screen on both axes are scaled up, by the
					// longer side; 480x360 on a 1080 px wide screen gives 2.25. Without a size no
					// frame is read below.
					float scaleBitmap = 1;
					if (widthStr != null && heightStr != null && (Integer.valueOf(widthStr) < ViewUtil.getDeviceWidthInPx() && Integer.valueOf(heightStr) < ViewUtil.getDeviceHeightInPx())) {
						if (Integer.valueOf(widthStr) >= Integer.valueOf(heightStr)) {
							scaleBitmap = ViewUtil.getDeviceWidthInPx() / Float.valueOf(widthStr);
						} else {
							scaleBitmap = ViewUtil.getDeviceHeightInPx() / Float.valueOf(heightStr);
						}
					}
					int index = 0;
					// Grab one frame every 150 ms of the selected range
					for (long runPos = mStartPosition; runPos < mEndPosition; runPos += 150) {
						if (widthStr == null || heightStr == null) {
							continue;
						}
						// The retriever takes microseconds, so the position in milliseconds is
						// multiplied by 1000.
						Bitmap bitmap = retriever.getFrameAtTime(runPos * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
						// Only a rotate tag of exactly "90" turns the frame; any other value
						// leaves it as decoded.
						if (bitmap != null && degreesStr != null && degreesStr.equals("90")) {
							bitmap = RotateBitmap(bitmap, 90);
						}
						if (bitmap == null) {
							continue;
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scaleBitmap, scaleBitmap);
						// With a factor of 1 the frame is saved as decoded, without a new bitmap. A
						// rotated frame has its width and height swapped, so its own size is used.
						if (scaleBitmap != 1) {
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						}
						File file = savebitmap(bitmap);
						String pathImg = file.getAbsolutePath();
						filePaths.add(pathImg);
						// Step number for the dialog; a position of 3500 with a start of 2000
						// gives 10.
						index = (int) ((runPos - mStartPosition) / 150);
						onProgress(index);
					}
					// Released before the result is shown, so all frame reads are done first.
					retriever.release();
					getResult(filePaths);


				}
			}).start();
		}

	}


	/**
	 * 保存截图
	 */
	public static File savebitmap(Bitmap bitmap) {
		File f;
		// Each file is named after the current time in milliseconds, followed by .jpg.
		long curtime = System.currentTimeMillis();
		String imgFileSuffix = ".jpg";

		File file = Common.getSharedApplication().getExternalCacheDir();
		if (!file.exists()) {
			file.mkdirs();
		}
		f = new File(file, curtime + imgFileSuffix);

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			// If the stream can't be opened, the empty file handle is returned anyway, and the
			// caller still adds its path.
			return f;
		}
		try {
			// Writes the frame as a JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
			fileOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fileOutputStream) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}

	/**
	 * Builds a new bitmap turned by the given angle; at 90 degrees a 1920x1080 frame becomes
	 * 1080x1920.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

	}

	public void onTrimStarted(final int total) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// A determinate bar with maximum total that the user can't cancel.
				dialog = new MaterialDialog.Builder(TrimmerActivity.this).content(R.string.trimming_progress).cancelable(false).progress(false, total).show();
			}
		};
		if (isMainThread()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}
	}

	public void onProgress(final int index) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dialog.setProgress(index);
			}
		};
		if (isMainThread()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}

	}

	/**
	 * Opens the player only if the first saved file decodes as a bitmap; an empty list or an
	 * unreadable first file shows the retry dialog instead.
	 */
	public void getResult(final ArrayList<String> list) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (list == null || list.size() <= 0) {
					dialog();

				} else {
					String temp = list.get(0);
					Bitmap bitmap = BitmapFactory.decodeFile(temp);
					if (bitmap == null) {
						dialog();
					} else {
						Intent intent = new Intent(TrimmerActivity.this, PicturePlayActivity.class);
						intent.putStringArrayListExtra(TRIM_VIDEO_PATH, list);
						startActivity(intent);
						// Closes the trimmer so that going back from the player skips this screen.
						finish();
					}

				}
			}
		};
		if (isMainThread()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}
	}

	/**
	 * The positive button only closes the dialog and keeps the trimmer open for another try; the
	 * negative button also finishes the activity.
	 */
	protected void dialog() {
		new MaterialDialog.Builder(TrimmerActivity.this).
				content(getResources().getString(R.string.retry))
				.positiveText(getResources().getString(R.string.mis_action_done))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.negativeText(android.R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						finish();
					}
				})
				.canceledOnTouchOutside(false)
				.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog when the screen leaves the foreground.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

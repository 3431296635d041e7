/*
 * Handles homework pictures: taking them with the camera, picking them from the gallery, cropping
 * them with uCrop, sharing them, showing them full screen, and copying shared images into app
 * storage. An instance is bound to either an Activity or a Fragment, and getActivity, startIntent
 * and startIntentForResult use whichever one is set. takePhoto and pickImage start external
 * activities with codes 1 and 2. The host must forward their results to onActivityResult, which
 * launches the crop with code 4 and then hands the cropped uri to the listener. cameraUri and
 * croppedUri carry state between these calls, so one instance has to live across the whole
 * sequence.
 */
package com.dorlania.mobile3.homework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.BigImageViewActivity;
import com.dorlania.mobile3.ui.CropActivity;
import com.dorlania.mobile3.util.DensityUtil;
import com.dorlania.mobile3.util.FileUtils;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class HomeworkFiles {
	/**
	 * Each constructor sets only one of these two fields; the other stays null, and the dispatch
	 * methods test for that null.
	 */
	private Activity activity = null;
	private Fragment fragment = null;
	/**
	 * cameraUri holds the target of the latest capture or crop; croppedUri holds the source of the
	 * crop in progress, which is deleted after the crop succeeds.
	 */
	private Uri cameraUri;
	private Uri croppedUri;
	private com.yalantis.ucrop.UCrop.Options cropOptions = null;

	public HomeworkFiles(Activity activity) {
		this.activity = activity;
	}

	public HomeworkFiles(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Reads prefix + "_" + the last path segment of imageUri from FileUtils.getStorageDir. For
	 * example, a uri ending in IMG_1.jpg with prefix thumb reads thumb_IMG_1.jpg. Returns null for
	 * a null uri or a missing file.
	 */
	public static Bitmap loadBitmap(Uri imageUri, String prefix, Context context) {
		return decodeBitmap(namedFile(imageUri, prefix, context));
	}

	/**
	 * Here the prefix is used as the whole file name in the storage directory.
	 */
	public static Bitmap loadBitmap(String prefix, Context context) {
		return decodeBitmap(namedFile(prefix, context));
	}

	private static Bitmap decodeBitmap(File file) {
		if (file != null && file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		} else {
			return null;
		}
	}

	/**
	 * Writes a JPEG through DensityUtil to the same name that loadBitmap reads, so a save followed
	 * by a load with the same uri and prefix finds the file. A null uri writes nothing.
	 */
	public static void saveBitmap(Bitmap bitmap, Uri imageUri, String prefix, Context context) {
		writeBitmap(bitmap, namedFile(imageUri, prefix, context));
	}

	public static void saveBitmap(Bitmap bitmap, String prefix, Context context) {
		writeBitmap(bitmap, namedFile(prefix, context));
	}

	private static void writeBitmap(Bitmap bitmap, File file) {
		if (file != null) {
			DensityUtil.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
		}
	}

	/**
	 * The authority is the package name plus .selfupdate.fileprovider. The file must lie under a
	 * path that provider covers, or getUriForFile throws IllegalArgumentException.
	 */
	private static Uri getFileUri(File file, Context context) {
		return FileProvider.getUriForFile(
				context, context.getPackageName() + ".selfupdate.fileprovider", file);
	}

	/**
	 * Maps a uri to the file with the same last segment in the external Pictures directory, where
	 * createImageFile puts its files; existence is not checked here.
	 */
	private static File localFile(Uri originUri, Context context) {
		if (originUri == null) {
			return null;
		} else {
			String localUriString = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/"
					+ fileName(originUri);
			return new File(localUriString);
		}
	}

	/**
	 * Deletes only the local Pictures copy named after the uri's last segment, and logs whether
	 * the delete worked.
	 */
	public static void deleteImage(Uri origin, Context context) {
		File localFile = localFile(origin, context);
		if (localFile != null && localFile.exists()) {
			if (localFile.delete()) {
				Log.i("deleteUri", origin.toString() + " | result = true");
			} else {
				Log.e("deleteUri", origin.toString() + " | result = false");
			}
		}
	}

	/**
	 * Gives a content uri when a Pictures file with the same last segment exists; otherwise it
	 * returns localUri unchanged.
	 */
	public static Uri resolveUri(Uri localUri, Context context) {
		File file = localFile(localUri, context);
		if (file == null || !file.exists()) {
			return localUri;
		} else {
			return getFileUri(file, context);
		}
	}
	
	/**
	 * Takes the text after the last slash of the path; for example, /a/b/c.jpg gives c.jpg.
	 */
	private static String fileName(Uri fileUri) {
		String[] pathSegments = fileUri.getPath().split("/");
		return pathSegments[pathSegments.length - 1];
	}

	private static File namedFile(Uri origin, String prefix, Context context) {
		if (origin == null) {
			return null;
		} else {
			return new File(FileUtils.getStorageDir(context),
					prefix + "_" + fileName(origin));
		}
	}

	private static File namedFile(String fileName, Context context) {
		return new File(FileUtils.getStorageDir(context), fileName);
	}

	/**
	 * createTempFile adds random digits between the QSC_ prefix with the current time and .jpg,
	 * and creates the empty file, so calls made at the same time still get distinct names.
	 */
	private static File createImageFile(Context context) throws IOException {
		String imageFileName = "QSC_" + String.valueOf(TimeUtils.currentTime());
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	/**
	 * Falls back to the fragment's activity, which is null while the fragment is not attached.
	 */
	private Activity getActivity() {
		return (activity == null ? fragment.getActivity() : activity);
	}

	// copies the shared content into the app's picture folder; on failure the original uri is returned
	public static Uri copyToAppStorage(Uri imageUri, Context context) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		Uri result = imageUri;
		try {
			// A file uri that resolves inside the app's data directory jumps straight to the
			// catch, leaving result as the input uri.
			if (isPrivateFile(imageUri, context)) {
				throw new IOException();
			}
			inputStream = context.getContentResolver().openInputStream(imageUri);
			File imageFile = createImageFile(context);

			outputStream = new FileOutputStream(imageFile);
			// Copies in 1 KiB chunks until read returns -1.
			byte[] buffer = new byte[1 << 10];

			// IOEXCEPTION CATCHED AT OUTER LEVEL!!
			int fileLength;
			if (inputStream != null) {
				while ((fileLength = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, fileLength);
				}
			} else {
				throw new IOException();
			}
			// result becomes the content uri only after the whole copy has finished; an
			// IOException anywhere before this keeps the original uri.
			result = getFileUri(imageFile, context);
		} catch (IOException ignored) {
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ignored) {
			}
		}
		return result;
	}
	
	/**
	 * Only file uris with a path are checked. Canonical paths resolve .. segments and links, so a
	 * roundabout path into dataDir still matches. If canonicalizing fails, the uri counts as
	 * private.
	 */
	private static boolean isPrivateFile(Uri uri, Context context) {
		if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String path = new File(uri.getPath()).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Used for sharing: it gives a file uri when a local Pictures copy exists, and otherwise the
	 * uri as given.
	 */
	private static Uri toFileUriIfExists(Uri uri, Context context) {
		File file = localFile(uri, context);
		if (file != null && file.exists()) {
			return Uri.fromFile(file);
		} else {
			return uri;
		}
	}

	/**
	 * Built once and cached. The toolbar, active widget and status bar colors all come from the
	 * host theme's colorPrimaryDark, written under raw uCrop bundle keys. The first call needs an
	 * attached activity.
	 */
	public final com.yalantis.ucrop.UCrop.Options getCropOptions() {
		if (cropOptions == null) {
			int colorPrimaryDark =
					ThemeHelper.getThemeColor(getActivity(), R.attr.colorPrimaryDark, 0);
			com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
			options.setFreeStyleCropEnabled(true);
			options.getOptionBundle().putInt("com.yalantis.ucrop.ToolbarColor", colorPrimaryDark);
			options.getOptionBundle().putInt("com.yalantis.ucrop.UcropColorWidgetActive", colorPrimaryDark);
			options.getOptionBundle().putInt("com.yalantis.ucrop.StatusBarColor", colorPrimaryDark);
			String title = getActivity().getString(R.string.homework_edit_picture);
			options.getOptionBundle().putString("com.yalantis.ucrop.UcropToolbarTitleText", title);
			cropOptions = options;
		}
		return cropOptions;
	}

	private void startIntent(Intent intent) {
		if (activity == null) {
			fragment.startActivity(intent);
		} else {
			activity.startActivity(intent);
		}
	}

	private void startIntentForResult(Intent intent, int requestCode) {
		if (activity == null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public final void shareImage(Uri uri) {
		startIntent(Intent.createChooser(
				new Intent().setAction(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_STREAM, toFileUriIfExists(uri, getActivity()))
						.setType("image/*"),
				getActivity().getString(R.string.homeworkview_share)));
	}

	/**
	 * A fresh Pictures file receives the crop output, and cameraUri is pointed at it. The crop
	 * runs in CropActivity with code 69 when tryAgain is set and 4 otherwise; onActivityResult
	 * handles only 4.
	 */
	public final void startCrop(Uri source, boolean tryAgain) throws IOException {
		cameraUri = Uri.fromFile(createImageFile(getActivity()));
		startIntentForResult(com.yalantis.ucrop.UCrop.of(source, cameraUri).withOptions(getCropOptions())
				.getIntent(getActivity()).setClass(getActivity(), CropActivity.class),
				tryAgain ? 69 : 4);
	}

	public final void showBigImages(ArrayList<Uri> pictureList, int currentIndex) {
		BigImageViewActivity.start(getActivity(), pictureList, currentIndex);
	}

	// request codes: 4 crop, 1 camera photo, 2 album photo
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data,
	                                      ImageResultListener listener) {
		switch (requestCode) {
			// After a successful crop, cameraUri becomes a content uri for the output if that is a
			// local Pictures file. The crop source is deleted before the listener receives the
			// result.
			case 4: {
				if (resultCode == Activity.RESULT_OK) {
					cameraUri = resolveUri(com.yalantis.ucrop.UCrop.getOutput(data), getActivity());
					if (croppedUri != null) {
						deleteImage(croppedUri, getActivity());
					}
					listener.onImageResult(cameraUri);
				} else {
					deleteImage(croppedUri, getActivity());
				}
				return true;
			}
			// The photo written to cameraUri is cropped next, and croppedUri remembers it so the
			// crop branch can delete it afterwards. On cancel, the file created for the capture is
			// deleted.
			case 1: {
				if (resultCode == Activity.RESULT_OK) {
					croppedUri = cameraUri;
					try {
						startCrop(croppedUri, false);
					} catch (IOException ex) {
						Log.e("crop", ex.toString());
					}
				} else {
					if (cameraUri != null) {
						deleteImage(cameraUri, getActivity());
					}
				}
				return true;
			}
			// A picked image is cropped straight from the uri the picker returned; a cancel or a
			// missing uri does nothing.
			case 2: {
				if (resultCode == Activity.RESULT_OK) {
					if (data.getData() != null) {
						croppedUri = data.getData();
						try {
							startCrop(croppedUri, false);
						} catch (IOException ex) {
							Log.e("crop", ex.toString());
						}
					}
				}
				return true;
			}

			// Returning false tells the caller the code is not one of this class's requests.
			default: {
				return false;
			}
		}
	}

	/**
	 * The capture target is a FileProvider content uri that the camera app writes into. If no
	 * camera app resolves the intent, a NullPointerException is thrown and nothing starts.
	 */
	public final void takePhoto() throws IOException {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			cameraUri = getFileUri(createImageFile(getActivity()), getActivity());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startIntentForResult(intent, 1);
		} else {
			throw new NullPointerException("Can not resolve the Package Manager!");
		}
	}

	/**
	 * The result comes back with code 2, and onActivityResult reads the chosen image from
	 * data.getData().
	 */
	public final void pickImage() throws IOException {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		Uri pickUri = Uri.fromFile(createImageFile(getActivity()));
		pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, pickUri);
		startIntentForResult(pickIntent, 2);
	}

	public interface ImageResultListener {
		void onImageResult(Uri croppedUri);
	}
}

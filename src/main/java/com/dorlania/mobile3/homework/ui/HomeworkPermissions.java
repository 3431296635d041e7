/*
 * Runs the runtime-permission flow for a HomeworkFragment in three variants (camera, album pick
 * and storage), each tied to request code 1, 2 or 3. A request method first checks whether the
 * permissions are already held and, if so, calls the fragment's granted hook directly. Otherwise
 * it either has the fragment show a rationale with a callback or asks the system. The system's
 * answer must be passed back through onPermissionResult with the same code, which routes it to the
 * granted, denied or never-ask-again hook. The callbacks hold the fragment weakly and do nothing
 * once it has been collected.
 */
package com.dorlania.mobile3.homework.ui;

import android.Manifest;

import java.lang.ref.WeakReference;

final class HomeworkPermissions {

	/**
	 * All three arrays hold the same two external storage permissions; the array a flow uses goes
	 * with that flow's request code and granted hook.
	 */
	private static final String[] cameraPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private static final String[] pickPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private static final String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
	};

	/**
	 * Held permissions go straight to onStoragePermissionGranted with a null argument. When a
	 * rationale is due, the fragment shows it and the callback decides whether to ask. Otherwise
	 * the system dialog opens with code 3, and its answer comes back through onPermissionResult.
	 */
	static void requestStoragePermission(HomeworkFragment fragment) {
		if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
			fragment.onStoragePermissionGranted(null);
		} else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
			fragment.showPermissionRationale(new StoragePermissionCallback(fragment));
		} else {
			fragment.requestPermissions(storagePermissions, 3);
		}
	}

	// request codes: 1 camera, 2 album, 3 storage
	static void onPermissionResult(HomeworkFragment fragment, int requestCode, int[] grantResults) {
		// A denial is told apart by asking again whether a rationale is due: false right after a
		// denial means the user chose not to be asked again, so onNeverAskAgain runs; true means a
		// plain denial. Codes other than 1, 2 and 3 match no case and call nothing.
		switch (requestCode) {
			case 1: {
				if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
					fragment.onCameraPermissionGranted();
				} else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
					fragment.onNeverAskAgain();
				} else {
					fragment.onPermissionDenied();
				}
				break;
			}
			case 2: {
				if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
					fragment.onPickPermissionGranted();
				} else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, pickPermissions)) {
					fragment.onNeverAskAgain();
				} else {
					fragment.onPermissionDenied();
				}
				break;
			}
			case 3: {
				if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
					fragment.onStoragePermissionGranted(null);
				} else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
					fragment.onNeverAskAgain();
				} else {
					fragment.onPermissionDenied();
				}
				break;
			}
		}
	}

	/**
	 * Same three-way choice as the storage flow, but with code 1 and onCameraPermissionGranted.
	 */
	static void requestCameraPermission(HomeworkFragment fragment) {
		if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
			fragment.onCameraPermissionGranted();
		} else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
			fragment.showPermissionRationale(new CameraPermissionCallback(fragment));
		} else {
			fragment.requestPermissions(cameraPermissions, 1);
		}
	}

	/**
	 * Same three-way choice as the storage flow, but with code 2 and onPickPermissionGranted.
	 */
	static void requestPickPermission(HomeworkFragment fragment) {
		if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), pickPermissions)) {
			fragment.onPickPermissionGranted();
		} else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, pickPermissions)) {
			fragment.showPermissionRationale(new PickPermissionCallback(fragment));
		} else {
			fragment.requestPermissions(pickPermissions, 2);
		}
	}

	/**
	 * Handed to showPermissionRationale: proceed asks the system with code 2 and cancel reports a
	 * denial. The weak reference lets a destroyed fragment be collected, so both methods return
	 * silently once it is gone.
	 */
	static final class PickPermissionCallback implements permissions.dispatcher.PermissionRequest {

		private final WeakReference<HomeworkFragment> fragmentRef;

		private PickPermissionCallback(HomeworkFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public final void proceed() {
			HomeworkFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.requestPermissions(pickPermissions, 2);
		}

		@Override
		public final void cancel() {
			HomeworkFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.onPermissionDenied();
		}
	}

	/**
	 * Rationale callback for the camera flow; proceed asks with code 1, and a collected fragment
	 * makes both methods return without effect.
	 */
	static final class CameraPermissionCallback implements permissions.dispatcher.PermissionRequest {

		private final WeakReference<HomeworkFragment> fragmentRef;

		private CameraPermissionCallback(HomeworkFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public final void proceed() {
			HomeworkFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.requestPermissions(cameraPermissions, 1);
		}

		@Override
		public final void cancel() {
			HomeworkFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.onPermissionDenied();
		}
	}

	/**
	 * Rationale callback for the storage flow; proceed asks with code 3, and a collected fragment
	 * makes both methods return without effect.
	 */
	static final class StoragePermissionCallback implements permissions.dispatcher.PermissionRequest {

		private final WeakReference<HomeworkFragment> fragmentRef;

		private StoragePermissionCallback(HomeworkFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public final void proceed() {
			HomeworkFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.requestPermissions(storagePermissions, 3);
		}

		@Override
		public final void cancel() {
			HomeworkFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.onPermissionDenied();
		}
	}
}

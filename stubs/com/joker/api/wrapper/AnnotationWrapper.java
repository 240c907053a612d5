/*
 * Stand-in for the Permissions4M library's wrapper (not on Maven Central): the shape of the
 * <Activity>$$PermissionsProxy classes that receive the outcome of a request.
 */
package com.joker.api.wrapper;

import android.content.Intent;

public class AnnotationWrapper {
	public interface PermissionsProxy<T> {
		void startSyncRequestPermissionsMethod(T source);

		void granted(T source, int requestCode);

		void denied(T source, int requestCode);

		void rationale(T source, int requestCode);

		boolean customRationale(T source, int requestCode);

		void intent(T source, int requestCode, Intent fromSetting);
	}
}

package me.welretor.api.callbacks;

import android.content.Context;

import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.services.ApiError;
import me.welretor.util.LoadingDialog;

/**
 * An ApiCallback that shows a LoadingDialog with the given texts from its creation (made right
 * before the call is sent) until the call's outcome arrives.
 */
public abstract class LoadingApiCallback<T> extends ApiCallback<T> {
	private final LoadingDialog dialog;

	public LoadingApiCallback(Context context, int messageRes) {
		dialog = LoadingDialog.show(context, null, context.getString(messageRes), true);
	}

	public LoadingApiCallback(Context context, int titleRes, int messageRes) {
		dialog = LoadingDialog.show(context, context.getString(titleRes), context.getString(messageRes), true);
	}

	@Override
	public void onResponse(ApiResponse<T> response) {
		dialog.dismiss();
		super.onResponse(response);
	}

	@Override
	public void onException(ApiError error) {
		dialog.dismiss();
		super.onException(error);
	}

	@Override
	public void onError(ApiError error) {
		dialog.dismiss();
		super.onError(error);
	}
}

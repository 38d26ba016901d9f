/*
 * Bundles a caller-chosen status value with optional data, a message and an error code into an
 * immutable result built only through static factories.
 */
package resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T,D> {
	@NonNull public final T status;

	@Nullable public final D data;

	@Nullable public final String message;
	/**
	 * Zero from every factory except create and failure, which take it from the caller.
	 */
	public final int errorCode;

	private Resource(@NonNull T status, @Nullable D data, int errorCode, @Nullable String message) {
		this.status = status;
		this.errorCode = errorCode;
		this.message = message;
		this.data = data;
	}

	/**
	 * Argument order differs from the constructor: message comes before errorCode here.
	 */
	public static <T, D> Resource<T,D> create(@NonNull T status, @Nullable D data, String message, int errorCode) {
		return new Resource<>(status,data,errorCode,message);
	}

	public static <T,D> Resource<T,D> failure(@NonNull T status, String message, int errorCode) {
		return new Resource<>(status,null,errorCode,message);
	}


	public static <T,D> Resource<T,D> success(@NonNull T status) {
		return new Resource<>(status,null,0,null);
	}

	public static <T,D> Resource<T,D> successWithData(@NonNull T status, @Nullable D data) {
		return new Resource<>(status,data,0,null);
	}

	/**
	 * success, loading and idle build identical objects apart from status, so the status value
	 * alone tells them apart.
	 */
	public static <T, D> Resource<T,D> loading(@NonNull T status) {
		return new Resource<>(status,null,0,null);
	}

	public static <T, D> Resource<T,D> idle(@NonNull T status) {
		return new Resource<>(status,null,0,null);
	}

	/**
	 * Unlike failure, keeps data and leaves errorCode at zero.
	 */
	public static <T, D> Resource<T,D> errorWithData(@NonNull T status, @Nullable D data, String message) {
		return new Resource<>(status,data,0,message);
	}

	@Override
	public String toString() {
		return "Resource{" +
				"status=" + status +
				", data=" + data +
				", message='" + message + '\'' +
				", error=" + errorCode +
				'}';
	}
}

// Stand-in for RongCloud IM's RongIMClient: only its callback types, which the stand-in RongIM
// answers through.
package io.rong.imlib;

public class RongIMClient {
    /** The stand-in IM server reports no errors, so it has no error codes. */
    public enum ErrorCode {}

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);
        public abstract void onError(ErrorCode code);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }
}

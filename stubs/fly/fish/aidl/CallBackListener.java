// Stand-in for the payment and sign-in SDK's launch listener (the SDK itself is not here).
package fly.fish.aidl;

public interface CallBackListener {

	void callback(int code, boolean isHasGameUi);
}

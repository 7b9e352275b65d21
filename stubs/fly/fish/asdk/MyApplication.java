// Stand-in for the payment SDK's application class: its setup only prints a line here.
package fly.fish.asdk;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("MyApplication.onCreate");
	}
}

package com.ximalaya.subting.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.subting.android.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric against the content server's stand-in (or the server
 * that -Dserver.address names), prints the texts on the screen and saves the window as
 * target/screen.png. -Dactivity=CLASS -Dextras="key=value;key=value" starts another activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> activityClass = Class.forName(
				System.getProperty("activity", MainTabActivity.class.getName())).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
		String extras = System.getProperty("extras");
		if (extras != null) {
			for (String pair : extras.split(";")) {
				String[] keyValue = pair.split("=", 2);
				intent.putExtra(keyValue[0], keyValue[1]);
			}
		}
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The window is saved as target/screen.png");
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

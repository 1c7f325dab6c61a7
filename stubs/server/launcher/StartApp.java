// The start command's host: Robolectric stands in for the phone, with the stand-in server.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syledex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import standin.StandInRunner;

/**
 * The start command's host part (Robolectric stands in for the phone): starts the stand-in device
 * and cloud, launches MainActivity and prints what the screen shows as text. Run by the README's
 * start command, not by the test suite.
 */
@RunWith(StandInRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		int port = StandIn.start();
		System.out.println("Stand-in device: 127.0.0.1 port " + port + ", access key " + StandIn.device().accessKey);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog: " + shadowOf(dialog).getTitle());
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			System.out.println(indent + "[ " + ((Button) view).getText() + " ]");
		} else if (view instanceof EditText) {
			System.out.println(indent + "[field: " + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

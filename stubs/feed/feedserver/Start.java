// The README's start command, standing in for the device: starts the feed stand-in, points the app's
// feed setting at it, launches the launcher activity under Robolectric and prints what each page shows
// as a user swipes through them. Run through Maven: mvn -q test -Dtest=Start (see README.md).
package feedserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetia.newsinshort.MainActivity;
import com.valmetia.newsinshort.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String stories = System.getProperty("stories", "stubs/feed/stories.tsv");
		FeedServer.shared().setStories(new String(Files.readAllBytes(Paths.get(stories)), StandardCharsets.UTF_8));
		String[] locale = System.getProperty("locale", "en-US").split("[-_]");
		RuntimeEnvironment.setQualifiers(locale[0] + "-r" + locale[1]);
		// The app's loads run one after another; the main looper is run until they are done.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
			System.out.println("\n=== " + pager.getAdapter().getPageTitle(page) + " ===");
			ListView list = (ListView) shown.getView().findViewById(R.id.listView);
			if (list != null) {
				ListAdapter rows = list.getAdapter();
				for (int i = 0; rows != null && i < rows.getCount(); i++) {
					View row = rows.getView(i, null, list);
					System.out.println(((TextView) row.findViewById(R.id.title)).getText() + "\n    "
							+ ((TextView) row.findViewById(R.id.subject)).getText() + "    [thumbnail "
							+ (((ImageView) row.findViewById(R.id.thumbnails)).getDrawable() != null ? "shown]" : "none]"));
				}
			} else {
				printButtons(shown.getView());
			}
		}
		FeedServer.shared().stop();
	}

	private static void printButtons(View view) {
		if (view instanceof Button) {
			System.out.println("[" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

package com.tallador;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.activities.UniActivity;

import org.junit.Test;

/** The start example (not a test; run by the README's command): the app as a phone starts it, and its first screen. */
public class StartExample extends AppTestBase {
	@Test
	public void start() {
		UniActivity app = startApp();
		TabHost tabHost = app.getTabHost();
		int[] tags = {R.string.news_tab_tag, R.string.gg_tab_tag, R.string.login_tab_tag, R.string.map_tab_tag, R.string.more_tab_tag};
		System.out.println("== UniActivity: current tab " + tabHost.getCurrentTab());
		for (int i = 0; i < tags.length; i++) {
			// The tab spec's shadow gives the indicator view. The login tab's indicator is not a
			// TextView, so it is printed as "(login icon)".
			View tab = shadowOf(shadowOf(tabHost).getSpecByTag(app.getString(tags[i]))).getIndicatorAsView();
			System.out.println("tab " + i + ": " + (tab instanceof TextView ? ((TextView) tab).getText() : "(login icon)"));
		}
		System.out.println("== the login form:");
		print((ViewGroup) app.findViewById(R.id.loginFrag), "  ");
	}

	private static void print(ViewGroup group, String indent) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE) {
				continue;
			}
			// A view with no id gets an empty name. Only text views and views with an id are
			// printed, but every visible group is still walked.
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			if (v instanceof TextView || !id.isEmpty()) {
				String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
				String hint = v instanceof TextView && ((TextView) v).getHint() != null ? " hint \"" + ((TextView) v).getHint() + "\"" : "";
				System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + hint);
			}
			if (v instanceof ViewGroup) {
				print((ViewGroup) v, indent + "  ");
			}
		}
	}
}

package com.tallador;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.activities.UniActivity;

import org.junit.Test;

/** The start example (not a test; run by the README's command): the app as a phone starts it, and its first screen. */
public class StartExample extends AppTestBase {
	@Test
	public void start() {
		UniActivity app = startApp();
		TabWidget tabs = app.getTabHost().getTabWidget();
		System.out.println("== UniActivity: " + tabs.getTabCount() + " tabs, current " + app.getTabHost().getCurrentTab());
		for (int i = 0; i < tabs.getTabCount(); i++) {
			View tab = tabs.getChildTabViewAt(i);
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

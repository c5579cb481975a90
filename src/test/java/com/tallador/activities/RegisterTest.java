package com.tallador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.tallador.AppTestBase;
import com.tallador.fragments.ForgetPwdFragment;
import com.tallador.fragments.RegisterFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering and activating an app account, and a forgotten password, from the login tab. */
public class RegisterTest extends AppTestBase {
	@Test
	public void registersActivatesAndLogsIn() {
		UniActivity app = startApp();
		click(app, R.id.signupBtn);
		type(app, R.id.phoneNumberEditReg, "99887766");
		type(app, R.id.emailEditReg, "bold@mail.mn");
		type(app, R.id.pwdEditReg, "4455");
		type(app, R.id.repwdEditReg, "4455");
		// Registering alone leaves the password empty; it is set only when the account is
		// activated.
		assertDialog("Амжилттай", "Баталгаажуулах кодыг мессежээр илгээлээ", app, R.id.registerBtnReg);
		assertEquals("", server.field("99887766", "password"));

		click(app, R.id.activationRd);
		type(app, R.id.phoneEditAct, "99887766");
		// The code the server sent for this number, typed as a user who got the SMS would type it.
		type(app, R.id.codeEditAct, server.lastCode("99887766"));
		assertDialog("Амжилттай", "Таны бүртгэл идэвхжлээ", app, R.id.activateBtnAct);
		assertEquals("4455", server.field("99887766", "password"));

		// The register screen's own back button returns to the login form.
		back(app, RegisterFragment.class);
		LoginedActivity logined = login(app, "99887766", "4455");
		// A logged-in account gets the nine-cell menu.
		assertEquals(9, ((GridView) view(logined, R.id.gridLoginedMenu)).getAdapter().getCount());
	}

	@Test
	public void setsAForgottenPasswordAndLogsInWithIt() {
		UniActivity app = startApp();
		click(app, R.id.forgetPwd);
		type(app, R.id.phoneEdit, "99112233");
		assertDialog("Амжилттай", "Баталгаажуулах кодыг мессежээр илгээлээ", app, R.id.getVerifCodeBtn);
		type(app, R.id.verifyCodeEdit, server.lastCode("99112233"));
		type(app, R.id.pwdEdit, "9876");
		type(app, R.id.repwdEdit, "9876");
		assertDialog("Амжилттай", "Нууц үг солигдлоо", app, R.id.getPwdBtn);
		assertEquals("9876", server.field("99112233", "password"));

		back(app, ForgetPwdFragment.class);
		LoginedActivity logined = login(app, "99112233", "9876");
		assertEquals(9, ((GridView) view(logined, R.id.gridLoginedMenu)).getAdapter().getCount());
	}

	@Test
	public void registerRefusesAndChecksItsInput() {
		UniActivity app = startApp();
		click(app, R.id.signupBtn);
		// Each missing or mismatched field is refused with a toast before any request is sent, as
		// the zero count below shows.
		assertEquals(app.getString(R.string.enter_phone_number), clickForToast(app, R.id.registerBtnReg));
		type(app, R.id.phoneNumberEditReg, "99887766");
		assertEquals(app.getString(R.string.enter_password), clickForToast(app, R.id.registerBtnReg));
		type(app, R.id.pwdEditReg, "4455");
		type(app, R.id.repwdEditReg, "4456");
		assertEquals("Нууц үг тохирохгүй байна", clickForToast(app, R.id.registerBtnReg));
		assertEquals(0, server.asked("register"));

		type(app, R.id.repwdEditReg, "4455");
		type(app, R.id.phoneNumberEditReg, "99000000");
		assertDialog("Амжилтгүй", "Энэ дугаар манай сүлжээнд бүртгэлгүй байна", app, R.id.registerBtnReg);
		type(app, R.id.phoneNumberEditReg, "99112233");
		assertDialog("Амжилтгүй", "Энэ дугаар аппликейшнд бүртгэлтэй байна", app, R.id.registerBtnReg);
		// A refused register leaves the existing account's password unchanged.
		assertEquals("1234", server.field("99112233", "password"));

		click(app, R.id.activationRd);
		type(app, R.id.phoneEditAct, "99887766");
		// An empty code is refused locally, so no activate request is made.
		assertEquals("Please SMS Code!", clickForToast(app, R.id.activateBtnAct));
		assertEquals(0, server.asked("activate"));
		type(app, R.id.codeEditAct, "1111");
		assertDialog("Амжилтгүй", "Идэвхжүүлэх бүртгэл олдсонгүй", app, R.id.activateBtnAct);

		click(app, R.id.registerRd);
		type(app, R.id.phoneNumberEditReg, "99887766");
		assertDialog("Амжилттай", "Баталгаажуулах кодыг мессежээр илгээлээ", app, R.id.registerBtnReg);
		click(app, R.id.activationRd);
		// wrong() always gives a code different from the one sent.
		type(app, R.id.codeEditAct, wrong(server.lastCode("99887766")));
		assertDialog("Амжилтгүй", "Баталгаажуулах код буруу байна", app, R.id.activateBtnAct);
		// A failed activation leaves the password empty.
		assertEquals("", server.field("99887766", "password"));
	}

	@Test
	public void forgetPwdRefusesAndChecksItsInput() {
		UniActivity app = startApp();
		click(app, R.id.forgetPwd);
		type(app, R.id.phoneEdit, "99887766");
		assertDialog("Амжилтгүй", "Энэ дугаар аппликейшнд бүртгэлгүй байна", app, R.id.getVerifCodeBtn);
		// No code is sent to an unregistered number.
		assertEquals(null, server.lastCode("99887766"));

		type(app, R.id.phoneEdit, "88001122");
		assertDialog("Амжилттай", "Баталгаажуулах кодыг мессежээр илгээлээ", app, R.id.getVerifCodeBtn);
		type(app, R.id.verifyCodeEdit, server.lastCode("88001122"));
		type(app, R.id.pwdEdit, "1111");
		type(app, R.id.repwdEdit, "2222");
		assertEquals("Please make password sure!", clickForToast(app, R.id.getPwdBtn));
		assertEquals(0, server.asked("activatepassword"));

		// Two equal empty passwords get past the match check; the refusal comes as a dialog, not a
		// toast.
		type(app, R.id.pwdEdit, "");
		type(app, R.id.repwdEdit, "");
		assertDialog("Амжилтгүй", "Шинэ нууц үгээ оруулна уу", app, R.id.getPwdBtn);
		type(app, R.id.pwdEdit, "1111");
		type(app, R.id.repwdEdit, "1111");
		type(app, R.id.verifyCodeEdit, wrong(server.lastCode("88001122")));
		assertDialog("Амжилтгүй", "Баталгаажуулах код буруу байна", app, R.id.getPwdBtn);
		// Every refusal above leaves the old password in place.
		assertEquals("5678", server.field("88001122", "password"));
	}

	@Test
	public void survivesARotationWhileRegisteringOrAskingACode() {
		UniActivity app = startApp();
		click(app, R.id.signupBtn);
		type(app, R.id.phoneNumberEditReg, "99887766");
		type(app, R.id.pwdEditReg, "4455");
		type(app, R.id.repwdEditReg, "4455");
		app = rotateWhileAsking(app, R.id.registerBtnReg, "register");
		// The request still arrives once across the rotation. pending_password holds the password
		// until activation.
		assertEquals("4455", server.field("99887766", "pending_password"));
		click(app, R.id.activationRd);
		type(app, R.id.phoneEditAct, "99887766");
		type(app, R.id.codeEditAct, server.lastCode("99887766"));
		assertDialog("Амжилттай", "Таны бүртгэл идэвхжлээ", app, R.id.activateBtnAct);

		back(app, RegisterFragment.class);
		click(app, R.id.forgetPwd);
		type(app, R.id.phoneEdit, "99112233");
		app = rotateWhileAsking(app, R.id.getVerifCodeBtn, "forgetpassword");
		type(app, R.id.verifyCodeEdit, server.lastCode("99112233"));
		type(app, R.id.pwdEdit, "9876");
		type(app, R.id.repwdEdit, "9876");
		assertDialog("Амжилттай", "Нууц үг солигдлоо", app, R.id.getPwdBtn);
	}

	/** Clicks the button and turns the screen before the stand-in answers; waits for the answer and hands back the new screen. */
	private UniActivity rotateWhileAsking(UniActivity app, int button, final String type) {
		// While this lock is held the server does not answer, so the answer reaches the recreated
		// screen and not the one that sent the request.
		synchronized (server) {
			view(app, button).performClick();
			app = appController.recreate().get();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one request: the rotation must not send it again.
				return server.asked(type) == 1;
			}
		});
		return app;
	}

	/** Clicks the button, waits for the answer's dialog, checks its title and message and closes it. */
	private static void assertDialog(String status, String reason, UniActivity app, int button) {
		// The previous dialog is kept to tell the new one apart. ProgressDialog is an AlertDialog,
		// so the waiting spinner has to be skipped.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(app, button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != before && !(latest instanceof ProgressDialog);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(status, shadowOf(dialog).getTitle().toString());
		assertEquals(reason, shadowOf(dialog).getMessage().toString());
		// Closing the dialog leaves the screen free for the next step.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Leaves the screen by its own back button, back to the login form. */
	private static void back(UniActivity app, Class<? extends Fragment> screen) {
		// Every attached instance of the screen type gets its back button clicked.
		for (Fragment f : app.getSupportFragmentManager().getFragments()) {
			if (screen.isInstance(f)) {
				f.getView().findViewById(R.id.backto).performClick();
			}
		}
		idle();
		assertTrue(view(app, R.id.loginBtn).isShown());
	}

	private static String wrong(String code) {
		// "0000" maps to "1111" and anything else maps to "0000", so the result never equals the
		// input.
		return code.equals("0000") ? "1111" : "0000";
	}
}

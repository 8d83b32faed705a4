/*
 * Drives JoinPresenter through a join flow against a stub backend whose state gets an extra
 * LOCATION step. A proxy JoinView records every call, so the test waits on view method names or
 * string arguments. It checks that a too-short phone number is refused with the invalid-number
 * message and that the SMS code leads to the location step. After a location is saved, goToStep
 * with the stored control type returns to CODE, and skipping the birthday step still reaches the
 * response with no birthday stored.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.PrefsStore;

import co.welmevia.app.AboutActivity;
import co.welmevia.app.R;

import com.github.ialokim.phonefield.PhoneInputLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class JoinPresenterTest {
    /**
     * Holds each view call in order: its first argument when that is a String, otherwise the
     * method name.
     */
    private final List<String> seen = new ArrayList<>();

    @After
    public void restore() {
        // Removes the step added in the test so later tests start without it.
        Host.backend().state().extraJoinSteps.remove("LOCATION");
    }

    private void await(String what) {
        // Fails, with the calls seen so far as its message, if the entry does not appear within
        // the 10000 limit given to idleUntil.
        assertTrue(seen.toString(), Launcher.idleUntil(() -> seen.contains(what), 10000));
    }

    @Test
    public void aLocationStepResumesTheStepItInterruptedAndASkipSendsNext() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        State st = Host.backend().state();
        st.extraJoinSteps.add("LOCATION");
        JoinPresenter.JoinView view = (JoinPresenter.JoinView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JoinPresenter.JoinView.class}, (o, m, a) -> {
                    // A String first argument, such as an error message, is stored instead of the
                    // name; calls like showSmsCode have none and are stored by name.
                    seen.add(a != null && a[0] instanceof String ? (String) a[0] : m.getName());
                    return null;
                });
        JoinPresenter p = new JoinPresenter(host, view, host);
        PhoneInputLayout phone = new PhoneInputLayout(host, null);
        phone.getTextInputLayout().getEditText().setText("12");
        assertFalse(p.submitPhone(phone));
        // The message is the first recorded call, so the refusal reaches the view before anything
        // else does.
        assertEquals(host.getString(R.string.invalid_phone_number), seen.get(0));
        String number = "+33612340000";
        phone.getTextInputLayout().getEditText().setText(number);
        assertTrue(p.submitPhone(phone));
        await("showSmsCode");
        TextInputLayout code = new TextInputLayout(host);
        code.addView(new TextInputEditText(code.getContext()));
        // Uses the code the stub backend holds for this number, so the submit is accepted.
        code.getEditText().setText(st.smsCodes.get(number));
        p.onUsernameSubmit(code);
        await("showLocation");
        // The extra LOCATION step comes before the flow goes on.
        assertEquals(JoinPresenter.JoinStep.LOCATION, p.getStep());

        PrefsStore.saveLocation(48.85, 2.35, host);
        p.goToStep(PrefsStore.getJoinResult(host).getControlType());
        assertEquals(JoinPresenter.JoinStep.CODE, p.getStep());
        // The same code is submitted again, and this time the flow moves on to the birthday step.
        p.onUsernameSubmit(code);
        await("showBirthday");
        p.skipStep();
        await("showResponse");
        // The skip sends next without a birthday, so the stored user's birthday stays null.
        assertNull(st.userByPhone(number).birthday);
    }
}

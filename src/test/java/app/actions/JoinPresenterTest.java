package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.welmevia.app.AboutActivity;

import com.github.ialokim.phonefield.PhoneInputLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class JoinPresenterTest {
    private final List<String> seen = new ArrayList<>();

    private void await(String what) {
        assertTrue(seen.toString(), Launcher.idleUntil(() -> seen.contains(what), 10000));
    }

    @Test
    public void eachStepSendsWhatTheServerAsksForUntilSignedIn() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        State st = Host.backend().state();
        String number = "+3361" + (1000000 + System.nanoTime() % 9000000);
        State.User old = st.addUser("+3362" + number.substring(5), "old" + number.substring(5), "Old", "User");
        old.pin = "2468";
        JoinPresenter.JoinView view = (JoinPresenter.JoinView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JoinPresenter.JoinView.class}, (o, m, a) -> {
                    seen.add(a != null && a[0] instanceof String ? (String) a[0] : m.getName());
                    return null;
                });
        JoinPresenter p = new JoinPresenter(host, view, host);
        PhoneInputLayout phone = new PhoneInputLayout(host, null);
        TextInputLayout code = new TextInputLayout(host);
        code.addView(new TextInputEditText(code.getContext()));

        phone.getTextInputLayout().getEditText().setText(number);
        assertTrue(p.submitPhone(phone));
        await("showSmsCode");
        code.getEditText().setText("x");
        p.onUsernameSubmit(code);
        await("The code is not correct");
        assertEquals(JoinPresenter.JoinStep.CODE, p.getStep());
        code.getEditText().setText(st.smsCodes.get(number));
        p.onUsernameSubmit(code);
        await("showBirthday");
        p.onBirthdaySubmit(OffsetDateTime.of(1990, 4, 23, 12, 0, 0, 0, ZoneOffset.UTC));
        await("showResponse");
        assertEquals("1990-04-23", st.userByPhone(number).birthday);

        seen.clear();
        phone.getTextInputLayout().getEditText().setText(old.phone);
        p.submitPhone(phone);
        await("showSmsCode");
        code.getEditText().setText(st.smsCodes.get(old.phone));
        p.onUsernameSubmit(code);
        await("showPin");
        p.onShotSubmit(host, "2468");
        await("showResponse");
    }
}

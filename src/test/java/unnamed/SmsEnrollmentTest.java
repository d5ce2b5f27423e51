package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The wizard's own-SMS verification sends its code through SmsVerifier to the
 * number the user typed (the emulator's own, sms.ownNumber in pom.xml), the code comes back to the
 * listener and moves the enrollment to its next step (password, enrollStatus 3).
 */
public class SmsEnrollmentTest {

    @Test
    public void ownSmsCodeComesBackAndMovesToThePasswordStep() throws Exception {
        Harness.start();
        AppController app = AppController.getInstance();
        // The EnrollmentTest helpers read its static app field, so it must point at this run's
        // controller.
        EnrollmentTest.app = app;
        // Answering yes starts the enrollment wizard at step 0.
        Harness.answer("Anda ingin login sekarang?", true);
        EnrollmentTest.waitStep(0);
        WizardForm wizard = EnrollmentTest.wizard();
        Harness.type(wizard, "6281200000001");
        EnrollmentTest.next(1);
        EnrollmentTest.waitStep(1);

        Harness.key('5');  // the method combo opens its list
        Harness.pick(wizard.optionlist, 1);  // "Verifikasi sendiri"
        // a device without the SMS service says so, and the step stays for another try
        String smsc = System.clearProperty("wireless.messaging.sms.smsc");
        EnrollmentTest.next(1);
        Harness.dismiss("Fitur tidak mendukung");
        System.setProperty("wireless.messaging.sms.smsc", smsc);
        EnrollmentTest.next(1);
        // The code sent by SMS reaches the listener and moves the wizard past step 2 to step 3.
        EnrollmentTest.waitStep(3);
        assertEquals("6281200000001", app.session.recoveryCode);
    }
}

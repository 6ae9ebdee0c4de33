package ch.sbb.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SignInHost host;

    @Before
    public void setUp() {
        host = new SignInHost();
    }

    @Test
    public void loginThroughTheBrowserGivesATokenForTheCustomerScope() throws Exception {
        TokenResponse token = host.login();
        assertNotNull(token.getAccessToken());
        assertTrue(token.getSidScope().contains(Scope.ScopeValue.SCOPE_CUSTOMER));
    }
}

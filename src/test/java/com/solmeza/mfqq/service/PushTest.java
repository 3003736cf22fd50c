/*
 * Robolectric test that the push client id handed to DemoIntentService ends up stored under
 * "clientid" in the "Userr" shared preferences. Launching the service tab starts services; the
 * test takes intents from them until it reaches the one for DemoIntentService, then runs that
 * service with the same intent.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Getui push: the client id the SDK hands to DemoIntentService is kept for the device registration. */
public class PushTest extends ServiceTestBase {

    @Test
    public void clientIdHandedOverIsStored() throws Exception {
        serviceTab();
        Intent handOff;
        // Other started services are skipped; if the queue runs out before DemoIntentService is
        // found, assertNotNull fails.
        do {
            handOff = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("client id hand-off", handOff);
        } while (!DemoIntentService.class.getName().equals(handOff.getComponent().getClassName()));
        String cid = handOff.getStringExtra("clientid");
        assertNotNull(cid);
        // Creating the service and delivering the hand-off intent makes it handle the client id.
        Robolectric.buildIntentService(DemoIntentService.class, handOff).create().startCommand(0, 1);
        // The stored value is checked only after waiting, since the service may write it after the
        // command returns.
        await(() -> cid.equals(RuntimeEnvironment.getApplication().getSharedPreferences("Userr", 0).getString("clientid", null)));
        assertEquals(cid, RuntimeEnvironment.getApplication().getSharedPreferences("Userr", 0).getString("clientid", null));
    }
}

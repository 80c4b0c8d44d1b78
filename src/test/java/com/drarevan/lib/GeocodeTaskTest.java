/*
 * Runs GeocodeTask, which reports asynchronously, and waits for its callback, checking that a
 * known place yields its coordinates and an unknown one yields null.
 */
package com.drarevan.lib;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Geocoding through the stand-in geocoder of stubs/ (places in stubs/places.txt). */
@RunWith(RobolectricTestRunner.class)
public class GeocodeTaskTest {

    private Address geocode(String place) {
        Address[] found = new Address[1];
        // One-element arrays let the lambda hand results back; done is kept separately because a
        // null address is itself a valid result.
        boolean[] done = {false};
        new GeocodeTask(RuntimeEnvironment.getApplication(), address -> {
            found[0] = address;
            done[0] = true;
        }).execute(place);
        await(() -> done[0]);
        return found[0];
    }

    @Test
    public void aPlaceIsGeocodedToItsAddress() {
        Address address = geocode("Via Montenapoleone, Milano");

        // The tight tolerance requires the coordinates to match the listed place exactly.
        assertEquals(45.4685, address.getLatitude(), 1e-9);
        assertEquals(9.1954, address.getLongitude(), 1e-9);
    }

    @Test
    public void anUnknownPlaceGivesNull() {
        assertNull(geocode("Atlantis"));
    }
}

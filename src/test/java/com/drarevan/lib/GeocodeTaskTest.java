package com.drarevan.lib;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodeTaskTest.GeocoderStandIn.class)
public class GeocodeTaskTest {

    /** Stand-in for the platform's geocoding service, which this machine lacks: it knows one place. */
    @Implements(Geocoder.class)
    public static class GeocoderStandIn {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            if (!locationName.equals("Via Montenapoleone, Milano"))
                throw new IOException("Service not Available");
            Address address = new Address(Locale.ITALY);
            address.setLatitude(45.4685);
            address.setLongitude(9.1954);
            return Collections.singletonList(address);
        }
    }

    private Address geocode(String place) {
        Address[] found = new Address[1];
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

        assertEquals(45.4685, address.getLatitude(), 1e-9);
        assertEquals(9.1954, address.getLongitude(), 1e-9);
    }

    @Test
    public void aFailingGeocoderGivesNull() {
        assertNull(geocode("Atlantis"));
    }
}

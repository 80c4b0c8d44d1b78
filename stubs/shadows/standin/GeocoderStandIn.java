/*
 * Stand-in for the platform's geocoding service, which Robolectric lacks: a shadow of android.location.Geocoder,
 * compiled with the tests and registered for every Robolectric run in src/test/resources/robolectric.properties.
 * It knows the places in stubs/places.txt (read from the working directory, the project root).
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/places.txt"), StandardCharsets.UTF_8)) {
            String[] place = line.split("\\|");
            if (place.length == 3 && place[0].equals(locationName)) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                return Collections.singletonList(address);
            }
        }
        return Collections.emptyList();
    }
}

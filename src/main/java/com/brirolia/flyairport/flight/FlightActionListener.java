/*
 * Lets a fragment ask its host to open the flight query, speech query or subscribe screen.
 */
package com.brirolia.flyairport.flight;

import android.support.v4.app.Fragment;

public interface FlightActionListener {
    public void onToFlightQuery(Fragment fragment);

    public void onToSpeechQuery(Fragment fragment);

    public void onToSubscribe(Fragment fragment);
}

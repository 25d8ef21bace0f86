/*
 * Works out the qibla bearing from north for a location on a background thread. It then hands the
 * result to the given Handler as a message with what set to 3 and the bearing under
 * "deviceLocation".
 */
package com.calmeno.prayontime.qibla;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LocationChangedAsyncTask extends AsyncTask<Location, Void, Double> {

    private final Handler mHandler;

    public LocationChangedAsyncTask(final Handler handler) {
        mHandler = handler;
    }

    @Override
    protected Double doInBackground(final Location... params) {
        assert params[0] != null;
        // Only the first Location passed to execute is used.
        double northDirection = QiblaDirectionCalculator.getQiblaDirectionFromNorth(params[0].getLatitude(), params[0].getLongitude());
        return northDirection;
    }

    @Override
    protected void onPostExecute(final Double value) {
        // The receiving Handler must switch on what == 3 and read the "deviceLocation" double to
        // get this bearing.
        final Message message = mHandler.obtainMessage();
        message.what = 3;
        final Bundle bundle = new Bundle();
        bundle.putDouble("deviceLocation", value);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
}

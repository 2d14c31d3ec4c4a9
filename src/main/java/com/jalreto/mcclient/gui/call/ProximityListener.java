package com.jalreto.mcclient.gui.call;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

/**
 * Proximity sensor of the call card: while something is near the screen (the phone at the ear)
 * touches and keys are ignored, the layout is hidden and the screen is dimmed; moving away undoes
 * all three, as CallCard.disableProximitySensor does.
 */
final class ProximityListener implements SensorEventListener {

    final CallCard card;

    ProximityListener(CallCard card) {
        this.card = card;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Many sensors only report near (0) or far (the maximum range).
        boolean near = event.values[0] < event.sensor.getMaximumRange();
        if (near) {
            CallCard.isInteractionEnabled = false;
            card.callCardLayout.setVisibility(View.INVISIBLE);
            card.setScreenBrightness(true, 0.0f);
        } else {
            CallCard.isInteractionEnabled = true;
            card.callCardLayout.setVisibility(View.VISIBLE);
            card.setScreenBrightness(false, -1);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

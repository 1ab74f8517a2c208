/*
 * Callbacks each state uses on its owning machine: request the next state, arm or cancel the timer
 * behind onTimer, reach the Android RemoteCallbackList listener sets, with accelerometer listeners
 * kept per DeviceType, and get the Context.
 */
package com.soltador.common.service.state;

import android.content.Context;
import android.os.RemoteCallbackList;

import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IAccelerometerListener;
import com.soltador.common.service.IBatteryListener;
import com.soltador.common.service.IConnectionListener;
import com.soltador.common.service.IPhotoDiodeListener;

public interface ISensorServiceStateMachine {
	void onNextState(ISensorServiceState state);

	void removeTimer();
	void queueTimer(long delayMs);
	RemoteCallbackList<IConnectionListener> getConnectionListeners();
	RemoteCallbackList<IAccelerometerListener> getAccelerometerListeners(DeviceType type);
	RemoteCallbackList<IBatteryListener> getBatteryListeners();
	RemoteCallbackList<IPhotoDiodeListener> getPhotoDiodeListeners();

	Context getContext();
}

/*
 * Links a list of script states into a chain that hangs off this wrapper's next state. The states
 * field counts the links, and setCallback and addStateToEnd use that count to walk to the last
 * one.
 */
package com.soltador.opengllib.script;

/**
 * Wrapper class for handling multiple script states as one.
 * The states are chained one after another through their next state.
 * <p>
 *
 */

public abstract class QueuedScriptStates extends ScriptState
{
	protected static final String TAG = QueuedScriptStates.class.getSimpleName();
	
	int states = 0;
	
	public QueuedScriptStates(ScriptState... scriptStates) {
		queueScriptStates(scriptStates);
	}
	
	public void queueScriptStates(ScriptState... scriptStates) {
		states = 0;
		
		if (scriptStates.length == 0)
			return;
		
		int start = 0;
		// Null entries are skipped: [a, null, b] gives this→a and a→b with states 2. Empty or
		// all-null input leaves states at 0.
		while (start < scriptStates.length && scriptStates[start] == null)
			start ++;
		if (start >= scriptStates.length)
			return;
		states ++;
		setNextState( scriptStates[start] );
		start ++;
		
		for (int i = start; i < scriptStates.length; )
		{
			while (i < scriptStates.length && scriptStates[i] == null)
				i ++;
			if (i >= scriptStates.length)
				break;
			
			scriptStates[start-1].setNextState(scriptStates[i]);
			states ++;
			start = i + 1;
			i++;
		}
	}
	
	@Override
	public ScriptState setCallback(Callback callback) {
		// The callback goes on the last chained state, so it fires once the whole chain has run,
		// not when this wrapper ends.
		ScriptState state = getNextState();
		for (int i = 1; i< states; i++ ) {
			state = state.getNextState();
		}
		state.setCallback(callback);
		return this;
	}
	
	public ScriptState addStateToEnd(ScriptState state) {
		if (states == 0) {
			setNextState(state);
			states++;
			return this;
		}
		ScriptState lastState = getNextState();
		for (int i = 1; i< states; i++ ) {
			lastState = lastState.getNextState();
		}
		lastState.setNextState(state);
		states++;
		return this;
	}
}

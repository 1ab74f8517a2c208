package com.soltador.opengllib.script;

/**
 * A class which registers events on the scripts (basically the opposite of callback).
 * <p>
 *  The class is made so that all script events can funnel into one class
 */
public interface ScriptListener
{
	/**
	 * Called from ScriptState.onEnd after the state's callback.
	 */
	abstract void onScriptEnded(ScriptState state);
	/**
	 * Called on every onStart, including a resume after pause.
	 */
	abstract void onScriptStarted(ScriptState state);
}

/*
 * State with no overrides: every callback behaves as BaseState defines it, under this class's tag.
 */
package com.soltador.common.service.state;

public class UninitializedState extends BaseState {
	private static final String TAG = UninitializedState.class.getSimpleName();
	
	public UninitializedState(ISensorServiceStateMachine stateMachine) {
		super(stateMachine, TAG);
	}
}

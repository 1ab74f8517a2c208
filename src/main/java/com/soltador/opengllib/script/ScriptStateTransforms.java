/*
 * Fills a script state's transform map from mixed constructor arguments: single
 * ScriptedTransforms, arrays of them, or ArrayLists, each keyed by its own spatial.
 */
package com.soltador.opengllib.script;

import java.util.ArrayList;

/**
 * ScriptState class with handling of the transforms.
 *
 */

public class ScriptStateTransforms extends ScriptState
{
	public ScriptStateTransforms(Object... transformArgs) {
		for (int i=0; i<transformArgs.length; i++)
		{
			// Nulls are skipped, which is how null results from CommonTransforms drop out.
			// Non-transform elements inside an ArrayList are skipped too, while any other argument
			// type throws.
			if (transformArgs[i] == null)
			{}
			else if (transformArgs[i] instanceof ScriptedTransform)
			{
				ScriptedTransform st = (ScriptedTransform)transformArgs[i];
				// Each entry is keyed by its spatial, so a later transform for the same spatial
				// wins.
				addTransform( st.getSpatial(), st);
			}
			else if (transformArgs[i] instanceof ScriptedTransform[])
			{
				ScriptedTransform[] transformsArray = (ScriptedTransform[])transformArgs[i];
				for (int j=0; j<transformsArray.length; j++) {
					ScriptedTransform st =(ScriptedTransform) transformsArray[j];
					if (transformsArray[j] != null)
						addTransform( st.getSpatial(), st);
				}
			}
			else if (transformArgs[i] instanceof ArrayList)
			{
				ArrayList transforms = (ArrayList)transformArgs[i];
				for (int j = 0; j < transforms.size(); j++)
				{
					if (transforms.get(j) != null && transforms.get(j) instanceof ScriptedTransform)
					{
						ScriptedTransform st = (ScriptedTransform)transforms.get(j);
						addTransform( st.getSpatial(), st);
					}
				}
			}
			else
			{
				throw new RuntimeException("You tried to queue " + transformArgs[i].getClass().getSimpleName() + " but you can only queue ScriptedTransform or an array thereof.");
			}
		}
	}
}

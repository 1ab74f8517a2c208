/*
 * Lists the selectable materials, each with a fixed numeric factor, and maps each one to a string
 * resource id for display. names() returns the constant names in declaration order, so index i of
 * that array matches values()[i].
 */
package com.soltador.common.object;

import com.soltador.common.R;

public enum Materials{
	NONE(0),
	ALUMINUM(22.55e-6),
	STEEL(11.34e-6),
	CAST_IRON(10.62e-6),
	SS304(17.64e-6),
	SS316(16.02e-6),
	SS410(9.9e-6),
	NICKEL_STEEL(13.14e-6),
	BRONZE(19.8e-6);
	
	private double factor;
	
	private Materials(double factor){
		this.factor = factor;
	}
	
	public double getFactor(){
		return factor;
	}
	
	public static String[] names(){
		Materials[] values = values();
		String[] result = new String[values.length];
		for(int i=0; i<values.length;++i){
			result[i] = values[i].name();
		}
		
		return result;
	}
	
	/**
	 * Falls back to the NONE string for any constant that the switch does not list.
	 */
	public int getStringRes(){
		int id;
		switch(this){			
			case NONE:
				id = R.string.NoneMaterialKey;				
				break;
			case ALUMINUM:
				id = R.string.AluminiumKey;
				break;
			case STEEL:
				id = R.string.SteelKey;
				break;
			case CAST_IRON:
				id = R.string.CastIronKey;
				break;
			case SS304:
				id = R.string.StainlessSteel304Key;
				break;
			case SS316:
				id = R.string.StainlessSteel316Key;
				break;
			case SS410:
				id = R.string.StainlessSteel410Key;
				break;
			case NICKEL_STEEL:
				id = R.string.NickelSteelKey;
				break;
			case BRONZE:
				id = R.string.Bronze;
				break;
			default:
				id = R.string.NoneMaterialKey;
		}
		
		return id;
	}
}

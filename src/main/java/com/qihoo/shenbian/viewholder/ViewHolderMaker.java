/*
 * Builds a view holder by reflection from the class that a _IViewType names, calling its public
 * (Context) constructor. It then tags the root view with the holder so the holder can be recovered
 * from the view. It returns null for a null type or class, or after any reflection failure, which
 * is only printed.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ViewHolderMaker {
	

	static public _ViewHolderBase CreateSugHolder(_IViewType type,Context cxt){
		_ViewHolderBase retval =  null;
		if (type==null) return null;
		Class<?> mclass = type.GetHolder();
		if (mclass==null) return null;
		
		try {
			// getConstructor finds only public constructors, so every holder class needs a public
			// (Context) constructor; without one, null is returned.
			Constructor<?> cons = mclass.getConstructor(Context.class);
			if(cons == null)
				return retval;
			else{
				retval = (_ViewHolderBase)cons.newInstance(cxt);
			}
			if (retval!=null) {
				View v  = retval.GetRootView();
				if (v!=null) {
					v.setTag(retval);
				}
			}
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return retval;
	}
	
	static public  int GetSugTypeNum(){
		return 9;
	}
	
	
}

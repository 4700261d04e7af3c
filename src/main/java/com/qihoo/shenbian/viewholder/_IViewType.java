package com.qihoo.shenbian.viewholder;

/**
 * Pairs a type number with the holder class that ViewHolderMaker instantiates for it.
 */
public interface _IViewType {
	public int GetType();
	public Class<? extends _ViewHolderBase> GetHolder();
}

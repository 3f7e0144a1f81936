/*
 * Pairs a GIF file with a selection flag; both stay null and false until their setters are called.
 */
package com.mellario.gifmaker.bd;

import java.io.File;

public class HomeData {
	File gifPath;//gif路径
	boolean isSelect;//是否选中
	public HomeData() {
		super();
	}
	public File getGifPath() {
		return gifPath;
	}
	public void setGifPath(File gifPath) {
		this.gifPath = gifPath;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean select) {
		isSelect = select;
	}

}

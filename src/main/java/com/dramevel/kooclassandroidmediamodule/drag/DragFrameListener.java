/*
 * Callbacks for a draggable view: press, move and release with a position, and a click with a user
 * id.
 */
package com.dramevel.kooclassandroidmediamodule.drag;

public interface DragFrameListener {


	/**
	 * 鼠标移动时回调此方法
	 */
	public void dragMoving(int position);

	/**
	 * 鼠标抬起松开时回调此方法
	 */
	public void dragMoveEnd(int position);

	/**
	 * 鼠标按下时回调此方法
	 */
	public void dragDown();

	public void onClick(String uid);

}
